/*
 * Loads voice entries with their server-defined categories and serves category tabs and
 * per-category filtered lists from a cache. newSoundStyle fills categoryBeanList and the combined
 * clone-plus-celebrity list, which getCategoryList and getCelebrityAndCloneList(categoryId) then
 * read. Before a fetch with data has arrived, both getters work on empty lists.
 */
package com.mivivel.voice.business.solnevia.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import rxpermissions.RxPermissions;

/**
 * Works like HomeSolneViaPresenter, but filters by the server's category ids and keeps the
 * server's category list.
 */
public class SolneViaPresenter implements BasePresenter {
    private RxErrorHandler mErrorHandler;
    private RxPermissions mRxPermissions;
    /**
     * These are the category tabs in the order the server sent them; getCategoryList marks the
     * first one selected.
     */
    private List<CategoryBean> categoryBeanList;
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList;
    private List<CelebrityAndCloneBean> celebrityList;
    private List<CelebrityAndCloneBean> cloneList;

    public SolneViaPresenter(Context context, RxPermissions rxPermissions) {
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
     * Returns the live cached list when it has entries, else a fresh empty list, so caller edits
     * in the first case change what later filters see.
     */
    public List<CelebrityAndCloneBean> getAllCelebrityAndCloneList() {
        if (celebrityAndCloneBeanList != null && celebrityAndCloneBeanList.size() > 0) {
            return celebrityAndCloneBeanList;
        }
        return new ArrayList<>();
    }

    /**
     * Sets select on the first cached category on every call but clears no other, so a tab
     * selected earlier keeps its flag.
     */
    public List<CategoryBean> getCategoryList(){
        if (categoryBeanList!=null&&categoryBeanList.size()>0){
            categoryBeanList.get(0).setSelect(true);
            return categoryBeanList;
        }
        return new ArrayList<>();
    }

    /**
     * 根据音库ID过滤音库数据
     */
    public List<CelebrityAndCloneBean> getCelebrityAndCloneList(int categoryId) {
        // Matching is on categoryId, so a cached "clone" placeholder is kept only when its
        // category id equals the requested one.
        List<CelebrityAndCloneBean> currentList=getAllCelebrityAndCloneList();
        List<CelebrityAndCloneBean> celebrityAndCloneBeanList=new ArrayList<>();
        for (CelebrityAndCloneBean celebrityAndCloneBean:currentList
             ) {
            if (celebrityAndCloneBean.getCategoryId()==categoryId){
                celebrityAndCloneBeanList.add(celebrityAndCloneBean);
            }
        }
        // Each call puts a new "clone" entry first; with two matching entries the result has
        // three, with the placeholder at index 0.
        celebrityAndCloneBeanList.add(0,new CelebrityAndCloneBean("clone"));
        return celebrityAndCloneBeanList;
    }

    /**
     * Same as the home version, plus categoryList, which is replaced on every non-empty response.
     * getCategoryList guards against that list being null or empty. callback.onFinish is also
     * called on failure.
     */
    public void newSoundStyle(BasePresenter.OnUpdateDataCallback callback){
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem response) {
                if(response!=null && !TextUtils.isEmpty(response.getData())){
                    JSONObject content = JSON.parseObject(response.getData());
                    categoryBeanList=new ArrayList<>();
                    categoryBeanList=JSON.parseArray(content.getString("categoryList"), CategoryBean.class);
                    celebrityList=new ArrayList<>();
                    celebrityList= JSON.parseArray(content.getString("celebrityList"), CelebrityAndCloneBean.class);
                    cloneList=new ArrayList<>();
                    // An absent cloneList leaves the empty list, so only celebrities are merged.
                    if (content.containsKey("cloneList")){
                        cloneList=JSON.parseArray(content.getString("cloneList"), CelebrityAndCloneBean.class);
                    }
                    celebrityAndCloneBeanList=new ArrayList<>();
                    // Clones precede celebrities, and the placeholder is then put ahead of both,
                    // giving the order placeholder, clones, celebrities.
                    if (cloneList!=null&&cloneList.size()>0){
                        celebrityAndCloneBeanList.addAll(cloneList);
                    }
                    if (celebrityList!=null&&celebrityList.size()>0){
                        celebrityAndCloneBeanList.addAll(celebrityList);
                    }
                    celebrityAndCloneBeanList.add(0,new CelebrityAndCloneBean("clone"));
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFinish();
            }
        });



    }

}
