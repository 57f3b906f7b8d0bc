/*
 * Adapts a string HTTP callback into a two-method listener, turning transport failures and server
 * replies into either onSuccess with a decoded BaseItem or onError with an int code and a message.
 * A reply body is JSON whose data field is decrypted and parsed into a BaseItem, and that item's
 * error value selects the outcome. Local failures use the negative codes -2, -5 and -10, while
 * server codes pass through unchanged.
 */
package com.mivivel.voice.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.net.bean.TokenBean;
import com.mivivel.voice.utils.DesCryptoUtils;
import com.mivivel.voice.utils.NetworkUtils2;

import app.callback.StringCallback;

import http.HttpResponse;

import util.ResourceUtils;

/**
 * 网络请求回调封装
 */
public class BaseCallback extends StringCallback {

    /**
     * 成功
     */
    private static final int YES = 0;
    /**
     * 余额不足
     */
    private static final int NO_COIN = 2;
    /**
     * 登录失败
     */
    private static final int NO_LOGIN = 4;
    /**
     * 系统错误
     */
    private static final int SYSTEM = 5;
    /**
     * 网络不可用
     */
    private static final int NO_WORK = -5;
    /**
     * 数据为空或解析失败
     */
    private static final int NO_FULL = -10;
    /**
     * “其他”原因
     */
    private static final int OTHER = -2;

    /**
     * May be null; every callback path checks it and does nothing when it is null.
     */
    private BaseInterface baseInterface;


    public BaseCallback(BaseInterface baseInterface) {
        this.baseInterface = baseInterface;
    }

    @Override
    public void onError(HttpResponse<String> response) {
        if (baseInterface != null) {
            if (response != null) {
                int code;
                // The code reflects current connectivity, not the response: with the network up it
                // is OTHER (-2), and without it NO_WORK (-5).
                if (NetworkUtils2.isNetworkAvailable()) {
                    code = OTHER;
                } else {
                    code = NO_WORK;
                }
                baseInterface.onError(code, "");
            } else {
                int code;
                if (NetworkUtils2.isNetworkAvailable()) {
                    code = OTHER;
                } else {
                    code = NO_WORK;
                }
                baseInterface.onError(code, ResourceUtils.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        if (baseInterface != null && response != null) {
            if (!TextUtils.isEmpty(response.body())) {
                // Any exception thrown while parsing, while decrypting or inside the listener's
                // own onSuccess or onError call lands in the catch below. The catch then adds an
                // onError with NO_FULL (-10) and an empty message.
                try {
                    String data = JSON.parseObject(response.body()).getString("data");
                    String decrypt = DesCryptoUtils.decrypt(data, DesCryptoUtils.getKey());
                    BaseItem baseItem = JSON.parseObject(decrypt,BaseItem.class);
                    if (Helper.isNotNull(baseItem)) {
                        switch (baseItem.getError()) {
                            case YES:
                                baseInterface.onSuccess(baseItem);
                                break;
                            case NO_COIN:
                                // A balance error carries a token in data, which is saved before
                                // the error is reported, so a later AppConfig.getToken returns it.
                                // If that parse throws, the catch reports NO_FULL instead of code
                                // 2.
                                TokenBean tokenBean = JSON.parseObject(baseItem.getData(),TokenBean.class);
                                AppConfig.saveToken(tokenBean);
                                baseInterface.onError(baseItem.getError(), baseItem.getMessage());
                                break;
                            // Login and system errors drop the server message, while other codes,
                            // for example 7, reach onError with the server's message.
                            case NO_LOGIN:
                            case SYSTEM:
                                baseInterface.onError(baseItem.getError(), "");
                                break;
                            default:
                                baseInterface.onError(baseItem.getError(), baseItem.getMessage());
                                break;
                        }
                    } else {
                        baseInterface.onError(baseItem.getError(), baseItem.getMessage());
                    }
                } catch (Exception e) {
                    baseInterface.onError(NO_FULL, "");
                }
            } else {
                baseInterface.onError(NO_FULL, "");
            }
        } else if (baseInterface != null) {
            // A null response is reported as NO_WORK with the no-network text, whatever the real
            // connectivity.
            baseInterface.onError(NO_WORK, ResourceUtils.getString(R.string.no_network));
        }
    }

    public interface BaseInterface {
        void onError(int err, String message);

        void onSuccess(BaseItem baseItem);
    }
}
