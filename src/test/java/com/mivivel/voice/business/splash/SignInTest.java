/*
 * Drives the network calls the splash makes against the local ApiServer, which is reset before
 * every test and logs each path it serves in calls. requestUserInfo takes a plain completion
 * callback and is awaited with a flag. getConfig and the generic request deliver through a
 * TaskCallback, which into() turns into either the BaseItem or the Exception, stored in one
 * AtomicReference. The config tests sign in with requestUserInfo first, then parse the returned
 * data into ConfigInfo before reading it.
 */
package com.mivivel.voice.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.net.NetWork;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import account.AccountStore;
import server.ApiServer;

/** The requests as the splash makes them: login, user info and config, read back by the app. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static ApiServer server;
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start();
    }

    @Before
    public void reset() {
        // Clears handlers overridden by an earlier test, such as the failing config handler, and
        // empties the call log that the assertions on server.calls read.
        server.reset();
    }

    /**
     * Adapts a result slot to TaskCallback: success stores the BaseItem and failure the Exception,
     * so one non-null check waits for either outcome and an instanceof check tells them apart.
     */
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
        // Only completion is signalled here; the login and user-info results are read afterwards
        // from AccountStore and the server's call log.
        NetWork.requestUserInfo(() -> done.set(true));
        assertTrue(app.runUntil(() -> done.get() != null, 10000));
        // Login must be the very first call the server saw, while the info call only has to appear
        // somewhere in the log.
        assertEquals("/User/login", server.calls.get(0));
        assertTrue(server.calls.contains("/User/info"));
        assertFalse(AccountStore.getAccessToken().isEmpty());
        // The token the app stored must map back to a user the server created, and that user's id
        // must be the one the app keeps.
        ApiServer.User user = server.userByToken(AccountStore.getAccessToken());
        assertEquals(user.userId, AccountStore.getUserId());
        // no paid order: not a member
        assertFalse(AccountStore.isVip());

        AtomicReference<Object> config = new AtomicReference<>();
        NetWork.getConfig(into(config));
        assertTrue(app.runUntil(() -> config.get() != null, 10000));
        BaseItem item = (BaseItem) config.get();
        // getConfig hands back the raw BaseItem. The test parses its data string with fastjson and
        // installs the result in the ConfigInfo singleton, because the getters below read from
        // that installed item.
        ConfigItem configItem = JSON.parseObject(item.getData(), ConfigItem.class);
        ConfigInfo.getInstance().setConfigItem(configItem);
        assertEquals(0, ConfigInfo.getInstance().getVideoOrPicture());
        assertEquals(1, ConfigInfo.getInstance().getSoundboardPay());
        // the speech keys came DES-encrypted with the user's id as key
        assertEquals("local", ConfigInfo.getInstance().getMicroServiceRegion());
    }

    @Test
    public void aPaidOrderMakesTheUserAMember() {
        // Called before requestUserInfo, so the setup is already in place when the sign-in runs.
        AppDriver.nextUserPays(server);
        AtomicReference<Object> done = new AtomicReference<>();
        NetWork.requestUserInfo(() -> done.set(true));
        assertTrue(app.runUntil(() -> done.get() != null, 10000));
        assertTrue(AccountStore.isVip());
    }

    @Test
    public void aServerErrorReachesTheCallerAsAFailure() {
        // Only the config path is replaced, so sign-in still succeeds and the failure comes from
        // getConfig alone.
        server.handle("/config/ConfigInfo", r -> {
            throw new ApiServer.Fail(5, "down", 500);
        });
        AtomicReference<Object> done = new AtomicReference<>();
        NetWork.requestUserInfo(() -> done.set(true));
        assertTrue(app.runUntil(() -> done.get() != null, 10000));
        AtomicReference<Object> config = new AtomicReference<>();
        NetWork.getConfig(into(config));
        assertTrue(app.runUntil(() -> config.get() != null, 10000));
        // The error must reach onFailed, so the slot holds an Exception rather than a BaseItem.
        assertTrue(config.get() instanceof Exception);
    }

    @Test
    public void theUpdateCheckSaysUpToDateWhenNothingNewer() {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The generic entry takes a path constant and a raw JSON body string; this test does no
        // sign-in first.
        NetWork.request(NetWork.CHECK_UPDATE, "{\"type\":4}", into(answer));
        assertTrue(app.runUntil(() -> answer.get() != null, 10000));
        BaseItem item = (BaseItem) answer.get();
        assertNotNull(item.getMessage());
        // Up to date means a message but no payload: data may be null or empty.
        assertTrue(item.getData() == null || item.getData().isEmpty());
    }
}
