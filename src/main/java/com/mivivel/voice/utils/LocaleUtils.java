/*
 * Reads the app locale from the application context's resource configuration (the first entry of
 * its locale list) or from the JVM default. It offers country, language-tag and display-name
 * lookups with fallbacks to "US", "en-US" or the input code.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mivivel.voice.base.BaseApplication;

import java.util.Locale;

public class LocaleUtils {
    /**
     * Returns "US" when the configuration locale has no country, such as a bare "en" locale.
     */
    public static String getCountryCode() {
        Locale currentLocale = getCurrentLocale();

        if (TextUtils.isEmpty(currentLocale.getCountry())) {
            return "US";
        } else {
            return currentLocale.getCountry();
        }
    }

    /**
     * The result of getCurrentLocale is discarded; the tag comes from Locale.getDefault, which can
     * differ from the configuration locale, for example "en-US". Every call logs at error level.
     */
    public static String getLanguageTag() {
        getCurrentLocale();
        Locale defaultLocale = Locale.getDefault();

        Log.e("语言代码获取当前语言", "getDefaultLanguage: " + defaultLocale);
        String tags = defaultLocale.toLanguageTag();
        if (TextUtils.isEmpty(tags)) {
            return "en-US";
        } else {
            return tags;
        }
    }


    /**
     * Names the language in the language of currentLocale, so "fr" with an English locale gives
     * "French". If getDisplayLanguage throws, the raw input code is returned.
     */
    public static String getDisplayLanguage(String inputLanguageCode, Locale currentLocale) {
        String result = "";
        if (TextUtils.isEmpty(inputLanguageCode) || currentLocale == null) {
            return result; // 输入为空或当前区域设置为空，返回空字符串
        }

        result = inputLanguageCode;
        try {
            Locale inputLocale = new Locale(inputLanguageCode);
            result = inputLocale.getDisplayLanguage(currentLocale);
        } catch (Exception exception) {
            // 出错时返回输入的语言代码
        }

        return result;
    }

    /**
     * Uses the first entry of the configuration's locale list, giving a bare code such as "en".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static Locale getCurrentLocale() {
        Locale locale = BaseApplication.getInstance().getBaseContext().getResources().getConfiguration().getLocales().get(0);
        return locale;
    }

    /**
     * A null language returns false. Only bare language codes are compared, so the region is
     * ignored.
     */
    public static boolean isLanguage(Context ctx, String language) {
        String curLanguage = getLanguage(ctx);
        return language != null && language.equals(curLanguage);
    }
}
