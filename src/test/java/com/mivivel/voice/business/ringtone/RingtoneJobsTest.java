package com.mivivel.voice.business.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ringtone.bean.RingtoneBean;
import com.mivivel.voice.business.ringtone.bean.RingtoneTaskBean;
import com.mivivel.voice.business.ringtone.data.RingtoneRemoteDataSource;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.solnevia.MagicTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


/** The ringtone feed (J63: rows, details, report) and an AI ringtone made from a prompt (J64: the create page, the data source). */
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

    /** The feed as its host shows it, for a member (no ad cards between the rows). */
    private RingtoneFragment feed() {
        MagicTestSupport.makeVip();
        RingtoneFragment feed = new RingtoneFragment();
        AppDriver.host(feed);
        RecyclerView rows = feed.findViewById(R.id.rv_ringtone);
        assertTrue(app.runUntil(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 2000);
            return rows.findViewHolderForAdapterPosition(0) != null;
        }, 10000));
        return feed;
    }

    @Test
    public void aRingtoneIsReportedFromItsDetails() {
        RecyclerView rows = feed().findViewById(R.id.rv_ringtone);
        app.click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_ringtone_more));
        app.click(MagicTestSupport.inDialog(R.id.tv_detail_report));
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof RingtoneReportDialog && report.isShowing());
        app.click(report.findViewById(R.id.tv_report_reason_2));
        app.click(report.findViewById(R.id.tv_report_submit));
        assertFalse(report.isShowing());
        assertEquals(report.getContext().getString(R.string.Thank_you_for), MagicTestSupport.toastText());
    }

    @Test
    public void theCreatePageOffersPromptSamples() {
        app.click(feed().findViewById(R.id.btn_ringtone_create_entry));
        CreateRingtoneActivity create = app.find(CreateRingtoneActivity.class);
        assertNotNull(create);
        TextView sample = create.findViewById(R.id.tv_ringtone_style_0);
        assertTrue(app.runUntil(() -> sample.getText().length() > 0, 10000));
        app.click(sample);
        assertEquals(sample.getText().toString(), ((EditText) create.findViewById(R.id.et_ringtone_prompt)).getText().toString());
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
