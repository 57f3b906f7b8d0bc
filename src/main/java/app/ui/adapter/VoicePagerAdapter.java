/*
 * Feeds a ViewPager from two parallel lists. titles gives the page count and the page titles, and
 * each fragments entry, a File, is turned into a Fragment by FragmentFactory.create.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fragment.FragmentFactory;

public class VoicePagerAdapter extends FragmentPagerAdapter {

    public List<String> titles;

    public List<File> fragments;

    public VoicePagerAdapter(FragmentManager fm) {
        super(fm);
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        // The adapter starts with one page: a null file paired with an empty title. The two lists
        // must stay the same length, because getCount reads titles while getItem indexes
        // fragments.
        fragments.add(null);
        titles.add("");
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentFactory.create(fragments.get(position));
    }
}
