/*
 * Stores the saved call contents as one JSON array string under a single MMKV key. Every read
 * parses the whole list again and every write re-serializes it, so add, update and delete each
 * load a fresh list, change it and save it back. Deleting also calls ContactManager so contacts
 * lose the binding, and default contacts get a bundled raw audio resource instead of a stored
 * entry.
 */
package com.mivivel.voice.business.simcall.util;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 通话内容管理器: the saved call voice contents, kept as JSON in MMKV like ContactManager's contacts.
 */
public class CallContentManager {

    private static final String KEY_CALL_CONTENT_LIST = "key_call_content_list";

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CallContentManager instance;

    private final MMKV mmkv;

    private CallContentManager() {
        mmkv = MMKV.defaultMMKV();
    }

    public static CallContentManager getInstance() {
        if (instance == null) {
            synchronized (CallContentManager.class) {
                if (instance == null) {
                    instance = new CallContentManager();
                }
            }
        }
        return instance;
    }

    /** A fresh list in saved order (oldest first); empty when nothing is stored. */
    public List<CallContentBean> getCallList() {
        String json = mmkv.decodeString(KEY_CALL_CONTENT_LIST, "");
        List<CallContentBean> list = JSON.parseArray(json, CallContentBean.class);
        // A null parse result falls back to a new list so callers can add to it.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Scans the parsed list and returns the first entry with this id, or null when none matches.
     */
    public CallContentBean getCallContentById(long id) {
        for (CallContentBean bean : getCallList()) {
            if (bean.getId() == id) {
                return bean;
            }
        }
        return null;
    }

    public void addCall(CallContentBean bean) {
        List<CallContentBean> list = getCallList();
        // Appended last, which keeps the stored list oldest first.
        list.add(bean);
        saveList(list);
    }

    /** Removes the content and unbinds it from every contact that used it. */
    public void deleteCall(long id) {
        List<CallContentBean> list = getCallList();
        // Every entry with this id is removed, and the list is saved before contacts are unbound.
        list.removeIf(bean -> bean.getId() == id);
        saveList(list);
        ContactManager.getInstance().clearBindByContentId(id);
    }

    public void updateCallContent(CallContentBean bean) {
        List<CallContentBean> list = getCallList();
        for (int i = 0; i < list.size(); i++) {
            // Only the first entry with the same id is replaced; if none matches, the unchanged
            // list is still written back.
            if (list.get(i).getId() == bean.getId()) {
                list.set(i, bean);
                break;
            }
        }
        saveList(list);
    }

    /**
     * The built-in call audio of a default contact (ContactManager.DEFAULT_ID_*), in the system
     * language; an empty string for any other contact.
     */
    public String getDefaultContent(long contactId) {
        if (contactId != ContactManager.DEFAULT_ID_1 && contactId != ContactManager.DEFAULT_ID_2
                && contactId != ContactManager.DEFAULT_ID_3) {
            return "";
        }
        String language = Locale.getDefault().getLanguage();
        // Example: a device set to "ar" gets sim_guide_call_ar, while any language other than "zh"
        // or "ar" gets sim_guide_call_other.
        int rawId = "zh".equals(language) ? R.raw.sim_guide_call_zh
                : "ar".equals(language) ? R.raw.sim_guide_call_ar : R.raw.sim_guide_call_other;
        return Uri.parse("android.resource://" + MainApplication.getInstance().getPackageName() + "/" + rawId).toString();
    }

    private void saveList(List<CallContentBean> list) {
        mmkv.encode(KEY_CALL_CONTENT_LIST, JSON.toJSONString(list));
    }
}
