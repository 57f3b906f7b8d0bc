/*
 * Settings screen for the float window, shown as a four-row list: an on/off switch, playback
 * delay, voice effect choice and background sound choice. Tapping a row opens the delay dialog or
 * one of the two grid screens. The switch on row 0 is handled in onSwitchButtonClick, which checks
 * the paywall and permissions before showing or dismissing FloatService. The list adapter lives in
 * a static field so PermissionResultListener can reach it after a permission request returns;
 * onDestroy clears it.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.business.mine.MineListAdapter;
import com.mivivel.voice.business.mine.MineListItem;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.PermissionUtils;
import com.mivivel.voice.utils.RomUtils;

import account.AccountStore;
import app.dialog.DelayDurationDialog;
import dialog.PermissionDialog;
import rxpermissions.RxPermissions;
import rxpermissions.PermissionResult;

import java.net.UnknownHostException;
import java.util.Locale;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class FloatViewSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, MineListAdapter.SwitchButtonClickListener {

    /**
     * Written in onCreate and read by PermissionResultListener. onDestroy clears it only in the
     * instance that owns it.
     */
    public static MineListAdapter adapter;

    private ListView lvFloatSetting;
    private RxErrorHandler mErrorHandler;
    private RxPermissions rxPermissions;
    private TitleBar action_bar_ex;

    private void initBarClick() {
        action_bar_ex = findViewById(R.id.action_bar_ex);
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });
    }

    /**
     * The row order set here is relied on by onItemClick and onSwitchButtonClick: 0 is the switch,
     * 1 the delay, 2 the effects, 3 the backgrounds.
     */
    private void initListData() {
        // The switch starts on only when the stored status is on and every permission is granted,
        // so a stored "on" without permissions still shows off.
        boolean isOn = SessionUtils.isFloatWindowOn() && PermissionUtils.hasAllPermissions(rxPermissions);
        adapter.add(new MineListItem(R.drawable.mine_float_window,
                R.string.item_mine_title_01, null, isOn, true, false));

        // A delay above zero gives the row text built from the float_view_delay_duration format
        // with Locale.UK; otherwise the row's text is null.
        if (SessionUtils.getPlayDelayDuration() > 0) {
            String delayDurationText = String.format(Locale.UK, getString(R.string.float_view_delay_duration), SessionUtils.getPlayDelayDuration());
            adapter.add(new MineListItem(R.drawable.mine_delay,
                    R.string.item_mine_title_02, delayDurationText, false, false, true));
        } else {
            adapter.add(new MineListItem(R.drawable.mine_delay,
                    R.string.item_mine_title_02, null, false, false, false));
        }

        adapter.add(new MineListItem(R.drawable.setting_float_effect,
                R.string.item_float_setting_title_03, null, false, false, false));
        adapter.add(new MineListItem(R.drawable.mine_ic_my_voice,
                R.string.item_float_setting_title_04, null, false, false, false));
    }

    private void setDelayTime() {
        new DelayDurationDialog(this, adapter, "2007004", "悬浮窗设置点击延迟播放数值").show();
    }

    /**
     * Saves the switch state first, then shows the float window through the application's base
     * context or dismisses it, so the stored flag and the service agree.
     */
    private void updateFloatWindowStatus(MineListItem item) {
        SessionUtils.setFloatWindowStatus(item.isSwitchOn());
        if (item.isSwitchOn()) {
            FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
        } else {
            FloatService.getInstance().dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_float_setting);
        lvFloatSetting = findViewById(R.id.lv_float_setting);
        adapter = new MineListAdapter(R.layout.item_float);

        rxPermissions = new RxPermissions(this);
        mErrorHandler = RxErrorHandler.builder().with(this).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {
                }
            }
        }).build();

        initListData();
        adapter.setListListener(this);

        // With all permissions present, row 0 is synced to the stored status and the service is
        // shown or dismissed to match. Without them, the row stays off from initListData and the
        // service is left as it is.
        if (PermissionUtils.hasAllPermissions(rxPermissions)) {
            if (SessionUtils.isFloatWindowOn()) {
                adapter.getItem(0).setSwitchOn(true);
            }else {
                adapter.getItem(0).setSwitchOn(false);
            }
            updateFloatWindowStatus(adapter.getItem(0));
        }

        lvFloatSetting.setAdapter(adapter);
        lvFloatSetting.setOnItemClickListener(this);

        initBarClick();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order from initListData. Row 0 is not handled here because its
        // switch has its own callback.
        switch (position) {
            case 1:
                AnalyticsUtils.logEvent("2007003", "点击悬浮窗设置延时播放");
                setDelayTime();
                break;
            case 2:
                AnalyticsUtils.logEvent("2007005", "点击悬浮窗变声音效选择");
                startActivity(new Intent(this, FloatViewEffectsActivity.class));
                break;
            case 3:
                AnalyticsUtils.logEvent("2007006", "点击悬浮窗变声背景音效选择");
                startActivity(new Intent(this, FloatViewBackgroundActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        NetWork.requestUserInfo(() -> {

        });
        // Registers this screen as the application's current activity each time it comes to the
        // front.
        MainApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if the static field still holds this instance's adapter. If a newer
        // settings screen has replaced it, the newer screen keeps its adapter for
        // PermissionResultListener.
        if (adapter == lvFloatSetting.getAdapter()) {
            adapter = null;
        }
    }

    @Override
    public void onSwitchButtonClick(final MineListItem item, int position, final BaseListAdapter.ItemViewHolder holder) {
        if (position == 0) {
            // A user who must pay is sent to payment before the switch or the service is touched.
            if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() == 0 && !SessionUtils.isFreeTrial()) {
                PayEnterDialogActivity.startPayEnterDialogActivity(this);
                return;
            }
            RomUtils.isOppoRom();
            // Without permissions, the switch is forced off and the stored status and service
            // follow it before the dialog asks. Agreeing leads through
            // FloatPermissionDialogListener to PermissionResultListener, which turns the switch on
            // once everything is granted.
            if (!PermissionUtils.hasAllPermissions(rxPermissions)) {
                adapter.updateSwitch(holder, item, false);
                updateFloatWindowStatus(item);

                PermissionDialog dialog = new PermissionDialog(this, getString(R.string.to_change_your_voice));
                dialog.showDialog();
                dialog.setListener(new FloatPermissionDialogListener(this, holder, item));
            }
            updateFloatWindowStatus(item);
            // The event is logged only when the row's switch ends up on.
            if (item.isSwitchOn()) {
                AnalyticsUtils.logEvent("2007002", "开启悬浮窗按钮");
            }
        }
    }
}
