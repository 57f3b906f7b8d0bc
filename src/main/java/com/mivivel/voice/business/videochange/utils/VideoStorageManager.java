/*
 * Keeps a newest-first history of voice-changed video records as one JSON array string under a
 * single key in its own MMKV instance. Add and delete read the whole list, change it in memory and
 * write it all back while holding a shared lock, so two writers cannot drop each other's edits.
 * Reads take no lock and parse the stored string on every call. Stored text that fails to parse is
 * erased and treated as an empty history.
 */
package com.mivivel.voice.business.videochange.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.business.videochange.bean.MyVideoItem;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频变声历史存储管理器
 *
 * <p>使用独立的 MMKV 实例存储视频变声记录。
 */
public class VideoStorageManager {

    /**
     * Separate MMKV instance ID, keeping this history apart from other stored data.
     */
    private static final String MMKV_ID = "video_change_data";

    private static final String KEY_VOICE_CHANGE_LIST = "voice_change_video_list";

    /**
     * Upper bound on stored records; adding a 101st record drops the last, oldest one.
     */
    private static final int MAX_VIDEO_LIST_SIZE = 100;

    private static final String TAG = "VideoStorageManager";

    /**
     * Guards only the read-modify-write sequences in add and delete; reads run without it.
     */
    private static final Object WRITE_LOCK = new Object();

    private VideoStorageManager() {
    }

    private static MMKV getMMKV() {
        return MMKV.mmkvWithID(MMKV_ID, MMKV.SINGLE_PROCESS_MODE);
    }

    public static void addVoiceChangeVideo(MyVideoItem item) {
        if (item == null) {
            return;
        }
        synchronized (WRITE_LOCK) {
            // Index 0 is the newest record, and trimming runs after the insert so the new item
            // survives while the tail is cut.
            List<MyVideoItem> list = getVoiceChangeVideos();
            list.add(0, item);
            trimTailIfNeeded(list);
            saveList(list);
        }
    }

    public static void deleteVoiceChangeVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        synchronized (WRITE_LOCK) {
            // Only the first record whose id matches is removed; null entries are skipped, and the
            // list is written back even when nothing matched.
            List<MyVideoItem> list = getVoiceChangeVideos();
            Iterator<MyVideoItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                MyVideoItem item = iterator.next();
                if (item != null && videoId.equals(item.getId())) {
                    iterator.remove();
                    break;
                }
            }
            saveList(list);
        }
    }

    public static List<MyVideoItem> getVoiceChangeVideos() {
        // A missing key yields the empty default, which returns a fresh empty list.
        String json = getMMKV().decodeString(KEY_VOICE_CHANGE_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // Each call builds a new list from the stored text, so callers can change it without
            // touching storage until saveList runs.
            List<MyVideoItem> parsed = JSON.parseArray(json, MyVideoItem.class);
            return parsed != null ? parsed : new ArrayList<MyVideoItem>();
        } catch (Exception e) {
            Log.w(TAG, "反序列化变声视频列表失败，重置为空列表", e);
            // Dropping the unreadable value stops every later read from failing on it again.
            getMMKV().removeValueForKey(KEY_VOICE_CHANGE_LIST);
            return new ArrayList<>();
        }
    }

    public static boolean hasVoiceChangeVideo(String outputVideoPath) {
        if (TextUtils.isEmpty(outputVideoPath)) {
            return false;
        }
        List<MyVideoItem> list = getVoiceChangeVideos();
        for (MyVideoItem item : list) {
            // Matches on the output video path with exact string equality, not on the record id.
            if (item != null && outputVideoPath.equals(item.getVideoPath())) {
                return true;
            }
        }
        return false;
    }

    private static void trimTailIfNeeded(List<MyVideoItem> list) {
        while (list.size() > MAX_VIDEO_LIST_SIZE) {
            list.remove(list.size() - 1);
        }
    }

    private static void saveList(List<MyVideoItem> list) {
        // Overwrites the whole stored value with the serialized list.
        getMMKV().encode(KEY_VOICE_CHANGE_LIST, JSON.toJSONString(list));
    }
}
