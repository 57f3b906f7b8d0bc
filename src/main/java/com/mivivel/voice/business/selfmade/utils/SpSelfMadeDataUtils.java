/*
 * Persists self-made voice packages in a private SharedPreferences file as a string set, one Gson
 * JSON string per package. Saving reads the current set, stamps the new item's serial from the set
 * size, adds its JSON and writes the set back. Loading parses each string with Gson, then re-reads
 * its voiceItems array element by element through org.json, and returns the packages sorted by
 * serial.
 */
package com.mivivel.voice.business.selfmade.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.business.selfmade.bean.MadeVoiceItem;
import com.mivivel.voice.business.selfmade.bean.SelfMadeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自制语音包存储数据工具
 */
public class SpSelfMadeDataUtils {

    private final static String SAVE_SELF_MADE_SET_KEY = "ssmsk";
    private final static String SAVE_SELF_MADE_SET = "saveSelfMade";

    public static ArrayList<SelfMadeItem> getSelfMadeItems() {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(SAVE_SELF_MADE_SET, Context.MODE_PRIVATE);
        ArrayList<SelfMadeItem> clockItems = new ArrayList<>();
        Set<String> json = preferences.getStringSet(SAVE_SELF_MADE_SET_KEY, null);
        // A missing key yields null rather than an empty list, so callers must handle both.
        if (json == null) {
            return null;
        }

        for (String s : json) {
            SelfMadeItem clockItem = GsonUtils.fromJson(s, SelfMadeItem.class);
            if (clockItem != null) {
                // The Gson result's voice list is swapped for the element-by-element parse, and it
                // is kept if that parse fails.
                clockItem.voiceItems = parseVoiceItemsSafe(s, clockItem.voiceItems);
            }
            clockItems.add(clockItem);
        }
        // Orders ascending by serial; equal serials compare as 0 and keep no defined order because
        // they come from an unordered set.
        Collections.sort(clockItems, new Comparator<SelfMadeItem>() {
            @Override
            public int compare(SelfMadeItem o1, SelfMadeItem o2) {
                if (o1.serial < o2.serial) {
                    return -1;
                } else if (o1.serial == o2.serial) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return clockItems;
    }


    /**
     * Returns oldList when the key is absent or the JSON cannot be read. This includes voiceItems
     * that is not an array, because getJSONArray then throws a JSONException.
     */
    private static List<MadeVoiceItem> parseVoiceItemsSafe(String rawJson, List<MadeVoiceItem> oldList) {
        try {
            JSONObject root = new JSONObject(rawJson);
            if (!root.has("voiceItems")) {
                return oldList;
            }
            JSONArray array = root.getJSONArray("voiceItems");
            List<MadeVoiceItem> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each element is matched by runtime type: a bean is added as is, a map or
                // JSONObject is re-serialized and read by Gson, and any other value goes through
                // its string form.
                Object item = array.get(i);
                if (item instanceof MadeVoiceItem) {
                    result.add((MadeVoiceItem) item);
                } else if (item instanceof Map) {
                    String json = GsonUtils.toJson(item);
                    result.add(GsonUtils.fromJson(json, MadeVoiceItem.class));
                } else if (item instanceof JSONObject) {
                    JSONObject obj = (JSONObject) item;
                    result.add(GsonUtils.fromJson(obj.toString(), MadeVoiceItem.class));
                } else {
                    // 兜底：把 item 当成字符串再试一次
                    MadeVoiceItem fallback = GsonUtils.fromJson(String.valueOf(item), MadeVoiceItem.class);
                    // Only this fallback branch skips a null Gson result; the other branches add
                    // whatever Gson returns.
                    if (fallback != null) {
                        result.add(fallback);
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return oldList;
        }
    }

    public static SelfMadeItem saveSelfMadeItem(SelfMadeItem clockItem) {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(SAVE_SELF_MADE_SET, Context.MODE_PRIVATE);
        Set<String> json = preferences.getStringSet(SAVE_SELF_MADE_SET_KEY, null);
        if (json == null) {
            json = new HashSet<String>();
        }
        // The serial is one past the current count, so with an empty or missing set the first
        // package gets 1.
        clockItem.serial = json.size() + 1;
        json.add(GsonUtils.toJson(clockItem));


        SharedPreferences.Editor editor = preferences.edit();
        // The key is first written as null with apply. Then the grown set is written and committed
        // synchronously, so the method returns only after the commit has been attempted.
        editor.putStringSet(SAVE_SELF_MADE_SET_KEY, null).apply();
        editor.putStringSet(SAVE_SELF_MADE_SET_KEY, json).commit();
        return clockItem;
    }
}
