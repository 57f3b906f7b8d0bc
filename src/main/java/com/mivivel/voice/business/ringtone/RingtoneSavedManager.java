/*
 * Keeps saved ringtone records as one JSON array in a single preferences entry. Each call re-reads
 * the whole array, edits it in memory and writes it back. The number field identifies an entry and
 * also names its audio file as FILE_ID_PREFIX plus the number. list returns entries newest first
 * and falls back to an empty list when the stored data is missing or unreadable.
 */
package com.mivivel.voice.business.ringtone;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.ringtone.bean.MyRingtoneBean;
import com.mivivel.voice.business.ringtone.domain.RingtoneNameSequencer;
import task.TaskExecutor;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 我的铃声本地存储。
 * SP key: "ringtone_saved" / "list"，存 {@link MyRingtoneBean} 的 JSON 数组。
 */
public final class RingtoneSavedManager {

    /**
     * Shared with RingtoneResultActivity when it builds file paths; number 5 maps to
     * "my_ringtone_5".
     */
    public static final String FILE_ID_PREFIX = "my_ringtone_";

    private static final String SP_NAME = "ringtone_saved";
    private static final String KEY_LIST = "list";

    private RingtoneSavedManager() {
    }

    public static List<MyRingtoneBean> list() {
        // "[]" is the default when nothing has been saved yet, so the first read parses to an
        // empty list.
        String json = PreferencesUtil.getPreferences(SP_NAME, KEY_LIST, "[]");
        try {
            List<MyRingtoneBean> list = JSON.parseArray(json, MyRingtoneBean.class);
            if (list == null) {
                return new ArrayList<>();
            }
            sortBySavedAtDesc(list);
            return list;
        } catch (Exception e) {
            Log.e("RingtoneSavedManager", "parse saved list failed", e);
            return new ArrayList<>();
        }
    }

    /**
     * 保存一个新铃声。自动填充 number / name / savedAt。
     */
    public static MyRingtoneBean add(Context context, String audioUrl, String coverUrl) {
        // The next number comes from RingtoneNameSequencer based on every number already stored,
        // and the display name is built from that number.
        List<MyRingtoneBean> list = list();
        List<Integer> existing = new ArrayList<>();
        for (MyRingtoneBean bean : list) {
            existing.add(bean.getNumber());
        }
        int number = RingtoneNameSequencer.nextNumber(existing);

        MyRingtoneBean bean = new MyRingtoneBean();
        bean.setNumber(number);
        bean.setName(RingtoneNameSequencer.formatName(context.getString(R.string.ringtone_name_prefix), number));
        bean.setAudioUrl(audioUrl);
        bean.setCoverUrl(coverUrl);
        bean.setSavedAt(System.currentTimeMillis());

        // Appended to the sorted copy. Stored order does not matter, because list sorts on every
        // read.
        list.add(bean);
        PreferencesUtil.setPreferences(SP_NAME, KEY_LIST, JSON.toJSONString(list));
        return bean;
    }

    /**
     * 删除 + 清理本地音频文件（异步）。
     */
    public static boolean delete(MyRingtoneBean target) {
        List<MyRingtoneBean> list = list();
        boolean removed = false;
        Iterator<MyRingtoneBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            MyRingtoneBean item = iterator.next();
            // Matches by number only and removes every entry that has that number.
            if (item.getNumber() == target.getNumber()) {
                iterator.remove();
                removed = true;
            }
        }
        if (!removed) {
            return false;
        }
        // The preferences entry is written before the file is deleted, and the method returns
        // without waiting for the deletion.
        PreferencesUtil.setPreferences(SP_NAME, KEY_LIST, JSON.toJSONString(list));

        String filePath = AudioFileManager.getRingtoneDownloadFilePath(FILE_ID_PREFIX + target.getNumber());
        final File cacheFile = new File(filePath);
        TaskExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteRecursively(cacheFile);
            }
        });
        return true;
    }

    /**
     * 重命名
     * @return true=命中条目并成功更新；false=未命中条目或 newName 为空
     */
    public static boolean rename(MyRingtoneBean target, String newName) {
        if (TextUtils.isEmpty(newName)) {
            return false;
        }
        List<MyRingtoneBean> list = list();
        boolean hit = false;
        for (MyRingtoneBean bean : list) {
            // Only the first entry with the matching number is renamed.
            if (bean.getNumber() == target.getNumber()) {
                bean.setName(newName);
                hit = true;
                break;
            }
        }
        if (!hit) {
            return false;
        }
        PreferencesUtil.setPreferences(SP_NAME, KEY_LIST, JSON.toJSONString(list));
        // The caller's object is updated too, so a displayed item shows the new name without
        // reloading.
        target.setName(newName);
        return true;
    }

    /**
     * 最新在前：按保存时间倒序原地排序列表。
     */
    public static void sortBySavedAtDesc(List<MyRingtoneBean> list) {
        Collections.sort(list, new Comparator<MyRingtoneBean>() {
            @Override
            public int compare(MyRingtoneBean o1, MyRingtoneBean o2) {
                // savedAt 倒序
                int t = Long.compare(o2.getSavedAt(), o1.getSavedAt());
                // Example: two entries both saved at 1000 with numbers 2 and 7 come out as 7 then
                // 2.
                if (t != 0) {
                    return t;
                }
                // savedAt 相同时，按 number 降序兜底
                return Integer.compare(o2.getNumber(), o1.getNumber());
            }
        });
    }
}
