/*
 * Stores and restores the token object through SpUtil under the TOKEN_DATA key, using the
 * application context so that no activity is needed.
 */
package com.mivivel.voice.net;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.net.bean.TokenBean;

import util.SpUtil;

public class AppConfig {

    /**
     * token
     */
    public static final String TOKEN_DATA = "TOKEN_DATA";

    /**
     * 获取token
     */
    public static TokenBean getToken() {
        TokenBean bean = (TokenBean) SpUtil.readObject(MainApplication.getInstance().getApplicationContext(), TOKEN_DATA);
        // A missing value yields a fresh, unsaved bean with am set to 2, so getToken never returns
        // null.
        if (bean == null) {
            bean = new TokenBean();
            bean.setAm(2);
        }
        return bean;
    }

    /**
     * 保存token
     */
    public static void saveToken(TokenBean data) {
        SpUtil.saveObject(MainApplication.getInstance().getApplicationContext(), TOKEN_DATA, data);
    }
}
