/*
 * Shows one category's voice packages in a three-column grid, loaded page by page through
 * IxmeLinAnchorPresenter, and decides per tap whether the detail screen opens directly, through a
 * free trial, or only after a rewarded ad. itemClickListener records the tapped position and view
 * in curPostion and curViewHold, then either opens IxmeLinDetailActivity or shows
 * IxriLioAdsDialog. The dialog's close-current action starts RewardedVideoAdsActivity for a
 * result, and onActivityResult reads curPostion back to unlock that package. Because only one
 * position is kept, a result always applies to the most recent tap.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.ad.RewardedVideoAdsActivity;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.DateUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;

import app.dialog.IxriLioAdsDialog;

import com.alibaba.fastjson.JSON;


import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import com.mivivel.voice.business.ixrilio.IxriLioCategoryItem;

public class IxmeLinAnchorFragment extends BaseFragment {

    private IxmeLinAnchorAdapter adapter;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private IxriLioCategoryItem categoryItem;
    private LRecyclerView lRecyclerView;
    private IxmeLinAnchorPresenter presenter;
    /**
     * List size after the previous load-more, so an unchanged size shows the last page added
     * nothing.
     */
    private int nowCount = 0;
    private String mClassName;

    private IxriLioAdsDialog ixriLioAdsDialog;

    /**
     * Set on every tap and read in onActivityResult to find which package the rewarded ad unlocks.
     */
    private int curPostion = 0;

    /**
     * View of the tapped cell, handed to the adapter after an unlock so that cell can change its
     * lock state.
     */
    private View curViewHold;


    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            /**
             * 事件2008006：点击单个语音包次数 分事件
             */

            AnalyticsUtils.logEvent("2008006",
                    "点击单个语音包次数");

            AnalyticsUtils.logSimpleEvent("3003005", " 语音包-点击语音包");
            TalkingDataUtils.trackMemberEvent("102002", "点击语音包", "用户点击任意语音包");

            // A null mClassName, as the one-argument constructor gives, takes the else branch and
            // marks the tab entry as true.
            if ("NewHomeFragment".equals(mClassName)){
                SessionUtils.setTabPackageEntry(false);
                TalkingDataUtils.trackLaunch("点击语音包", "用户点击任意语音包");
            }else {
                SessionUtils.setTabPackageEntry(true);
                TalkingDataUtils.trackShow("点击语音包", "用户点击任意语音包");

            }


            final IxmeLinAnchorItem item = presenter.getAnchorItem(position);
            final int postionTemp = position;
            curPostion = postionTemp;
            curViewHold = view;
            int finishCount = SessionUtils.getIxriLioUnlockCount();

            // VIPs, or a config asking for zero ads, never reach the ad path; the return below
            // keeps it so. For example, a non-VIP with 3 trial times and a usage count of 3 passes
            // 3 <= 3 and opens the package, while a count of 4 opens nothing. A trial-times value
            // of 0 also opens nothing for non-VIPs.
            if (AccountStore.isVip() || ConfigInfo.getInstance().getVoicePackagAdsNumber() == 0) {

                SessionUtils.setFreeTrial(false);
                int currentFreeUsageCount = SessionUtils.getFreeUsageCount();
                if (!AccountStore.isVip() && ConfigInfo.getInstance().getFreeTriallTimes() != 0
                        && currentFreeUsageCount <= ConfigInfo.getInstance().getFreeTriallTimes()) {
                    SessionUtils.useFreeTrial();
                    startDetailActivity(item);
                } else {
                    if (AccountStore.isVip()) {
                        //点击语音包
                        startDetailActivity(item);
                    }

                }
                return;
            }

            try {
                // The key joins a fixed prefix with the package id, so id 57 reads
                // "cur_time_date57", the same key onActivityResult writes after an ad.
                String nowTimeDate = DateUtils.getSavedDate("cur_time_date" + item.id);
                boolean result = DateUtils.isExpired(24, nowTimeDate);
                if (result) {
                    startDetailActivity(item);
                } else {
                    // With an ads number of 3, an unlock count of 3 shows the dialog with false
                    // and a count of 2 shows it with true.
                    if (finishCount >= ConfigInfo.getInstance().getVoicePackagAdsNumber()) {
                        showIxriLioAdsDialog(false, NULOCK_VOICE_PACKAGE_REQUESTCODE, NULOCK_VOICE_PACKAGE_SET_RESULT);
                    } else {
                        showIxriLioAdsDialog(true, NULOCK_VOICE_PACKAGE_REQUESTCODE, NULOCK_VOICE_PACKAGE_SET_RESULT);
                    }

                }

            } catch (Exception e) {
                // Any failure here is only printed, so the tap opens nothing.
                e.printStackTrace();
            }

        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {


        @Override
        public void onRefresh() {
            if (presenter != null) {
                presenter.lastPage(() -> updateList());
            }
        }

        private void updateList() {
            adapter.setData(presenter.getList());
            // Called after the presenter's lastPage finishes, replacing the adapter data with the
            // presenter's whole list.
            lRecyclerView.refreshComplete(presenter.getList().size());

        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            if (presenter != null) {
                presenter.nextPage(() -> updateList());
            }
        }

        private void updateList() {
            adapter.setData(presenter.getList());
            lRecyclerView.refreshComplete(presenter.getList().size());
            // Example: 30 items before and 30 after a load means nothing came back, so the footer
            // switches to its end state. The first load in onCreate leaves nowCount at 0, so a
            // first empty load-more is not caught.
            if (nowCount == presenter.getList().size()) {
                lRecyclerView.setNoMore(true);
            }
            nowCount = presenter.getList().size();
        }
    };

    /**
     * Matched in onActivityResult only to close the ad dialog once the user has become a VIP.
     */
    private int PAY_LAUNCH_PAGE_CODE = 30000006;


    /**
     * Request code for the rewarded-ad launch; its result branch performs the unlock.
     */
    private int NULOCK_VOICE_PACKAGE_REQUESTCODE = 2001001001;
    /**
     * Passed to RewardedVideoAdsActivity as THIS_FINISH_SET_RESULT and compared with the returned
     * result code.
     */
    private int NULOCK_VOICE_PACKAGE_SET_RESULT = 2001;

    /**
     * Result codes onActivityResult maps to a loading-failure toast and a no-reward toast.
     */
    private int REWARD_AD_FAILED_CODE = 50000001;
    private int AD_NOT_WATCHED_CODE = 50000002;

    /**
     * The system re-creates the fragment through this constructor; onCreate then reads the
     * category and class name back from the arguments the other constructors set.
     */
    public IxmeLinAnchorFragment() {
    }

    /**
     * The category is stored both in the field and as JSON in the arguments, so a fragment the
     * system re-creates through the empty constructor can rebuild it in onCreate.
     */
    public IxmeLinAnchorFragment(IxriLioCategoryItem categoryItem, String mClassName) {
        this.categoryItem = categoryItem;
        this.mClassName = mClassName;
        Bundle args = new Bundle();
        args.putString("categoryItem", JSON.toJSONString(categoryItem));
        args.putString("className", mClassName);
        setArguments(args);
    }

    public IxmeLinAnchorFragment(IxriLioCategoryItem categoryItem) {
        this(categoryItem, null);
    }

    /**
     * A new dialog replaces the field on every call. The last parameter hides the field of the
     * same name, so the value the caller passes goes into the intent.
     */
    private void showIxriLioAdsDialog(boolean show, int requestCode, int NULOCK_VOICE_PACKAGE_SET_RESULT) {
        Log.e("语音包11", "showIxriLioAdsDialog: " + show);
        ixriLioAdsDialog = new IxriLioAdsDialog(getActivity(), new IxriLioAdsDialog.AdsActionListener() {
            @Override
            public void onUnlockAds() {

            }

            @Override
            public void onCloseAll() {

                // Closing everything sends the user to the advertising map screen instead of
                // playing an ad.
                UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(getActivity());
            }

            @Override
            public void onCloseCurrent() {
                Intent intent = new Intent(getContext(), RewardedVideoAdsActivity.class);
                intent.putExtra("THIS_FINISH_SET_RESULT", NULOCK_VOICE_PACKAGE_SET_RESULT);
                startActivityForResult(intent, requestCode);
            }
        }, show);
        if (!ixriLioAdsDialog.isShowing())
            ixriLioAdsDialog.show();
    }

    /**
     * The whole item goes across as one fastjson string under the "item" key.
     */
    private void startDetailActivity(IxmeLinAnchorItem item) {
        Intent intent = new Intent(getActivity(), IxmeLinDetailActivity.class);
        Bundle bundle = new Bundle();
        String json = JSON.toJSONString(item);
        bundle.putString("item", json);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("=test=", "onActivityResult: " + requestCode + "==" + resultCode);
        if (requestCode == this.NULOCK_VOICE_PACKAGE_REQUESTCODE) {
            if (resultCode == NULOCK_VOICE_PACKAGE_SET_RESULT) {
                // The package is looked up again from curPostion, so the list must still hold it
                // at that position when the ad returns.
                final IxmeLinAnchorItem item = presenter.getAnchorItem(curPostion);
                // Saving the date under the package's key lets a later tap take the direct-open
                // branch whenever DateUtils.isExpired reports true for it.
                DateUtils.saveDate("cur_time_date" + item.id);
                adapter.updateAanchorLockStatus(curViewHold,item);

                if (ixriLioAdsDialog!=null&&ixriLioAdsDialog.isShowing()){
                    ixriLioAdsDialog.dismiss();
                }

                // Each completed ad raises the count that the tap handler compares with the
                // configured ads number.
                int count = SessionUtils.getIxriLioUnlockCount();
                count++;
                SessionUtils.setIxriLioUnlockCount(count);

                //点击语音包
                startDetailActivity(presenter.getAnchorItem(curPostion));

            } else if (resultCode == REWARD_AD_FAILED_CODE) {
                ToastUtils.showMessage(getString(R.string.ad_loading_failure));
            } else if (resultCode == AD_NOT_WATCHED_CODE) {
                ToastUtils.showMessage(getString(R.string.no_reward_was_claimed));
            }
        }else if (requestCode == PAY_LAUNCH_PAGE_CODE && resultCode == Activity.RESULT_OK) {
            // A successful payment closes the dialog only if the account now reports VIP.
            if (AccountStore.isVip()) {
                if (ixriLioAdsDialog != null && ixriLioAdsDialog.isShowing()) {
                    ixriLioAdsDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        // The field is null only when the empty constructor was used, so the category and class
        // name come from the arguments.
        if (categoryItem == null && getArguments() != null) {
            categoryItem = JSON.parseObject(getArguments().getString("categoryItem"), IxriLioCategoryItem.class);
            mClassName = getArguments().getString("className");
        }
        setContentView(R.layout.fragment_package_anchor);
        lRecyclerView = (LRecyclerView) findViewById(R.id.lrv_anchor);
        adapter = new IxmeLinAnchorAdapter(getContext());


        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);

        lRecyclerView.setLayoutManager(layoutManager);
        lRecyclerView.setOnRefreshListener(refreshListener);
        lRecyclerView.setOnLoadMoreListener(loadMoreListener);
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerViewAdapter.setOnItemClickListener(itemClickListener);
        lRecyclerView.setAdapter(recyclerViewAdapter);
        lRecyclerView.setFooterViewHint("loading", "end~", "Network Error");
        lRecyclerView.setPullRefreshEnabled(false);
        // Without a category no presenter exists, and the refresh, load-more and resume paths all
        // skip loading.
        if (categoryItem != null) {
            presenter = new IxmeLinAnchorPresenter(getContext(), categoryItem);
            presenter.request(() -> adapter.setData(presenter.getList()));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This retries the first request if it did not finish; adapter is non-null here because
        // onCreate always builds it.
        if (presenter != null && !presenter.isLoaded()) {
            presenter.request(() -> adapter.setData(presenter.getList()));
        }
        adapter.notifyDataSetChanged();
    }
}
