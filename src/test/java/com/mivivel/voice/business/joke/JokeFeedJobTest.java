/*
 * Drives the joke feed screen under Robolectric for a signed-in user and checks its Banner pages
 * against the server's jokes. One test checks the report dialog's thank-you toast. Another shows
 * that moving past the free jokes shows the flash-sale entry, a third that confirming the
 * unchanged filter saves every "all" flag, and a fourth that an emptied /voice/joke answer leaves
 * no pages. After each test the server's handlers and the joke data kept by SolneViaSpUtils are
 * put back.
 */
package com.mivivel.voice.business.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.joke.activity.JokeBrowseActivity;
import com.mivivel.voice.business.joke.bean.UserCategorySettingBean;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import server.ApiServer;
import server.VideoEndpoints;

/**
 * The joke feed lists the server's jokes, a joke is reported, and a free user who
 * swipes past the free jokes meets the flash-sale entry to the member page; an empty feed shows
 * no jokes.
 */
@RunWith(RobolectricTestRunner.class)
public class JokeFeedJobTest {

    private AppDriver app;

    @BeforeClass
    public static void startServer() {
        // Its returned server is not kept; tests reach it through ApiServer.start().
        AppDriver.server();
    }

    @Before
    public void signIn() {
        // A fresh driver for each test, so screens started in one test are not searched by find in
        // the next.
        app = new AppDriver();
        MagicTestSupport.signIn(app);
    }

    @After
    public void restoreServer() {
        // Reinstalls the video endpoints on the server, which also undoes handlers a test
        // replaced, such as the empty /voice/joke one.
        VideoEndpoints.install(ApiServer.start());
        // Empties the joke list and tags saved in preferences, so what one test's feed stored is
        // not read in the next.
        SolneViaSpUtils.saveJokeListData(new ArrayList<>());
        SolneViaSpUtils.saveJokeTagData(new ArrayList<>());
    }

    private Banner openFeed() {
        JokeBrowseActivity feed = (JokeBrowseActivity) app.start(JokeBrowseActivity.class);
        Banner banner = feed.findViewById(R.id.vp_joke);
        // The result is not asserted: an empty feed returns after the full 30 seconds with a count
        // of zero, which the empty-feed test relies on.
        app.runUntil(() -> banner.getRealCount() > 0, 30000);
        return banner;
    }

    private View currentPage(Banner banner) {
        // The Banner's ViewPager2 holds its pages in a RecyclerView, its first child; the page for
        // the current item is that view holder.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        app.runUntil(() -> pages.findViewHolderForAdapterPosition(banner.getCurrentItem()) != null, 5000);
        return pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView;
    }

    @Test
    public void memberBrowsesTheFeedAndReportsAJoke() {
        MagicTestSupport.makeVip();
        Banner banner = openFeed();
        // A member sees five jokes; a free user sees three.
        assertEquals(5, banner.getRealCount());
        View page = currentPage(banner);
        String text = ((TextView) page.findViewById(R.id.tv_joke_text)).getText().toString();
        boolean fromServer = false;
        for (Object o : ApiServer.start().dataObject("jokes.json").getJSONArray("jokes")) {
            // With |=, the check passes if the shown text equals the soundContext of any joke in
            // jokes.json.
            fromServer |= text.equals(((JSONObject) o).getString("soundContext"));
        }
        assertTrue(fromServer);

        app.click(page.findViewById(R.id.ll_report));
        View report = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CheckBox) report.findViewById(R.id.checkbox2)).setChecked(true);
        app.click(report.findViewById(R.id.submit_report_tv));
        assertEquals(page.getContext().getString(R.string.Thank_you_for), MagicTestSupport.toastText());
    }

    @Test
    public void freeUserSwipingPastTheFreeJokesMeetsTheFlashSale() {
        Banner banner = openFeed();
        assertEquals(3, banner.getRealCount());
        JokeBrowseActivity feed = app.find(JokeBrowseActivity.class);

        // Index 3 is the fourth page, one past the three free jokes.
        banner.setCurrentItem(3);
        app.run(300);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.flash_sale_view).getVisibility());
        app.click(feed.findViewById(R.id.get_premium_now));
        assertNotNull(app.find(UserSuperMembersActivity.class));
    }

    @Test
    public void confirmingTheFilterWithAllSavesAllFlags() {
        openFeed();
        JokeBrowseActivity feed = app.find(JokeBrowseActivity.class);
        assertTrue(app.runUntil(() -> feed.findViewById(R.id.iv_menu).getVisibility() == View.VISIBLE, 5000));
        app.click(feed.findViewById(R.id.iv_menu));
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        UserCategorySettingBean saved = SolneViaSpUtils.getCategorySettings();
        assertTrue(saved.isAllCountry() && saved.isAllLanguage() && saved.isAllInterest());
    }

    @Test
    public void emptyFeedShowsNoJokes() {
        // Answers the feed request with an empty "list".
        ApiServer.start().handle("/voice/joke", r -> {
            JSONObject out = new JSONObject();
            out.put("list", new com.alibaba.fastjson.JSONArray());
            return out;
        });
        Banner banner = openFeed();

        assertEquals(0, banner.getRealCount());
    }
}
