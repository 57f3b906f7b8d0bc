/*
 * Shows one voice package: the package header comes from a JSON intent extra, and a paged list of
 * its voice clips is loaded through the presenter and shown by the adapter. The screen also
 * handles favorite, appreciate, report, tutorial and share actions, and a rewarded-ad unlock can
 * stand in front of the share dialog. Share targets are kept in the "user_share_app_list"
 * preferences as a count under "appsum" plus "app1".."appN" keys; readAPP and deleteAPP both edit
 * them. onCreate must fill iconList before building the adapter, and the presenter exists only
 * when the intent carries an "item" extra.
 */
package com.mivivel.voice.business.ixrilio.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.ad.RewardedVideoAdsActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.AppLaunchUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.DateUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtils;

import com.mivivel.voice.dialog.LoadingDialog;
import app.dialog.ShareDialog;
import app.dialog.UsageTutorialDialog;
import app.dialog.IxriLioAdsDialog;
import app.ixrilio.favorite.IxmeLinFavorites;

import account.AccountStore;
import com.alibaba.fastjson.JSON;
import dialog.ReportDialog;
import membership.MembershipManager;
import app.glide.GlideRequestOptions;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import task.TaskExecutor;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import voice.mine.IconItem;
import voice.pack.DownloadTask;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IxmeLinDetailActivity extends BaseActivity implements View.OnClickListener, BasePresenter.OnEventCallback {
    /**
     * Static and shared across instances; onCreate sets it to the anchor being shown, and the
     * share-button ad check reads its id to find the saved ad date.
     */
    public static IxmeLinAnchorItem curShowAdItem;
    // RecyclerView
    private LRecyclerView lRecyclerView;
    /**
     * Wraps the detail adapter so the pull-to-refresh list can add its own header and footer
     * views.
     */
    private LRecyclerViewAdapter recyclerViewAdapter;
    private IxmeLinDetailAdapter adapter;
    // 输入数据
    private String getUserName;
    /**
     * Created in onCreate only when the intent carries an "item" extra, so any code that uses it
     * assumes that extra was present.
     */
    private IxmeLinDetailPresenter presenter;
    private IxmeLinDetailItem item;
    /**
     * Parsed from the intent JSON; its isFavorite flag is kept in step with the favorites store
     * and the favorite button icon.
     */
    private IxmeLinAnchorItem anchorItem;
    // 数据
    private IxmeLinDetailItem playItem;
    private RecyclerViewHolder playHolder;
    private IxriLioAdsDialog ixriLioAdsDialog;
    private String filepath;
    // playhelper
    private AudioPlayer audioPlayer;
    private LoadingDialog loadingDialog;
    /**
     * List size after the last load-more, used to tell when a further page added nothing.
     */
    private int nowCount = 0;

    // 界面控件
    private TextView tvAnchorName;
    private TextView tvPackageAuthor;
    private TextView tvAnchorContentCount;
    private TextView tvShare;
    private TextView tvAppreciate;
    private TextView tvFavorite;
    private TextView tvTutorial;
    private TextView Report_tv;
    private TextView package_author_tv;
    private ImageView ivAnchorIcon;
    private ImageView ivBack;                // 退出当前页面或者关闭Dialog
    private ImageView ivInfringeButton;
    private RelativeLayout rlCommonTop;
    /**
     * Preferences file name under which the share-app slots are stored.
     */
    private static final String applist = "user_share_app_list";
    /**
     * Share-target icons built by readAPP and handed to the adapter at construction.
     */
    private List<IconItem> iconList = new ArrayList<IconItem>();


    /**
     * Request code that onActivityResult checks for a payment result; only RESULT_OK plus an
     * active VIP account closes the ad dialog.
     */
    private int PAY_LAUNCH_PAGE_CODE = 30000007;
    // 广告
    private int NULOCK_VOICE_PACKAGE_REQUESTCODE = 2001001002;
    private int NULOCK_VOICE_PACKAGE_SET_RESULT = 200002;
    private int REWARD_AD_FAILED_CODE = 50000001;
    private int AD_NOT_WATCHED_CODE = 50000002;



    /**
     * Pull-to-refresh handler: asks the presenter for the first page again and redraws the list
     * when it is ready.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The callback runs after the presenter has replaced its list.
            presenter.lastPage(() -> refreshItems());
        }




        // A null list means the request failed, so the old rows stay and a no-network toast is
        // shown instead.
        private void refreshItems() {
            ArrayList<IxmeLinDetailItem> list = presenter.getList();
            if (null == list) {
                ToastUtils.showToastRes(R.string.no_network);
            } else {
                // 停止当前播放
                adapter.stopPlayback();
                adapter.refreshItems(list);
            }
            // Called on both paths so the refresh indicator always stops, even after a failure.
            lRecyclerView.refreshComplete(presenter.getPageSize());
        }
    };


    /**
     * Load-more handler: fetches the next page and detects the end of the list by comparing sizes.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            presenter.nextPage(() -> appendItems());
        }

        private void appendItems() {
            adapter.refreshItems(presenter.getList());
            lRecyclerView.refreshComplete(presenter.getPageSize());
            // If the list did not grow, the last page has been reached; for example 20 rows before
            // and 20 after sets no-more. On the very first load-more nowCount is 0, so this only
            // matches an empty list.
            if (nowCount == presenter.getList().size()) {
                lRecyclerView.setNoMore(true);
            }
            nowCount = presenter.getList().size();
        }

    };


    /**
     * Callbacks from list rows: share-app removal, clip favorites, sharing, ad prompts and the
     * loading dialog.
     */
    private IxmeLinDetailAdapter.ItemActionListener buttonClickListener = new IxmeLinDetailAdapter.ItemActionListener() {
        @Override
        public void deleteAPP(int position) {
            // Slots are 1-based while the adapter position is 0-based.
            Integer pos = position + 1;
            Integer Appsum = SessionUtils.getIntPref(applist, "appsum", 0);
            // With only one slot nothing is shifted or decremented.
            if (Appsum > 1) {
                // 后面的APP依次前移一位
                while (pos < Appsum) {
                    String curapp = SessionUtils.getStringPref(applist, "app" + (pos + 1), "");
                    SessionUtils.putStringPref(applist, "app" + pos.toString(), curapp);
                    pos++;
                }
                SessionUtils.putIntPref(applist, "appsum", Appsum - 1);
            }
        }

        @Override
        public void onFavoriteClick(IxmeLinDetailItem item, int ixriLioFavoritePosition) {
            // The flag already holds the state the row wants, so true means store the clip and
            // false means remove it.
            if (item.isFavorite) {
                AnalyticsUtils.logEvent("2008008",
                        "\u70b9\u51fb\u8bed\u97f3\u5305\u8be6\u60c5\u8bed\u97f3\u6536\u85cf");
                TalkingDataUtils.trackMemberEvent("102007", "\u70b9\u51fb\u8bed\u97f3\u6536\u85cf",
                        "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u5355\u6761\u8bed\u97f3\u6536\u85cf\u6309\u94ae");
                // The clip gets the package icon URL before it is saved, so the favorites list can
                // show an icon for it.
                item.iconURL = anchorItem.iconURL;
                IxmeLinFavorites.addFavoriteIxmeLin(item);
                // 收藏
                if (SessionUtils.isTabPackageEntry()) {
                    TalkingDataUtils.trackShow("\u70b9\u51fb\u8bed\u97f3\u6536\u85cf",
                            "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u5355\u6761\u8bed\u97f3\u6536\u85cf\u6309\u94ae");
                } else {
                    TalkingDataUtils.trackLaunch("\u70b9\u51fb\u8bed\u97f3\u6536\u85cf",
                            "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u5355\u6761\u8bed\u97f3\u6536\u85cf\u6309\u94ae");
                }
            } else {
                IxmeLinFavorites.removeFavoriteIxmeLin(item);
            }
        }

        @Override
        public void onShareClick(String packagename) {
            AnalyticsUtils.logEvent("2008010",
                    "\u70b9\u51fb\u8bed\u97f3\u5305\u8be6\u60c5\u8bed\u97f3\u5206\u4eab");
            // 分享
            if (SessionUtils.isTabPackageEntry()) {
                TalkingDataUtils.trackShow("\u70b9\u51fb\u8bed\u97f3\u5206\u4eab",
                        "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u5355\u6761\u8bed\u97f3\u5206\u4eab\u6309\u94ae");
            } else {
                TalkingDataUtils.trackLaunch("\u70b9\u51fb\u8bed\u97f3\u5206\u4eab",
                        "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u5355\u6761\u8bed\u97f3\u5206\u4eab\u6309\u94ae");
            }
            // Shares the activity's item field, not a row item; while that field is null the click
            // only logs analytics.
            if (item == null) {
                return;
            }
            // Until the user has chosen not to be reminded, the tutorial dialog comes first and
            // sharing starts only when it is confirmed.
            if (!SessionUtils.isNoLongerNotice()) {
                UsageTutorialDialog usageTutorialDialog = new UsageTutorialDialog(IxmeLinDetailActivity.this, true, true);
                usageTutorialDialog.show();
                usageTutorialDialog.setOnClickListener(new UsageTutorialDialog.TutorialListener() {
                    @Override
                    public void onConfirm() {
                        doShare(item, packagename);
                    }
                });
            } else {
                doShare(item, packagename);
            }
        }

        @Override
        public void onShareReady(String packagename,IxmeLinDetailItem voiceitem) {
            // 需要展示教程

            if (!SessionUtils.isNoLongerNotice()) {
                UsageTutorialDialog usageTutorialDialog = new UsageTutorialDialog(IxmeLinDetailActivity.this, true, true);
                usageTutorialDialog.show();
                usageTutorialDialog.setOnClickListener(new UsageTutorialDialog.TutorialListener() {
                    @Override
                    public void onConfirm() {
                        doShare(voiceitem, packagename);
                    }
                });
            } else {
                doShare(voiceitem, packagename);
            }
        }

        // The row has found the unlock quota not yet used up, so the dialog is shown in unlock
        // mode.
        @Override
        public void onAdAllowed() {
            // 弹窗
            showIxriLioAdsDialog(true, NULOCK_VOICE_PACKAGE_REQUESTCODE, NULOCK_VOICE_PACKAGE_SET_RESULT);
        }

        // The quota is used up, so the dialog is shown with isUnLock false.
        @Override
        public void onAdLimitReached() {
            // 弹窗
            showIxriLioAdsDialog(false, NULOCK_VOICE_PACKAGE_REQUESTCODE, NULOCK_VOICE_PACKAGE_SET_RESULT);
        }

        @Override
        public void setLoading(boolean isShow) {
            // 加载提示
            showLoading(isShow);
        }
    };

    /**
     * 分享跳转
     */
    private void doShare(IxmeLinDetailItem item, int type) {
        // 停止播放
        adapter.stopPlayback();

        // 拼接文件名
        String filepath = AudioFileManager.getDownloadFilePath(item.id);
        final String packageName;
        if (type == 0) {
            packageName = "com.tencent.mm";
        } else {
            packageName = "com.tencent.mobileqq";
        }
        // Clips not yet cached are downloaded to the computed path first, and the target app is
        // launched only when the download succeeds.
        if (!FileUtils.fileExists(filepath)) {
            // 先进行下载，再进行分享跳转
            final IxmeLinDetailItem ixmeLinAnchorItem = item;
            final DownloadTask sp = new DownloadTask(ixmeLinAnchorItem.url, filepath);
            sp.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    sendVoice(packageName, filepath);
                }

                @Override
                public void onFailed(Exception exception) {
                    ToastUtils.showMessage(getString(R.string.toast_download_error));
                }
            });
            TaskExecutor.getInstance().execute(sp);
        } else {
            // 已经下载过这个文件
            sendVoice(packageName, filepath);
        }
    }

    /**
     * Launches the target messaging app, then starts AutoSendService with the clip path in the
     * "filepath" extra; the service is started through the application context.
     */
    private void sendVoice(String PACKAGE_NAME, String filepath) {
        ToastUtils.showToastRes(R.string.turn_up_tip);
        AppLaunchUtils.launchApp(PACKAGE_NAME);
        Intent intent = new Intent(this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filepath);
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }

    /**
     * 显示加载进度界面
     *
     * @param isShow
     */
    private void showLoading(boolean isShow) {
        IxmeLinDetailActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**  
     * 显示广告
     *  
    */
    private void showIxriLioAdsDialog(final boolean isUnLock, final int requestCode, final int resultCode) {
        if (ixriLioAdsDialog == null) {
            ixriLioAdsDialog = new IxriLioAdsDialog(this, new IxriLioAdsDialog.AdsActionListener() {
                @Override
                public void onUnlockAds() {

                }

                @Override
                public void onCloseCurrent() {
                    // Starts the rewarded video and tells it which result code to return on
                    // success; the reply comes back in onActivityResult under requestCode.
                    Intent intentList = new Intent(IxmeLinDetailActivity.this, RewardedVideoAdsActivity.class);
                    intentList.putExtra("THIS_FINISH_SET_RESULT", resultCode);
                    startActivityForResult(intentList, requestCode);
                }

                @Override
                public void onCloseAll() {
                    UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(IxmeLinDetailActivity.this);
                }
            }, isUnLock);
        }
        // The guard stops a second show call when a button is tapped while the dialog is already
        // open.
        if (!ixriLioAdsDialog.isShowing()) {
            ixriLioAdsDialog.show();
        }
    }

    /**
     *  
     * 广告回调
     *  
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the rewarded-video screen: success closes the dialog and adds one to the
        // saved unlock count, and other codes only show a toast.
        if (requestCode == NULOCK_VOICE_PACKAGE_REQUESTCODE) {
            if (resultCode == NULOCK_VOICE_PACKAGE_SET_RESULT) {
                // 使用成功
                ToastUtils.showMessage(getString(R.string.start_using_the_features));
                if (null != ixriLioAdsDialog && ixriLioAdsDialog.isShowing()) {
                    ixriLioAdsDialog.dismiss();
                }
                // The share button compares this running count with the configured ad number to
                // choose the dialog mode.
                SessionUtils.setIxriLioUnlockCount(SessionUtils.getIxriLioUnlockCount() + 1);
            } else if (resultCode == REWARD_AD_FAILED_CODE) {
                // 广告加载失败
                ToastUtils.showMessage(getString(R.string.ad_loading_failure));
            } else if (resultCode == AD_NOT_WATCHED_CODE) {
                // 未完成播放，不给奖励
                ToastUtils.showMessage(getString(R.string.no_reward_was_claimed));
            }
        } else if (requestCode == PAY_LAUNCH_PAGE_CODE) {
            // 支付页面开通Vip后，关闭广告
            if (resultCode == Activity.RESULT_OK && AccountStore.isVip()) {
                if (null != ixriLioAdsDialog && ixriLioAdsDialog.isShowing()) {
                    ixriLioAdsDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The adapter is released after the base class handles back.
        super.onBackPressed();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks for every view registered in onCreate; the switch is keyed on view
        // ids.
        switch (view.getId()) {
            case R.id.iv_infringe_button:
                // 跳转到语音包侵权投诉页面
                Intent intent = new Intent(IxmeLinDetailActivity.this, IxriLioInfringeActivity.class);
                startActivity(intent);
                break;
            case R.id.Report_tv:
                new ReportDialog(this).show();
                break;
            case R.id.package_detail_left_button:
                // 退出当前页面
                adapter.release();
                dismiss();
                break;
            case R.id.tv_appreciate:
                // 点赞
               presenter.onAppreciate(this);
                break;
            case R.id.tv_detail_right_button:
                // 使用教程
                Intent usingTurotial = new Intent(IxmeLinDetailActivity.this, UsingTutorialActivity.class);
                startActivity(usingTurotial);
                break;
            case R.id.tv_favorite:
                // 收藏主播
                if (anchorItem.isFavorite) {
                    IxmeLinFavorites.removeFavoriteAnchor(anchorItem);
                    Drawable drawable = getDrawable(R.drawable.collect_package);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvFavorite.setCompoundDrawables(drawable, null, null, null);
                } else {
                    IxmeLinFavorites.addFavoriteAnchor(anchorItem);
                    Drawable drawable = getDrawable(R.drawable.collect_package_highlight);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvFavorite.setCompoundDrawables(drawable, null, null, null);
                    // 收藏
                    if (SessionUtils.isTabPackageEntry()) {
                        TalkingDataUtils.trackShow("\u70b9\u51fb\u8bed\u97f3\u5305\u6536\u85cf",
                                "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u6536\u85cf\u6309\u94ae");
                    } else {
                        TalkingDataUtils.trackLaunch("\u70b9\u51fb\u8bed\u97f3\u5305\u6536\u85cf",
                                "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u6536\u85cf\u6309\u94ae");
                    }
                    TalkingDataUtils.trackMemberEvent("102005", "\u70b9\u51fb\u8bed\u97f3\u5305\u6536\u85cf",
                            "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u6536\u85cf\u6309\u94ae");
                }
                // Flipped after the store call, so both branches see the state from before the
                // click.
                anchorItem.isFavorite = !anchorItem.isFavorite;
                break;

            case R.id.tv_share_app:
                // 分享APP
                int finishCount = SessionUtils.getIxriLioUnlockCount();
                // VIP users, or a configured ad number of 0, skip the gate and go straight to the
                // share dialog.
                if (!AccountStore.isVip() && ConfigInfo.getInstance().getVoicePackagAdsNumber() != 0) {
                    try {
                        // Reads the date saved under "cur_time_date" plus the current anchor id
                        // and asks DateUtils whether it has expired against 24. If it has not
                        // expired, the ad dialog is shown and the method returns. Example: with a
                        // configured number of 3, a count of 3 shows the dialog in limit-reached
                        // mode and a count of 1 shows it in unlock mode.
                        if (!DateUtils.isExpired(24, DateUtils.getSavedDate("cur_time_date" + curShowAdItem.id))) {
                            if (finishCount >= ConfigInfo.getInstance().getVoicePackagAdsNumber()) {
                                showIxriLioAdsDialog(false, NULOCK_VOICE_PACKAGE_REQUESTCODE, NULOCK_VOICE_PACKAGE_SET_RESULT);
                            } else {
                                showIxriLioAdsDialog(true, NULOCK_VOICE_PACKAGE_REQUESTCODE, NULOCK_VOICE_PACKAGE_SET_RESULT);
                            }

                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new ShareDialog(IxmeLinDetailActivity.this).show();
                if (SessionUtils.isTabPackageEntry()) {
                    TalkingDataUtils.trackShow("\u70b9\u51fb\u8bed\u97f3\u5305\u5206\u4eab",
                            "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u5206\u4eab\u6309\u94ae");
                } else {
                    TalkingDataUtils.trackLaunch("\u70b9\u51fb\u8bed\u97f3\u5305\u5206\u4eab",
                            "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u5206\u4eab\u6309\u94ae");
                }
                TalkingDataUtils.trackMemberEvent("102006", "\u70b9\u51fb\u8bed\u97f3\u5305\u5206\u4eab",
                        "\u7528\u6237\u5728\u8bed\u97f3\u5305\u8be6\u60c5\u9875\u70b9\u51fb\u5206\u4eab\u6309\u94ae");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_pack_detail);

        // 强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        updateStatusBarWithTransparent();

        tvAnchorName = (TextView) findViewById(R.id.tv_voice_pack_name);
        tvAnchorContentCount = (TextView) findViewById(R.id.tv_voice_pack_count);
        tvAppreciate = (TextView) findViewById(R.id.tv_appreciate);
        tvFavorite = (TextView) findViewById(R.id.tv_favorite);
        tvPackageAuthor = (TextView) findViewById(R.id.tv_package_author);
        tvShare = (TextView) findViewById(R.id.tv_share_app);
        tvTutorial = (TextView) findViewById(R.id.tv_detail_right_button);
        ivAnchorIcon = (ImageView) findViewById(R.id.iv_voice_pack_icon);
        ivBack = (ImageView) findViewById(R.id.package_detail_left_button);
        ivInfringeButton = (ImageView) findViewById(R.id.iv_infringe_button);
        Report_tv = (TextView) findViewById(R.id.Report_tv);
        package_author_tv=(TextView)findViewById(R.id.package_author_tv);

        // 监听事件
        ivBack.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        ivInfringeButton.setOnClickListener(this);
        tvAppreciate.setOnClickListener(this);
        tvFavorite.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        Report_tv.setOnClickListener(this);

       // Read once here; used as the author name for self-made packages.
       getUserName = AccountStore.getUserName();
        // Recycler
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(this);
        lRecyclerView = (LRecyclerView) findViewById(R.id.lrv_detail);
        lRecyclerView.setLayoutManager(recyclerLayoutManager);
        // Must run before the adapter is built, because the adapter takes iconList when it is
        // created.
        try {
            readAPP();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        adapter = new IxmeLinDetailAdapter(this, iconList);

        adapter.setListener(buttonClickListener);

        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        // 设置监听
        lRecyclerView.setOnLoadMoreListener(loadMoreListener);
        lRecyclerView.setOnRefreshListener(refreshListener);

        lRecyclerView.setAdapter(recyclerViewAdapter);

        // The footer shows these texts while loading, at the end of the list and on network
        // errors.
        lRecyclerView.setFooterViewHint("Loading", "End~", "Network Error");

        // 语音包数据
        if (null != getIntent() && null != getIntent().getExtras()) {
            String itemStr = getIntent().getExtras().getString("item");
            if (itemStr != null) {
                anchorItem = JSON.parseObject(itemStr, IxmeLinAnchorItem.class);

                curShowAdItem = anchorItem;
                String packageauthor = anchorItem.packageAuthor;
                // The author falls back to a string resource when empty, and self-made packages
                // always show the current user's name instead.
                if (TextUtils.isEmpty(anchorItem.packageAuthor)) {
                    packageauthor = getString(R.string.SolneVia);
                }
                if (anchorItem.isSelfMade) {
                    packageauthor = getUserName;
                }
                package_author_tv.setText(getString(R.string.Uploader_title) + packageauthor);


                presenter = new IxmeLinDetailPresenter(this, anchorItem);
                // The favorite state comes from the presenter, not the intent JSON, so the button
                // icon matches the store.
                anchorItem.isFavorite = presenter.updateAnchorFavoriteStatus();
                if (anchorItem.isFavorite) {
                        Drawable drawable = getDrawable(R.drawable.collect_package_highlight);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvFavorite.setCompoundDrawables(drawable, null, null, null);
                }
                tvAnchorName.setText(anchorItem.title);

                tvPackageAuthor.setText(String.format(Locale.UK, StringUtils.getString(R.string.voice_package_author), packageauthor));

                Glide.with(ivAnchorIcon).load(anchorItem.iconURL)
                        .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(2.0F))))
                        .into(ivAnchorIcon);

                // The count label uses the loaded list size when the request returns a list;
                // otherwise it keeps the voiceNum from the intent JSON.
                presenter.request(() -> {
                    if (null != presenter.getList()) {
                        adapter.refreshItems(presenter.getList());
                        anchorItem.voiceNum = presenter.getList().size();
                    }
                    tvAnchorContentCount.setText(String.format(Locale.UK, StringUtils.getString(R.string.voice_package_content_count), anchorItem.voiceNum));
                });
            }
        }
        // Unguarded use of the presenter: this line expects the "item" extra to have been
        // supplied.
        presenter.isAppreciate(this);
        if (SessionUtils.isTabPackageEntry()) {
            TalkingDataUtils.trackShow("\u8bed\u97f3\u5305\u8be6\u60c5", "\u7528\u6237\u8fdb\u5165\u8bed\u97f3\u5305\u8be6\u60c5\u9875");
        } else {
            TalkingDataUtils.trackLaunch("\u8bed\u97f3\u5305\u8be6\u60c5", "\u7528\u6237\u8fdb\u5165\u8bed\u97f3\u5305\u8be6\u60c5\u9875");
        }
        TalkingDataUtils.trackMemberEvent("102003", "\u8bed\u97f3\u5305\u8be6\u60c5",
                "\u7528\u6237\u8fdb\u5165\u8bed\u97f3\u5305\u8be6\u60c5\u9875");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Releasing and clearing the adapter here also covers exits that skip onBackPressed
            // and the back button.
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onFinish(int type, String msg) {
        switch (type) {
            // 未点赞
            case 0:
                Drawable drawable = getDrawable(R.drawable.ic_voice_package_detail_appreciate);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvAppreciate.setCompoundDrawables(drawable, null, null, null);
                break;
            // 已点赞
            case 1:
                Drawable drawable1 = getDrawable(R.drawable.ic_voice_package_detail_appreciate_hightlight);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tvAppreciate.setCompoundDrawables(drawable1, null, null, null);
                break;
            default:
                break;
        }
        if (!msg.isEmpty()) {
            ToastUtils.showMessage(msg);
        }
    }

    /**
     * Builds iconList from the stored slots. Keys app1 to app(appsum - 1) are read, so the last
     * slot is never turned into an icon. With three slots or fewer stored, defaults are written
     * instead.
     */
    public void readAPP() throws PackageManager.NameNotFoundException {
        IconItem more1 = new IconItem("more", getDrawable(R.drawable.ic_voice_package_detail_send_more));

        Integer APPsum = SessionUtils.getIntPref(applist, "appsum", 0);
        if (APPsum > 2) {
            // With an active membership the slots are capped at 4 and app4 is set to "more"; with
            // more than 4 slots and no active membership, the count stays as it is.
            if (APPsum > 4 && MembershipManager.getInstance().isActive()) {
                APPsum = 4;
                SessionUtils.putIntPref(applist, "appsum", 4);
                SessionUtils.putStringPref(applist, "app4", "more");
            }
            Integer count = 1;
            // Example: appsum 3 reads app1 and app2; appsum 4 reads app1 to app3.
            while (count < APPsum) {
                String packagename = SessionUtils.getStringPref(applist, "app" + count.toString(), "");
                Drawable app_icon = null;

                // Two known package names get bundled drawables instead of an icon from the
                // package manager, so they show even when not installed.
                if (packagename.equals("com.whatsapp")){
                    Drawable drawable =getDrawable(R.drawable.share_voice_whats) ;
                    iconList.add(new IconItem(packagename, drawable));
                    count ++ ;
                }
                else if (packagename.equals("org.telegram.messenger")){
                    Drawable drawable =getDrawable(R.drawable.share_voice_telegram) ;
                    iconList.add(new IconItem(packagename, drawable));
                    count ++ ;
                }
                else {
                    // 未安装的APP跳过
                    try {
                        app_icon = getPackageManager().getApplicationIcon(packagename);
                        iconList.add(new IconItem(packagename, app_icon));
                        count++;
                    } catch (Exception e) {
                        count++;
                        continue;
                    }
                }
            }
        } else {
            // First use or too few slots: writes three slots where the third is "more", but only
            // the first two get icons.
            APPsum = 3;
            SessionUtils.putIntPref(applist, "appsum", APPsum);
            SessionUtils.putStringPref(applist, "app1", "com.whatsapp");
            SessionUtils.putStringPref(applist, "app2", "org.telegram.messenger");
            SessionUtils.putStringPref(applist, "app3", "more");
            Drawable app_icon1 =getDrawable(R.drawable.share_voice_whats) ;
            iconList.add(new IconItem("com.whatsapp", app_icon1));
            Drawable app_icon2 =getDrawable(R.drawable.share_voice_telegram) ;
            iconList.add(new IconItem("org.telegram.messenger", app_icon2));
        }
    }

    /**
     * Variant used by the row callbacks. Self-made clips are sent from the local path in item.url,
     * and if that file is missing nothing happens. Other clips use the download cache path and are
     * downloaded first when not yet cached.
     */
    private void doShare(IxmeLinDetailItem item, final String packagename) {
        // 停止播放
        adapter.stopPlayback();
        // 拼接文件名
        String filepath = AudioFileManager.getDownloadFilePath(item.id);
        if (item.isSelfMade) {
            if (!TextUtils.isEmpty(item.url) && FileUtils.fileExists(item.url)) {
                sendVoice(packagename, item.url);
            }
        } else {
            if (!FileUtils.fileExists(filepath)) {
                // 先进行下载，再进行分享跳转
                final IxmeLinDetailItem ixmeLinAnchorItem = item;
                final DownloadTask sp = new DownloadTask(ixmeLinAnchorItem.url, filepath);
                sp.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Runs only after a successful download, so the service is never started
                        // with a path that was not written.
                        sendVoice(packagename, filepath);
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        ToastUtils.showMessage("下载失败，请稍后重试");
                    }
                });
                TaskExecutor.getInstance().execute(sp);
            } else {
                // 已经下载过这个文件
                sendVoice(packagename, filepath);
            }
        }
    }



}
