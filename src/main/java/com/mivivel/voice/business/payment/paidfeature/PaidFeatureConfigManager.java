/*
 * Fetches the paid-feature config list from the server and keeps it as one JSON string in a
 * private SharedPreferences file. fetch posts the request, parseConfigs turns the response data
 * into objects, and persistConfigs overwrites the cache. getCachedConfigs parses that cache again
 * on every call.
 */
package com.mivivel.voice.business.payment.paidfeature;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 付费功能配置：拉取、持久化、读取（薄封装）。
 */
public class PaidFeatureConfigManager {

    private static final String SP_NAME = "paid_feature_config";
    private static final String SP_KEY_CONFIG_LIST = "config_list";
    private static final String TAG = "PaidFeatureConfig";

    private PaidFeatureConfigManager() {
    }

    /** 拉取结果落地：写入本地缓存 */
    public static void persistConfigs(List<PaidFeatureConfig> configs) {
        // Replaces the whole stored list, so saving an empty list clears earlier entries.
        saveConfigs(configs);
    }

    /** 拉取配置，解析成功后写入本地缓存 */
    public static void fetch() {
        OkHttpHelp.postOkUserHttpForJson(NetWork.CONFIG_PAID_FEATURE, "", NetWork.taskToBase(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                if (item == null) {
                    return;
                }
                try {
                    List<PaidFeatureConfig> configs = parseConfigs(item.getData());
                    // A null result means the response had no data, and the cache is left as it
                    // was. A response without "list" yields an empty list, which is still saved.
                    if (configs != null) {
                        persistConfigs(configs);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parse paid feature config failed", e);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // 拉取失败：保留已缓存值，无需清空
            }
        }));
    }

    /** 读取本地缓存的配置列表 */
    public static List<PaidFeatureConfig> getCachedConfigs() {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String raw = sp.getString(SP_KEY_CONFIG_LIST, null);
        // Null means nothing has been saved yet; a cache that fails to parse also returns null.
        if (raw == null) {
            return null;
        }
        try {
            return JSON.parseArray(raw, PaidFeatureConfig.class);
        } catch (Exception e) {
            Log.e(TAG, "read paid feature cache failed", e);
            return null;
        }
    }

    public static List<PaidFeatureConfig> parseConfigs(String data) {
        // Returns null for empty input and an empty list when "list" is absent, as with "{}".
        // Otherwise it returns one PaidFeatureConfig per array element. Malformed JSON throws to
        // the caller.
        if (data == null || data.length() == 0) {
            return null;
        }
        // data 结构: { "list": [ {...} ] }
        JSONObject json = JSON.parseObject(data);
        JSONArray list = json.getJSONArray("list");
        if (list == null) {
            return new ArrayList<>();
        }
        return JSON.parseArray(list.toJSONString(), PaidFeatureConfig.class);
    }

    private static void saveConfigs(List<PaidFeatureConfig> configs) {
        // apply writes to disk in the background, but getCachedConfigs sees the new value at once.
        MainApplication.getInstance()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SP_KEY_CONFIG_LIST, JSON.toJSONString(configs))
                .apply();
    }
}
