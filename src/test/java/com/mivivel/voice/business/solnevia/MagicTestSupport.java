package com.mivivel.voice.business.solnevia;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ClickUtils;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.AccountStore;
import server.ApiServer;
import server.MagicEndpoints;

/** Test-side helpers of the magic-voice tests: the app's start, the paid state, the server's last job. */
public final class MagicTestSupport {

    private MagicTestSupport() {
    }

    /** What a new process starts with: no generation job of a previous test, no recent tap. */
    private static void newProcess() {
        MagicEndpoints.jobs.clear();
        ClickUtils.lastClickTime = 0;
    }

    /** Signs in as the splash screen does (AppDriver.signIn), as a new process starts. */
    public static void signIn(AppDriver app) {
        newProcess();
        app.signIn();
    }

    /** Starts the app from its launcher as a paying user (a paid order, made by the test) and closes what opens over the main screen. */
    public static MainActivity toMainAsVip(AppDriver app) {
        newProcess();
        ApiServer server = ApiServer.start();
        ApiServer.Handler login = server.handler("/User/login");
        AppDriver.nextUserPays(server);
        try {
            return app.toMain();
        } finally {
            server.handle("/User/login", login);
        }
    }

    /** The text of the latest toast (the app's toasts carry it in their own view). */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The view of a shown dialog (the app's layers show in dialogs). */
    public static View inDialog(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        throw new AssertionError("no dialog shows " + id);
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

    /** Fails the server's newest job and gives the failure page the app opens for it. */
    public static FailureBackwardActivity failLastJob(AppDriver app, long timeoutMillis) {
        lastJob().put("status", 3);
        assertTrue(app.runUntil(() -> app.find(FailureBackwardActivity.class) != null, timeoutMillis));
        return app.find(FailureBackwardActivity.class);
    }
}
