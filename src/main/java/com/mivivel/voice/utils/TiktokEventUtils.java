/*
 * Builds TikTok event objects: buildEvent fills the event name, timestamp, app identity from
 * AppDataHolder and user locale and GAID, and buildProductProperty describes a single purchased
 * product.
 */
package com.mivivel.voice.utils;

import android.content.Context;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.data.tiktok.TiktokEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TiktokEventUtils {

    /**
     * Describes exactly one product. Item count and quantity are fixed at 1, totalPrice becomes
     * the event value and unitPrice the item price.
     */
    public static TiktokEvent.TkProperty buildProductProperty(String productId,
                                                                String currency,
                                                                float totalPrice,
                                                                float unitPrice,
                                                                String name,
                                                                String description) {
        TiktokEvent.TkProperty property = new TiktokEvent.TkProperty();
        property.setCurrency(currency);
        property.setValue(totalPrice);
        property.setContent_type("product");
        property.setDescription(description);

        List<String> conentIds = new ArrayList<>();
        conentIds.add(productId);
        property.setContent_ids(conentIds);
        property.setNum_items(1);

        List<TiktokEvent.TkContent> contentList = new ArrayList<>();
        TiktokEvent.TkContent content = new TiktokEvent.TkContent();
        content.setContent_id(productId);
        content.setContent_name(description);
        content.setContent_category(name);
        content.setPrice(unitPrice);
        content.setBrand("");
        content.setQuantity(1);
        contentList.add(content);

        property.setContents(contentList);

        return property;
    }

    public static TiktokEvent buildEvent(String eventName) {
        TiktokEvent contentValue = new TiktokEvent();
        contentValue.setEvent(eventName);
        // Event time is in seconds, not milliseconds.
        contentValue.setEvent_time(currentTimeSeconds(false));

        TiktokEvent.TkApp app = new TiktokEvent.TkApp();
        // AppDataHolder creates an empty bean on first use, so these fields may be null if the
        // bean was never filled.
        app.setApp_id(AppDataHolder.getAppData().AppPackageName);
        app.setApp_name(AppDataHolder.getAppData().AppName);
        app.setApp_version(AppDataHolder.getAppData().AppVersionName);
        contentValue.setApp(app);

        TiktokEvent.TkUser user = new TiktokEvent.TkUser();
        user.setLocale(getLocaleTag(MainApplication.getApp().getApplicationContext()));
        user.setGaid(DeviceInfoUtils.gaid);
        // The tracking-authorization status is fixed to NOT_APPLICABLE.
        user.setAtt_status("NOT_APPLICABLE");
        contentValue.setUser(user);

        return contentValue;
    }

    /**
     * The UTC time zone's offset is zero, so the subtraction leaves the current epoch time
     * unchanged. With ms false, 5,999 ms becomes 5 seconds by integer division; with ms true the
     * milliseconds are returned.
     */
    public static long currentTimeSeconds(boolean ms) {
        Date date = new Date();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        long ts = date.getTime();
        long offset = tz.getOffset(ts);
        Date date2 = new Date(ts - offset);
        if (!ms) {
            return date2.getTime() / 1000;
        } else {
            return date2.getTime();
        }
    }

    /**
     * Uses the first configured locale and otherwise the legacy single locale. The tag is language
     * and country joined by a hyphen, such as "en-US", and a locale with no country gives "en-".
     */
    public static String getLocaleTag(Context context) {
        Locale current;

        if (!context.getResources().getConfiguration().getLocales().isEmpty()) {
            current = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            current = context.getResources().getConfiguration().locale;
        }

        if (current != null) {
            return current.getLanguage() + "-" + current.getCountry();
        } else {
            return "";
        }
    }
}
