/*
 * Drives one upload from MineVoiceActivity: onUploadClick opens VoiceUploadDialog, the test picks
 * the seventh category from the drop-down's list, enters a name, sets a 4x4 picture and taps
 * upload. It then waits for /voice/upload-audio and reads the stored upload record, which must
 * hold the file name, the chosen category and the entered name.
 */
package com.mivivel.voice.business.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.mine.minevoice.MineVoiceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.dialog.VoiceUploadDialog;
import server.ApiServer;
import voice.mine.VoiceEntry;

/** Saved voices: an upload names the voice, its category and pack, and the server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class MineVoiceActivityTest {

    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Test
    public void anUploadReachesTheServer() throws Exception {
        server.reset();
        AppDriver app = new AppDriver();
        app.toMain();
        MineVoiceActivity voices = (MineVoiceActivity) app.start(new Intent(AppDriver.app(), MineVoiceActivity.class));
        // The entry is handed straight to the upload handler, without tapping a list row.
        voices.onUploadClick(new VoiceEntry("hello.wav", "00:01", 0));
        VoiceUploadDialog dialog = (VoiceUploadDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // the category comes from the drop-down under the field
        dialog.categoryView.performClick();
        // The category list lives in the popup window the field's click opened, found through the
        // application's shadow.
        ListView categories = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_category);
        categories.measure(0, 0);
        // Layout creates the list's children, so getChildAt(6) is non-null only when at least
        // seven categories are listed.
        categories.layout(0, 0, 1080, 2000);
        TextView picked = (TextView) categories.getChildAt(6);
        categories.performItemClick(picked, 6, 6);
        // Picking a row must put that row's text into the category field.
        assertEquals(picked.getText().toString(), dialog.categoryView.getText().toString());
        dialog.nameInput.setText("My pack");
        dialog.setPicture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        dialog.uploadButton.performClick();
        assertTrue(app.runUntil(() -> server.calls.contains("/voice/upload-audio"), 5000));
        // Runs 300 ms more after the request is seen before reading the upload directory.
        app.run(300);
        File[] stored = server.uploadDir().listFiles();
        assertNotNull(stored);
        // Reads the first file inside the first entry of the upload directory; listFiles gives no
        // order, so this expects a single upload after the reset.
        String record = new String(Files.readAllBytes(stored[0].listFiles()[0].toPath()), "UTF-8");
        assertTrue(record, record.contains("hello.wav") && record.contains(dialog.categoryView.getText().toString()) && record.contains("My pack"));
    }
}
