/*
 * Lazily creates one shared AppDataBean and returns that same instance afterwards; synchronization
 * keeps concurrent first calls from creating two.
 */
package com.mivivel.voice.utils;

import com.mivivel.voice.net.bean.AppDataBean;

public class AppDataInstance {
    private static AppDataBean appDataBean;

    public static synchronized AppDataBean getAppDataInstance(){
        if (appDataBean == null){
            appDataBean = new AppDataBean();
        }
        return appDataBean;
    }
}
