/*
 * Home screen with three feature image tiles, realtime voice change entries, a tutorial link and a
 * tabbed pager of voice-pack categories. onCreate inflates the layout, binds the views and starts
 * loading categories through getVoiceData. It also registers a local receiver for VIP purchase
 * success, which is removed in onDestroy. If a load cannot be applied because the fragment is
 * detached or the main activity is not showing, needRefresh is set and the next onResume loads
 * again. Feature taps check AccountStore.isVip(): users without VIP get the payment entry dialog
 * instead of the feature.
 */
package com.mivivel.voice.business.home;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.effects.VoiceEffectsActivity;
import com.mivivel.voice.business.favorite.FavoriteActivity;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.mine.MineProtocalActivity;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.business.synthesize.SynthesizeActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.PermissionUtils;
import com.mivivel.voice.utils.SessionUtils;

import account.AccountStore;

import voice.pack.IxmeLinCategories;
import voice.pack.IxmeLinPagerAdapter;

import dialog.PermissionDialog;

import java.net.UnknownHostException;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;

public class NewHomeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView home_effects_iv, home_synthesize_iv, home_favorite_iv;
    private View tv_use_tutorial, real_time_voice_change, home_setting_iv;
    private RecyclerView mLauncherView;
    private TextView cancle_tv;

    private TabLayout voiceTabLayout;
    private ViewPager vpPackage;
    private IxmeLinPagerAdapter tabAdapter;
    private IxmeLinCategories presenter;

    private RxPermissions rxPermissions;
    private RxErrorHandler mErrorHandler;


    /**
     * Created and registered in onCreate and unregistered in onDestroy. The same instance has to
     * reach both calls for the unregister to match.
     */
    private VIPReceiver vipReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_new);
        initView();
        rxPermissions = new RxPermissions(getActivity());
        mErrorHandler = RxErrorHandler.builder().with(getActivity()).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                boolean isUnknownHost = t instanceof UnknownHostException;
            }
        }).build();


        getVoiceData();

         vipReceiver = new VIPReceiver();

        // This is a local broadcast registration, so only intents sent through
        // LocalBroadcastManager inside the app reach the receiver. A VIP success then triggers
        // refreshDataSetChanged.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(vipReceiver,
                new IntentFilter(GooglePayManager.VIP_SUCCESS_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(vipReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetWork.requestUserInfo(() -> {});
        // Reloads only when an earlier refresh was deferred. A normal resume just refreshes user
        // info.
        if (needRefresh){
            getVoiceData();
        }
    }


    /**
     * 获取声音包数据
     */
    private void getVoiceData() {
        // Without a live activity, the load is dropped here and needRefresh is left unchanged.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Each call builds a new category loader and stores it in the field. The callback below
        // reads the loaded list from this field.
        presenter = new IxmeLinCategories(getContext());

        presenter.request(() -> {
            // The callback can arrive after the fragment has been detached. In that case the data
            // is not applied, and the flag makes the next onResume load it again.
            if (!isAdded() || getActivity() == null) {
                needRefresh = true;
                return;
            }
            // The first successful load builds the pager and its tabs. Later loads pass the new
            // list to setAnchors on the existing adapter instead of rebuilding the pager.
            if (tabAdapter == null) {
                tabAdapter = new IxmeLinPagerAdapter(getActivity()
                        .getSupportFragmentManager(), presenter.getList(),
                        "NewHomeFragment");
                vpPackage.setAdapter(tabAdapter);
                // setupWithViewPager creates one tab per adapter page, so the custom tab views can
                // only be attached after this call. The loop runs over getTabCount for the same
                // reason.
                voiceTabLayout.setupWithViewPager(vpPackage);
                voiceTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                vpPackage.setCurrentItem(0);
                for (int i = 0; i < voiceTabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = voiceTabLayout.getTabAt(i);
                    if (null != tab) {
                        tab.setCustomView(getTabView(i));
                        // Tab 0 is styled as selected by hand because setCurrentItem(0) runs
                        // before the selection listener is added. onTabSelected therefore never
                        // fires for the initial tab.
                        if (i == 0) {
                            View v = tab.getCustomView();
                            if (null != v && v instanceof TextView) {
                                TextView tv = (TextView) v;
                                tv.setTextSize(14f);
                                tv.setTextColor(getResources().getColor(
                                        R.color.white));
                                // The typeface is first reset to NORMAL and then BOLD is applied
                                // on top. Selected and unselected tabs are both white at 14sp, so
                                // weight is the only visual difference.
                                tv.setTypeface(Typeface.create(tv.getTypeface(),
                                        Typeface.NORMAL),
                                        Typeface.BOLD);
                            }
                        }
                    }
                }
                // The listener is added only in the first-load branch, so repeated loads do not
                // stack duplicate listeners.
                voiceTabLayout.addOnTabSelectedListener(tabSelectedListener);
            } else {
                tabAdapter.setAnchors(presenter.getList(), "NewHomeFragment");
            }
            // Cleared only after data has actually been applied to the pager.
            needRefresh = false;
        });

    }

    /**
     * Inflates layout_tab with no parent and labels it with the adapter's page title, so
     * tabAdapter must already exist when this is called. The styling code only acts when the
     * returned root view is itself a TextView.
     */
    private View getTabView(int tab) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_tab, null);
        TextView tv = (TextView) view
                .findViewById(R.id.tab_item_text);
        tv.setText(tabAdapter.getPageTitle(tab));
        return view;
    }

    /**
     * Marks the selected tab with bold text and returns unselected tabs to normal weight. Size and
     * color stay the same, so only the weight changes.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View v = tab.getCustomView();
            if (null != v && v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextSize(14f);
                tv.setTextColor(getResources().getColor(
                        R.color.white));
                tv.setTypeface(Typeface.create(tv.getTypeface(),
                        Typeface.NORMAL), Typeface.BOLD);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View v = tab.getCustomView();
            if (null != v && v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextSize(14f);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setTypeface(Typeface.create(tv.getTypeface(),
                        Typeface.NORMAL), Typeface.NORMAL);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Replaces the three tile images with remote images whose addresses come from ConfigInfo,
     * loaded through Glide and tied to this fragment. TextUtils.isEmpty is true for both null and
     * "", so an unset address keeps the image from the layout.
     */
    private void initDate() {
        if (!TextUtils.isEmpty(ConfigInfo.getInstance().getHomeEffects())) {
            Glide.with(this).load(ConfigInfo.getInstance().getHomeEffects())
                    .into(home_effects_iv);
        }
        if (!TextUtils.isEmpty(ConfigInfo.getInstance().getHomeSynthesize())) {
            Glide.with(this).load(ConfigInfo.getInstance().getHomeSynthesize())
                    .into(home_synthesize_iv);
        }
        if (!TextUtils.isEmpty(ConfigInfo.getInstance().getHomeFavorite())) {
            Glide.with(this).load(ConfigInfo.getInstance().getHomeFavorite())
                    .into(home_favorite_iv);
        }
    }

    private void initLongSate(boolean state) {
        if (state) {
            tv_use_tutorial.setVisibility(View.GONE);
            cancle_tv.setVisibility(View.VISIBLE);
        } else {
            tv_use_tutorial.setVisibility(View.VISIBLE);
            cancle_tv.setVisibility(View.GONE);
        }
    }


    /**
     * Every clickable view bound here reports to this fragment's onClick, which tells them apart
     * by id.
     */
    private void initView() {
        home_effects_iv = findViewById(R.id.home_effects_iv);
        home_synthesize_iv = findViewById(R.id.home_synthesize_iv);
        home_favorite_iv = findViewById(R.id.home_favorite_iv);
        tv_use_tutorial = findViewById(R.id.tv_use_tutorial_view);
        home_setting_iv = findViewById(R.id.home_setting_iv_view);
        mLauncherView = findViewById(R.id.rl_launcher);

        cancle_tv = findViewById(R.id.cancle_tv);

        real_time_voice_change = findViewById(R.id.real_time_voice_change);
        home_effects_iv.setOnClickListener(this);
        home_synthesize_iv.setOnClickListener(this);
        home_favorite_iv.setOnClickListener(this);
        tv_use_tutorial.setOnClickListener(this);
        home_setting_iv.setOnClickListener(this);
        cancle_tv.setOnClickListener(this);
        real_time_voice_change.setOnClickListener(this);

        voiceTabLayout = findViewById(R.id.home_pager_tabs);
        vpPackage = findViewById(R.id.vp_home_package);

        // Must run after the image views above are bound, because it loads images into them.
        initDate();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_effects_iv://变身器
                TalkingDataUtils.trackPurchase("点击自制变声器", "用户点击self-made meme");
                if (!AccountStore.isVip()){
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                }else {
                    startActivity(new Intent(getActivity(), VoiceEffectsActivity.class));
                }
                break;
            case R.id.home_favorite_iv://我的收藏
                TalkingDataUtils.trackPurchase("点击我的收藏", "用户点击my collection");
                if (!AccountStore.isVip()){
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                }else {
                    startActivity(new Intent(getActivity(), FavoriteActivity.class));
                }
                break;
            case R.id.home_synthesize_iv://文字转语音
                TalkingDataUtils.trackPurchase("点击文字转语音", "用户点击text to speech");
                if (!AccountStore.isVip()){
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                }else {
                    startActivity(new Intent(getActivity(), SynthesizeActivity.class));
                }
                break;
            case R.id.home_setting_iv_view://设置
            // The settings icon and the realtime voice change entry share one case, so they send
            // the same event and open the same activity.
            case R.id.real_time_voice_change:
                TalkingDataUtils.trackPurchase("点击悬浮窗设置", "用户点击realtime voice change");
                if (!AccountStore.isVip()){
                    PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                }else {
                    startActivity(new Intent(getActivity(), FloatViewSettingActivity.class));
                }
                break;
            case R.id.tv_use_tutorial_view:
                // No VIP check here. If ConfigInfo has no tutorial URL, the tap does nothing.
                if (!TextUtils.isEmpty(ConfigInfo.getInstance().getHomeUseTutorialUrl())){
                    intoWebActivity(getActivity(),MineProtocalActivity.class, ConfigInfo.getInstance().getHomeUseTutorialUrl(),"Tutorial");
                }
                break;
        }
    }

    /**
     * Puts the URL and the title into the intent extras under the keys "url" and "title", which
     * the target activity has to read with those exact keys. The activity argument is used only as
     * the intent's context; the launch itself goes through the fragment.
     */
    private void intoWebActivity(Activity activity, Class tClass, String url, String title) {
        Intent in = new Intent(activity, tClass);
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", title);
        in.putExtras(b);
        startActivity(in);
    }


    private void initInstallPermission() {
        PermissionDialog aDialog  = new PermissionDialog(getActivity(),getActivity().getString(R.string.get_installed_apps));
        aDialog.setListener(new PermissionDialog.OnPermissionListener() {
            @Override
            public void onYes() {
                XXPermissions.with(getContext())
                        .permission("com.android.permission.GET_INSTALLED_APPS").request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showToastRes(R.string.toast_permission_need_tips);
                    }
                });
            }

            @Override
            public void onNo() {

            }
        });
        aDialog.show();
    }




    /**
     * Set when a load could not be shown, and cleared only after a load's callback has applied its
     * data. onResume checks it to decide whether to reload.
     */
    private boolean needRefresh = false;

    /**
     * Reloads at once only when the fragment is attached and the host MainActivity reports it is
     * showing; otherwise the reload waits for onResume. When isAdded is false, the check
     * short-circuits before the cast to MainActivity. For example, a VIP broadcast that arrives
     * while another screen is in front sets the flag, and the data loads on the next resume.
     */
    public void refreshDataSetChanged() {
        if (isAdded() && ((MainActivity) getActivity()).isInShow()) {
            getVoiceData();
        } else {
            needRefresh = true;
        }
    }


    private void showTutorialDialog() {
        PermissionDialog aDialog  = new PermissionDialog(getActivity(),getActivity().getString(R.string.to_change_your_voice));
        aDialog.setListener(new PermissionDialog.OnPermissionListener() {
            @Override
            public void onYes(){
                PermissionUtils.requestOverlayAndAudioPermission(new PermissionUtils.PermissionCallback() {

                    @Override
                    public void onAllGranted() {
                        SessionUtils.setFloatWindowStatus(true);
                        FloatService.getInstance().show(getContext());
                    }

                    @Override
                    public void onDeniedPermissions(List<String> permissions) {
                        if (PermissionUtils.isOverlayPermissionGranted()) {
                            for (int i = 0; i < permissions.size(); i++) {
                                if (permissions.get(i).equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                    permissions.remove(i--);
                                }
                            }
                            if (permissions.size() > 0) {
                                ToastUtils.showToastRes(R.string.toast_permission_need_tips);
                            }
                        } else {
                            ToastUtils.showToastRes(R.string.mine_float_window_request_permission);
                        }
                    }

                    @Override
                    public void onNeverAskAgain(List<String> permissions) {
                        if (PermissionUtils.isOverlayPermissionGranted()) {
                            if (permissions.size() > 0) {
                                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                            }
                        } else {
                            ToastUtils.showToastRes(R.string.mine_float_window_request_permission);
                        }
                    }

                }, getContext());
            }

            @Override
            public void onNo() {

            }
        });
        aDialog.show();
    }


    /**
     * Reacts to the VIP success action by calling refreshDataSetChanged, so the voice-pack data
     * reloads now or on the next resume.
     */
    public class VIPReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GooglePayManager.VIP_SUCCESS_ACTION)){
                refreshDataSetChanged();
            }
        }
    }
}
