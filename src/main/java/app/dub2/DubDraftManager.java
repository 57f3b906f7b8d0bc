/*
 * Stores dub drafts as one JSON list under a single key in the default MMKV store. Every read or
 * change goes through getDrafts, which decodes the whole list and sorts it newest first; add,
 * rename and remove then write the whole list back. addDraft and renameDraft check names with
 * isValidDraftName: a name must not be blank, must be at most 20 characters and must not already
 * be used. getInstance lazily creates one shared instance.
 */
package app.dub2;

import com.google.gson.Gson;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.DubDraftBean;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;
import com.tencent.mmkv.MMKV;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DubDraftManager {

    public static DubDraftManager instance;
    public MMKV store;
    public Gson gson;

    public DubDraftManager() {
        store = MMKV.defaultMMKV();
        gson = new Gson();
    }

    public static DubDraftManager getInstance() {
        if (instance == null) {
            synchronized (DubDraftManager.class) {
                if (instance == null) {
                    instance = new DubDraftManager();
                }
            }
        }
        return instance;
    }


    /**
     * Finds drafts named with the localized prefix plus a number and returns the next number. For
     * example, "New Script 1" and "New Script 3" give "New Script 4". Names whose suffix is not an
     * integer are skipped, and with no matches the result ends in 1.
     */
    public String nextDraftName() {
        List<DubDraftBean> drafts = getDrafts();
        String prefix = MainApplication.getInstance().getString(R.string.New_Script) + " ";
        int maxIndex = 0;
        for (DubDraftBean bean : drafts) {
            String name = bean.getDraftName();
            if (name.startsWith(prefix)) {
                try {
                    // replace strips every occurrence of the prefix, not only the leading one, and
                    // a failed parse just skips that draft.
                    int index = Integer.parseInt(name.replace(prefix, ""));
                    if (index > maxIndex) {
                        maxIndex = index;
                    }
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return prefix + (maxIndex + 1);
    }

    /**
     * Each call returns freshly decoded objects. The sort is by descending createTime, so any
     * index into this list refers to newest-first order.
     */
    public List<DubDraftBean> getDrafts() {
        String json = store.decodeString("key_dub_draft_list", "");
        List<DubDraftBean> list;
        if (json.isEmpty()) {
            list = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<DubDraftBean>>() {
            }.getType();
            list = gson.fromJson(json, type);
        }
        list.sort((o1, o2) -> Long.compare(o2.getCreateTime(), o1.getCreateTime()));
        return list;
    }

    /**
     * Returns the first draft with this exact name in newest-first order, or null. name must be
     * non-null because equals is called on it.
     */
    public DubDraftBean getDraftByName(String name) {
        for (DubDraftBean bean : getDrafts()) {
            if (name.equals(bean.getDraftName())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Duplicates are checked only against the list the caller passes in. The length limit applies
     * to the untrimmed name, so "   " is rejected as blank and a 21-character name is rejected as
     * too long. Matching is exact and case-sensitive.
     */
    public boolean isValidDraftName(String name, List<DubDraftBean> drafts) {
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        if (name.length() > 20) {
            return false;
        }
        for (DubDraftBean bean : drafts) {
            if (name.equals(bean.getDraftName())) {
                return false;
            }
        }
        return true;
    }

    public boolean addDraft(String name, List<DubTempDetailBean> details) {
        List<DubDraftBean> drafts = getDrafts();
        if (!isValidDraftName(name, drafts)) {
            return false;
        }
        // createTime is set to now, so the new draft sorts first on the next read.
        drafts.add(new DubDraftBean(name, System.currentTimeMillis(), details));
        store.encode("key_dub_draft_list", gson.toJson(drafts));
        return true;
    }

    public boolean renameDraft(DubDraftBean target, String newName) {
        List<DubDraftBean> drafts = getDrafts();
        List<DubDraftBean> others = new ArrayList<>(drafts);
        others.remove(target);
        if (!isValidDraftName(newName, others)) {
            return false;
        }
        // Matches by name rather than by reference, because drafts holds newly decoded objects.
        // createTime is also reset, so the renamed draft moves to the top of the list.
        for (DubDraftBean bean : drafts) {
            if (bean.getDraftName().equals(target.getDraftName())) {
                bean.setDraftName(newName);
                bean.setCreateTime(System.currentTimeMillis());
                break;
            }
        }
        store.encode("key_dub_draft_list", gson.toJson(drafts));
        return true;
    }

    /**
     * The index must point into getDrafts' newest-first order, and the draft there must also have
     * the same name as draft. This way an index that no longer fits the stored list removes
     * nothing.
     */
    public boolean removeDraft(DubDraftBean draft, int index) {
        List<DubDraftBean> drafts = getDrafts();
        if (drafts == null || drafts.isEmpty() || index < 0 || index >= drafts.size()) {
            return false;
        }
        DubDraftBean item = drafts.get(index);
        if (item == null || !item.getDraftName().equals(draft.getDraftName())) {
            return false;
        }
        drafts.remove(index);
        store.encode("key_dub_draft_list", gson.toJson(drafts));
        return true;
    }
}
