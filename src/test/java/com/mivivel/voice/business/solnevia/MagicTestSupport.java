package com.mivivel.voice.business.solnevia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ObjectSpCache;

import org.robolectric.shadows.ShadowMediaPlayer;

import account.AccountStore;
import server.ApiServer;
import server.MagicEndpoints;

/** Test-side helpers of the magic-voice tests: the app's start, the paid state, the server's last job. */
public final class MagicTestSupport {

    private MagicTestSupport() {
    }

    /**
     * Each test is a new start of the app: the app's one object store must not keep the previous
     * test's preferences file (Robolectric gives every test a new application).
     */
    public static void freshProcess() {
        ObjectSpCache.instance = new ObjectSpCache();
        ObjectSpCache.currentSpName = null;
    }

    /** Media the player is handed is one second long (Robolectric plays no real audio). */
    public static void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Signs in the way the splash screen does (the program's own NetWork calls), for tests that
     * open a screen from its manifest entry.
     */
    public static void signIn(ScreenDriver app) {
        freshProcess();
        mediaPlays();
        NetWork.requestUserInfo(() -> NetWork.getConfig(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                ConfigInfo.getInstance().setConfigItem(JSON.parseObject(item.getData(), ConfigItem.class));
            }

            @Override
            public void onFailed(Exception e) {
            }
        }));
        app.runUntil(() -> !AccountStore.getUserId().isEmpty(), 15000);
        app.run(500);
    }

    /** The paid state, set by test code: the server's user and the app's saved user are VIP. */
    public static void makeVip() {
        ApiServer.User user = ApiServer.start().userById(AccountStore.getUserId());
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
