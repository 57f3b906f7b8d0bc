/*
 * Supports the main AI voice changer screen. It checks rename targets, requests the microphone
 * permission, refreshes the stored user profile, loads the voice style list, and uploads a
 * recording tagged with a chosen style. Network results go into soundStyleBeanList and
 * soundUploadId and are announced through OnUpdateDataCallback, so getSelectAiVoice and
 * getSoundUploadId are read after onFinish. Permission results go back through a Message, with
 * what 0 for a grant (sent once per presenter) and 1 for each refusal. getUserData runs on its own
 * and writes the profile to SpUtil and AccountManager without a callback.
 */
package com.mivivel.voice.business.aivoice.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.common.task.TaskCallback;
import util.SpUtil;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.PostSoundDateBean;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.DesInfoUtil;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;
import params.MultipartBuilder;

public class AiVoiceChangerPresenter implements BasePresenter {


    private RxErrorHandler mErrorHandler;

    /**
     * Becomes true on the first grant, and later grants on this presenter then send nothing.
     */
    private boolean isShowTip = false;

    private RxPermissions mRxPermissions;
    private List<SoundStyleBean> soundStyleBeanList;

    //上传音色id
    private int soundUploadId = -1;

    public AiVoiceChangerPresenter(Context context, RxPermissions rxPermissions) {
        this.mErrorHandler = RxErrorHandler.builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, final Throwable t) {
                        boolean isUnknownHost = t instanceof UnknownHostException;
                    }
                }).build();

        mRxPermissions = rxPermissions;
    }

    /**
     * Returns the process-directory path for the name, or shows a toast and returns null if the
     * same file name exists there or in the favorites folder. With "take1", it checks
     * getProcessDir() + "take1" + extension and the favorites path + "/take1" + extension.
     */
    public String confirmRenameFile(String fileName) {
        String newPath = AudioFileManager.getProcessDir() + fileName + AudioFileManager.getDefAudioExtension();
        String favoritesPath = AudioFileManager.getFavoriteFilePath() + "/" + fileName + AudioFileManager.getDefAudioExtension();

        File newFile = new File(newPath);
        File favoritesFile = new File(favoritesPath);

        if (newFile.exists() || favoritesFile.exists()) {
            ToastUtil.show(StringUtils.getString(R.string.toast_rename_same_name));
            return null;
        } else {
            return newPath;
        }
    }

    /**
     * 查询模型音色样本列表
     */
    public List<SoundStyleBean> getSelectAiVoice() {
        // Null stands for an empty list; the field is non-null only once soundStyle has called
        // back.
        if (soundStyleBeanList.size() > 0)
            return soundStyleBeanList;
        return null;
    }

    public int getSoundUploadId() {
        return soundUploadId;
    }

    public void getUserData() {
        // Sends an empty body. When the response has data, the parsed UserBean updates the user
        // id, the VIP flag (isVip equal to 1) and the expiry time in SpUtil, then AccountManager's
        // timestamp and saved user.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem result) {
                try {
                    if (result != null && !TextUtils.isEmpty(result.getData())) {
                        UserBean userBean = JSON.parseObject(result.getData(), UserBean.class);

                        SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
                        SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                        SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", userBean.getExpireTime());
                        AccountManager.setTimeStamp(userBean.getExpireTime());
                        AccountManager.saveUser(userBean);
                    }
                } catch (Exception e) {
                    // Parse or storage errors are only logged, so entries written before the error
                    // stay written; onError does nothing.
                    Log.e("GooglePay", "error: " + e.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }

        }));
    }

    /**
     * Asks for RECORD_AUDIO through PermissionUtil, using the RxPermissions and error handler
     * given to the constructor.
     */
    public void requestPermission(final Message msg) {
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                if (!isShowTip) {
                    isShowTip = true;
                    msg.what = 0;
                    msg.handleMessageToTarget();
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                ToastUtil.show(R.string.mine_recode_request_permission);
                msg.what = 1;
                msg.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                ToastUtil.show(R.string.mine_recode_request_permission);
                msg.what = 1;
                msg.handleMessageToTarget();
            }
        }, mRxPermissions, mErrorHandler, "android.permission.RECORD_AUDIO");
    }

    /**
     * 上传音频
     */
    public void requestUploadFile(String path, SoundStyleBean styleBean, final OnUpdateDataCallback listener) {
        try {
            MultipartBuilder params = new MultipartBuilder();
            final File file = new File(path);
            params.add("file", file);

            // Builds the description from the style alone: title, sex and style are copied,
            // context and language are empty strings, and the tran value is 0.
            PostSoundDateBean postDateBean = new PostSoundDateBean();
            postDateBean.setTitle(styleBean.getTitle());
            postDateBean.setSoundSex(styleBean.getSoundSex());
            postDateBean.setSoundStyles(styleBean.getStyle());
            postDateBean.setSoundContext("");
            postDateBean.setSoundLan("");
            postDateBean.setSoundTran(0);

            // No try-once flag is set here. The bean's JSON is nested under "data", and the map is
            // serialized, encrypted with the DesInfoUtil key and hex-encoded.
            Map<String, Object> conMap = new HashMap<>();
            conMap.put("data", JSON.toJSONString(postDateBean));
            params.add("data", DesInfoUtil.toHexString(DesInfoUtil.encrypt(JSON.toJSONString(conMap), DesInfoUtil.getKey())));

            NetWork.requestFileWithToken(NetWork.SOUNDMODEL_SOUND_UPLOAD, params, new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem result) {
                    if (result != null && !TextUtils.isEmpty(result.getData())) {
                        JSONObject jsonObject = JSON.parseObject(result.getData());
                        // A failed call or an empty response leaves soundUploadId as it was, so it
                        // still holds -1 or an earlier upload's id.
                        soundUploadId = jsonObject.getIntValue("id");
                    }
                    listener.onFinish();
                }

                @Override
                public void onFailed(Exception e) {
                    listener.onFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while building the request still calls onFinish, so the caller gets a
            // completion on this path as well.
            listener.onFinish();
        }
    }

    /**
     * 模型音色类型列表
     */
    public void soundStyle(OnUpdateDataCallback callback) {
        // A cached non-empty list returns at once without a request; an empty cached list leads to
        // a new fetch.
        if (soundStyleBeanList != null && soundStyleBeanList.size() > 0) {
            callback.onFinish();
            return;
        }
        NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<SoundStyleBean> list = null;
                if (result != null && !TextUtils.isEmpty(result.getData())) {
                    JSONObject jsonObject = JSON.parseObject(result.getData());
                    list = JSON.parseArray(jsonObject.getString("list"), SoundStyleBean.class);
                    // The list is replaced only when the response has data. Otherwise, and on
                    // failure, an empty list is created only if none existed yet.
                    soundStyleBeanList = list;
                }
                if (soundStyleBeanList == null)
                    soundStyleBeanList = new ArrayList<>();
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                if (soundStyleBeanList == null)
                    soundStyleBeanList = new ArrayList<>();
                callback.onFinish();
            }
        });
    }

}
