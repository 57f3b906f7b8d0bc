package com.mivivel.voice.business.solnevia;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.net.bean.UserBean;

import org.robolectric.shadows.ShadowMediaPlayer;

import account.AccountStore;
import server.ApiServer;
import server.MagicEndpoints;

/** Test-side helpers of the magic-voice tests: the app's start, the paid state, the server's last job. */
public final class MagicTestSupport {

    private MagicTestSupport() {
    }

    /** Starts the app from its launcher and comes back to the main screen, as a user does. */
    public static AppDriver startToMain() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppDriver app = new AppDriver();
        app.launch();
        app.runUntil(() -> app.find(MainActivity.class) != null, 30000);
        MainActivity main = app.find(MainActivity.class);
        while (app.top() != main && app.top() != null) {
            app.back();
        }
        return app;
    }

    /** The paid state, set by test code: the server's user and the app's saved user are VIP. */
    public static void makeVip() {
        ApiServer.User user = AppDriver.server().userById(AccountStore.getUserId());
        user.vipExpireTime = System.currentTimeMillis() + 24L * 3600 * 1000;
        UserBean bean = new UserBean();
        bean.setUserId(user.userId);
        bean.setIsVip(1);
        bean.setExpireTime(user.vipExpireTime);
        AccountStore.saveUserBean(bean);
        AccountManager.saveUser(bean);
    }

    /** The newest generation job the server has. */
    public static JSONObject lastJob() {
        JSONObject last = null;
        for (JSONObject job : MagicEndpoints.jobs.values()) {
            if (last == null || job.getIntValue("id") > last.getIntValue("id")) {
                last = job;
            }
        }
        return last;
    }
}
