/*
 * Builds the "mine" tab: a seven-row settings list, user name and id, VIP expiry text and entry
 * points to membership, redeem shop, float window settings, delay playback and web-based legal
 * pages. Row positions set up in initListData are the contract that onItemClick, initFloatItem and
 * onSwitchButtonClick index into, so reordering rows means changing every switch on position. The
 * float window row keeps its switch, the saved session flag and FloatService in step, and asks for
 * overlay and audio permissions when they are not held. VIP state is re-read on every resume and
 * after a rewarded ad; a changed label triggers a RefreshVoiceEvent.
 */
package com.mivivel.voice.business.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lihang.ShadowLayout;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.floatwindow.FloatService;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.myvoice.MyVoiceActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.reddemShop.RedeemShopActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.dialog.UpdateDialog;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.DeviceInfoUtils;
import com.mivivel.voice.utils.PermissionUtils;
import com.mivivel.voice.utils.RomUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import main.pager.AdvertisingActivity;
import account.AccountStore;
import app.dialog.DailyVipDialog;
import app.dialog.DelayDurationDialog;
import app.dialog.PlaceholderDialog;
import util.ResourceUtils;
import record.RecordManager;
import com.mivivel.voice.business.main.event.PageSwitchEvent;
import com.mivivel.voice.business.aivoice.event.RechargeSuccessEvent;
import com.mivivel.voice.business.mine.event.RefreshVoiceEvent;
import org.greenrobot.eventbus.EventBus;
import rxpermissions.RxPermissions;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;
import org.json.JSONObject;
import com.blankj.utilcode.util.StringUtils;

public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, MineListAdapter.SwitchButtonClickListener {
    public static final String CLOSE_FLOAT_ACTION = "com.mivivel.voice.closefloat";

    /**
     * Created on first use by getMineInstance and then returned by every later call, so callers
     * share one fragment object.
     */
    private static MineFragment instance = null;

    public static MineFragment getMineInstance() {
        if (instance == null) {
            instance = new MineFragment();
        }
        return instance;
    }

    /**
     * 刷新会员状态
     *
     * @return 是否已添加到界面
     */
    public boolean refreshVip() {
        // Returns false without any network call when the fragment is not attached, so callers can
        // tell whether a refresh was started.
        if (isAdded()) {
            NetWork.requestUserInfo(() -> {
                // The UI update runs 500 ms after the user-info callback, on a new Handler, before
                // VIP state and the expiry text are re-read from AccountStore.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AccountStore.isVip()) {
                            if (tvExpireTime != null) {
                                // 显示过期时间
                                tvExpireTime.setText(String.format(Locale.UK, StringUtils.getString(R.string.vip_expiration_recharged), AccountStore.getVipExpiryText()));
                                tvExpireTime.setVisibility(View.VISIBLE);
                                // Posted on every refresh that finds the user is VIP and has the
                                // expiry view, not only when VIP status first changes.
                                EventBus.getDefault().post(new RechargeSuccessEvent("8"));
                            }
                        } else {
                            if (tvExpireTime != null) {
                                tvExpireTime.setVisibility(View.GONE);
                            }
                        }

                        // True when the stored label already matches the current VIP state,
                        // meaning the status has not changed since the last refresh.
                        boolean b = isVipText.equals(AccountStore.isVip() ? ResourceUtils.getString(R.string.mine_already_vip) : ResourceUtils.getString(R.string.mine_free_exit));

                        if (AccountStore.isVip()) {
                            isVipText = ResourceUtils.getString(R.string.mine_already_vip);
                        } else {
                            isVipText = ResourceUtils.getString(R.string.mine_free_exit);
                        }

                        // RefreshVoiceEvent is posted only when the label changed, for example
                        // from free to VIP. This needs isVipText to be non-null, and initListData
                        // seeds it in onCreate.
                        if (!b) {
                            EventBus.getDefault().post(new RefreshVoiceEvent());
                        }
                    }
                }, 500);
            });
            return true;
        } else {
            return false;
        }
    }


    /**
     * Static and replaced in each onCreate; DelayDurationDialog also receives it, so the delay row
     * can be updated from outside this fragment.
     */
    public static MineListAdapter adapter;
    private ListView lvMine;
    private RoundCornerButton rcbExitApp;
    private ShadowLayout shop_enter_view;
    private TextView tvUserName;
    /**
     * Holds the last VIP-state label and is compared in refreshVip to detect a change between free
     * and VIP.
     */
    private String isVipText;
    private TextView tvUserId;
    private RxPermissions rxPermissions;
    /*充值-退出*/
    private View ivPurchaseExit;
    private RelativeLayout rlFreeVipShow;
    private RelativeLayout rlVipShow;
    private View vip_enter_iv;

    private TextView tvExpireTime;

    /**
     * Set only on the ad path that uses request code 1004, and shown from onActivityResult when
     * that ad returns RESULT_OK.
     */
    private PlaceholderDialog successDialog;

    private RxErrorHandler mErrorHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set first, because initListData looks up version_name_tv and the
        // later findViewById calls need the views.
        setContentView(R.layout.fragment_mine);

        mErrorHandler = RxErrorHandler
                .builder()
                .with(getActivity())
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                        }
                    }
                })
                .build();

        // Must exist before initListData, which passes it to PermissionUtils.hasAllPermissions
        // when building the float window row.
        rxPermissions = new RxPermissions(this);

        adapter = new MineListAdapter(R.layout.item_mine);
        // Fills the adapter with the seven rows; getItem(1) and initFloatItem below depend on
        // those rows already being present.
        initListData();
        //延时播放
        adapter.getItem(1).setDescriptionVisible(true);
        // Row 1 is the delay playback row; its description shows the saved delay formatted into
        // the localized template.
        String desc = String.format(Locale.UK, getString(R.string.float_view_delay_duration), SessionUtils.getPlayDelayDuration());
        adapter.getItem(1).setDescription(desc);

        adapter.setListListener(this);
        // Syncs the float window switch with saved state and permissions before the list is
        // attached to the ListView.
        initFloatItem();

        rcbExitApp = (RoundCornerButton) findViewById(R.id.rcb_exit_app);
        rcbExitApp.setOnClickListener(this);
        ivPurchaseExit = findViewById(R.id.rl_user_detail_info);
        ivPurchaseExit.setOnClickListener(this);

        tvUserName = (TextView) findViewById(R.id.tv_mine_user_name);
        tvExpireTime = (TextView) findViewById(R.id.tv_expire_date);
        tvUserName.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_user_info_name), AccountStore.getUserName()));
        tvUserId = (TextView) findViewById(R.id.tv_mine_user_id);
        tvUserId.setText(String.format(Locale.UK, ResourceUtils.getString(R.string.mine_user_info_id), AccountStore.getUserId()));

        lvMine = (ListView) findViewById(R.id.lv_mine);
        lvMine.setAdapter(adapter);
        lvMine.setOnItemClickListener(this);

        vip_enter_iv = (RelativeLayout) findViewById(R.id.vip_enter_iv);
        shop_enter_view = (ShadowLayout) findViewById(R.id.shop_view);

        vip_enter_iv.setOnClickListener(this);
        shop_enter_view.setOnClickListener(this);
        findViewById(R.id.community_coin_balance).setOnClickListener(this);

        // Sets the expiry line from cached account data at creation; refreshVip later corrects it
        // after the user info request.
        if (AccountStore.isVip()) {
            tvExpireTime.setText(String.format(Locale.UK, StringUtils.getString(R.string.vip_expiration_recharged), AccountStore.getVipExpiryText()));
            tvExpireTime.setVisibility(View.VISIBLE);
        } else {
            tvExpireTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Posted only when the tab becomes visible again, not when it is hidden.
            EventBus.getDefault().post(new PageSwitchEvent("2"));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        // Each case number must match a row's index in initListData: 1 delay, 2 my voice, 3 float
        // window settings, 4 tutorial, 5 privacy, 6 user protocol. Row 0 has no case because its
        // switch is handled in onSwitchButtonClick.
        switch (position) {
            //悬浮窗设置
            case 3:
                TalkingDataUtils.trackPurchase("点击悬浮窗设置", "用户点击realtime voice change");
                SessionUtils.setFloatSettingFirst(false);
                int freeUsageCount = SessionUtils.getFreeUsageCount();
                // Non-VIP users can open the settings while a non-zero trial limit is configured
                // and the usage count is at most that limit; with a limit of 3, a count of 3 still
                // passes and a count of 4 shows the pay dialog. A limit of 0 turns trials off.
                if (!AccountStore.isVip() && ConfigInfo.getInstance().getFreeTriallTimes() != 0 && freeUsageCount <= ConfigInfo.getInstance().getFreeTriallTimes()) {
                    SessionUtils.useFreeTrial();
                    Intent data = new Intent(getActivity(), FloatViewSettingActivity.class);
                    startActivity(data);
                } else {
                    if (AccountStore.isVip()) {
                        startActivity(new Intent(getActivity(), FloatViewSettingActivity.class));
                    } else {
                        PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                    }
                }
                break;
            //我的声音
            case 2:
                MyVoiceActivity.launchMyVoiceActivity(getActivity());
                break;
            //延时播放
            case 1:
                AnalyticsUtils.logEvent("2010013", "我的点击延时播放按钮");
                //设置延时播放
                setDelayTime();
                TalkingDataUtils.trackRegister("点击延时播放","用户点击延时播放");
                //会员中心 用户点击延时播放
                TalkingDataUtils.trackMemberEvent("103003","点击延时播放","用户点击延时播放");
                break;
            //使用引导
            case 4:
                startActivity(new Intent(activity, UsingTutorialActivity.class));
                break;
            //隐私政策
            case 5:
                // Both legal pages open MineProtocalActivity, which reads the url and title extras
                // written by intoWebActivity.
                intoWebActivity(activity, MineProtocalActivity.class, "https://legal.example/privacy.html", getString(R.string.privacy_protocol));
                break;
            //用户协议
            case 6:
                intoWebActivity(activity, MineProtocalActivity.class, "https://legal.example/ios-app/UserProtocol.html", getString(R.string.user_protocol));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initFloatItem();
        refreshVip();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The user info block and the VIP entry fall through to the same membership page and
            // analytics events.
            case R.id.rl_user_detail_info://充值-退出
            case R.id.vip_enter_iv:
                //充值
                TalkingDataUtils.trackRegister("点击VIP入口","用户点击VIP入口进入会员中心页");
                //会员中心页用户点击VIP入口进入页面
                TalkingDataUtils.trackMemberEvent("103002","点击VIP入口","用户点击VIP入口进入会员中心页");
                UserSuperMembersActivity.launchUserSuperMembersActivity(getActivity());
                AnalyticsUtils.logEvent("2010002","个人中心会员充值入口");
                break;

            case R.id.rcb_exit_app:
                // Finishes the host activity, not only this fragment.
                getActivity().finish();
                break;

            case R.id.shop_view:
            // The shop card and the coin balance both open the redeem shop.
            case R.id.community_coin_balance:
                RedeemShopActivity.launchActivity(getActivity());
                break;
            default:
                break;
        }
    }

    private void initFloatItem() {
        //有悬浮窗权限时按保存的状态同步悬浮窗开关
        if (PermissionUtils.hasAllPermissions(rxPermissions)) {

            // The switch is synced with the saved flag only when all permissions are held;
            // otherwise the row keeps its current switch state.
            if (SessionUtils.isFloatWindowOn()) {
                adapter.getItem(0).setSwitchOn(true);
            } else {
                adapter.getItem(0).setSwitchOn(false);
            }

            // Saves the switch state again and shows or hides FloatService to match it.
            updateFloatWindowStatus(adapter.getItem(0));
        }
        // Runs on every call, so a delay changed in DelayDurationDialog appears here after the
        // next onResume.
        String desc = String.format(Locale.UK, getString(R.string.float_view_delay_duration), SessionUtils.getPlayDelayDuration());
        adapter.getItem(1).setDescription(desc);
        adapter.notifyDataSetChanged();
    }

    private void initListData() {
        // The float window row starts switched on only when the saved flag is set and the
        // permissions are held.
        boolean b = SessionUtils.isFloatWindowOn() && PermissionUtils.hasAllPermissions(rxPermissions);
        //悬浮窗设置
        adapter.add(new MineListItem(R.drawable.mine_float_window, R.string.item_mine_title_01, null, b, true, false));
        //延时播放
        adapter.add(new MineListItem(R.drawable.mine_delay, R.string.item_mine_title_02, null, false, false, false));
        //我的声音
        adapter.add(new MineListItem(R.drawable.mine_ic_my_voice, R.string.item_mine_title_13, null, false, false, false));
        //设置
        adapter.add(new MineListItem(R.drawable.mine_set_up_icon, R.string.item_mine_title_12, null, false, false, false));
        //使用引导
        adapter.add(new MineListItem(R.drawable.mine_tutorial, R.string.item_mine_title_05, null, false, false, false));
        //隐私政策
        adapter.add(new MineListItem(R.drawable.mine_privacy, R.string.item_mine_title_09, null, false, false, false));
        //用户协议
        adapter.add(new MineListItem(R.drawable.mine_term_of_service, R.string.item_mine_title_10, null, false, false, false));

        // The version label is filled here, so this method needs the content view that onCreate
        // set just before.
        String s = String.format(Locale.UK, getString(R.string.mine_version), DeviceInfoUtils.getAppVersionName());
        ((TextView) findViewById(R.id.version_name_tv)).setText(s);

        //设置充值-退出
        isVipText = ResourceUtils.getString(AccountStore.isVip() ? R.string.mine_already_vip : R.string.mine_free_exit);
    }

    /**
     * 请求检查更新信息
     */
    private void checkUpdate() {
        JSONObject mJsonObject = new JSONObject();
        try {
            // Request body is {"type":4}; if put fails, the empty object is sent.
            mJsonObject.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = mJsonObject.toString();
        NetWork.request(NetWork.CHECK_UPDATE, content, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                final String message = item.getMessage();
                // A response with no data means no update is available; otherwise data is a JSON
                // string with storeUrl and title, and the dialog body comes from the response
                // message.
                if (item.getData() == null) {
                    ToastUtils.showMessage("您已是最新版");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(item.getData());
                        // The result is discarded, but a missing "version" key throws
                        // JSONException, and then no dialog is shown.
                        jsonObject.getString("version");
                        final String downloadAddr = jsonObject.getString("storeUrl");
                        final String title = jsonObject.getString("title");

                        new UpdateDialog(getActivity(), title, message, downloadAddr).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Exception ex) {
                ToastUtils.showMessage(getString(R.string.Failure));
            }
        });
    }

    /**
     * Packs url and title under the keys "url" and "title", which MineProtocalActivity reads back.
     */
    private void intoWebActivity(Activity activity, Class<?> destActivity, String url, String title) {
        Intent intentTo = new Intent(activity, destActivity);
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", title);
        intentTo.putExtras(b);
        startActivity(intentTo);
    }

    //设置延时播放时间
    private void setDelayTime() {

        // The dialog gets the shared adapter along with an analytics event id and label.
        final DelayDurationDialog dialog = new DelayDurationDialog(getActivity(), adapter, "2010014",
                "我的模块点击延时播放数值设置");
        dialog.show();
    }

    private void toQQGroup() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        // startActivity throws when no installed app handles the link; the catch turns that into a
        // toast.
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMessage("未安装QQ或安装的版本不支持");
        }
    }

    @Override
    public void onSwitchButtonClick(MineListItem infoItem, int position, BaseListAdapter.ItemViewHolder holder) {
        TalkingDataUtils.trackRegister("点击悬浮窗开关","用户点击悬浮窗开关");
        //会员中心页用户点击悬浮窗开关
        TalkingDataUtils.trackMemberEvent("103004","点击悬浮窗开关","用户点击悬浮窗开关");
        // Only the float window row at position 0 has a switch this handler acts on.
        if (position == 0) {
            // A non-VIP user outside audit mode whose adapter flag equals the row's current switch
            // state is sent to the pay dialog, and the switch is left as it is.
            if ((adapter.switchChecked == infoItem.isSwitchOn()) && !ConfigInfo.getInstance().isAuditMode() && !AccountStore.isVip()) {
                //跳转购买界面
                PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
                return;
            }

            RomUtils.isOppoRom();

            //检查悬浮窗权限，没有则申请
            if (!PermissionUtils.hasAllPermissions(rxPermissions)) {
                // Without permissions the switch is forced off, and the saved flag and
                // FloatService are updated to match, before the permission request starts.
                adapter.updateSwitch(holder, infoItem, false);
                updateFloatWindowStatus(infoItem);

                PermissionUtils.requestOverlayAndAudioPermission(new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onAllGranted() {
                        // On full grant, the flag and switch are turned on, the recorder is
                        // initialised, the float window is shown, and leftover audio files are
                        // cleared.
                        SessionUtils.setFloatWindowStatus(true);
                        adapter.updateSwitch(holder, infoItem, true);
                        RecordManager.getInstance().init();
                        FloatService.getInstance().show(MainApplication.getInstance().getBaseContext());
                        AudioFileManager.clearProcessFile();
                        AudioFileManager.clearRecodeFile();
                        AudioFileManager.clearMp3File();
                    }

                    @Override
                    public void onNeverAskAgain(List<String> deniedPermissions) {
                        // A toast about the remaining permissions appears only when overlay is
                        // already granted; otherwise the overlay message is shown.
                        if (PermissionUtils.isOverlayPermissionGranted()) {
                            if (deniedPermissions.size() > 0) {
                                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                            }

                        } else {
                            ToastUtils.showToastRes(R.string.mine_float_window_request_permission);
                        }
                    }

                    @Override
                    public void onDeniedPermissions(List<String> deniedPermissions) {
                        if (PermissionUtils.isOverlayPermissionGranted()) {
                            // Drops SYSTEM_ALERT_WINDOW entries when overlay is granted; i--
                            // re-checks the shifted index. For example, [SYSTEM_ALERT_WINDOW,
                            // RECORD_AUDIO] becomes [RECORD_AUDIO], so the failure toast still
                            // shows.
                            for (int i = 0; i < deniedPermissions.size(); i++) {
                                if (deniedPermissions.get(i).equals(android.Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                    deniedPermissions.remove(i);
                                    i--;
                                }
                            }
                            if (deniedPermissions.size() > 0) {
                                ToastUtils.showToastRes(R.string.apply_for_permission_fail);
                            }
                        } else {
                            ToastUtils.showToastRes(R.string.mine_float_window_request_permission);
                        }
                    }
                }, getContext());
            }

            // Applies the row's current switch state again: saves it, shows or dismisses
            // FloatService, and refreshes the list.
            updateFloatWindowStatus(infoItem);
        }
    }

    private void updateFloatWindowStatus(MineListItem infoItem) {

        // The saved flag always follows the row's switch, so initFloatItem and initListData
        // restore the same state later.
        SessionUtils.setFloatWindowStatus(infoItem.isSwitchOn());
        if (infoItem.isSwitchOn()) {
            FloatService.getInstance().show(getContext());
            AnalyticsUtils.logEvent("2010011", "我的点击悬浮窗开启");
        } else {
            FloatService.getInstance().dismiss();
            AnalyticsUtils.logEvent("2010012", "我的点击悬浮窗关闭");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1003 opens the daily VIP dialog; watching an ad from it starts AdvertisingActivity
        // again with 1003, or with 1004 when dialogType is 3, and 1003 shows the dialog again on
        // return.
        if (requestCode == 1003) {
            DailyVipDialog dailyVipDialog = new DailyVipDialog(getActivity(), "2010010", "点击放弃按钮次数");
            dailyVipDialog.setListener(new DailyVipDialog.VipListener() {
                @Override
                public void onWatchAd(Activity activity) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("count", String.valueOf(DailyVipDialog.dialogType));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsUtils.logEventWithJson("2010007", "我的模块点击免费领取按钮", jsonObject);

                    Intent intent = new Intent(activity, AdvertisingActivity.class);
                    intent.putExtra("des", "个人中心免费领会员");
                    intent.putExtra("pos", "3007");
                    // Only the type-3 path creates successDialog, so only an ad started with 1004
                    // can show it.
                    if (DailyVipDialog.dialogType == 3) {
                        // Starting an activity for a result needs an attached fragment, so a
                        // detached fragment shows a reopen message instead.
                        if (isAdded()) {
                            successDialog = new PlaceholderDialog(getActivity());
                            startActivityForResult(intent, 1004, new Bundle());
                        } else {
                            ToastUtils.showMessage(getString(R.string.Please_reopen));
                        }
                    } else {
                        if (isAdded()) {
                            startActivityForResult(intent, 1003, new Bundle());
                        } else {
                            ToastUtils.showMessage(getString(R.string.Please_reopen));
                        }
                    }
                }
            });
            dailyVipDialog.show();
        } else if (requestCode == 1004) {
            // successDialog is created just before the 1004 launch and is shown only for a completed ad.
            refreshVip();
            // refreshVip runs just before this for any result code; the success dialog
            // additionally needs RESULT_OK and a dialog created on launch.
            if (resultCode == Activity.RESULT_OK && successDialog != null) {
                successDialog.show();
            }
        }
    }
}
