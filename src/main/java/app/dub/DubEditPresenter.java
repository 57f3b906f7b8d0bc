/*
 * Fetches dub-editing data through NetWork.requestWithToken and keeps it in public fields that the
 * getters return. Each load parses the response data with fastjson and reads one array from it:
 * "list" for toolbars, emotions and templates, and "celebrityList" for newSoundStyle.
 * newSoundStyle also selects the first celebrity and rebuilds dubTempDetails from it through
 * initDubFromCelebrity, which takes ids from nextId. loadSoundModelTemplate replaces
 * dubTempDetails as well, so whichever of the two callbacks runs last decides its content. Getters
 * return the stored list itself when it has items, or a fresh empty list that is not stored.
 */
package app.dub;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;
import com.mivivel.voice.business.dub.bean.EmotionsDetailsBean;
import com.mivivel.voice.business.dub.bean.SemanticToolbarBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

/**
 * Holds dub-editing lists for one view. Each load overwrites one field and then calls onFinish. On
 * failure nothing changes, and only newSoundStyle still calls the listener.
 */
public class DubEditPresenter {

    public RxPermissions view;
    /**
     * Set only by newSoundStyle, to the first entry of celebrityList; stays null until a
     * successful call with a non-empty list.
     */
    public CelebrityAndCloneBean celebrity;
    /**
     * Written by initDubFromCelebrity and by loadSoundModelTemplate; each replaces the whole list
     * instead of merging into it.
     */
    public List<DubTempDetailBean> dubTempDetails;
    public List<CelebrityAndCloneBean> celebrityList;
    public List<SemanticToolbarBean> semanticToolbars;
    public List<EmotionsDetailsBean> emotionsDetails;

    public String defaultName = "测试";
    /**
     * Counter read by nextId; it starts at 1 and is never reset, so ids keep rising across
     * repeated initDubFromCelebrity calls.
     */
    public int nextIdValue = 1;

    public RxErrorHandler errorHandler;

    public DubEditPresenter(Context context, RxPermissions solneViaView) {
        this.errorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean networkError = t instanceof UnknownHostException;
                    }
                }).build();
        this.view = solneViaView;
    }

    /**
     * Replaces dubTempDetails with a one-item list copied from the celebrity's category, style,
     * image URL and title, with empty content and collapsed. It consumes one id: on a fresh
     * presenter the item gets id 1 and nextIdValue becomes 2. A null celebrity throws
     * NullPointerException at the first getter.
     */
    public void initDubFromCelebrity(CelebrityAndCloneBean celebrity) {
        dubTempDetails = new ArrayList<>();
        DubTempDetailBean dubTemp = new DubTempDetailBean();
        dubTemp.setId(nextId());
        dubTemp.setCategoryId(celebrity.getCategoryId());
        dubTemp.setStyle(celebrity.getStyle());
        dubTemp.setAvatar(celebrity.getImgUrl());
        dubTemp.setTitle(celebrity.getTitle());
        dubTemp.setExpanded(false);
        dubTemp.setContent("");
        dubTempDetails.add(dubTemp);
    }

    /**
     * Sets the first item to expanded on every call, overriding the false set by
     * initDubFromCelebrity. The caller gets the stored list itself, so changes to it change
     * presenter state.
     */
    public List<DubTempDetailBean> getDubTempDetails() {
        if (dubTempDetails != null && dubTempDetails.size() > 0) {
            // 默认第一项展开
            dubTempDetails.get(0).setExpanded(true);
            return dubTempDetails;
        } else {
            return new ArrayList<>();
        }
    }

    public CelebrityAndCloneBean getSelectedCelebrity() {
        return celebrity;
    }

    public List<EmotionsDetailsBean> getEmotionsDetails() {
        if (emotionsDetails != null && emotionsDetails.size() > 0) {
            return emotionsDetails;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Post-increment returns the current value, then advances it: the first call returns 1, the
     * second returns 2.
     */
    public int nextId() {
        return nextIdValue++;
    }

    public void loadEmotionsQuest(final OnCompleteListener listener) {
        NetWork.requestWithToken(NetWork.EMOTIONS_CATEGORIES, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseBean) {
                // Null or empty data skips parsing, but onFinish still runs, so the caller sees
                // completion with the old semanticToolbars.
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getData())) {
                    JSONObject jsonNodes = JSON.parseObject(baseBean.getData());
                    semanticToolbars = new ArrayList<>();
                    // If parseArray yields null, getSemanticToolbars still returns an empty list
                    // because of its null check.
                    semanticToolbars = JSON.parseArray(jsonNodes.getString("list"), SemanticToolbarBean.class);
                }
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    public List<SemanticToolbarBean> getSemanticToolbars() {
        if (semanticToolbars != null && semanticToolbars.size() > 0) {
            return semanticToolbars;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The body holds lid=0 and cid=categoryId; for example, categoryId 3 sends lid 0 and cid 3.
     */
    public void loadEmotions(int categoryId, final OnCompleteListener listener) {
        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("lid", 0);
        bodyParam.put("cid", categoryId);
        NetWork.requestWithToken(NetWork.SOUNDMODE_EMOTIONS, JSON.toJSONString(bodyParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseBean) {
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getData())) {
                    JSONObject jsonNodes = JSON.parseObject(baseBean.getData());
                    emotionsDetails = new ArrayList<>();
                    // This replaces any earlier emotions list, so loading another category
                    // discards the previous one.
                    emotionsDetails = JSON.parseArray(jsonNodes.getString("list"), EmotionsDetailsBean.class);
                }
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    /**
     * Takes no body. On success with a non-empty celebrityList, it selects the first entry and
     * rebuilds dubTempDetails from it. An empty or absent list still replaces celebrityList, but
     * leaves celebrity and dubTempDetails unchanged.
     */
    public void newSoundStyle(final OnCompleteListener listener) {
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseBean) {
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getData())) {
                    JSONObject jsonNodes = JSON.parseObject(baseBean.getData());
                    celebrityList = new ArrayList<>();
                    celebrityList = JSON.parseArray(jsonNodes.getString("celebrityList"), CelebrityAndCloneBean.class);
                    if (celebrityList != null && celebrityList.size() > 0) {
                        celebrity = celebrityList.get(0);
                        initDubFromCelebrity(celebrity);
                    }
                }
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // onFinish runs on failure too, so the caller is notified whether or not the
                // request succeeded.
                listener.onFinish();
            }
        });
    }

    /**
     * Sends the same lid/cid body as loadEmotions, but to the template endpoint.
     */
    public void loadSoundModelTemplate(int categoryId, final OnCompleteListener listener) {
        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("lid", 0);
        bodyParam.put("cid", categoryId);
        NetWork.requestWithToken(NetWork.SOUNDMODEL_TEMPLATE, JSON.toJSONString(bodyParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseBean) {
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getData())) {
                    JSONObject jsonNodes = JSON.parseObject(baseBean.getData());
                    dubTempDetails = new ArrayList<>();
                    // This replaces the whole list, discarding the item that initDubFromCelebrity
                    // built from the selected celebrity.
                    dubTempDetails = JSON.parseArray(jsonNodes.getString("list"), DubTempDetailBean.class);
                }
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }
}
