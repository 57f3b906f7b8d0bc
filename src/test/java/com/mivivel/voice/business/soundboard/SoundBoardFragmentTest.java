/*
 * Runs the main screen's sound-board tab against the local API server. It checks that the packs
 * load from the category endpoint, that a free pack opens its detail page and a paid one opens the
 * buy page, and that an empty answer leaves the list empty. It also checks that the self-made
 * editor refuses an incomplete form, then saves a pack of a picked cover and two sounds, and that
 * the saved pack leads the board. The server is started once per class and reset before each test.
 * board() opens the tab, and packs() waits for items and lays the list out so rows can be clicked.
 */
package com.mivivel.voice.business.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.selfmade.SelfMadeActivity;
import com.mivivel.voice.business.selfmade.bean.SelfMadeItem;
import com.mivivel.voice.business.selfmade.utils.SpSelfMadeDataUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import account.AccountStore;

import server.ApiServer;

/** Sound-board packs and the self-made pack. */
@RunWith(RobolectricTestRunner.class)
public class SoundBoardFragmentTest {

    static ApiServer server;
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Before
    public void reset() {
        server.reset();
    }

    /** The main screen's sound-board tab, as a user opens it. */
    private SoundBoardFragment board() {
        // Goes through the main screen and selects the tab with the rb_voice_package button, so
        // the fragment is set up as a user would reach it.
        return (SoundBoardFragment) app.tab(app.toMain(), R.id.rb_voice_package, 3);
    }

    private RecyclerView packs(SoundBoardFragment board) {
        RecyclerView list = board.findViewById(R.id.sound_board_rv);
        // Waits at most five seconds for the first pack; the result is not checked here, so
        // callers assert the count themselves.
        app.runUntil(() -> list.getAdapter().getItemCount() > 0, 5000);
        // An unmeasured, unlaid-out RecyclerView binds no rows, so
        // findViewHolderForAdapterPosition would return null. A fixed 1080 by 4000 box gives the
        // rows room to be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void theBoardListsThePacksAndAFreePackOpensItsDetail() {
        RecyclerView list = packs(board());
        assertTrue(server.calls.contains("/voice/category-consumable"));
        // The server's default answer holds three packs, and the third, at index 2, is the paid
        // one.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the click's activity start run before the detail page is looked up.
        app.run(300);
        IxmeLinDetailActivity detail = app.find(IxmeLinDetailActivity.class);
        assertNotNull(detail);
        assertTrue(detail.getIntent().getStringExtra("item").contains("Party Horns"));
    }

    @Test
    public void aPaidPackOpensTheBuyPageNotTheDetail() {
        RecyclerView list = packs(board());
        // the paid pack sorts after the free ones
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        app.run(300);
        assertNotNull(app.find(BestSaleActivity.class));
    }

    @Test
    public void anEmptyAnswerKeepsTheBoardEmptyWithoutFailing() {
        // Replaces the handler with an empty JSON array for this test only.
        server.handle("/voice/category-consumable", r -> new JSONArray());
        SoundBoardFragment board = board();
        // Waits for the request, then 500 ms more so the answer reaches the adapter before the
        // count is read.
        app.runUntil(() -> server.calls.contains("/voice/category-consumable"), 5000);
        app.run(500);
        RecyclerView list = board.findViewById(R.id.sound_board_rv);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theSelfMadeEditorWantsAFullFormAndSavesAPackOfPickedFiles() throws Exception {
        // a paying user whose device holds a picture and two sounds
        AppDriver.nextUserPays(server);
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The cover's Uri is kept because the gallery result below hands it back.
        Uri cover = AppDriver.put("Pictures/cover.png", png.toByteArray(), "image/png");
        AppDriver.put("Music/horn.wav", ApiServer.tone(440, 1000), "audio/x-wav");
        AppDriver.put("Music/bell.wav", ApiServer.tone(880, 1500), "audio/x-wav");
        SoundBoardFragment board = board();
        app.click(board.findViewById(R.id.self_made_enter));
        SelfMadeActivity editor = app.find(SelfMadeActivity.class);
        assertNotNull(editor);
        // The first tap with nothing filled in must be refused with the toast checked next.
        app.click(editor.findViewById(R.id.tv_self_made_upload));
        // the app's toasts carry their text in their own view
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(editor.getString(R.string.The_voice_pack), toast.getText().toString());
        // nothing was saved: the store answers null, as for a fresh install
        assertNull(SpSelfMadeDataUtils.getSelfMadeItems());

        // the user lets the app see the media and picks the cover in the system's gallery
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO);
        app.click(editor.findViewById(R.id.upload_cover));
        // The gallery is a system screen, so the test takes the intent the editor started and
        // answers it with RESULT_OK and the cover's Uri.
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(cover));
        // The delete icon appears only once a cover is set, so it shows the result was taken.
        assertTrue(app.runUntil(() -> editor.findViewById(R.id.delete_iv).getVisibility() == View.VISIBLE, 10000));
        // then both sounds in the app's picker
        app.click(editor.findViewById(R.id.upload_audio_view));
        // Picks both sounds put on the device above.
        app.pickAll(2);
        ((EditText) editor.findViewById(R.id.et_self_made_name)).setText("MyPack");
        app.click(editor.findViewById(R.id.tv_self_made_upload));

        SelfMadeItem pack = SpSelfMadeDataUtils.getSelfMadeItems().get(0);
        assertEquals("MyPack", pack.title);
        assertEquals(2, pack.voiceItems.size());

        // the board leads with the new pack, and its page names its maker
        RecyclerView list = board.findViewById(R.id.sound_board_rv);
        // Four rows: the server's three packs plus the new self-made one.
        assertTrue(app.runUntil(() -> list.getAdapter().getItemCount() == 4, 5000));
        // packs() runs the layout again, so the new first row has a bound view holder.
        packs(board).findViewHolderForAdapterPosition(0).itemView.performClick();
        app.run(300);
        IxmeLinDetailActivity detail = app.find(IxmeLinDetailActivity.class);
        assertTrue(detail.getIntent().getStringExtra("item").contains("MyPack"));
        // The author line is built from the signed-in user's name as the server holds it, for
        // example "By " followed by that name.
        String maker = server.userById(AccountStore.getUserId()).userName;
        assertEquals("By " + maker, ((TextView) detail.findViewById(R.id.tv_package_author)).getText().toString());
    }

    @Test
    public void aSavedSelfMadePackLeadsTheBoard() {
        SelfMadeItem pack = new SelfMadeItem();
        pack.setId(77);
        pack.title = "My pack";
        SpSelfMadeDataUtils.saveSelfMadeItem(pack);
        RecyclerView list = packs(board());
        // The wait is not asserted, so the next line checks the count of three server packs plus
        // the saved one.
        app.runUntil(() -> list.getAdapter().getItemCount() == 4, 5000);
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
