/*
 * Before each test a four-byte result_1.mp4 is written to the app's video_result folder,
 * VideoResultActivity is opened on it and its save button tapped, so each test starts with one
 * saved voice-change video. After each test every saved video is deleted through
 * VideoStorageManager by id. openVoiceChangeTab moves the pager to page 1 and waits for its first
 * row to be bound. The tests cover playing, sharing and deleting, edit mode after the screen is
 * recreated, saving twice, and edit mode with nothing ticked.
 */
package com.mivivel.voice.business.myvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.videochange.activity.VideoResultActivity;
import com.mivivel.voice.business.videochange.bean.MyVideoItem;
import com.mivivel.voice.business.videochange.utils.VideoStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * My videos: a voice-changed video saved on its result page is listed on the my-videos
 * page, plays, shares and is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideoJobTest {

    private AppDriver app;
    private File video;

    @BeforeClass
    public static void startServer() {
        // Only starts the server; the returned instance is not kept.
        AppDriver.server();
    }

    @Before
    public void saveAResult() throws Exception {
        app = new AppDriver();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "video_result");
        // The folder must exist before Files.write, which does not create parent directories.
        dir.mkdirs();
        video = new File(dir, "result_1.mp4");
        // The tests check paths, intents and list entries, so four bytes stand in for the file's
        // content.
        Files.write(video.toPath(), new byte[] {1, 2, 3, 4});
        VideoResultActivity result = (VideoResultActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), VideoResultActivity.class)
                .putExtra(VideoResultActivity.EXTRA_RESULT_VIDEO_PATH, video.getAbsolutePath()));
        // Saving on the result page adds this video to the list the my-videos page reads.
        app.click(result.findViewById(R.id.btn_save));
    }

    @After
    public void removeSavedVideos() {
        for (MyVideoItem item : VideoStorageManager.getVoiceChangeVideos()) {
            // Removing by id empties the store, so the next test's save gives exactly one video
            // again.
            VideoStorageManager.deleteVoiceChangeVideo(item.getId());
        }
    }

    private RecyclerView openVoiceChangeTab(MyVideoActivity page) {
        ((ViewPager2) page.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Gives the pager 300 ms to create the page holding the voice-change list.
        app.run(300);
        RecyclerView list = page.findViewById(R.id.rv_voice_change_video);
        // Fails unless the saved video's row is bound within 5000 ms.
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        return list;
    }

    @Test
    public void savedVideoPlaysSharesAndIsDeleted() {
        MyVideoActivity page = (MyVideoActivity) app.start(MyVideoActivity.class);
        RecyclerView list = openVoiceChangeTab(page);

        app.click(list.findViewHolderForAdapterPosition(0).itemView);
        VideoPlayActivity player = app.find(VideoPlayActivity.class);
        assertNotNull(player);
        // The player must get the saved file's absolute path in the extra_video_path extra.
        assertEquals(video.getAbsolutePath(), player.getIntent().getStringExtra("extra_video_path"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_share).performClick();
        // Share goes through a chooser intent, whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream URI's last segment must be the saved file's name, result_1.mp4.
        assertEquals(video.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // iv_modify turns on edit mode; ticking a row's box then shows the delete action.
        app.click(page.findViewById(R.id.iv_modify));
        ((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_select)).setChecked(true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_delete).getVisibility());
        app.click(page.findViewById(R.id.tv_delete));

        // Delete must empty both the storage and the adapter.
        assertTrue(VideoStorageManager.getVoiceChangeVideos().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void editModeReachesTheShownPageAfterTheScreenIsRecreated() {
        openVoiceChangeTab((MyVideoActivity) app.start(MyVideoActivity.class));
        Bundle state = new Bundle();
        // The page's controller is taken out of app.screens and run through pause, stop, state
        // save and destroy, as the system does before recreating it.
        app.screens.remove(app.screens.size() - 1).pause().stop().saveInstanceState(state).destroy();
        // The new page is set up from the saved bundle and is not in app.screens; the test drives
        // it directly.
        MyVideoActivity page = Robolectric.buildActivity(MyVideoActivity.class).setup(state).get();
        RecyclerView list = openVoiceChangeTab(page);
        app.click(page.findViewById(R.id.iv_modify));
        // Edit mode must reach the page shown after recreation, so the row's checkbox becomes
        // visible.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_select).getVisibility());
    }

    @Test
    public void savingAgainListsTheVideoOnce() {
        // The same result page is saved a second time.
        app.click(app.find(VideoResultActivity.class).findViewById(R.id.btn_save));
        // The second save must not add a duplicate entry.
        assertEquals(1, VideoStorageManager.getVoiceChangeVideos().size());
    }

    @Test
    public void editModeWithNothingTickedOffersOnlyCancel() {
        MyVideoActivity page = (MyVideoActivity) app.start(MyVideoActivity.class);
        openVoiceChangeTab(page);

        app.click(page.findViewById(R.id.iv_modify));

        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_cancel).getVisibility());
        // With no row ticked, delete stays hidden and only cancel is offered.
        assertEquals(View.GONE, page.findViewById(R.id.tv_delete).getVisibility());
        app.click(page.findViewById(R.id.tv_cancel));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_modify).getVisibility());
        // Cancel leaves edit mode and deletes nothing.
        assertEquals(1, VideoStorageManager.getVoiceChangeVideos().size());
    }
}
