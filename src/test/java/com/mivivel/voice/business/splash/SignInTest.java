package com.mivivel.voice.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.net.NetWork;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import account.AccountStore;
import server.ApiServer;

/** J2's requests as the splash makes them: login, user info and config, read back by the app. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start();
    }

    @Before
    public void reset() {
        server.reset();
        // the app's one preferences cache would still point at the previous test's application
        com.mivivel.voice.utils.ObjectSpCache.instance.sharedPrefs = null;
    }

    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    private static TaskCallback<BaseItem> into(AtomicReference<Object> result) {
        return new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                result.set(item);
            }

            @Override
            public void onFailed(Exception e) {
                result.set(e);
            }
        };
    }

    @Test
    public void loginMakesAUserWhoseInfoAndConfigTheAppReads() {
        AtomicReference<Object> done = new AtomicReference<>();
        NetWork.requestUserInfo(() -> done.set(true));
        assertTrue(waitFor(() -> done.get() != null));
        assertEquals("/User/login", server.calls.get(0));
        assertTrue(server.calls.contains("/User/info"));
        assertFalse(AccountStore.getAccessToken().isEmpty());
        ApiServer.User user = server.userByToken(AccountStore.getAccessToken());
        assertEquals(user.userId, AccountStore.getUserId());
        // no paid order: not a member
        assertFalse(AccountStore.isVip());

        AtomicReference<Object> config = new AtomicReference<>();
        NetWork.getConfig(into(config));
        assertTrue(waitFor(() -> config.get() != null));
        BaseItem item = (BaseItem) config.get();
        ConfigItem configItem = JSON.parseObject(item.getData(), ConfigItem.class);
        ConfigInfo.getInstance().setConfigItem(configItem);
        assertEquals(0, ConfigInfo.getInstance().getVideoOrPicture());
        assertEquals(1, ConfigInfo.getInstance().getSoundboardPay());
        // the speech keys came DES-encrypted with the user's id as key
        assertEquals("local", ConfigInfo.getInstance().getMicroServiceRegion());
    }

    @Test
    public void aPaidOrderMakesTheUserAMember() {
        ApiServer.Handler login = server.handler("/User/login");
        server.handle("/User/login", r -> {
            com.alibaba.fastjson.JSONObject token = (com.alibaba.fastjson.JSONObject) login.handle(r);
            server.userById(token.getString("id")).vipExpireTime = System.currentTimeMillis() + 86400000L;
            return token;
        });
        AtomicReference<Object> done = new AtomicReference<>();
        NetWork.requestUserInfo(() -> done.set(true));
        assertTrue(waitFor(() -> done.get() != null));
        assertTrue(AccountStore.isVip());
    }

    @Test
    public void aServerErrorReachesTheCallerAsAFailure() {
        server.handle("/config/ConfigInfo", r -> {
            throw new ApiServer.Fail(5, "down", 500);
        });
        AtomicReference<Object> done = new AtomicReference<>();
        NetWork.requestUserInfo(() -> done.set(true));
        assertTrue(waitFor(() -> done.get() != null));
        AtomicReference<Object> config = new AtomicReference<>();
        NetWork.getConfig(into(config));
        assertTrue(waitFor(() -> config.get() != null));
        assertTrue(config.get() instanceof Exception);
    }

    @Test
    public void theUpdateCheckSaysUpToDateWhenNothingNewer() {
        AtomicReference<Object> answer = new AtomicReference<>();
        NetWork.request(NetWork.CHECK_UPDATE, "{\"type\":4}", into(answer));
        assertTrue(waitFor(() -> answer.get() != null));
        BaseItem item = (BaseItem) answer.get();
        assertNotNull(item.getMessage());
        assertTrue(item.getData() == null || item.getData().isEmpty());
    }
}
