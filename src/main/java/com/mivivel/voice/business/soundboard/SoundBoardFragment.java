/*
 * Shows a three-column grid of sound packs, opens a purchase or detail screen on tap, and keeps
 * the VIP status in sync. requestData gets the pack list from SoundBoardPresenter and shows it at
 * once, with self-made items first. localizationPrice then copies store prices onto the packs and
 * rebuilds the grid as self-made, free, then paid items. When PurchaseVipCache is empty, it asks
 * the presenter for products and queries GooglePayManager. The answer returns through
 * onQueryPurchasePriceLocalize, which fills the cache and runs localizationPrice again. EventBus
 * events are received only between onStart and onStop.
 */
package com.mivivel.voice.business.soundboard;

import com.mivivel.voice.business.soundboard.view.SoundSpacingItemDecoration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountStore;
import com.mivivel.voice.business.selfmade.utils.SpSelfMadeDataUtils;
import com.mivivel.voice.business.soundboard.event.BestSaleEvent;

import com.blankj.utilcode.util.StringUtils;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.mine.HomeMineActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.business.selfmade.SelfMadeActivity;
import com.mivivel.voice.business.soundboard.adapter.SoundBoardAdapter;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import util.ResourceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.mivivel.voice.business.aivoice.event.RechargeSuccessEvent;

import com.mivivel.voice.business.payment.PurchaseVipCache;

import com.mivivel.voice.business.selfmade.event.SelfMadeItemCreateEvent;

import com.mivivel.voice.business.soundboard.presenter.SoundBoardPresenter;

import com.mivivel.voice.business.mine.event.RefreshVoiceEvent;

/**
 * 音效板
 */
public class SoundBoardFragment extends BaseFragment implements GooglePayManager.PayCallback {

    private RecyclerView soundBoardRv;
    private SoundBoardAdapter soundBoardAdapter;

    private SoundBoardPresenter presenter;
    /**
     * The last non-empty pack list from the presenter. localizationPrice splits it into free and
     * paid groups, so the grid cannot be rebuilt until it is set.
     */
    private List<IxmeLinAnchorItem> servicePackList;

    private TextView tvExpireTime;
    /**
     * The VIP status string shown when the view was built or last refreshed. refreshVip compares
     * against it to see whether the status changed.
     */
    private String isVipText;

    private GooglePayManager googlePayUtil;

    /**
     * Products from the presenter whose prices are queried from the store.
     */
    private List<PurchaseVipItem> curPurchaseVipItemList;
    /**
     * The list that prices are written into. requestData sets it to the server list. After
     * localizationPrice it holds the shown list, including self-made entries.
     */
    private List<IxmeLinAnchorItem> curSoundBoardPackItemList;

    private void initSoundBoardAdapter() {
        soundBoardAdapter = new SoundBoardAdapter(getContext());
        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        soundBoardRv.setLayoutManager(gridLayoutManager);
        soundBoardRv.addItemDecoration(new SoundSpacingItemDecoration());
        soundBoardRv.setAdapter(soundBoardAdapter);

        soundBoardAdapter.setOnItemClickListener(new SoundBoardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IxmeLinAnchorItem soundBoardPackItem, int position) {
                startDetailActivity(soundBoardPackItem);
            }
        });
    }

    private void initView() {
        soundBoardRv = findViewById(R.id.sound_board_rv);
        findViewById(R.id.my_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeMineActivity.startActivity(getActivity());
            }
        });

        findViewById(R.id.self_made_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfMadeActivity.launchSelfMadeActivity(getActivity());
            }
        });

        tvExpireTime = findViewById(R.id.tv_expire_date);
        // Captured once here so the first refreshVip has a baseline to compare with.
        isVipText = ResourceUtils.getString(AccountStore.isVip() ? R.string.mine_already_vip : R.string.mine_free_exit);
        if (AccountStore.isVip()) {
            // The expiry text is filled in for VIP users, but the view stays hidden in both
            // branches.
            tvExpireTime.setText(String.format(Locale.UK,
                    StringUtils.getString(R.string.vip_expiration_recharged),
                    AccountStore.getVipExpiryText()));
            tvExpireTime.setVisibility(View.GONE);
        } else {
            tvExpireTime.setVisibility(View.GONE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBestSaleEvent(BestSaleEvent bestSaleEvent) {
        // A BestSaleEvent reloads the whole list from the presenter, then reprices and re-sorts
        // it.
        requestData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sound_board_layout);
        initView();
        initSoundBoardAdapter();
        // Must exist before requestData, because localizationPrice may call queryProductPrices on
        // it when no prices are cached.
        googlePayUtil = new GooglePayManager(getActivity(), this);
        presenter = new SoundBoardPresenter(getContext());
        requestData();
    }


    /**
     * Store price callback. It hops to the UI thread to cache the prices and rerun
     * localizationPrice, which now takes the cached branch. After that it closes the billing
     * connection. An empty or null result does nothing, so no request loop starts.
     */
    @Override
    public void onQueryPurchasePriceLocalize(List<PurchaseVipItem> items) {
        if (items != null && items.size() > 0) {
            PictureThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        PurchaseVipCache.getInstance().setItems(items);
                        localizationPrice();
                        if (googlePayUtil != null){
                            googlePayUtil.endBillingConnection();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads user info each time the fragment resumes, so a purchase made elsewhere shows up
        // here.
        refreshVip();
    }

    private void startDetailActivity(IxmeLinAnchorItem item) {
        // For paid packs, a soundboard-pay config of 1 opens BestSaleActivity with the pack's
        // product identifier and id. Any other value opens the membership screen instead.
        if (item.isPay) {
            if (ConfigInfo.getInstance().getSoundboardPay() == 1) {
                BestSaleActivity.startBestSaleActivity(getActivity(), item.productionIdentifier, item.id);
            } else {
                UserSuperMembersActivity.launchUserSuperMembersActivity(getActivity());
            }
        } else {
            Intent intent = new Intent(getActivity(), IxmeLinDetailActivity.class);
            Bundle bundle = new Bundle();
            // Free packs go to the detail screen with the whole item serialized as JSON under the
            // "item" extra.
            bundle.putString("item", JSON.toJSONString(item));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfMadeItemCreateEvent(SelfMadeItemCreateEvent selfMadeItemCreateEvent) {
        // Runs only localizationPrice, with no server request. That is enough because the rebuild
        // reads the self-made items from storage again.
        localizationPrice();
    }

    public void localizationPrice() {
        PictureThreadUtils.runOnUiThread(() -> {
            // Everything runs on the UI thread, because the adapter and the shared lists are
            // touched here.
            List<PurchaseVipItem> purchaseVipItemlist = PurchaseVipCache.getInstance().getItems();

            if (purchaseVipItemlist != null && purchaseVipItemlist.size() > 0) {
                if (curSoundBoardPackItemList != null && curSoundBoardPackItemList.size() > 0) {
                    for (int i = 0; i < curSoundBoardPackItemList.size(); i++) {
                        IxmeLinAnchorItem ixmeLinAnchorItem = curSoundBoardPackItemList.get(i);
                        for (int j = 0; j < purchaseVipItemlist.size(); j++) {
                            PurchaseVipItem purchaseVipItem = purchaseVipItemlist.get(j);
                            // Packs with an empty product identifier keep their price fields. The
                            // first purchase item with the same identifier supplies the displayed
                            // price and micros.
                            if (!TextUtils.isEmpty(ixmeLinAnchorItem.productionIdentifier) &&
                                    ixmeLinAnchorItem.productionIdentifier.equals(purchaseVipItem.getProductionIdentifier())) {
                                ixmeLinAnchorItem.showPrice = purchaseVipItem.getShowPrice();
                                ixmeLinAnchorItem.priceAmountMicros = purchaseVipItem.getPriceAmountMicros();
                                break;
                            }
                        }
                    }
                }
                // 排序逻辑：isPay=true的项排在最后，并先按languageCode分组，再按priceAmountMicros排序
                List<IxmeLinAnchorItem> normalList = new ArrayList<>();
                List<IxmeLinAnchorItem> payList = new ArrayList<>();

                // Without a server list there is nothing to regroup. The prices set above stay on
                // the current items.
                if (servicePackList == null) {
                    return;
                }
                // 按isPay分组
                for (IxmeLinAnchorItem item : servicePackList) {
                    if (item.isPay) {
                        payList.add(item);
                    } else {
                        normalList.add(item);
                    }
                }

                // 对isPay=true组按languageCode和priceAmountMicros排序
                if (payList.size() > 0) {
                    // 获取所有不重复的languageCode
                    Map<String, Integer> languageOrder = new HashMap<>();
                    // Each language gets a rank by its first appearance among paid packs. For paid
                    // languages [en, fr, en], en is 0 and fr is 1.
                    int order = 0;
                    for (IxmeLinAnchorItem item : payList) {
                        String langCode = item.languageCode;
                        if (langCode != null && !languageOrder.containsKey(langCode)) {
                            languageOrder.put(langCode, order++);
                        }
                    }

                    // Paid packs sort by language rank, then by price ascending, with unpriced
                    // packs last, then by id. For A(en,2000000), B(fr,1000000), C(en,no price) and
                    // D(en,1000000), the order is D, A, C, B. Null language codes get
                    // Integer.MAX_VALUE, so they sort after every ranked language.
                    Collections.sort(payList, new Comparator<IxmeLinAnchorItem>() {
                        @Override
                        public int compare(IxmeLinAnchorItem o1, IxmeLinAnchorItem o2) {
                            // 先按languageCode排序
                            String lang1 = o1.languageCode;
                            String lang2 = o2.languageCode;
                            Integer pos1 = lang1 != null ?
                                    languageOrder.getOrDefault(lang1, Integer.MAX_VALUE) : Integer.MAX_VALUE;
                            Integer pos2 = lang2 != null ?
                                    languageOrder.getOrDefault(lang2, Integer.MAX_VALUE) : Integer.MAX_VALUE;
                            int langCompare = Integer.compare(pos1, pos2);
                            if (langCompare != 0) {
                                return langCompare;
                            }

                            // 再按priceAmountMicros排序
                            if (o1.priceAmountMicros != null && o2.priceAmountMicros != null) {
                                int priceCompare = Long.compare(o1.priceAmountMicros, o2.priceAmountMicros);
                                if (priceCompare != 0) {
                                    return priceCompare;
                                }
                            } else if (o1.priceAmountMicros != null || o2.priceAmountMicros != null) {
                                // 有一个为null，非null的排在前面
                                return (o1.priceAmountMicros == null) ? 1 : -1;
                            }

                            // 价格也相同或都为null，按id排序
                            return Integer.compare(o1.id, o2.id);
                        }
                    });
                }

                // 依次添加本地项、普通项和排序后的isPay=true项
                List<IxmeLinAnchorItem> finalPackList = new ArrayList<>();
                // Self-made items are read fresh from storage on every rebuild and always come
                // first.
                List<IxmeLinAnchorItem> addElement = SoundBoardPresenter.convertSelfMadeToIxmeLin(SpSelfMadeDataUtils.getSelfMadeItems());
                finalPackList.addAll(addElement);
                finalPackList.addAll(normalList);
                finalPackList.addAll(payList);

                // From here on the current list includes self-made entries, so later price passes
                // loop over them too.
                curSoundBoardPackItemList = finalPackList;
                if (soundBoardAdapter != null) {
                    soundBoardAdapter.setNewData(curSoundBoardPackItemList);
                    soundBoardAdapter.notifyDataSetChanged();
                }
            } else {
                // No cached prices: fetch the product list, then query the store. If the product
                // list is empty, nothing more happens and the grid keeps the unsorted order set by
                // requestData.
                presenter.requestPurchaseVipItems(() -> {
                    curPurchaseVipItemList = presenter.getPurchaseVipItemList();
                    if (curPurchaseVipItemList != null && curPurchaseVipItemList.size() > 0) {
                        googlePayUtil.queryProductPrices(presenter.getPurchaseVipItemList(), SoundBoardFragment.this);
                    }
                });
            }
        });
    }

    public void refreshDataSetChanged() {
        // A detached fragment has no context for the presenter, so the refresh is skipped.
        if (!isAdded() || getContext() == null) {
            return;
        }
        requestData();
    }

    public boolean refreshVip() {
        if (isAdded()) {
            // The status update runs 500 ms after the user info request calls back, on a Handler
            // created inside that callback.
            NetWork.requestUserInfo(() -> new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AccountStore.isVip()) {
                        if (tvExpireTime != null) {
                            tvExpireTime.setText(String.format(Locale.UK,
                                    StringUtils.getString(R.string.vip_expiration_recharged),
                                    AccountStore.getVipExpiryText()));
                            tvExpireTime.setVisibility(View.GONE);
                            // Posted only when the user is VIP and the expiry view exists.
                            EventBus.getDefault().post(new RechargeSuccessEvent("8"));
                        }
                    } else {
                        if (tvExpireTime != null) {
                            tvExpireTime.setVisibility(View.GONE);
                        }
                    }

                    // Compares the old status text with the current one. Only a change posts
                    // RefreshVoiceEvent.
                    boolean isVip = isVipText.equals(AccountStore.isVip() ? ResourceUtils.getString(R.string.mine_already_vip) : ResourceUtils.getString(R.string.mine_free_exit));
                    // The baseline is updated after the comparison, so each status change posts
                    // RefreshVoiceEvent once.
                    isVipText = AccountStore.isVip() ? ResourceUtils.getString(R.string.mine_already_vip) : ResourceUtils.getString(R.string.mine_free_exit);
                    if (!isVip) {
                        EventBus.getDefault().post(new RefreshVoiceEvent());
                    }
                }
            }, 500));
        }
        // Reports whether the fragment is attached when this method returns, not whether the
        // request succeeded.
        return isAdded();
    }

    private void requestData() {
        // Created lazily because the event handler or refreshDataSetChanged may call this path,
        // and without it presenter could be null.
        if (presenter == null) {
            presenter = new SoundBoardPresenter(getContext());
        }
        presenter.request(() -> {
            // An empty or null response leaves the grid as it was. The adapter check also prevents
            // writing data before the grid exists.
            if (soundBoardAdapter != null && presenter.getSoundBoardPackItemList() != null && presenter.getSoundBoardPackItemList().size() > 0) {
                servicePackList = presenter.getSoundBoardPackItemList();
                curSoundBoardPackItemList = servicePackList;
                List<IxmeLinAnchorItem> finalPackList = new ArrayList<>();
                List<IxmeLinAnchorItem> addElement = SoundBoardPresenter.convertSelfMadeToIxmeLin(SpSelfMadeDataUtils.getSelfMadeItems());
                finalPackList.addAll(addElement);
                finalPackList.addAll(curSoundBoardPackItemList);
                // Shows the unpriced list right away. localizationPrice then applies prices and
                // re-sorts into free and paid groups.
                soundBoardAdapter.setNewData(finalPackList);
                localizationPrice();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard prevents registering twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events posted while the fragment is stopped are missed, such as a BestSaleEvent that
        // would reload the list.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Payment errors produce no UI change here.
     */
    @Override
    public void showError(String error) {

    }

    /**
     * Finishing a payment triggers nothing here. The VIP state is picked up by refreshVip on
     * resume.
     */
    @Override
    public void payFinish() {

    }

    /**
     * No loading indicator is shown.
     */
    @Override
    public void showLoading() {

    }

    /**
     * A cancelled payment leaves the screen unchanged.
     */
    @Override
    public void payCancel() {

    }
}
