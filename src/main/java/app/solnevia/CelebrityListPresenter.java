/*
 * Loads the voice list from the NEW_SOUND_STYLE request, splits it into celebrity templates and
 * clone voices, and merges both into one combined list headed by a placeholder item built with
 * "clone". The combined list is the shared state that getLanguageCodes, getCategories and
 * getCelebritiesByLanguage all read through getAllCelebrities. newSoundStyle must complete a
 * successful load before they return anything beyond defaults. Before that, getCategories yields
 * only the ALL entry and getCelebritiesByLanguage yields only a placeholder. Callers learn that a
 * load has ended only through the listener, which is called on both the success path and the
 * failure path.
 */
package app.solnevia;

import android.content.Context;
import android.text.TextUtils;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.LocaleUtils;

import rxpermissions.RxPermissions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import logging.Logger;

/**
 * 说明：名人克隆列表数据加载处理
 */
public class CelebrityListPresenter {
    public static final Logger logger = Logger.getLogger(CelebrityListPresenter.class);
    public RxPermissions view;
    public RxErrorHandler errorHandler;

    public CelebrityListPresenter(Context context, RxPermissions view) {
        this.errorHandler = RxErrorHandler.builder().with(context).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {

                }
            }
        }).build();
        this.view = view;

    }

    /**
     * Rebuilt by each successful newSoundStyle in this order: the placeholder first, then clones,
     * then celebrity templates. It is null until the first load.
     */
    public List<CelebrityAndCloneBean> allCelebrities; // 全部音色（克隆 + 明星模板）
    public List<CelebrityAndCloneBean> celebrityList; // 明星模板
    public List<CelebrityAndCloneBean> cloneList;  // 克隆音色数据


    private void setAllCelebrities(List allCelebrities) {
        this.allCelebrities = allCelebrities;
    }

    /**
     * Returns the stored list itself, so callers share it and see later changes to it. A null or
     * empty field gives a fresh empty list instead, and that list is never stored back.
     */
    public List<CelebrityAndCloneBean> getAllCelebrities() {
        if (this.allCelebrities != null && this.allCelebrities.size() > 0) {
            return this.allCelebrities;
        }
        return new ArrayList<>();
    }

    private void setCelebrityList(List celebrityList) {
        this.celebrityList = celebrityList;
    }

    /**
     * Unlike getAllCelebrities, this returns the raw field, which may be null. newSoundStyle uses
     * it to append into the list it has just set.
     */
    private List<CelebrityAndCloneBean> peekAllCelebrities() {
        return this.allCelebrities;
    }

    private List<CelebrityAndCloneBean> getCelebrityList() {
        return this.celebrityList;
    }

    private void setCloneList(List cloneList) {
        this.cloneList = cloneList;
    }

    private List<CelebrityAndCloneBean> getCloneList() {
        return this.cloneList;
    }

    /**
     * 获取语言分类列表
     */
    public List<CategoryBean> getCategories() {
        // Ids start at 1 for the ALL entry and continue from 2 in the order given by
        // getLanguageCodes, so codes ["en","ja"] get ids 2 and 3. Only the ALL entry is built with
        // true and an empty code.
        List<CategoryBean> categories = new ArrayList<>();

        categories.add(new CategoryBean(1, BaseApplication.getInstance().getString(R.string.ALL), true, ""));

        String[] languageCodes = getLanguageCodes();
        if (languageCodes != null && languageCodes.length > 0) {
            for (int i = 0; i < languageCodes.length; i++) {
                String code = languageCodes[i];
                // Each code is turned into a language name shown in the device's current default
                // locale.
                String displayName = LocaleUtils.getDisplayLanguage(code, Locale.getDefault());
                categories.add(new CategoryBean(i + 2, displayName, false, code));
            }
        }

        return categories;
    }

    /**
     * 根据语言代码获取对应的音色列表（首项为创建克隆项）
     */
    public List<CelebrityAndCloneBean> getCelebritiesByLanguage(String languageCode) {
        // Matching uses TextUtils.equals, which treats two nulls as equal, so a null languageCode
        // selects items that have no code. The empty code of the ALL entry matches only items
        // whose code is exactly empty.
        List<CelebrityAndCloneBean> allCelebrities = getAllCelebrities();
        List<CelebrityAndCloneBean> filteredList = new ArrayList<>();

        for (CelebrityAndCloneBean celebrity : allCelebrities) {
            if (TextUtils.equals(celebrity.getLanguageCode(), languageCode)) {
                filteredList.add(celebrity);
            }
        }

        // 添加创建克隆项
        filteredList.add(0, new CelebrityAndCloneBean("clone"));

        return filteredList;
    }

    /**
     * 获取所有唯一的语言代码列表
     */
    public String[] getLanguageCodes() {
        // LinkedHashSet drops duplicates while keeping first-seen order, so clone codes come
        // before celebrity codes, following the combined list. Null and whitespace-only codes are
        // skipped, but the codes that are kept are stored untrimmed.
        Set<String> codeSet = new LinkedHashSet<>();
        List<CelebrityAndCloneBean> celebrities = getAllCelebrities();
        for (CelebrityAndCloneBean c : celebrities) {
            String code = c.getLanguageCode();
            if (code != null && !code.trim().isEmpty()) {
                codeSet.add(code);
            }
        }
        List<String> codeList = new ArrayList<>(codeSet);
        return codeList.toArray(new String[0]);
    }

    //获取音色列表
    public void newSoundStyle(OnCompleteListener listener) {
        // The request body is an empty string; all three lists are filled from the one response.
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem t) {

                // A null item or empty data leaves all three lists untouched, so the previous load
                // stays visible.
                if (t != null && !TextUtils.isEmpty(t.getData())) {
                    JSONObject jsonNode = JSON.parseObject(t.getData());

                    // The empty list set first is replaced at once by the parsed array, and no key
                    // check is made. cloneList, by contrast, stays an empty list when the
                    // "cloneList" key is absent.
                    setCelebrityList(new ArrayList<>());
                    setCelebrityList(JSON.parseArray(jsonNode.getString("celebrityList"), CelebrityAndCloneBean.class));
                    setCloneList(new ArrayList<>());
                    if (jsonNode.containsKey("cloneList")) {
                        setCloneList(JSON.parseArray(jsonNode.getString("cloneList"), CelebrityAndCloneBean.class));
                    }

                    // A fresh list is set before merging, so repeated loads do not pile up items.
                    // For example, 2 clones and 3 celebrities give 6 items, with the placeholder
                    // inserted at index 0 last.
                    setAllCelebrities(new ArrayList<>());

                    if (getCloneList() != null && getCloneList().size() > 0) {
                        peekAllCelebrities().addAll(getCloneList());
                    }
                    if (getCelebrityList() != null && getCelebrityList().size() > 0) {
                        peekAllCelebrities().addAll(getCelebrityList());
                    }
                    peekAllCelebrities().add(0, new CelebrityAndCloneBean("clone"));

                }
                // Runs on success whether or not data arrived, and onFailed does the same. The
                // listener therefore cannot tell the cases apart and must read the lists.
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                listener.onFinish();
            }
        });
    }


}
