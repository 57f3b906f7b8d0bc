/*
 * Builds a home screen with a grid of four feature tiles and two clickable banner rows, each tap
 * leading to a feature activity. onCreate inflates the layout and then wires the views in
 * initView. onResume asks the network layer for user info every time the fragment comes back. Each
 * tap logs one or two analytics events and then starts the matching activity. Grid taps are
 * dispatched on the type code stored in each item rather than on the grid position, so the list
 * order sets only what appears where.
 */
package com.mivivel.voice.business.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.effects.VoiceEffectsActivity;
import com.mivivel.voice.business.favorite.FavoriteActivity;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.stamps.StampsActivity;
import com.mivivel.voice.business.synthesize.SynthesizeActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.widget.ScrollLayout;

import java.util.ArrayList;

import com.blankj.utilcode.util.StringUtils;

public class HomeFragment extends BaseFragment implements View.OnClickListener ,AdapterView.OnItemClickListener {

    private GridView gvHomeTab;
    private RelativeLayout rlFloatSetting;
    private RelativeLayout rlBanner;
    private AppBarLayout mAppBarLayout;
    private ScrollLayout scrollLayout;
    private TextView showTipsText;

    /**
     * Double-brace initialization creates an anonymous ArrayList subclass and fills it when the
     * fragment instance is built, so the StringUtils.getString lookups also run at that point. The
     * order of the add calls is the display order. The first argument is the type code that
     * onItemClick switches on: 0 effects, 4 float window setting, 1 synthesize, 3 favorite.
     */
    private ArrayList<HomeTabGridItem> tabGridItems = new ArrayList<HomeTabGridItem>()
    {
        {
            add(new HomeTabGridItem(0,R.drawable.home_effects_bg,R.drawable.home_effects,StringUtils.getString(R.string.home_tab_title_01),StringUtils.getString(R.string.home_tab_content_01)));
            add(new HomeTabGridItem(4,R.drawable.home_float_setting_bg,R.drawable.home_float_setting,StringUtils.getString(R.string.home_tab_title_04),StringUtils.getString(R.string.home_tab_content_04)));
            add(new HomeTabGridItem(1,R.drawable.home_synthesize_bg,R.drawable.home_synthesize,StringUtils.getString(R.string.home_tab_title_02),StringUtils.getString(R.string.home_tab_content_02)));
            add(new HomeTabGridItem(3,R.drawable.home_favorite_bg,R.drawable.home_favorite,StringUtils.getString(R.string.home_tab_title_03),StringUtils.getString(R.string.home_tab_content_03)));
        }
    };
    private HomeTabGridAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up views in the layout set here, so it must run after this call.
        setContentView(R.layout.fragment_home);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The completion callback is empty, so nothing on this screen reacts when the request
        // finishes. It runs again on every resume.
        NetWork.requestUserInfo(() -> {});
    }

    private void initView() {
        showTipsText = findViewById(R.id.tv_home_show_tips);

        gvHomeTab = findViewById(R.id.gv_home);
        // The adapter receives the same list instance as the field, and item_home_tab as the
        // layout for each cell.
        adapter = new HomeTabGridAdapter(tabGridItems, R.layout.item_home_tab);

        gvHomeTab.setAdapter(adapter);
        gvHomeTab.setOnItemClickListener(this);

        rlFloatSetting = findViewById(R.id.rl_float_setting);
        // Both rows send their taps to this fragment's onClick, which tells them apart by view id.
        rlFloatSetting.setOnClickListener(this);

        rlBanner = findViewById(R.id.rl_home_tutorial);
        rlBanner.setOnClickListener(this);

        scrollLayout = findViewById(R.id.sl_home);

        mAppBarLayout = findViewById(R.id.abl_home);

        showTipsText.requestFocus();
    }

    /**
     * 回到顶部
     */
    private void moveToTop(){
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            if (appBarLayoutBehavior.getTopAndBottomOffset() != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
        scrollLayout.smoothScrollToTop();
    }

    //设置24小时或12小时显示
    private void setFormatHour(TextClock tc, String format) {
        if (tc.is24HourModeEnabled()) {
            tc.setFormat24Hour(format);
        }else{
            tc.setFormat12Hour(format);
        }
    }


    /**
     * 跳转到Qq群
     */
    private void toQQGroup(){
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMessage("未安装QQ或安装的版本不支持");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_home_tutorial:
                AnalyticsUtils.logEvent("2003001", "首页点击banner使用教程");
                startActivity(new Intent(getActivity(), UsingTutorialActivity.class));
                break;
            case R.id.rl_float_setting:
                // Uses the same event code as grid type 4, so a banner tap and a tile tap for the
                // float window setting are counted together.
                AnalyticsUtils.logEvent("2007001", "首页点击悬浮窗设置模块");
                startActivity(new Intent(getActivity(), FloatViewSettingActivity.class));
                break;
            case R.id.rl_take_bonus:
                toQQGroup();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = ((HomeTabGridItem)parent.getAdapter().getItem(position)).getType();

        switch (type){
            // Each case below sends a simple event and a regular event, then starts its activity.
            case 0:
                AnalyticsUtils.logSimpleEvent("3003001", "首页-变身器");
                AnalyticsUtils.logEvent("2004001", "首页点击变声器模块");
                startActivity(new Intent(getActivity(), VoiceEffectsActivity.class));
                break;
            case 1:
                AnalyticsUtils.logSimpleEvent("3003002", "首页-文本转语音");
                AnalyticsUtils.logEvent("2005001", "首页点击文字转语音板块");
                startActivity(new Intent(getActivity(), SynthesizeActivity.class));
                break;
            case 3:
                AnalyticsUtils.logSimpleEvent("3003003", "首页-收藏");
                AnalyticsUtils.logEvent("2006001", "首页点击我的收藏板块");
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
                break;
            case 4:
                AnalyticsUtils.logSimpleEvent("3003004", "首页-悬浮窗设置");
                AnalyticsUtils.logEvent("2007001", "首页点击悬浮窗设置模块");
                startActivity(new Intent(getActivity(), FloatViewSettingActivity.class));
                break;
            case 2:
                AnalyticsUtils.logEvent("2011001", "首页点击点券板块");
                startActivity(new Intent(getActivity(), StampsActivity.class));
                break;
        }

    }
}
