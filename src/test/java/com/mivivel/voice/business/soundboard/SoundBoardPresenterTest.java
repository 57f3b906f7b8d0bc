/*
 * Runs the sound board presenter under Robolectric against an ApiServer started once for the
 * class, and signs the app in before each test. Each test that needs server data builds a fresh
 * presenter through load(), which fires the request and pumps the app until the completion
 * callback sets a flag. The pack list is read only after that flag is set. The self-made test
 * skips the network and checks the static conversion of packs saved to local storage.
 */
package com.mivivel.voice.business.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.selfmade.bean.SelfMadeItem;
import com.mivivel.voice.business.selfmade.utils.SpSelfMadeDataUtils;
import com.mivivel.voice.business.soundboard.presenter.SoundBoardPresenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import server.ApiServer;

/** The sound board's packs as its presenter loads them, and the self-made packs joining them. */
@RunWith(RobolectricTestRunner.class)
public class SoundBoardPresenterTest {

    /**
     * Shared by every test in the class and started once in startServer; this class never calls
     * reset on it.
     */
    static ApiServer server;
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start();
    }

    @Before
    public void signIn() {
        app.signIn();
    }

    private SoundBoardPresenter load() {
        // A new presenter per call, so no list from an earlier request carries over.
        SoundBoardPresenter presenter = new SoundBoardPresenter(RuntimeEnvironment.getApplication());
        AtomicBoolean done = new AtomicBoolean();
        presenter.request(() -> done.set(true));
        // Fails if the callback has not fired within 10000 ms, so getSoundBoardPackItemList is
        // never read from an unfinished request.
        assertTrue(app.runUntil(done::get, 10000));
        return presenter;
    }

    @Test
    public void thePacksComeFromTheServerWithTheirPaidFlag() {
        List<IxmeLinAnchorItem> packs = load().getSoundBoardPackItemList();
        assertEquals(3, packs.size());
        assertEquals("Party Horns", packs.get(0).title);
        assertFalse(packs.get(0).isPay);
        assertTrue(packs.get(2).isPay);
        assertEquals("pack_farm_friends", packs.get(2).productionIdentifier);
        assertEquals("2", packs.get(2).packageCount);
    }

    @Test
    public void anEmptyAnswerLeavesAnEmptyList() {
        // Replaces the consumable-category handler with one answering an empty JSON array, so the
        // presenter gets a successful but empty reply.
        server.handle("/voice/category-consumable", r -> new JSONArray());
        assertTrue(load().getSoundBoardPackItemList().isEmpty());
    }

    @Test
    public void aSavedSelfMadePackBecomesAFreeSelfMadeBoardItem() {
        SelfMadeItem pack = new SelfMadeItem();
        pack.setId(77);
        pack.title = "My pack";
        pack.picPath = "/covers/77.png";
        SpSelfMadeDataUtils.saveSelfMadeItem(pack);
        // The input is read back from storage, so the save and load round trip is covered along
        // with the conversion to board items.
        List<IxmeLinAnchorItem> local = SoundBoardPresenter.convertSelfMadeToIxmeLin(SpSelfMadeDataUtils.getSelfMadeItems());
        assertEquals(1, local.size());
        assertEquals("My pack", local.get(0).title);
        assertTrue(local.get(0).isSelfMade);
        assertFalse(local.get(0).isPay);
    }
}
