/*
 * Loads the celebrity and clone voice list for the home screen, then derives language categories
 * and filtered lists from it. newSoundStyle or newSoundStyleWithNotClone fetch the list with the
 * user token and rebuild the shared celebrityAndCloneBeanList with clones ahead of celebrities.
 * Each then calls the caller's callback, and the getters only read that cached list.
 * getUniqueLanguageCodesArray collects distinct language codes in first-seen order,
 * getCategoryList turns them into an "All" tab plus one tab per language, and
 * getCelebrityAndCloneList(languageCode) keeps the entries whose code matches. Until a fetch with
 * data has arrived, every getter reads an empty list.
 */
package com.mivivel.voice.business.solnevia.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.LocaleUtils;

import logging.Logger;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import rxpermissions.RxPermissions;

public class HomeSolneViaPresenter implements BasePresenter {
    private static final Logger log = Logger.getLogger(HomeSolneViaPresenter.class);
    private RxPermissions mRxPermissions;
    private RxErrorHandler mErrorHandler;
    /**
     * This is the combined list every getter reads; it is replaced as a whole by each fetch whose
     * response carries data.
     */
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList;
    /**
     * celebrityList and cloneList keep the last parsed parts; only the combined list is read by
     * the other methods of this class.
     */
    private List<CelebrityAndCloneBean> celebrityList;
    private List<CelebrityAndCloneBean> cloneList;

    public HomeSolneViaPresenter(Context context, RxPermissions rxPermissions) {
        mErrorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener((context1, t) -> {
                    if (t instanceof UnknownHostException){}
                })
                .build();
        mRxPermissions = rxPermissions;
    }

    /**
     * Returns the cached list itself when it has entries, so a caller's changes to it alter the
     * presenter's state. An empty or unset cache yields a fresh empty list on each call instead.
     */
    public List<CelebrityAndCloneBean> getAllCelebrityAndCloneList() {
        if (celebrityAndCloneBeanList != null && celebrityAndCloneBeanList.size() > 0) {
            return celebrityAndCloneBeanList;
        }
        return new ArrayList<>();
    }

    /**
     * Id 1 is the preselected "All" tab with an empty code, and language tabs follow from id 2.
     * For codes ["en","zh"] the tabs are All(1), then the display names for en(2) and zh(3), in
     * the order getUniqueLanguageCodesArray returns them.
     */
    public List<CategoryBean> getCategoryList(){
        List<CategoryBean> categoryBeanList=new ArrayList<>();
        categoryBeanList.add(new CategoryBean(1, BaseApplication.getInstance().getString(R.string.ALL), true, ""));
        String[] languageCodes = getUniqueLanguageCodesArray();
        if (languageCodes!=null&&languageCodes.length>0){
            for (int i = 0; i < languageCodes.length; i++) {//languageName 语言名称=名人音库 languageCode 语言编号=音库id
                String languageCode=languageCodes[i];
                // The tab label is localized to the device's current default locale, so labels
                // vary with device language while the raw code stays the filter key.
                String languageName=LocaleUtils.getDisplayLanguage(languageCode,Locale.getDefault());
                categoryBeanList.add(new CategoryBean(i+2,languageName,false,languageCode));
            }
        }
        return categoryBeanList;
    }


    /**
     * 根据音库ID过滤音库数据
     */
    public List<CelebrityAndCloneBean> getCelebrityAndCloneList(String languageCode) {
        // Filtering reads the cached list, so a cached "clone" placeholder is kept only when its
        // language code matches too; TextUtils.equals treats two nulls as equal.
        List<CelebrityAndCloneBean> currentList=getAllCelebrityAndCloneList();
        List<CelebrityAndCloneBean> celebrityAndCloneBeanList=new ArrayList<>();
        for (CelebrityAndCloneBean celebrityAndCloneBean:currentList
        ) {
            if (TextUtils.equals(celebrityAndCloneBean.getLanguageCode(),languageCode)){
                celebrityAndCloneBeanList.add(celebrityAndCloneBean);
            }
        }
        // A new "clone" entry is put first on every call, so the result has at least one element
        // even when nothing matches.
        celebrityAndCloneBeanList.add(0,new CelebrityAndCloneBean("clone"));
        return celebrityAndCloneBeanList;
    }
    /**
     * Codes are kept untrimmed, so "en" and "en " count as different, while null or blank codes
     * are skipped. For entries coded en, zh, en and a blank, the result is ["en","zh"]. Clones
     * precede celebrities in the cache, so their codes come first.
     */
    public String[] getUniqueLanguageCodesArray() {
        Set<String> languageCodeSet = new LinkedHashSet<>(); // 使用 LinkedHashSet 保证唯一性并保持顺序
        List<CelebrityAndCloneBean> allCeleCloneList=getAllCelebrityAndCloneList();
        for (CelebrityAndCloneBean bean : allCeleCloneList) {
            String languageCode = bean.getLanguageCode();
            if (languageCode != null && !languageCode.trim().isEmpty()) { // 确保languageCode不是null或空白字符串
                languageCodeSet.add(languageCode); // 因为Set不允许重复，所以无需检查是否包含
            }
        }

        // 将Set转换为数组
        return languageCodeSet.toArray(new String[0]);
    }



    /**
     * Fetches the list and rebuilds the cache with a "clone" placeholder ahead of the clones and
     * celebrities. callback.onFinish runs after any success, including a null or empty response
     * that leaves the previous cache untouched. onFailed does nothing, so the callback is not
     * called on failure.
     */
    public void newSoundStyle(BasePresenter.OnUpdateDataCallback callback){
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem response) {
                if(response!=null && !TextUtils.isEmpty(response.getData())){
                    JSONObject content = JSON.parseObject(response.getData());
                    celebrityList=new ArrayList<>();
                    celebrityList= JSON.parseArray(content.getString("celebrityList"), CelebrityAndCloneBean.class);
                    cloneList=new ArrayList<>();
                    // cloneList may be absent from the response; the empty list then stays, and
                    // only celebrities are added.
                    if (content.containsKey("cloneList")){
                        cloneList=JSON.parseArray(content.getString("cloneList"), CelebrityAndCloneBean.class);
                    }
                    celebrityAndCloneBeanList=new ArrayList<>();
                    // Clones are added before celebrities, which fixes the order every getter and
                    // the language-code order see.
                    if (cloneList!=null&&cloneList.size()>0){
                        celebrityAndCloneBeanList.addAll(cloneList);
                    }
                    if (celebrityList!=null&&celebrityList.size()>0){
                        celebrityAndCloneBeanList.addAll(celebrityList);
                    }
                    // The placeholder goes in after both lists, at the front, so the cache is
                    // non-empty after any response with data.
                    celebrityAndCloneBeanList.add(0,new CelebrityAndCloneBean("clone"));
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {

            }
        });



    }

    /**
     * This does the same fetch and merge as newSoundStyle without the "clone" placeholder, so a
     * response with no entries leaves an empty cache, and getAllCelebrityAndCloneList then returns
     * a fresh empty list. Both methods write the same fields, so whichever response arrives last
     * decides the cache.
     */
    public void newSoundStyleWithNotClone(BasePresenter.OnUpdateDataCallback callback){
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem response) {
                if(response!=null && !TextUtils.isEmpty(response.getData())){
                    JSONObject content = JSON.parseObject(response.getData());
                    celebrityList=new ArrayList<>();
                    celebrityList= JSON.parseArray(content.getString("celebrityList"), CelebrityAndCloneBean.class);
                    cloneList=new ArrayList<>();
                    if (content.containsKey("cloneList")){
                        cloneList=JSON.parseArray(content.getString("cloneList"), CelebrityAndCloneBean.class);
                    }
                    celebrityAndCloneBeanList=new ArrayList<>();
                    if (cloneList!=null&&cloneList.size()>0){
                        celebrityAndCloneBeanList.addAll(cloneList);
                    }
                    if (celebrityList!=null&&celebrityList.size()>0){
                        celebrityAndCloneBeanList.addAll(celebrityList);
                    }
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }

}
