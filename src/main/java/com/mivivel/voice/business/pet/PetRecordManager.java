/*
 * Keeps the voice recording list as one JSON array under a single preference key. Each change
 * reads the whole list, edits it in memory and writes all of it back; the public static list
 * helpers do only the in-memory part, so they work without storage. New records get an id that
 * stays unique and rising even within one millisecond, and the list is held to a fixed size by
 * dropping the record with the earliest creation time.
 */
package com.mivivel.voice.business.pet;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.mivivel.voice.business.pet.bean.PetVoiceRecordBean;
import com.mivivel.voice.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 「我的语音」录音清单的数据门面（{@link PetVoiceRecordBean}）。
 *
 * <p>存储为单条 SP key 存 JSON 数组。上限 {@link #RECORD_LIMIT} 条，超出时在 {@link #appendEvictingOldest} 内淘汰最旧的。
 */
public final class PetRecordManager {

    /**
     * Maximum stored records; with 50 stored, adding one makes 51 and evicts exactly one.
     */
    public static final int RECORD_LIMIT = 50;

    private static final String SP_NAME = "pet_records";
    private static final String KEY_LIST = "list";
    private static final String TAG = "PetRecordManager";

    private PetRecordManager() {
    }

    /**
     * 写入一条录音记录并落库。
     *
     * @return 新写入的 record
     */
    public static PetVoiceRecordBean add(String audioPath, String voiceRole) {
        List<PetVoiceRecordBean> list = list();
        long now = System.currentTimeMillis();

        PetVoiceRecordBean record = new PetVoiceRecordBean();
        // The id is derived from the list as read, before the new record is added, so it exceeds
        // every stored id.
        record.setId(nextRecordId(list, now));
        record.setCreatedAtMs(now);
        record.setAudioPath(audioPath);
        record.setVoiceRole(voiceRole);

        appendEvictingOldest(list, record, RECORD_LIMIT);
        // list() sorted newest first and the new record was appended at the end, so the stored
        // array is not strictly ordered; readers re-sort on load.
        PreferencesUtil.setPreferences(SP_NAME, KEY_LIST, JSON.toJSONString(list));
        return record;
    }

    /**
     * 追加一条并按上限淘汰最旧的记录。返回被淘汰数。
     */
    public static int appendEvictingOldest(List<PetVoiceRecordBean> list, PetVoiceRecordBean record, int limit) {
        list.add(record);
        return evictOverLimit(list, limit);
    }

    /** 从清单删除一条。true=删到了。 */
    public static boolean delete(long id) {
        List<PetVoiceRecordBean> list = list();
        if (!deleteById(list, id)) {
            return false;
        }
        // Storage is written only when a record was actually removed.
        PreferencesUtil.setPreferences(SP_NAME, KEY_LIST, JSON.toJSONString(list));
        return true;
    }

    /**
     * 纯操作：移除清单中指定 id 的 record（只动列表，不触文件 IO）。
     * @return true=找到并移除
     */
    public static boolean deleteById(List<PetVoiceRecordBean> list, long id) {
        Iterator<PetVoiceRecordBean> it = list.iterator();
        while (it.hasNext()) {
            // Only the first match is removed; ids stay unique because nextRecordId always exceeds
            // the current maximum.
            if (it.next().getId() == id) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * 纯操作：超上限时移除最旧一条直到 {@code size <= limit}。
     * @return 被移除的条数
     */
    public static int evictOverLimit(List<PetVoiceRecordBean> list, int limit) {
        int evicted = 0;
        while (list.size() > limit) {
            // Each pass scans the whole list for the oldest entry, so removing k entries costs k
            // full scans.
            list.remove(oldestIndex(list));
            evicted++;
        }
        return evicted;
    }

    /** 读回清单（按创建时间降序，新的在前）。 */
    public static List<PetVoiceRecordBean> list() {
        String raw = PreferencesUtil.getPreferences(SP_NAME, KEY_LIST, "[]");
        List<PetVoiceRecordBean> parsed = null;
        try {
            parsed = JSON.parseArray(raw, PetVoiceRecordBean.class);
        } catch (JSONException e) {
            Log.e(TAG, "parse records failed", e);
        }
        // Copies into a fresh ArrayList so callers get a list they can modify and reorder; a parse
        // failure or null result gives an empty list.
        List<PetVoiceRecordBean> list = parsed != null ? new ArrayList<>(parsed) : new ArrayList<>();
        sortByCreatedDesc(list);
        return list;
    }

    /** 下一个唯一 id：≥ {@code nowMs} 且 > 现有最大 id（避免同毫秒冲突）。 */
    public static long nextRecordId(List<PetVoiceRecordBean> list, long nowMs) {
        // Starting at Long.MIN_VALUE makes an empty list return nowMs, since MIN_VALUE + 1 is
        // lower. Example: ids 1000 and 1005 with nowMs 1003 give max(1006, 1003) = 1006; with
        // nowMs 2000 the result is 2000.
        long max = Long.MIN_VALUE;
        for (PetVoiceRecordBean r : list) {
            max = Math.max(max, r.getId());
        }
        return Math.max(max + 1, nowMs);
    }

    /** 最旧一条的下标：创建时间最小，同时间戳取 id 较小者。 */
    private static int oldestIndex(List<PetVoiceRecordBean> list) {
        int oldest = 0;
        for (int index = 1; index < list.size(); index++) {
            PetVoiceRecordBean candidate = list.get(index);
            PetVoiceRecordBean current = list.get(oldest);
            // Ties on creation time go to the smaller id, matching sortByCreatedDesc, where the
            // larger id comes first.
            if (candidate.getCreatedAtMs() < current.getCreatedAtMs()
                    || candidate.getCreatedAtMs() == current.getCreatedAtMs() && candidate.getId() < current.getId()) {
                oldest = index;
            }
        }
        return oldest;
    }

    /**
     * 纯操作：按创建时间降序排（新→旧）；同时间戳 id 较大的在前。直接改 list 顺序。
     */
    public static void sortByCreatedDesc(List<PetVoiceRecordBean> list) {
        Collections.sort(list, new Comparator<PetVoiceRecordBean>() {
            @Override
            public int compare(PetVoiceRecordBean first, PetVoiceRecordBean second) {
                int byTime = Long.compare(second.getCreatedAtMs(), first.getCreatedAtMs());
                if (byTime != 0) {
                    return byTime;
                }
                return Long.compare(second.getId(), first.getId());
            }
        });
    }
}
