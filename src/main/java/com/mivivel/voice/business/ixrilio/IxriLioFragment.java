/*
 * Voice package page. onCreate binds the tab strip, the pager and two buttons, then calls getData,
 * which asks an IxmeLinCategories presenter for categories. The first request callback builds a
 * pager adapter from the presenter's list, links the ViewPager to the TabLayout, gives each tab a
 * custom TextView, and registers the click and tab listeners. Later callbacks only pass the new
 * list to the existing adapter through setAnchors. refreshDataSetChanged and onResume share the
 * needRefresh flag, so a reload requested while the page is not shown runs on the next resume.
 */
package com.mivivel.voice.business.ixrilio;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.widget.button.RoundCornerButton;

import voice.pack.IxmeLinCategories;
import voice.pack.IxmeLinPagerAdapter;

import org.greenrobot.eventbus.EventBus;

import com.mivivel.voice.business.main.event.PageSwitchEvent;

/**
 * 语音包页
 */
public class IxriLioFragment extends BaseFragment
        implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    private static final String TAG = "IxriLioFragment";
    //tab title
    private TabLayout tabLayout;
    //viewPager内容
    private ViewPager vpPackage;
    private IxmeLinCategories presenter;
    //语音包viewPager
    private IxmeLinPagerAdapter adapter;
    //内容页背景图
    private ImageView ivPackageBg;
    //开通按钮
    private RoundCornerButton rcbOpeVip;
    //开通新VIP
    public RelativeLayout rlPackageOpenVip;
    private ImageView rlPackage;
    private AppBarLayout appBarLayout;
    /**
     * Set when a reload could not run at once. onResume checks it, and each request callback
     * clears it.
     */
    private boolean needRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_voice_package);

        tabLayout = (TabLayout) findViewById(R.id.package_pager_tabs);
        vpPackage = (ViewPager) findViewById(R.id.vp_package);
        rcbOpeVip = (RoundCornerButton) findViewById(R.id.rcb_open_vip);
        rlPackage = (ImageView) findViewById(R.id.rl_package_tutorial);
        rlPackageOpenVip = (RelativeLayout) findViewById(R.id.rl_voice_package_open_vip);

        getData();
    }

    /**
     * Each call creates a new presenter, so the callback reads the list of the latest request.
     * Nothing is requested when there is no activity or the activity is finishing.
     */
    private void getData() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        presenter = new IxmeLinCategories(getContext());
        presenter.request(() -> {
            // The adapter is built only once. After onDestroy sets presenter to null, both
            // branches are skipped and the callback only clears the flag.
            if (adapter == null && presenter != null) {
                adapter = new IxmeLinPagerAdapter(
                        getActivity().getSupportFragmentManager(),
                        presenter.getList(),
                        TAG);
                vpPackage.setAdapter(adapter);
                // setupWithViewPager creates one tab per adapter page, so the tabs exist before
                // the custom-view loop below runs.
                tabLayout.setupWithViewPager(vpPackage);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                vpPackage.setCurrentItem(0);

                // Tab 0 is made bold here because the tab-selected listener is added only after
                // this loop, so the initial selection never reaches onTabSelected.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        tab.setCustomView(getTabView(i));
                        if (i == 0) {
                            View view = tab.getCustomView();
                            if (view != null && view instanceof TextView) {
                                TextView textView = (TextView) view;

                                textView.setTextSize(14);
                                textView.setTextColor(getResources().getColor(R.color.white));
                                Typeface tf = Typeface.create(textView.getTypeface(), Typeface.NORMAL);
                                textView.setTypeface(tf, Typeface.BOLD);
                            }
                        }
                    }
                }

                tabLayout.addOnTabSelectedListener(this);
                rcbOpeVip.setOnClickListener(this);
                rlPackage.setOnClickListener(this);
            } else if (presenter != null) {
                // Later loads keep the current tabs and pass the new list to the same adapter.
                adapter.setAnchors(presenter.getList(), TAG);
            }

            needRefresh = false;
        });
    }

    /**
     * Reads its text from adapter.getPageTitle, so it must run only after adapter is set, as it
     * does in getData.
     */
    private View getTabView(int i) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, null);
        TextView textView = v.findViewById(R.id.tab_item_text);
        textView.setText(adapter.getPageTitle(i));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needRefresh) {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rcb_open_vip) {
            UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(getActivity());
        } else if (v.getId() == R.id.rl_package_tutorial) {
            startActivity(new Intent(getActivity(), UsingTutorialActivity.class));
        }
    }

    /**
     * Selected and unselected tabs share size 14 and white text. Only the weight differs: bold
     * here and normal in onTabUnselected.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;

            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.white));
            Typeface tf = Typeface.create(textView.getTypeface(), Typeface.NORMAL);
            textView.setTypeface(tf, Typeface.BOLD);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;

            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.white));
            Typeface tf = Typeface.create(textView.getTypeface(), Typeface.NORMAL);
            textView.setTypeface(tf, Typeface.NORMAL);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Posts a PageSwitchEvent carrying "4" on the default EventBus each time the fragment becomes
     * visible again. Hiding the fragment posts nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PageSwitchEvent mEvent = new PageSwitchEvent("4");
            EventBus.getDefault().post(mEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.presenter != null) {
            this.presenter = null;
        }
    }

    /**
     * Reloads at once only when the fragment is attached and its host, cast to MainActivity,
     * reports isInShow. Otherwise it sets needRefresh so that onResume reloads later.
     */
    public void refreshDataSetChanged() {
        if (isAdded()) {
            if (((MainActivity) getActivity()).isInShow()) {
                getData();
            } else {
                needRefresh = true; //需要刷新的标记
            }
        } else {
            needRefresh = true; //需要刷新的标记
        }
    }
}
