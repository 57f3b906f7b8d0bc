package com.mivivel.voice.business.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivivel.voice.business.ringtone.bean.RingtoneBean;
import com.mivivel.voice.business.ringtone.bean.RingtoneTaskBean;
import com.mivivel.voice.business.ringtone.data.RingtoneRemoteDataSource;
import com.mivivel.voice.business.main.AppDriver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


/** The ringtone feed (J63) and an AI ringtone generated from a prompt (J64), through the app's data source. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneJobsTest {

    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void loggedIn() {
        app.signIn();
    }

    @Test
    public void feedListsThePublishedRingtones() {
        AtomicReference<List<RingtoneBean>> list = new AtomicReference<>();
        RingtoneRemoteDataSource.fetchRingtoneList(list::set);
        assertTrue(app.runUntil(() -> list.get() != null, 10000));
        assertEquals(3, list.get().size());
        assertEquals("Morning Birds", list.get().get(0).getName());
        assertTrue(list.get().get(0).getAudioUrl().endsWith(".wav"));
    }

    @Test
    public void promptBecomesAGeneratedRingtone() {
        AtomicReference<String> taskId = new AtomicReference<>();
        RingtoneRemoteDataSource.createTask("soft piano with birds", new RingtoneRemoteDataSource.CreateTaskCallback() {
            @Override
            public void onTaskCreated(String id) {
                taskId.set(id);
            }

            @Override
            public void onCreateFailed(Exception e) {
                taskId.set("failed: " + e);
            }
        });
        assertTrue(app.runUntil(() -> taskId.get() != null, 10000));
        assertTrue(taskId.get(), taskId.get().matches("\\d+"));

        AtomicReference<RingtoneTaskBean> status = new AtomicReference<>();
        RingtoneRemoteDataSource.TaskStatusCallback callback = new RingtoneRemoteDataSource.TaskStatusCallback() {
            @Override
            public void onStatus(RingtoneTaskBean task) {
                status.set(task);
            }

            @Override
            public void onQueryFailed(Exception e) {
            }
        };
        RingtoneRemoteDataSource.queryTaskStatus(taskId.get(), callback);
        assertTrue(app.runUntil(() -> status.get() != null, 10000));
        assertEquals(2, status.get().getStatus());
        status.set(null);
        RingtoneRemoteDataSource.queryTaskStatus(taskId.get(), callback);
        assertTrue(app.runUntil(() -> status.get() != null, 10000));
        assertEquals(1, status.get().getStatus());
        assertNotNull(status.get().getAudioUrl());
        assertNotNull(status.get().getCoverUrl());
    }
}
