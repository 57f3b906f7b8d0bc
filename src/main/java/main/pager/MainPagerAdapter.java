/*
 * Supplies the five fragments of a FragmentPagerAdapter at positions 0 to 4, and keeps public
 * fields pointing at the instance actually in use. The constructor creates all five up front, and
 * getItem hands out those prepared objects. instantiateItem then overwrites the field for each
 * position with the fragment the manager returns, which can be one restored from saved state.
 * Callers reading the fields or getters therefore get the live fragment once its page has been
 * instantiated.
 */
package main.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivivel.voice.business.Tools.ToolsFragment;
import com.mivivel.voice.business.dub.fragment.DubFragment;
import com.mivivel.voice.business.solnevia.HomeSolneViaFragment;
import com.mivivel.voice.business.message.MessageSquareFragment;
import com.mivivel.voice.business.soundboard.SoundBoardFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public HomeSolneViaFragment solneViaFragment;

    public DubFragment dubFragment;

    public ToolsFragment toolsFragment;
    public SoundBoardFragment soundBoardFragment;
    public MessageSquareFragment messageFragment;


    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        solneViaFragment = new HomeSolneViaFragment();

        dubFragment = new DubFragment();
        toolsFragment = new ToolsFragment();
        soundBoardFragment = new SoundBoardFragment();
        messageFragment = new MessageSquareFragment();
    }

    public DubFragment getDubFragment() {
        return dubFragment;
    }

    public HomeSolneViaFragment getSolneViaFragment() {
        return solneViaFragment;
    }


    public SoundBoardFragment getSoundBoardFragment() {
        return soundBoardFragment;
    }

    @Override
    public int getCount() {
        // This count must equal the number of cases in getItem and instantiateItem; any larger
        // count makes getItem return null for the extra positions.
        return 5;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return solneViaFragment;
            case 1:
                return dubFragment;
            case 2:
                return toolsFragment;
            case 3:
                return soundBoardFragment;
            case 4:
                return messageFragment;
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment manager may hand back a restored instance, so keep the fields pointing at it.
        Object item = super.instantiateItem(container, position);
        // Each cast matches the type getItem returns for that position, so reordering one switch
        // requires reordering the other.
        switch (position) {
            case 0:
                solneViaFragment = (HomeSolneViaFragment) item;
                break;
            case 1:
                dubFragment = (DubFragment) item;
                break;
            case 2:
                toolsFragment = (ToolsFragment) item;
                break;
            case 3:
                soundBoardFragment = (SoundBoardFragment) item;
                break;
            case 4:
                messageFragment = (MessageSquareFragment) item;
                break;
            default:
                break;
        }
        return item;
    }

}
