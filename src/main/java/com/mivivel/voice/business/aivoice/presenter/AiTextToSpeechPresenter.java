/*
 * Loads user info and two catalogue lists over the network, and requests the audio-recording
 * permission. getUserData saves the parsed user's id, VIP flag and expiry into SpUtil preferences
 * and AccountManager. soundLan and soundStyle each fill a list field and then call onFinish, after
 * which getSoundLanBean and getSelectAiVoice return that list, or null when it is empty.
 * requestPermission reports the outcome through a Message whose what field is 0 for granted and 1
 * for refused.
 */
package com.mivivel.voice.business.aivoice.presenter;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.common.task.TaskCallback;
import util.SpUtil;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.SoundLanBean;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;

public class AiTextToSpeechPresenter {
    private RxPermissions mRxPermissions;
    private RxErrorHandler mErrorHandler;
    /**
     * Never reset, so only the first grant in this presenter's lifetime sends a message, while
     * denials send one each time.
     */
    private boolean isShowTip = false;//权限授予后只通知一次


    /**
     * The error handler built here goes to PermissionUtil together with mRxPermissions in
     * requestPermission.
     */
    public AiTextToSpeechPresenter(Context mContext, RxPermissions mRxPermissions) {
        this.mErrorHandler = RxErrorHandler.builder()
                .with(mContext)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {

                        }
                    }
                })
                .build();
        this.mRxPermissions = mRxPermissions;
    }


    /**
     * 加载用户信息
     */
    public void getUserData() {
        // Posts an empty body to the user-info endpoint; errors are ignored and nothing is
        // reported back to the caller.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO,"",
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onError(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(BaseItem data) {
                        try {
                            // Only a non-empty payload is parsed, and any exception in parsing or
                            // saving is caught and logged rather than thrown.
                            if (data != null && !TextUtils.isEmpty(data.getData())) {
                                UserBean user = JSON.parseObject(data.getData(), UserBean.class);
                                SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", user.getUserId());
                                // VIP is stored as a boolean: an isVip value of 1 means true, any
                                // other value false.
                                SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", user.getIsVip()==1);
                                SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", user.getExpireTime());
                                // The expiry is written both to preferences and to AccountManager,
                                // which also receives the whole user.
                                AccountManager.setTimeStamp(user.getExpireTime());
                                AccountManager.saveUser(user);
                            }
                        }catch (Exception e){
                            Log.e("GooglePay","error: "+e.getMessage());
                        }

                    }
                }));



    }

    /**
     * Null until soundLan has finished once, never null afterwards; getSoundLanBean needs that
     * first load.
     */
    private List<SoundLanBean> soundLanBeanList;

    /**
     * Returns null for an empty list so callers check null instead of size.
     */
    public List<SoundLanBean> getSoundLanBean() {
        if (soundLanBeanList.size() > 0) {
            return soundLanBeanList;
        }else{
            return null;
        }

    }

    public void soundLan(final BasePresenter.OnUpdateDataCallback listener) {
        // Sends an empty body; the languages come from the "list" field of the response data.
        NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_LAN, "", new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem data) {
                if (data != null && !TextUtils.isEmpty(data.getData())) {
                    JSONObject jsonObject = JSON.parseObject(data.getData());
                    List<SoundLanBean> list = JSON.parseArray(jsonObject.getString("list"), SoundLanBean.class);
                    soundLanBeanList = list;
                }
                // An empty response keeps any earlier list; otherwise an empty list is installed,
                // so the getter then returns null.
                if (soundLanBeanList == null) {
                    soundLanBeanList = new ArrayList<>();
                }
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception ex) {
                // A failure keeps an earlier list and only fills in an empty one on the first
                // load.
                if (soundLanBeanList == null) {
                    soundLanBeanList = new ArrayList<>();
                }
                listener.onFinish();
            }
        });
    }


    /**
     * Null until soundStyle has finished once; getSelectAiVoice needs that first load.
     */
    private List<SoundStyleBean> soundStyleBeanList;

    public List<SoundStyleBean> getSelectAiVoice() {
        if (soundStyleBeanList.size() > 0) {
            return soundStyleBeanList;
        } else {
            return null;
        }
    }


    public void soundStyle(final BasePresenter.OnUpdateDataCallback listener) {
        NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_STYLE, "", new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem data) {
                if (data != null && !TextUtils.isEmpty(data.getData())) {
                    JSONObject jsonObject = JSON.parseObject(data.getData());
                    // Styles come from the "list" field of the response data, replacing any
                    // earlier list.
                    List<SoundStyleBean> list = JSON.parseArray(jsonObject.getString("list"), SoundStyleBean.class);
                    soundStyleBeanList = list;
                }
                // An empty response keeps any earlier list; otherwise an empty list makes
                // getSelectAiVoice return null.
                if (soundStyleBeanList == null) {
                    soundStyleBeanList = new ArrayList<>();
                }
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception ex) {
                if (soundStyleBeanList == null) {
                    soundStyleBeanList = new ArrayList<>();
                }
                listener.onFinish();
            }
        });
    }

    /**
     * 请求录制需要的权限
     */
    public void requestPermission(final Message message){
        // Asks for RECORD_AUDIO through PermissionUtil with this presenter's RxPermissions and
        // error handler.
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                // what = 0 is sent at most once per presenter, even if permission is requested
                // again later.
                if(!isShowTip){
                    isShowTip = true;
                    message.what = 0;
                    message.handleMessageToTarget();
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // Both kinds of denial show the same toast and send what = 1, so a never-ask-again
                // denial is not told apart from a plain one.
                ToastUtil.show(R.string.mine_recode_request_permission);
                message.what = 1;
                message.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                ToastUtil.show(R.string.mine_recode_request_permission);
                message.what = 1;
                message.handleMessageToTarget();
            }
        },mRxPermissions,mErrorHandler,Manifest.permission.RECORD_AUDIO);

    }

}
