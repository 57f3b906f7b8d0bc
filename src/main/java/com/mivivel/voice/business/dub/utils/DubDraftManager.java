/*
 * Stores the user's dub drafts as one JSON array under a single key in the default MMKV instance.
 * Each write first loads the whole list through getAllDrafts, changes it in memory, and re-encodes
 * all of it. getAllDrafts always sorts newest first by createTime, so any list position a caller
 * passes to deleteDraft indexes that order. Names are unique: saving and renaming both go through
 * isDraftNameValid against the stored list.
 */
package com.mivivel.voice.business.dub.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.DubDraftBean;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DubDraftManager {
    /**
     * Only key used for drafts; every method reads or rewrites the complete list stored here.
     */
    private static final String KEY_DRAFT_LIST = "key_dub_draft_list";
    private static final int MAX_NAME_LENGTH = 20;
    private MMKV mmkv;
    private Gson gson;
    /**
     * Created lazily by getInstance and then reused; it owns the MMKV handle and the Gson
     * instance.
     */
    private static DubDraftManager instance;

    private DubDraftManager() {
        mmkv = MMKV.defaultMMKV();
        gson = new Gson();
    }

    // 单例获取
    public static DubDraftManager getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still null, so
        // later calls skip synchronization.
        if (instance == null) {
            synchronized (DubDraftManager.class) {
                if (instance == null) {
                    instance = new DubDraftManager();
                }
            }
        }
        return instance;
    }

    // 校验：名称非空、长度≤20、无重复名称（编辑当前草稿时排除自己）
    public boolean isDraftNameValid(String name, List<DubDraftBean> existList) {
        // Blank names are rejected, but the length test below uses the untrimmed name, so trailing
        // spaces count: 20 characters pass, 21 fail.
        if (name == null || name.trim().isEmpty()) return false;
        if (name.length() > MAX_NAME_LENGTH) return false;
        // Duplicates are exact, case-sensitive matches; existList must not be null.
        for (DubDraftBean item : existList) {
            if (name.equals(item.getDraftName())) return false;
        }
        return true;
    }

    // 保存新草稿
    public boolean saveDraft(String draftName, List<DubTempDetailBean> list) {
        List<DubDraftBean> existList = getAllDrafts();
        if (!isDraftNameValid(draftName, existList)) {
            return false;
        }
        DubDraftBean draft = new DubDraftBean(
                draftName,
                System.currentTimeMillis(),
                list
        );
        // The new draft is appended at the end, but order on storage doesn't matter because
        // getAllDrafts re-sorts on every read.
        existList.add(draft);
        mmkv.encode(KEY_DRAFT_LIST, gson.toJson(existList));
        return true;
    }

    // 更新草稿（编辑后同名/重命名）
    public boolean updateDraft(DubDraftBean oldBean, String newName) {
        List<DubDraftBean> allDrafts = getAllDrafts();
        List<DubDraftBean> validList = new ArrayList<>(allDrafts);
        // Removal relies on DubDraftBean equality; if nothing matches, the old draft stays in
        // validList and keeping its own name fails as a duplicate.
        validList.remove(oldBean);
        if (!isDraftNameValid(newName, validList)) {
            return false;
        }
        // 更新原草稿的名称和时间
        for (DubDraftBean item : allDrafts) {
            // The draft to rename is found by its old name, and only the first match changes; its
            // fresh createTime moves it to the top of the next getAllDrafts result.
            if (item.getDraftName().equals(oldBean.getDraftName())) {
                item.setDraftName(newName);
                item.setCreateTime(System.currentTimeMillis());
                break;
            }
        }
        mmkv.encode(KEY_DRAFT_LIST, gson.toJson(allDrafts));
        return true;
    }

    // 列表（最新时间在前）
    public List<DubDraftBean> getAllDrafts() {
        // A missing key yields the empty default, which becomes a new empty list.
        String json = mmkv.decodeString(KEY_DRAFT_LIST, "");
        List<DubDraftBean> list;
        if (json.isEmpty()) {
            list = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<DubDraftBean>>() {}.getType();
            list = gson.fromJson(json, type);
        }
        // 按创建时间倒序
        list.sort(Comparator.comparingLong(DubDraftBean::getCreateTime).reversed());
        return list;
    }

    // 根据名称搜到草稿
    public DubDraftBean getDraftByName(String name) {
        // Returns the first exact name match in newest-first order, or null when none exists; name
        // must not be null.
        List<DubDraftBean> list = getAllDrafts();
        for (DubDraftBean item : list) {
            if (name.equals(item.getDraftName())) {
                return item;
            }
        }
        return null;
    }

    // 删除草稿
    public boolean deleteDraft(DubDraftBean waitDelItem,int listPosition) {
        List<DubDraftBean> allDrafts = getAllDrafts();

        // listPosition refers to the newest-first list from getAllDrafts; positions outside
        // 0..size-1 return false without writing.
        if (allDrafts == null || allDrafts.isEmpty() || listPosition < 0 || listPosition >= allDrafts.size()) {
            return false;
        }

        DubDraftBean currentItem = allDrafts.get(listPosition);

        // The name must also match, so a stale position after the list changed deletes nothing.
        if (currentItem != null && currentItem.getDraftName().equals(waitDelItem.getDraftName())) {
            // 删除草稿
            allDrafts.remove(listPosition);
            // 更新列表
            mmkv.encode(KEY_DRAFT_LIST, gson.toJson(allDrafts));
            return true;
        }

        return false;
    }

    // 生成默认新建草稿名称
    public String generateDefaultDraftName() {
        List<DubDraftBean> allDrafts = getAllDrafts();
        // Prefix is the localized string resource plus one space.
        String prefix = MainApplication.getInstance().getString(R.string.New_Script) + " ";
        int maxNum = 0;
        for (DubDraftBean item : allDrafts) {
            String name = item.getDraftName();
            if (name.startsWith(prefix)) {
                try {
                    // With stored names prefix+"2" and prefix+"5", maxNum ends at 5 and the result
                    // is prefix+"6"; a suffix such as "2b" fails parsing and is ignored, and with
                    // no matches the result is prefix+"1".
                    int num = Integer.parseInt(name.replace(prefix, ""));
                    maxNum = Math.max(maxNum, num);
                } catch (NumberFormatException ignore) {}
            }
        }
        return prefix + (maxNum + 1);
    }

    // 格式化编辑时间
    public String formatDraftTime(long timestamp) {
        // A new formatter per call uses the default locale and time zone, giving year.month.day
        // and 24-hour hour:minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return "Edit in " + sdf.format(new Date(timestamp));
    }
}
