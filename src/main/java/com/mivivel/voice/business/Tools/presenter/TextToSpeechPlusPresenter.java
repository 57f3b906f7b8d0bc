/*
 * Holds the voice list fetched from the new-sound-style endpoint and serves filtered views of it.
 * newSoundStyle must complete before the getters have anything to return: until a response with
 * non-empty data arrives, celebrityList stays null and every getter yields an empty result. The
 * filtering and language-code getters both read through getAllCelebrityAndCloneList, so they share
 * its empty-list fallback. The caller's callback runs after both success and failure, so a screen
 * can refresh either way.
 */
package com.mivivel.voice.business.Tools.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;

public class TextToSpeechPlusPresenter implements BasePresenter {

    // region 参数

    private RxPermissions mRxPermissions;
    private RxErrorHandler mErrorHandler;
    private boolean isShowTip = false;


    /**
     * Replaced as a whole by each successful newSoundStyle response, and null before the first
     * one.
     */
    private List<CelebrityAndCloneBean> celebrityList;

    // endregion

    // region 构造方法

    public TextToSpeechPlusPresenter(Context context, RxPermissions rxPermissions) {
        mErrorHandler = RxErrorHandler.builder()
                .with(context)             // 用来提供处理所需要的Context
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean unknownHost = t instanceof UnknownHostException;
                    }
                })
                .build();
        this.mRxPermissions = rxPermissions;
    }

    // endregion

    // region 获取明星、克隆音色列表

    // region 获取所有音色列表

    public List<CelebrityAndCloneBean> getAllCelebrityAndCloneList() {
        List<CelebrityAndCloneBean> localList = celebrityList;
        // A null list and an empty list both fall through to a new empty list, so callers can
        // iterate without a null check.
        if (localList != null && localList.size() > 0) {
            return localList;
        }
        return new ArrayList<>(); // 返回空列表而不是null
    }

    // endregion

    // region 根据语言code筛选音色列表

    public List<CelebrityAndCloneBean> getCelebrityAndCloneList(String code) {
        List<CelebrityAndCloneBean> all = getAllCelebrityAndCloneList();
        List<CelebrityAndCloneBean> list = new ArrayList<>();
        for (CelebrityAndCloneBean item : all) {
            // TextUtils.equals treats two nulls as equal, so passing a null code matches the items
            // whose language code is null.
            if (TextUtils.equals(item.getLanguageCode(), code)) {
                list.add(item);
            }
        }
        int size = list.size();
        // Keeps only the last six matches in list order; for example, 9 matches return indexes 3
        // through 8. Copying the subList detaches the result from the temporary list.
        if (size > 6) {
            return new ArrayList<>(list.subList(size - 6, size));
        }
        return list;
    }

    // endregion

    // region 获取不重复的语言编码数组

    public String[] getUniqueLanguageCodesArray() {
        // 使用LinkedHashSet保持插入顺序且去重
        Set<String> uniqueCodes = new LinkedHashSet<>();
        for (CelebrityAndCloneBean bean : getAllCelebrityAndCloneList()) {
            String code = bean.getLanguageCode();
            // Null and blank codes are skipped. The untrimmed value is what gets stored, so codes
            // that differ only in surrounding whitespace stay as separate entries.
            if (code != null && !code.trim().isEmpty()) {
                uniqueCodes.add(code);
            }
        }
        // 转换为数组
        List<String> resultList = new ArrayList<>(uniqueCodes);
        return resultList.toArray(new String[0]);
    }

    // endregion

    // endregion

    // region 接口请求

    public void newSoundStyle(OnUpdateDataCallback callback) {
        // Posts an empty body with the user token. When the response has no data or the request
        // fails, the previously cached list stays in place and the callback still runs.
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    JSONObject obj = JSON.parseObject(item.getData());
                    celebrityList = new ArrayList<>();
                    // Parses the celebrityList field inside the data object, replacing whatever
                    // was cached before.
                    celebrityList = JSON.parseArray(obj.getString("celebrityList"), CelebrityAndCloneBean.class);
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFinish();
            }
        });
    }

    // endregion


}
