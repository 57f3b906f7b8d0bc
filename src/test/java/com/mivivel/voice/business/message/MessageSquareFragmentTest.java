/*
 * Drives the message square tab under Robolectric through AppDriver against one ApiServer shared
 * by the class, whose handlers are reset before each test so the empty feed set by one test does
 * not reach the next. The tests check that the feed from /voice/music-message fills the list and
 * that a free user's tap on play opens a member page. After makeVip, taps on the first row play
 * it, stop it and play it again, checked through the bean's isPlaying flag and the drawable
 * resource shown on the play button. Rows must be measured and laid out before view holders can be
 * found, which is why messages and playIcon both lay out the list.
 */
package com.mivivel.voice.business.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.business.solnevia.bean.VoiceMessageBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The message square: messages from the server trickle in; playing one is for members, at their first tap; a tap on the playing one stops it. */
@RunWith(RobolectricTestRunner.class)
public class MessageSquareFragmentTest {

    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Before
    public void reset() {
        server.reset();
    }

    private RecyclerView messages(AppDriver app, MessageSquareFragment square) {
        RecyclerView list = square.findViewById(R.id.voice_collect_rv);
        // Waits up to 15000 ms for at least one row; the boolean from runUntil is not checked
        // here, so an empty feed only fails at a later step.
        app.runUntil(() -> list.getAdapter().getItemCount() > 0, 15000);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Member pages open now: the one a free user gets at start may still be open under the next. */
    private static long memberPages(AppDriver app) {
        return app.screens.stream().filter(c -> c.get() instanceof UserSuperMembersActivity && !c.get().isFinishing()).count();
    }

    @Test
    public void messagesFromTheServerAppearAndAFreeUserIsSentToTheMemberPage() {
        AppDriver app = new AppDriver();
        MainActivity main = app.toMain();
        // The cast holds only if app.tab returns the fragment shown for that tab.
        MessageSquareFragment square = (MessageSquareFragment) app.tab(main, R.id.rb_mine, 4);
        RecyclerView list = messages(app, square);
        assertTrue(server.calls.contains("/voice/music-message"));
        assertTrue(list.getAdapter().getItemCount() >= 1);
        String shown = AppDriver.visibleText(list).toString();
        // The shown text is the assertion's message, so a failure prints what the list held; any
        // one of the four texts passes.
        assertTrue(shown, shown.contains("Good morning!") || shown.contains("Happy birthday")
                || shown.contains("See you tonight") || shown.contains("Call me back"));
        // Counting before the tap and expecting exactly one more allows for a member page already
        // left open from start.
        long before = memberPages(app);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play).performClick();
        // Gives the click 300 ms to start the member page before counting again.
        app.run(300);
        assertEquals(before + 1, memberPages(app));

        // once paid, the first tap on a message plays it
        MagicTestSupport.makeVip();
        // The adapter's own bean is taken so its isPlaying flag can be polled while the message
        // plays.
        VoiceMessageBean first = ((MessageSquareAdapter) list.getAdapter()).getData().get(0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play).performClick();
        assertTrue(app.runUntil(first::isPlaying, 10000));

        // a tap on the playing message stops it and its row shows play again; the next tap plays it again
        assertEquals(R.drawable.ic_message_audio_pause, playIcon(list));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play).performClick();
        app.run(300);
        assertEquals(R.drawable.ic_message_audio_play, playIcon(list));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play).performClick();
        assertTrue(app.runUntil(first::isPlaying, 10000));
        assertEquals(R.drawable.ic_message_audio_pause, playIcon(list));
    }

    @Test
    public void theFeedScreenShowsTheKeptMessages() {
        AppDriver app = new AppDriver();
        messages(app, (MessageSquareFragment) app.tab(app.toMain(), R.id.rb_mine, 4));
        // The tab has already fetched and shown the feed; MessageSquareActivity is then started on
        // its own and must fill its own list within 15000 ms.
        RecyclerView list = app.start(MessageSquareActivity.class).findViewById(R.id.voice_collect_rv);
        assertTrue(app.runUntil(() -> list.getAdapter().getItemCount() > 0, 15000));
    }

    /** The icon the first row's play button shows. */
    private static int playIcon(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        ImageView play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anEmptyFeedShowsNoMessages() {
        // The replaced handler answers with a data object whose musicList is empty.
        server.handle("/voice/music-message", r -> {
            JSONObject data = new JSONObject();
            data.put("musicList", new JSONArray());
            return data;
        });
        AppDriver app = new AppDriver();
        MainActivity main = app.toMain();
        MessageSquareFragment square = (MessageSquareFragment) app.tab(main, R.id.rb_mine, 4);
        // Waits for the feed request, then runs 3000 ms more so the empty reply is handled before
        // the list is read.
        app.runUntil(() -> server.calls.contains("/voice/music-message"), 5000);
        app.run(3000);
        RecyclerView list = square.findViewById(R.id.voice_collect_rv);
        // The adapter may report one row that is not a message, but its data list must hold none.
        assertTrue(list.getAdapter().getItemCount() <= 1);
        assertEquals(0, ((MessageSquareAdapter) list.getAdapter()).getData().size());
    }
}
