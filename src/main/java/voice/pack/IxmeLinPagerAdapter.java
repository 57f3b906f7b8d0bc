package voice.pack;

import com.mivivel.voice.business.ixrilio.IxriLioCategoryItem;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorFragment;

import java.util.ArrayList;

public class IxmeLinPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This adapter's own list. The constructor and setAnchors set it; getCount and getPageTitle
     * read it.
     */
    public ArrayList<IxriLioCategoryItem> anchors;                // 主播列表

    public FragmentManager fragmentManager;
    public ArrayList<Fragment> fragments;

    public IxmeLinPagerAdapter(FragmentManager fm, ArrayList<IxriLioCategoryItem> anchors,String categoryName) {
        super(fm);
        fragmentManager = fm;
        fragments = new ArrayList<>();
        // With null anchors there are no fragments and no list.
        if(anchors == null){
            return;
        }

        this.anchors = anchors;
        for(int i=0;i < this.anchors.size();i++){
            fragments.add(new IxmeLinAnchorFragment(this.anchors.get(i), categoryName));
        }

        setFragments(fragments);
    }

    /**
     * Unless fragmentManager.isStateSaved() is true, each previous fragment goes through ft.remove before the
     * lists are swapped. The adapter is always notified afterwards.
     */
    public final void setFragments(ArrayList<Fragment> fragments) {
        if (this.fragments != null && !fragmentManager.isStateSaved()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public void setAnchors(ArrayList<IxriLioCategoryItem> anchors,String categoryName) {
        ArrayList<Fragment> fragments = new ArrayList<>();

        if(anchors == null){
            return;
        }

        this.anchors = anchors;
        int count = anchors.size();
        for(int i=0;i < count;i++){
            fragments.add(new IxmeLinAnchorFragment(anchors.get(i),categoryName));
        }
        setFragments(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so replaced
        // fragments appear.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        if(anchors == null){
            return 0;
        }
        return anchors.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be within this adapter's anchors list.
        return anchors.get(position).title;
    }
}
