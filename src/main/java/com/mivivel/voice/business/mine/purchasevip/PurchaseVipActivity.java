/*
 * Shows the VIP purchase screen. On creation it lays out the benefit and testimonial lists, then
 * asks the repository for purchasable VIP options; once they arrive, it fills the option grid with
 * the first option selected and its price shown. Tapping an option moves the selection and the
 * price, while the purchase button sends the selected option to the purchase manager. The manager
 * reports progress back through onPurchaseResult, which toggles the loading overlay and, on
 * completion, refreshes the VIP expiry text and badge. Options load asynchronously, so
 * optionAdapter stays null until that callback runs, and click handling checks for this.
 */
package com.mivivel.voice.business.mine.purchasevip;

import a.o.b.c.h.a.zk;
import app.voice.core.base.PaymentHost;
import app.voice.core.base.PurchaseView;
import app.account.AccountManager;
import app.ad.AdManager;
import app.purchase.vip.IntroduceAdapter;
import app.purchase.vip.IntroduceItem;
import app.purchase.vip.PurchaseVipRepository;
import app.purchase.vip.SayItem;
import app.purchase.vip.VipOptionAdapter;
import app.purchase.vip.VipSayAdapter;
import app.billing.PurchaseManager;
import app.util.EventTracker;
import com.mivivel.voice.utils.SessionUtils;
import app.util.ToastUtil;
import d.a0.u;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.net.bean.UserBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PurchaseVipActivity extends BaseActivity implements AdapterView.OnItemClickListener, PurchaseView, View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view by id
        // from it.
        setContentView(R.layout.activity_purchase_vip);
        setLeftIcon(R.drawable.nav_back);
        setTitleText("VIP");
        setTopBarColor(R.color.bgPurchase);
        initViews();

        paymentHelper = new PurchaseManager();
        vipRepository = new PurchaseVipRepository();
        // This callback runs once the options arrive; until then vipItems and optionAdapter are
        // null and the grid has no adapter.
        vipRepository.requestPurchaseVipItems(() -> {
            vipItems = vipRepository.getVipItems();
            optionAdapter = new VipOptionAdapter(vipItems, R.layout.item_vip_option);

            // Preselecting index 0 keeps the price text and a later purchase pointing at the same
            // option. The price is the symbol followed by the cost, so "$" and a cost of 4.99 show
            // "$4.99".
            optionAdapter.selectPosition(0);
            setPrice(vipItems.get(0).symbol + vipItems.get(0).cost);

            optionGrid.setAdapter(optionAdapter);
            optionGrid.setOnItemClickListener(this);
        });
        // When the user info request finishes, the expiry text and badge are rebuilt from
        // AccountManager.
        vipRepository.requestUserInfo(this::refreshVipExpire);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the user info request on every return to the foreground, so the expiry text is
        // rebuilt each time the screen is shown again.
        vipRepository.requestUserInfo(this::refreshVipExpire);
    }

    public VipOptionAdapter optionAdapter;
    public ArrayList<PurchaseVipItem> vipItems;
    public PurchaseVipRepository vipRepository;
    public PurchaseManager paymentHelper;

    public RecyclerView introduceList;
    public IntroduceAdapter introduceAdapter;
    public RelativeLayout loadingLayout;
    public RecyclerView sayList;
    public VipSayAdapter sayAdapter;
    public GridView optionGrid;
    public TextView priceText;
    public ImageButton purchaseButton;
    /**
     * Time in milliseconds of the last accepted purchase tap, used by onClick to drop repeat taps
     * within one second.
     */
    public long lastClickTime = 0L;
    public TextView vipIdText;
    public TextView vipNameText;
    public ImageView noVipIcon;
    public TextView expireDateText;
    /**
     * Starts false; when true, a completed purchase opens MainActivity and closes this screen.
     */
    public boolean shouldOpenMain = false;

    /**
     * Filled in an instance initializer, so the list exists before initViews hands it to its
     * adapter.
     */
    public ArrayList<IntroduceItem> introduceItems = new ArrayList<IntroduceItem>() {{
        add(new IntroduceItem(R.drawable.purchase_no_ad, u.b(R.string.item_introduce_title_0)));
        add(new IntroduceItem(R.drawable.purchase_vip_game, u.b(R.string.item_introduce_title_5)));
        add(new IntroduceItem(R.drawable.purchase_voice_package, u.b(R.string.item_introduce_title_1)));

    }};

    public ArrayList<SayItem> sayItems = new ArrayList<SayItem>() {{
        add(new SayItem(R.drawable.ic_vip_say_avatar_01, u.b(R.string.item_say_content_0)));
        add(new SayItem(R.drawable.ic_vip_say_avatar_02, u.b(R.string.item_say_content_1)));
        add(new SayItem(R.drawable.ic_vip_say_avatar_03, u.b(R.string.item_say_content_2)));
    }};

    public void initViews() {
        vipIdText = (TextView) findViewById(R.id.tv_vip_Id);
        vipNameText = (TextView) findViewById(R.id.tv_vip_name);
        expireDateText = (TextView) findViewById(R.id.tv_vip_expire_date);
        TextView vipPriceText = (TextView) findViewById(R.id.tv_vip_price);
        priceText = (TextView) findViewById(R.id.tv_price_show);
        purchaseButton = (ImageButton) findViewById(R.id.ib_purchase_now);
        purchaseButton.setOnClickListener(this);
        optionGrid = (GridView) findViewById(R.id.gv_vip_option);
        vipIdText.setText(String.format(zk.a(R.string.mine_user_info_id), AccountManager.getUserId()));
        vipNameText.setText(String.format(u.b(R.string.mine_user_info_name), SessionUtils.getStringPref("", "", "")));

        introduceList = (RecyclerView) findViewById(R.id.rv_introduce);
        // Three-column vertical staggered grid; the list's own nested scrolling is turned off
        // below.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        introduceList.setLayoutManager(layoutManager);
        introduceAdapter = new IntroduceAdapter(this);
        introduceAdapter.setData(introduceItems);
        introduceList.setAdapter(introduceAdapter);
        introduceList.setNestedScrollingEnabled(false);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        sayList = (RecyclerView) findViewById(R.id.rv_say);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sayList.setLayoutManager(layoutManager2);
        sayAdapter = new VipSayAdapter(this);
        sayAdapter.setData(sayItems);
        sayList.setAdapter(sayAdapter);

        // Runs only after expireDateText has been looked up above, since refreshVipExpire writes
        // to it.
        refreshVipExpire();
    }

    /**
     * Reads outdate as milliseconds since the epoch and formats it in the default time zone; for
     * example, 0 gives "1970-01-01 00:00" in UTC. For a non-VIP user the expiry line is hidden
     * instead.
     */
    public void updateVip(Boolean isVip, long outdate) {
        Log.e("TAG", "updateVIP: " + isVip + outdate);
        if (isVip) {
            expireDateText.setText(String.format(u.b(R.string.vip_expiration_recharged), new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(outdate))));
        } else {
            expireDateText.setVisibility(View.GONE);
        }
        noVipIcon = (ImageView) findViewById(R.id.iv_no_vip_icon);

        // The badge follows AccountManager.isVip(), not the isVip argument.
        if (AccountManager.isVip()) {
            noVipIcon.setBackgroundResource(R.drawable.mine_vip);
        }
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void setPrice(String content) {
        priceText.setText(content);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_purchase_now) {
            // Debounces repeat taps: after an accepted tap at 5000 ms, a tap at 5600 ms (600 <
            // 1000) is ignored, while one at 6100 ms is accepted.
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // optionAdapter is still null if the options request has not completed, so the user
            // gets a toast instead of an order.
            if (optionAdapter == null) {
                ToastUtil.showLongToastById(R.string.no_network);
                return;
            }
            // Looks up the option at the adapter's selected index and requests an order for it;
            // the outcome comes back through onPurchaseResult.
            PurchaseVipItem item = vipRepository.getVipItem(optionAdapter.selectedPosition);
            paymentHelper.requestOrder(this, PaymentHost.of(this), item);
            EventTracker.track("", "");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PurchaseVipItem item = optionAdapter.items.get(position);
        EventTracker.track("", "");
        // Tapping the option that is already selected changes neither the selection nor the price.
        if (!item.isSelect) {
            optionAdapter.selectPosition(position);
            setPrice(item.symbol + item.cost);
        }
    }

    @Override
    public void onPurchaseResult(PaymentHost result) {
        // Code 1 shows the loading overlay and code 2 hides it; any other code is treated as
        // completion carrying a UserBean.
        switch (result.code) {
            case 1:
                showLoading();
                break;
            case 2:
                hideLoading();
                break;
            default:
                UserBean userBean = (UserBean) result.data;
                hideLoading();
                // Even after finish() is called, updateVip still runs below on this instance.
                if (shouldOpenMain) {
                    AdManager.getInstance().recordDailyAd();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                // An isVip value of exactly 1 counts as VIP.
                updateVip(userBean.getIsVip() == 1, userBean.getExpireTime());
        }
    }

    /**
     * Unlike updateVip, this shows AccountManager's stored expiry value directly instead of
     * formatting a timestamp.
     */
    public void refreshVipExpire() {
        if (AccountManager.isVip()) {
            expireDateText.setText(String.format(u.b(R.string.vip_expiration_recharged), AccountManager.getVipExpireDate()));
        } else {
            expireDateText.setVisibility(View.GONE);
        }
        noVipIcon = (ImageView) findViewById(R.id.iv_no_vip_icon);

        if (AccountManager.isVip()) {
            noVipIcon.setBackgroundResource(R.drawable.mine_vip);
        }
    }

    @Override
    public void onLeftButtonClick(View view) {
        // The back icon in the top bar closes the screen through finishActivity.
        finishActivity();
    }
}
