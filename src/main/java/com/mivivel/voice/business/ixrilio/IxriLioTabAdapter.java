/*
 * Pages one IxmeLinAnchorFragment per category in a FragmentStatePagerAdapter, with each tab
 * titled by its category's title. The constructor and updateData both build a fresh fragment list
 * and hand it to setFragments, which removes the current fragments from the manager if its state
 * is not saved, swaps the new list in and calls notifyDataSetChanged.
 */
package com.mivivel.voice.business.ixrilio;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorFragment;

import java.util.ArrayList;

public class IxriLioTabAdapter extends FragmentStatePagerAdapter {

    private FragmentManager mFragmentManager;
    private ArrayList<Fragment> mFragmentList;
    /**
     * This adapter's own list, read by getCount and getPageTitle.
     */
    private ArrayList<IxriLioCategoryItem> list;

    public IxriLioTabAdapter(FragmentManager fm, ArrayList<IxriLioCategoryItem> list, String pageId) {
        super(fm);
        this.mFragmentManager = fm;
        mFragmentList = new ArrayList<>();
        // A null list leaves no fragments and no list.
        if (list == null) return;
        this.list = list;

        for (int i = 0; i < this.list.size(); i++) {
            mFragmentList.add(new IxmeLinAnchorFragment(this.list.get(i), pageId));
        }

        setFragments(mFragmentList);
    }

    private void setFragments(ArrayList<Fragment> list) {
        // Committing after state is saved throws IllegalStateException, so removal is skipped
        // then; executePendingTransactions applies the removals at once, before the new fragments
        // are paged in.
        if (mFragmentList != null && !mFragmentManager.isStateSaved()) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            for (Fragment f : mFragmentList) {
                ft.remove(f);
            }
            ft.commit();
            mFragmentManager.executePendingTransactions();
        }

        this.mFragmentList = list;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        if (list == null) return 0;
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The pager asks only for positions below getCount, which is 0 while the list is null, so
        // no title lookup happens then.
        return list.get(position).title;
    }

    /**
     * Reporting every fragment as gone makes notifyDataSetChanged rebuild all pages, so fragments
     * from a replaced list are not kept at their old positions.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }

    /**
     * Replaces the fragments and the list read by getCount and getPageTitle, and a
     * null list changes nothing.
     */
    public void updateData(ArrayList<IxriLioCategoryItem> categoryList, String pageId) {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        if (categoryList == null) return;
        this.list = categoryList;
        int size = categoryList.size();
        for (int i = 0; i < size; i++) {
            fragmentList.add(new IxmeLinAnchorFragment(categoryList.get(i), pageId));
        }
        setFragments(fragmentList);
    }
}
