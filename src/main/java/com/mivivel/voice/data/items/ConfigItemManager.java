/*
 * Persists a single ConfigItem as one Gson JSON string inside a string set in the private
 * configInfo preferences file, and reads it back. Saving null clears the stored value, after which
 * getConfigItem returns null.
 */
package com.mivivel.voice.data.items;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;

import java.util.HashSet;
import java.util.Set;

public class ConfigItemManager {
    private static final String CONFIG_INFO_SET = "configInfo";
    private static final String CONFIG_INFO_SET_KEY = "cisk";

    public static ConfigItem getConfigItem() {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(CONFIG_INFO_SET, Context.MODE_PRIVATE);
        ConfigItem item = null;
        // A missing key yields null here, which covers both the never-saved state and the cleared
        // state.
        Set<String> stringSet = sp.getStringSet(CONFIG_INFO_SET_KEY, null);
        if (stringSet == null) return null;
        // saveConfigItem writes at most one string, so this loop parses that one entry. With more
        // entries, only the last one iterated would be returned.
        for (String info : stringSet) {
            item = GsonUtils.fromJson(info, ConfigItem.class);
        }
        return item;
    }

    public static void saveConfigItem(ConfigItem configItem) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(CONFIG_INFO_SET, Context.MODE_PRIVATE);
        Set<String> infoSet = new HashSet<>();
        SharedPreferences.Editor configInfoEdit = sp.edit();
        if (null == configItem) {
            configInfoEdit.putStringSet(CONFIG_INFO_SET_KEY, null);
            configInfoEdit.apply();
            return;
        }
        infoSet.add(GsonUtils.toJson(configItem));

        // Passing null to putStringSet removes the key; the fresh set is then written with a
        // second apply.
        configInfoEdit.putStringSet(CONFIG_INFO_SET_KEY, null);
        configInfoEdit.apply();

        configInfoEdit.putStringSet(CONFIG_INFO_SET_KEY, infoSet);
        configInfoEdit.apply();
    }
}
