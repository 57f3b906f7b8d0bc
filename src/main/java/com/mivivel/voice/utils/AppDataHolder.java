/*
 * Holds one process-wide AppDataBean, created lazily on first access under the class lock.
 */
package com.mivivel.voice.utils;

import com.mivivel.voice.net.bean.AppDataBean;

public class AppDataHolder {
    /**
     * The field is public, so code can also assign it directly without going through the
     * synchronized getter.
     */
    public static AppDataBean appData;

    public synchronized static AppDataBean getAppData(){
        if (appData==null){
            appData = new AppDataBean();
        }
        return appData;
    }

}
