package com.mivivel.voice.business.reddemShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.reddemShop.adapter.HotGoodsAdapter;
import com.mivivel.voice.business.selfmade.SelfMadeActivity;

import dialog.MessageDialog;
import com.mivivel.voice.business.reddemShop.bean.HotGoodsBean;
import com.mivivel.voice.business.reddemShop.presenter.RedeemShopPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币商城
 */
public class RedeemShopActivity extends BaseActivity implements View.OnClickListener {

    private RedeemShopPresenter presenter;
    private RecyclerView hotGoodsRv;
    private HotGoodsAdapter hotGoodsAdapter;
    private List<HotGoodsBean> hotGoodsBeanList;
    private int userGoldBalance = 0;

    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, RedeemShopActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reddem_shop);
        presenter = new RedeemShopPresenter(this);

        // Order matters: initView binds hotGoodsRv before initHotGoodsAdapter uses it, and the
        // adapter must exist before initData, whose null check would otherwise skip handing it the
        // list.
        initView();
        initClick();
        initHotGoodsAdapter();
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        MainApplication.getInstance().setCurrentActivity(this);
    }

    private void initData() {

        this.hotGoodsBeanList = new ArrayList<>();

        // The empty list created above is replaced here, so hotGoodsBeanList and the adapter end
        // up holding the presenter's list.
        List<HotGoodsBean> goodsList = presenter.getHotGoodsListInfo();

        this.hotGoodsBeanList = goodsList;

        if (hotGoodsAdapter != null)
            hotGoodsAdapter.setNewData(goodsList);
    }

    private void initHotGoodsAdapter() {
        hotGoodsAdapter = new HotGoodsAdapter(this);
        hotGoodsRv.setLayoutManager(new GridLayoutManager(this, 2));
        hotGoodsRv.setAdapter(hotGoodsAdapter);

        hotGoodsAdapter.setItemClick(new HotGoodsAdapter.ItemClickListener() {
            @Override
            public void onItemRedeem(int position, HotGoodsBean item) {
                handleRedeemClick(position, item);
            }
        });


    }

    private void handleRedeemClick(int position, HotGoodsBean item) {

        // A price of zero or less goes to the sold-out dialog; a price above userGoldBalance,
        // which starts at 0, goes to the not-enough-gold dialog.
        int goldNum = item.getGoldNum();

        if (goldNum <= 0) {
            showStockOutDialog(position, item);
            return;
        }

        if (goldNum > userGoldBalance) {
            showGoldNotEnoughDialog(position, item);
            return;
        }

        showStockOutDialog(position, item);

    }

    private void showStockOutDialog(int position, HotGoodsBean item) {

        String message = "{" + RedeemShopPresenter.generateRandomUsername() + "} " + getString(R.string.from) + " {" + RedeemShopPresenter.getRandomCountry() + "} " +
                getString(R.string.snatched_it_away);

        MessageDialog dialog = new MessageDialog(this, getString(R.string.You_Were_Too), message);

        dialog.setListener(new MessageDialog.OnMessageConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirm can run after the list has changed, so an empty list or an index outside
                // it is ignored rather than throwing.
                if (hotGoodsAdapter == null) {
                    return;
                }

                List<HotGoodsBean> goodsList = hotGoodsAdapter.getData();
                if (goodsList.isEmpty()) {
                    return;
                }
                if (position < 0 || position >= goodsList.size()) {
                    return;
                }

                // The whole list is saved, not just this item, and only this row is redrawn; the
                // adapter then stops forwarding redeem clicks for it.
                goodsList.get(position).setCheck(false);

                presenter.setHotGoodsListInfo(goodsList);

                hotGoodsAdapter.notifyItemChanged(position);
            }
        });

        dialog.showDialog();

    }

    private void showGoldNotEnoughDialog(int position, HotGoodsBean item) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setListener(new MessageDialog.OnMessageConfirmListener() {
            @Override
            public void onConfirm() {

            }
        });

        dialog.showDialog();
    }

    private void initClick() {
        findViewById(R.id.earn_more_enter).setOnClickListener(this);
        findViewById(R.id.ai_back_icon).setOnClickListener(this);
        findViewById(R.id.earn_more_tv).setOnClickListener(this);
    }

    private void initView() {
        this.hotGoodsRv = findViewById(R.id.hot_goods_rv);
    }

    @Override
    public void onClick(View v) {
        // Both entry views open the same screen; any other id is ignored.
        if (v == null) {
            return;
        }

        switch (v.getId()){
            case R.id.ai_back_icon:
                finish();
                break;
            case R.id.earn_more_enter :
            case R.id.earn_more_tv :
                SelfMadeActivity.launchSelfMadeActivity(this);
                break;
            default:
                break;
        }
    }
}
