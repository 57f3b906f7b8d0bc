/*
 * Builds one SolneViaPackageFragment per category and serves them as ViewPager pages titled by
 * category. The constructor fills the fragment list and passes it to setFragments. setFragments
 * removes the fragments in the current list from the FragmentManager and runs that removal at
 * once. It then swaps in the list and notifies the pager. Because getItemPosition returns
 * POSITION_NONE, each data-set change makes the pager drop every page and ask for it again.
 */
package com.mivivel.voice.business.solnevia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.fragment.SolneViaPackageFragment;

import java.util.ArrayList;
import java.util.List;

public class SolneViaPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragmentList;
    private FragmentManager mFragmentManager;
    private List<CategoryBean> categoryBeanList;

    public SolneViaPagerAdapter(FragmentManager fragmentManager, List<CategoryBean> categoryList) {
        super(fragmentManager);
        mFragmentManager = fragmentManager;
        mFragmentList = new ArrayList<>();
        // With a null list the fragment list stays empty and categoryBeanList stays null, so
        // getCount returns 0 and setFragments is never called.
        if (categoryList == null) {
            return;
        }
        categoryBeanList = categoryList;
        for (int i = 0; i < categoryBeanList.size(); i++) {
            mFragmentList.add(new SolneViaPackageFragment(categoryBeanList.get(i)));
        }
        setFragments(mFragmentList);
    }

    private void setFragments(ArrayList<Fragment> fragments) {
        if (this.mFragmentList != null) {
            FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
            for (Fragment f : this.mFragmentList) {
                mTransaction.remove(f);
            }
            mTransaction.commit();
            // executePendingTransactions makes the removals finish before notifyDataSetChanged
            // makes the pager request pages again.
            mFragmentManager.executePendingTransactions();
        }
        this.mFragmentList = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count follows the categories, which match the fragment list one to one because the
        // constructor made one fragment per category.
        if (categoryBeanList == null) {
            return 0;
        }
        return categoryBeanList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so a data-set
        // change rebuilds every page.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categoryBeanList.get(position).getTitle();
    }
}
