/*
 * Keeps the simulated-call contact list as one JSON string in the default MMKV store, so every
 * read parses the whole list and every change rewrites it through saveList. Each read fills a
 * contact's content label from the call content it is bound to, found through CallContentManager,
 * and sorts the list newest first. initDefaultContacts seeds three default contacts once. It then
 * fills in their ringtones when the asynchronous lookup in RingtoneUtil calls back on the main
 * thread.
 */
package com.mivivel.voice.business.simcall.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.mivivel.voice.business.simcall.bean.SimContactBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟来电联系人管理器
 */
public class ContactManager {

    /**
     * Fixed ids of the seeded default contacts; the ringtone callback in initDefaultContacts uses
     * them to find those contacts again.
     */
    public static final long DEFAULT_ID_1 = 1001L;
    public static final long DEFAULT_ID_2 = 1002L;
    public static final long DEFAULT_ID_3 = 1003L;

    private static final String KEY_CONTACT_LIST = "key_contact_list";
    /**
     * Set only after the defaults are first written, so later calls to initDefaultContacts return
     * at once.
     */
    private static final String KEY_HAS_INIT_DEFAULT = "key_has_init_default_contacts";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    private static volatile ContactManager instance;

    private final MMKV mmkv;

    private ContactManager() {
        mmkv = MMKV.defaultMMKV();
    }

    public static ContactManager getInstance() {
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                }
            }
        }
        return instance;
    }

    public List<SimContactBean> getContactList() {
        // A missing key gives the empty default; when parsing yields null, a new empty list is
        // returned instead.
        String json = mmkv.decodeString(KEY_CONTACT_LIST, "");
        List<SimContactBean> list = JSON.parseArray(json, SimContactBean.class);
        if (list == null) {
            return new ArrayList<>();
        }
        for (SimContactBean bean : list) {
            CallContentBean callContentBean = CallContentManager.getInstance().getCallContentById(bean.getBindCallContentId());
            if (callContentBean != null) {
                bean.setContent(callContentBean.getName());
            } else if (!bean.isDefaultContact() || TextUtils.isEmpty(bean.getName())) {
                bean.setContent(MainApplication.getInstance().getString(R.string.sim_call_label_empty));
                bean.setBindCallContentId(0);
            }
        }
        // Newest createTime first. List.sort is stable, so the three defaults, which share one
        // createTime, keep their stored order.
        list.sort((lhs, rhs) -> Long.compare(rhs.getCreateTime(), lhs.getCreateTime()));
        return list;
    }

    public SimContactBean getContactById(long contactId) {
        List<SimContactBean> list = getContactList();
        for (SimContactBean bean : list) {
            if (bean.getContactId() == contactId) {
                return bean;
            }
        }
        return null;
    }

    public void addContact(SimContactBean bean) {
        List<SimContactBean> list = getContactList();
        // Index 0 only affects the saved order; the next read sorts by createTime again.
        list.add(0, bean);
        saveList(list);
    }

    public void updateContact(SimContactBean bean) {
        List<SimContactBean> list = getContactList();
        for (int i = 0; i < list.size(); i++) {
            // Replaces only the first contact with the same contactId; with no match the list is
            // still saved back as read.
            if (list.get(i).getContactId() == bean.getContactId()) {
                list.set(i, bean);
                break;
            }
        }
        saveList(list);
    }

    public void deleteContact(long contactId) {
        List<SimContactBean> list = getContactList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getContactId() == contactId) {
                list.remove(i);
                break;
            }
        }
        saveList(list);
    }

    /**
     * Unbinds every contact bound to the given content, and writes the list only if at least one
     * contact changed.
     */
    public void clearBindByContentId(long callContentId) {
        List<SimContactBean> list = getContactList();
        boolean changed = false;
        for (SimContactBean bean : list) {
            if (bean.getBindCallContentId() == callContentId) {
                bean.setBindCallContentId(0);
                changed = true;
            }
        }
        if (changed) {
            saveList(list);
        }
    }

    public CallContentBean getBindCallContent(long contactId) {
        SimContactBean contactBean = getContactById(contactId);
        if (contactBean == null) {
            return null;
        }
        long bindId = contactBean.getBindCallContentId();
        // Zero or below means no binding, the value written by the unbind paths above.
        if (bindId <= 0) {
            return null;
        }
        return CallContentManager.getInstance().getCallContentById(bindId);
    }

    public void initDefaultContacts(final Context context) {
        if (mmkv.decodeBool(KEY_HAS_INIT_DEFAULT, false)) {
            return;
        }

        final List<SimContactBean> defaultList = new ArrayList<>();
        long now = System.currentTimeMillis();

        // 联系人1
        final SimContactBean contact1 = new SimContactBean();
        contact1.setContactId(DEFAULT_ID_1);
        String name1 = context.getString(R.string.sim_call_default_contact_1);
        contact1.setName(name1);
        contact1.setFirstLetter(PinyinUtils.getFirstLetter(name1));
        contact1.setPhone("5550100101");
        contact1.setAvatarColor(SimContactBean.randomAvatarColor());
        contact1.setBindCallContentId(0);
        contact1.setContent(name1);
        contact1.setCreateTime(now);
        contact1.setDefaultContact(true);
        defaultList.add(contact1);

        // 联系人2
        final SimContactBean contact2 = new SimContactBean();
        contact2.setContactId(DEFAULT_ID_2);
        String name2 = context.getString(R.string.sim_call_default_contact_2);
        contact2.setName(name2);
        contact2.setFirstLetter(PinyinUtils.getFirstLetter(name2));
        contact2.setPhone("5550100102");
        contact2.setAvatarColor(SimContactBean.randomAvatarColor());
        contact2.setBindCallContentId(0);
        contact2.setContent(name2);
        contact2.setCreateTime(now);
        contact2.setDefaultContact(true);
        defaultList.add(contact2);

        // 联系人3
        final SimContactBean contact3 = new SimContactBean();
        contact3.setContactId(DEFAULT_ID_3);
        String name3 = context.getString(R.string.sim_call_default_contact_3);
        contact3.setName(name3);
        contact3.setFirstLetter(PinyinUtils.getFirstLetter(name3));
        contact3.setPhone("5550100103");
        contact3.setAvatarColor(SimContactBean.randomAvatarColor());
        contact3.setBindCallContentId(0);
        contact3.setContent(name3);
        contact3.setCreateTime(now);
        contact3.setDefaultContact(true);
        defaultList.add(contact3);

        // Replaces any stored list with just these three defaults; the flag is set only after this
        // write.
        saveList(defaultList);
        mmkv.encode(KEY_HAS_INIT_DEFAULT, true);

        // Ringtones load off the main thread. The callback fills the ringtone fields of the default
        // contacts still in the stored list whose ringtone the user has not set, and saves that
        // list. If the lookup finds nothing, they get the default ringtone label and a null URI.
        RingtoneUtil.loadDefaultRingtoneAsync(context, (ringtoneName, ringtoneUri) -> {
            // The list is read again here rather than reusing defaultList, so edits made before
            // the ringtone arrives are kept. A contact whose ringtone name is already set is left
            // as it is.
            List<SimContactBean> list = getContactList();
            for (SimContactBean bean : list) {
                long id = bean.getContactId();
                if ((id == DEFAULT_ID_1 || id == DEFAULT_ID_2 || id == DEFAULT_ID_3) && bean.getRingtoneName() == null) {
                    bean.setRingtoneName(ringtoneName);
                    bean.setRingtoneUri(ringtoneUri);
                }
            }
            saveList(list);
        });
    }

    private void saveList(List<SimContactBean> list) {
        // Serializes the whole list and replaces the stored string in one write.
        mmkv.encode(KEY_CONTACT_LIST, JSON.toJSONString(list));
    }
}
