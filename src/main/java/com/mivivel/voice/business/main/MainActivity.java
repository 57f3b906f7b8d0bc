/*
 * Hosts the app's five-tab main screen. A ViewPager fed by MainPagerAdapter holds the pages, and
 * five bottom TextViews act as tabs: each click clears every tab's selected state, selects one
 * tab, logs analytics and moves the pager. onCreate builds the adapter before bindViews attaches
 * it, saves default float effects while a session flag is unset, and asks the server for updates.
 * onResume reloads user data, starts listening for network changes and may restore purchases
 * through GooglePayManager; onStop detaches the listener and ends the billing connection. User
 * data, payment results, EventBus events and activity results all lead into refresh methods that
 * call the adapter's fragments.
 */
package com.mivivel.voice.business.main;

import rxpermissions.RxPermissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.networkstate.NetStateChangeReceiver;
import com.mivivel.voice.business.effects.TunableVoiceEffect;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.business.payment.PromotionOneActivity;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.dialog.UpdateDialog;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.ClientHolder;
import com.mivivel.voice.utils.PermissionUtils;
import com.mivivel.voice.utils.PromotionUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import com.mivivel.voice.dialog.PermissionTutorialDialog.OnOpenPermissionListener;
import app.dialog.PlaceholderDialog;
import app.effects.ui.EffectsRepository;
import netstate.NetStateChangeObserver;
import main.pager.MainPagerAdapter;
import com.mivivel.voice.business.aivoice.event.RechargeSuccessEvent;
import util.SpUtil;
import com.mivivel.voice.business.payment.event.PromotionOneCloseEvent;
import com.mivivel.voice.business.mine.event.RefreshVoiceEvent;

import java.net.UnknownHostException;
import java.util.ArrayList;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import com.alibaba.fastjson.JSON;
import logging.Logger;

/**
 * Acts as its own pager listener, click listener and payment callback; onCheckedChanged repeats
 * onClick's tab logic for a RadioGroup source but leaves the tabs' selected state alone.
 */
public class MainActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
        GooglePayManager.PayCallback, View.OnClickListener {

    private final static Logger log = Logger.getLogger(MainActivity.class);

    /**
     * These indices go straight to vpMain.setCurrentItem, so each must be a valid page position in
     * the adapter; MEDITATION_MUSIC (2) lacks the PAGE_ prefix but is used the same way.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_DUB = 1;
    public static final int MEDITATION_MUSIC = 2;
    public static final int PAGE_VOICE_PACKAGE = 3;
    public static final int PAGE_MINE = 4;

    private ClientHolder googleMobileAdsConsentManager;

    /**
     * Created in replenishment() only when a purchase restore is pending, so it can be null;
     * onStop checks for null before ending its billing connection.
     */
    private GooglePayManager maingooglePayUtil;

    private FrameLayout adContainerView;

    private ViewPager vpMain;
    private MainPagerAdapter adapter;
    private TextView rbHome;
    private TextView rbMine;
    private TextView rbMusic;
    private TextView rbIxriLio;
    private TextView rbDub;
    private ImageView ivPoint;
    private EffectsRepository presenter;
    private RxErrorHandler mErrorHandler;
    private RxPermissions rxPermissions;
    private PlaceholderDialog successDialog;
    // 刷新标志位
    private boolean shouldRefresh = true;
    // 横幅广告关闭按钮
    private ImageView close_banner_ad_iv;

    public OnOpenPermissionListener onOpenPermissionListener = new OnOpenPermissionListener() {
        @Override
        public void onClickOpenPermission() {
        }
    };

    /**
     * Looks up the five tab views and sends every click to onClick, then wires the pager. It must
     * run after adapter is created in onCreate, because setAdapter receives the field's current
     * value.
     */
    private void bindViews() {
        rbHome = (TextView) findViewById(R.id.rb_home);
        rbMine = (TextView) findViewById(R.id.rb_mine);
        rbMusic = (TextView) findViewById(R.id.rb_meditation_music);
        rbIxriLio = (TextView) findViewById(R.id.rb_voice_package);
        rbDub = (TextView) findViewById(R.id.rb_dub);

        rbHome.setOnClickListener(this::onClick);
        rbMine.setOnClickListener(this::onClick);
        rbMusic.setOnClickListener(this::onClick);
        rbIxriLio.setOnClickListener(this::onClick);
        rbDub.setOnClickListener(this::onClick);

        vpMain = (ViewPager) findViewById(R.id.vp_main);
        vpMain.setAdapter(adapter);
        vpMain.setCurrentItem(PAGE_HOME);
        // A limit of 5 covers the largest gap between the page indices 0 to 4, so switching tabs
        // keeps the other pages rather than destroying them.
        vpMain.setOffscreenPageLimit(5);
        vpMain.addOnPageChangeListener(this);

        adContainerView = (FrameLayout) findViewById(R.id.ad_view_container);
        close_banner_ad_iv = (ImageView) findViewById(R.id.close_banner_ad_iv);
        ivPoint = (ImageView) findViewById(R.id.iv_red_point);
        // The red dot starts hidden unless the session flag asks for it; operateRedPoint clears it
        // when the music tab is opened.
        if(!SessionUtils.isRedPoint())
            ivPoint.setVisibility(View.GONE);
    }

    /**
     * Last page chosen through a tab, written by onClick and onCheckedChanged; swipes do not
     * change it because onPageSelected has no body.
     */
    private int curTabPosition = PAGE_HOME;

    @Override
    public void payFinish() {
        // A finished purchase reloads the user profile with refreshData true, so both content
        // fragments redraw with the new VIP state.
        getUserData(true);
    }

    @Override
    public void payCancel() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError(String message) {

    }

    /**
     * Posts a request with type 4 to the update endpoint. An empty data string only toasts the
     * server message; otherwise data is parsed as JSON, and its download and title fields,
     * together with the message, feed an UpdateDialog.
     */
    private void checkUpdate() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String oftenVoiceJson = json.toString();
        NetWork.request(NetWork.CHECK_UPDATE, oftenVoiceJson, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                String message = item.getMessage();
                if (item.getData().isEmpty()) {
                    ToastUtils.showMessage(message);
                } else {
                    try {
                        JSONObject json = new JSONObject(item.getData());
                        String version = json.optString("version");
                        // getString throws if download or title is absent, jumping to the catch so
                        // no dialog appears; version uses optString and falls back to an empty
                        // string instead.
                        String url = json.getString("download");
                        String title = json.getString("title");
                        new UpdateDialog(MainActivity.this, title, message, url).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A failed request shows the localized Failure string as a toast.
                ToastUtils.showMessage(getString(R.string.Failure));
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The adapter must exist before bindViews, which hands it to the ViewPager.
        adapter = new MainPagerAdapter(getSupportFragmentManager());
        bindViews();
        rbHome.setSelected(true);

        googleMobileAdsConsentManager = ClientHolder.getInstance(this.getApplicationContext());
        mErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                            return;
                        }
                    }
                })
                .build();

        rxPermissions = new RxPermissions(this);

        // While the apply-authorized flag is false and some permission is missing, the flag is set
        // to true; after that this check is skipped.
        if (!SessionUtils.isApplyAuthorized()) {
            if (!PermissionUtils.hasAllPermissions(rxPermissions))
                SessionUtils.setApplyAuthorized(true);
        }
        // The floating window is shown only when every permission is granted and the user has the
        // float window on; it receives the application's base context rather than the activity.
        if (PermissionUtils.hasAllPermissions(rxPermissions) && SessionUtils.isFloatWindowOn()) {
            FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
        }
        if (!SessionUtils.isGetTutorial()) {
            SessionUtils.setGetTutorial(true);
        }
        // Runs only while the float-setting-first flag is false: it saves two voice effects and
        // two background sounds as float defaults, then sets the flag so later creations skip this
        // block.
        if (!SessionUtils.isFloatSettingFirst()) {
            presenter = new EffectsRepository(this);
            SessionUtils.setFloatSettingFirst(true);
            // Each entry names a bundled mp3 and passes two booleans and two ints to
            // TunableVoiceEffect as they stand.
            defaultSelectedItems = new ArrayList<TunableVoiceEffect>() {
                {
                    add(new TunableVoiceEffect(MainActivity.this.getString(R.string.voice_effect_title_remaining_man), R.drawable.voice_effects_icon_4, "def_voice.mp3", false, true, 35, 25));
                    add(new TunableVoiceEffect(MainActivity.this.getString(R.string.voice_effect_title_loli), R.drawable.voice_effects_icon_8, "def_voice.mp3", false, false, 40, 90));
                }
            };
            backgroundSelectedItems = new ArrayList<TunableVoiceEffect>() {
                {
                    add(new TunableVoiceEffect(MainActivity.this.getString(R.string.voice_background_title_rain), R.drawable.voice_background_effects_icon_2, "下雨.mp3", false, true, 50, 50));
                    add(new TunableVoiceEffect(MainActivity.this.getString(R.string.voice_background_title_thunder), R.drawable.voice_background_effects_icon_3, "打雷.mp3", false, true, 50, 50));
                }
            };


            if (defaultSelectedItems != null) {
                for (TunableVoiceEffect item : defaultSelectedItems) {
                    // Voice effects are saved through saveFloatEffect with false, and background
                    // sounds through saveFloatBackground.
                    EffectsRepository.saveFloatEffect(item, false);
                }
            }

            if (backgroundSelectedItems != null) {
                for (TunableVoiceEffect item : backgroundSelectedItems) {
                    EffectsRepository.saveFloatBackground(item);
                }
            }
        }

        checkUpdate();
        AnalyticsUtils.logSimpleEvent("3002001", "1-首页");
        TalkingDataUtils.trackMemberEvent("101001", "首页", "用户进入首页");

        // Registration here pairs with the unregister in onDestroy, so the @Subscribe methods
        // receive events on the main thread for the activity's whole lifetime.
        EventBus.getDefault().register(this);

    }

    private ArrayList<TunableVoiceEffect> defaultSelectedItems;
    private ArrayList<TunableVoiceEffect> backgroundSelectedItems;

    /**
     * Shared handler for all five tabs. Clearing every tab first means at most one ends up
     * selected; the matching case then selects its tab, logs analytics, refreshes the target
     * fragment where needed and moves the pager. An unknown id reaches default and leaves all tabs
     * unselected.
     */
    @Override
    public void onClick(View v) {
        // Returning before setSelectFalse keeps the current tab highlighted when no view is given.
        if (v == null) {
            return;
        }
        setSelectFalse();
        switch (v.getId()) {
            case R.id.rb_home:
                rbHome.setSelected(true);
                AnalyticsUtils.logSimpleEvent("3002001", "1-首页");
                TalkingDataUtils.trackRegister("首页", "用户进入首页");
                TalkingDataUtils.trackLaunch("首页语音包", "用户进入首页展示语音包页面");
                TalkingDataUtils.trackMemberEvent("101001", "首页", "用户进入首页");

                vpMain.setCurrentItem(PAGE_HOME);
                curTabPosition = PAGE_HOME;
                break;
            case R.id.rb_dub:
                rbDub.setSelected(true);
                TalkingDataUtils.trackAllUsersEvent("202001", "进入配音页面",
                        "用户进入配音页面"
                );
                refreshDubFragmentData();
                vpMain.setCurrentItem(PAGE_DUB);
                curTabPosition = PAGE_DUB;

                break;
            case R.id.rb_meditation_music:
                rbMusic.setSelected(true);
                TalkingDataUtils.trackAllUsersEvent("106001", "进入冥想音乐页面",
                        "用户进入冥想音乐页面"
                );
                vpMain.setCurrentItem(MEDITATION_MUSIC);
                curTabPosition = MEDITATION_MUSIC;
                // Opening the music tab is what clears the red dot for good.
                operateRedPoint();
                break;
            case R.id.rb_voice_package:
                rbIxriLio.setSelected(true);
                AnalyticsUtils.logSimpleEvent("3002002", "2-语音包");
                AnalyticsUtils.logEvent("2008001", "首页点击语音包模块");
                TalkingDataUtils.trackShow("语音包", "用户进入语音包页面");
                TalkingDataUtils.trackMemberEvent("102001", "语音包", "用户进入语音包页面");

                refreshIxriLioFragmentVIPFlag();
                vpMain.setCurrentItem(PAGE_VOICE_PACKAGE);
                curTabPosition = PAGE_VOICE_PACKAGE;
                // refreshVip is called after the page switch and its boolean result is ignored
                // here, unlike in onActivityResult.
                adapter.getSoundBoardFragment().refreshVip();

                break;
            case R.id.rb_mine:
                rbMine.setSelected(true);
                AnalyticsUtils.logSimpleEvent("3002003", "3-个人中心页");
                AnalyticsUtils.logEvent("2010001", "首页点击我的模块");
                TalkingDataUtils.trackPage("我的", "用户进入我的页面");
                TalkingDataUtils.trackMemberEvent("103001", "我的", "用户进入我的页面");

                refreshMineFragmentData();
                vpMain.setCurrentItem(PAGE_MINE);
                curTabPosition = PAGE_MINE;

                break;
            default:
                break;
        }
    }

    /**
     * Same routing as onClick for a RadioGroup, but it never changes a tab's selected state, and
     * the music and voice-package cases skip operateRedPoint and refreshVip.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_home:
                AnalyticsUtils.logSimpleEvent("3002001", "1-首页");
                TalkingDataUtils.trackRegister("首页", "用户进入首页");
                TalkingDataUtils.trackLaunch("首页语音包", "用户进入首页展示语音包页面");
                TalkingDataUtils.trackMemberEvent("101001", "首页", "用户进入首页");

                vpMain.setCurrentItem(PAGE_HOME);
                curTabPosition = PAGE_HOME;
                break;
            case R.id.rb_dub:
                TalkingDataUtils.trackAllUsersEvent("202001", "进入配音页面",
                        "用户进入配音页面"
                );
                refreshDubFragmentData();
                vpMain.setCurrentItem(PAGE_DUB);
                curTabPosition = PAGE_DUB;
                break;
            case R.id.rb_meditation_music:
                TalkingDataUtils.trackAllUsersEvent("106001", "进入冥想音乐页面",
                        "用户进入冥想音乐页面"
                );
                vpMain.setCurrentItem(MEDITATION_MUSIC);
                curTabPosition = MEDITATION_MUSIC;
                break;
            case R.id.rb_voice_package:
                AnalyticsUtils.logSimpleEvent("3002002", "2-语音包");
                AnalyticsUtils.logEvent("2008001", "首页点击语音包模块");
                TalkingDataUtils.trackShow("语音包", "用户进入语音包页面");
                TalkingDataUtils.trackMemberEvent("102001", "语音包", "用户进入语音包页面");

                refreshIxriLioFragmentVIPFlag();
                vpMain.setCurrentItem(PAGE_VOICE_PACKAGE);
                curTabPosition = PAGE_VOICE_PACKAGE;
                break;
            case R.id.rb_mine:
                AnalyticsUtils.logSimpleEvent("3002003", "3-个人中心页");
                AnalyticsUtils.logEvent("2010001", "首页点击我的模块");
                TalkingDataUtils.trackPage("我的", "用户进入我的页面");
                TalkingDataUtils.trackMemberEvent("103001", "我的", "用户进入我的页面");

                refreshMineFragmentData();
                vpMain.setCurrentItem(PAGE_MINE);
                curTabPosition = PAGE_MINE;
                break;
            default:
                break;
        }
    }




    // 设置底部标签为未选状态
    private void setSelectFalse() {
        rbHome.setSelected(false);
        rbIxriLio.setSelected(false);
        rbMusic.setSelected(false);
        rbMine.setSelected(false);
        rbDub.setSelected(false);
    }


    /**
     * Added in onResume and removed in onStop. When a connection of a known type appears, it
     * refreshes both content fragments and then blocks further refreshes for one second.
     */
    private NetStateChangeObserver netStateChangeObserver = new NetStateChangeObserver() {
        @Override
        public void onNetDisconnected() {
        }

        @Override
        public void onNetStateChanged(NetworkUtils.NetworkType networkType) {
            if (networkType != NetworkUtils.NetworkType.NETWORK_NO &&
                    networkType != NetworkUtils.NetworkType.NETWORK_UNKNOWN) {
                // 防止多次刷新 采用标志位 （1s内只能执行1次）
                if (getShouldRefresh(com.mivivel.voice.business.main.MainActivity.this)) {
                    // Example: three change callbacks 200 ms apart cause one refresh; the flag
                    // returns to true 1000 ms after the first, so a later callback refreshes
                    // again.
                    refreshIxriLioFragmentData();
                    setShouldRefresh(com.mivivel.voice.business.main.MainActivity.this, false);
                    // The no-argument Handler binds to the current thread's Looper and throws if
                    // there is none, so onNetStateChanged must run on a looper thread such as the
                    // main one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setShouldRefresh(com.mivivel.voice.business.main.MainActivity.this, true);
                        }
                    }, 1000);
                }
            }
        }
    };

    /**
     * Static accessors for the instance flag that take the activity as an argument; the observer
     * always passes this activity.
     */
    public static boolean getShouldRefresh(com.mivivel.voice.business.main.MainActivity mainActivity) {
        return mainActivity.shouldRefresh;
    }

    public static void setShouldRefresh(com.mivivel.voice.business.main.MainActivity mainActivity, boolean b) {
        mainActivity.shouldRefresh = b;
    }

    /**
     * True between onResume and onPause, exposed through isInShow for callers that need to know
     * whether the screen is in front.
     */
    private boolean isInShow = false;

    public boolean isInShow() {
        return isInShow;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 初始化用户资料
        getUserData(false);
        // Paired with removeListener in onStop, so network changes are received only while the
        // activity is started.
        NetStateChangeReceiver.addListener(netStateChangeObserver);
        isInShow = true;
        replenishment();
        // Registers this activity as current with the application; onPromotionOneCloseEvent does
        // the same when the promotion screen closes.
        MainApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isInShow = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the billing connection whenever the activity stops; the GooglePayManager instance
        // is kept and reused by replenishment on a later resume.
        NetStateChangeReceiver.removeListener(netStateChangeObserver);
        if (maingooglePayUtil != null) {
            maingooglePayUtil.endBillingConnection();
        }
    }


    /**
     * Time of the last accepted attempt; it starts at 0, so the first resume always passes the gap
     * check.
     */
    private long lastClickTime = 0L;
    private static final int FAST_CLICK_DELAY_TIME = 2000;  // 快速点击间隔

    /**
     * Restores purchases at most once per 2000 ms of wall-clock time, and only when the session
     * marks a restore as pending. Example: resumes at 0 s, 1.5 s and 2.5 s, where the first
     * passes, the second fails the check, and the third passes since 2.5 minus 0 is at least 2.
     * The timestamp advances on every accepted attempt, even when no restore is pending.
     */
    private void replenishment() {
        Boolean isReplenishOperation = SessionUtils.isReplenishmentOperation();
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= FAST_CLICK_DELAY_TIME) {
            lastClickTime = currentClickTime;
            if (isReplenishOperation) {
                //补单操作
                if (maingooglePayUtil == null) {
                    // Passing this twice makes the activity both the context and the PayCallback,
                    // so payFinish and payCancel above receive its results.
                    maingooglePayUtil = new GooglePayManager(this, this);
                }
                if (maingooglePayUtil != null)
                    maingooglePayUtil.restorePurchases(this);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only request code 1002 is handled; the result code and intent are not read. If the
     * sound-board fragment's refreshVip returns false, both content fragments are refreshed after
     * 500 ms; a true result skips that refresh.
     */
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent
            tabSoundBoardIndex) {
        super.onActivityResult(requestcode, resultcode, tabSoundBoardIndex);
        if (requestcode == 1002) {
            // 判断是否需要返回刷新数据
            if(!adapter.getSoundBoardFragment().refreshVip()){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshIxriLioFragmentData();
                    }
                }, 500);}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rechargeSuccessEvent(RechargeSuccessEvent event) {
        // A recharge refreshes only the sound-board fragment, not the other content fragment.
        adapter.getSoundBoardFragment().refreshDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshVoiceEvent(RefreshVoiceEvent event) {
        // Refreshes both content fragments on the main thread, whatever thread posted the event.
        refreshIxriLioFragmentData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromotionOneCloseEvent(PromotionOneCloseEvent event) {
        // Makes this activity current again once the promotion screen closes, as onResume does.
        MainApplication.getInstance().setCurrentActivity(this);
    }


    /**
     * Updates the dub fragment's VIP state and hides its draft list each time the dub tab is
     * chosen.
     */
    public void refreshDubFragmentData() {
        adapter.getDubFragment().refreshVipSate();
        adapter.getDubFragment().hideDraftList();
    }

    /**
     * Common refresh reached from the network observer, EventBus, activity results and user-data
     * reloads; it covers the SolneVia and sound-board fragments.
     */
    public void refreshIxriLioFragmentData() {
        adapter.getSolneViaFragment().refreshDataSetChanged();
        adapter.getSoundBoardFragment().refreshDataSetChanged();
    }

    public void refreshMineFragmentData() {
    }

    public void refreshIxriLioFragmentVIPFlag() {
    }

    /**
     * Fetches the user profile with an empty body and stores the id, VIP flag and expiry in shared
     * preferences and AccountStore. refreshData decides whether the content fragments redraw:
     * false from onResume, true after a payment. A null item or empty data leaves stored values as
     * they are, any exception during parsing or storing is caught and dropped, and onError takes
     * no action.
     */
    private void getUserData(boolean refreshData) {
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem item) {
                try {
                    if (item == null || TextUtils.isEmpty(item.getData())) {
                        return;
                    }
                    UserBean userBean = JSON.parseObject(item.getData(), UserBean.class);
                    SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
                    // Example: isVip 1 stores true; 0 or any other value stores false.
                    SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                    SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", userBean.getExpireTime());

                    AccountStore.setVipExpiry(userBean.getExpireTime());
                    AccountStore.saveUserBean(userBean);

                    if (refreshData) {
                        refreshIxriLioFragmentData();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        }));
    }

    /**
     * Opens the promotion screen only for users who are not VIP while the promotion countdown is
     * above zero; a countdown of 0 or less returns early.
     */
    private void showPromotionActivity1() {
        long countdown = PromotionUtils.getPromotionCountdown();

        if (AccountStore.isVip() || countdown <= 0) {
            return;
        }

        PromotionOneActivity.startActivity(this);
    }

    /**
     * Clears the flag and hides the dot once; later calls see the flag false and do nothing.
     */
    private void operateRedPoint() {
        if (SessionUtils.isRedPoint()) {
            SessionUtils.setRedPoint(false);
            ivPoint.setVisibility(View.GONE);
        }
    }

}
