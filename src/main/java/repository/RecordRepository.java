/*
 * Supports the recording screen: it requests the microphone permission and reports the outcome
 * through a Message, loads the voice style list once and caches it, and refreshes the user profile
 * into SpUtil preferences and AccountStore. soundStyle calls its listener on both network paths.
 * getStylesOrNull may be read only after that, since styles is null until the first response.
 */
package repository;

import rxpermissions.RxPermissions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.PermissionUtils;

import account.AccountStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import util.SpUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import com.mivivel.voice.base.OnCompleteListener;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class RecordRepository {

    RxPermissions view;
    private List<SoundStyleBean> styles;

    int selectedStyle = -1;
    /**
     * Set on the first full grant, so later grants on this instance send nothing.
     */
    boolean permissionGranted = false;

    RxErrorHandler errorHandler;

    public RecordRepository(Context context, RxPermissions view) {
        //设置异常监听
        errorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener((context1, t) -> {
                    if (t instanceof UnknownHostException) {
                    }
                }).build();

        this.view = view;
    }

    /**
     * Precondition: soundStyle has finished at least once. An empty list returns null.
     */
    public List<SoundStyleBean> getStylesOrNull() {
        if (styles.size() > 0) {
            return styles;
        }

        return null;
    }

    /**
     * Sends an empty-string payload and ignores errors; a successful response is parsed into a
     * UserBean and stored, and the caller is not notified.
     */
    public void loadUserInfo(){
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onSuccess(BaseItem baseItem) {
                try {
                    if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                        UserBean userBean = JSON.parseObject(baseItem.getData(), UserBean.class);
                        //保存用户信息到SP
                        SpUtil.putString(MainApplication.getAppContext(), "sp_key_user_id", userBean.getUserId());
                        // Stores true only when isVip equals 1.
                        SpUtil.putBoolean(MainApplication.getAppContext(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                        SpUtil.putLong(MainApplication.getAppContext(), "sp_key_user_vip_time", userBean.getExpireTime());
                        // 保存全局数据
                        AccountStore.setVipExpiry(userBean.getExpireTime());
                        //保存全局数据
                        AccountStore.saveUserBean(userBean);
                    }

                }catch (Exception e){
                    // Failures are logged, and puts that already ran stay written.
                    Log.e("GooglePay","error: "+e.getMessage());
                }

            }
        }));
    }

    /**
     * Sends msg with code 0 when the record-audio permission is fully granted, and with code 1
     * when it is denied or blocked from asking again; the same Message object is used for every
     * send.
     */
    public void requestRecordPermission(Message msg) {
        PermissionUtils.requestPermissions(new PermissionUtils.PermissionCallback() {
            @Override
            public void onDeniedPermissions(List<String> deniedPermissions) {
                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                // The denial paths show a toast and send code 1 on every call, unlike the granted
                // path.
                msg.code = 1;
                msg.send();
            }

            @Override
            public void onAllGranted() {
                // Keeps code 0 from being sent twice, e.g. when a second call finds the permission
                // already granted.
                if (!permissionGranted) {
                    permissionGranted = true;
                    msg.code = 0;
                    msg.send();
                }
            }

            @Override
            public void onNeverAskAgain(List<String> neverAskAgainPermissions) {
                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                msg.code = 1;
                msg.send();
            }
        }, view, errorHandler, "android.permission.RECORD_AUDIO");
    }

    public void soundStyle(OnCompleteListener listener){
        // A non-empty cached list skips the request, and the listener fires immediately.
        if (styles != null && styles.size() > 0) {
            listener.onFinish();
        }else {
            NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
                @Override
                public void onFailed(Exception e) {
                    // A failure leaves an empty list when nothing was loaded, so the next call
                    // fetches again.
                    if (styles == null) {
                        styles = new ArrayList<>();
                    }

                    listener.onFinish();
                }

                @Override
                public void onSuccess(BaseItem item) {
                    if (item != null && !TextUtils.isEmpty(item.getData())) {
                        JSONObject jsonNode = JSON.parseObject(item.getData());
                        // The array sits under the list key of the payload object.
                        styles =  JSON.parseArray(jsonNode.getString("list"), SoundStyleBean.class);

                    }

                    // Keeps styles non-null after a response, so getStylesOrNull cannot throw.
                    if (styles == null) {
                        styles = new ArrayList<>();
                    }

                    listener.onFinish();
                }
            });
        }
    }

}
