package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.soundboard.bean.SoundBoardPackInfo;
import com.mivivel.voice.data.tiktok.TiktokEvent;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.PriceLocalizeBean;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.DeviceInfoUtils;
import com.mivivel.voice.utils.DeviceInfoUtils2;
import com.mivivel.voice.utils.TiktokEventUtils;
import com.tencent.mmkv.MMKV;

import account.AccountStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GooglePayManager {
    /**
     * Built from the app package name when the class is first initialized, so
     * BaseApplication.getInstance() must already return the application by then.
     */
    public static final String VIP_SUCCESS_ACTION = BaseApplication.getInstance().getBaseContext().getPackageName() + ".vipsuccess";
    public static String vipItemsStoreName = "all_vip_items";
    /**
     * The item of the current order; set by createOrder and replaced from storage by loadVipItem
     * in confirmPurchase and uploadPurchase.
     */
    public PurchaseVipItem vipItem;
    public boolean connected = false;
    public int responseCode = 0;
    /**
     * 0 means a one-time product and 1 a subscription, copied from
     * PurchaseVipItem.getProductionType(); it chooses between consume and acknowledge, and picks
     * the upload URL.
     */
    public int productionType = 1;
    public PayCallback callback = null;
    public String payChannel = "GooglePay";
    /**
     * Parsed original JSON of a purchase already held, found by queryExistingPurchases; when set
     * and its productId differs from the chosen item, launchBillingFlow2 replaces that
     * subscription using its purchaseToken.
     */
    public JSONObject purchaseInfo = null;
    /**
     * Sent to the server with each upload: empty for purchases reported by Play's listener,
     * "retry" for the one found by restorePurchases.
     */
    public String trigger = "";
    /**
     * Called by Play after a billing flow; each purchase in an OK result with a list is confirmed,
     * and any other result, such as 1 when the user cancels, goes to handleResponseCode.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == 0 && list != null) {
                for (Purchase purchase : list) {
                    // Reset for each purchase so a "retry" left by restorePurchases is not carried
                    // into a new purchase's upload.
                    GooglePayManager.this.trigger = "";
                    GooglePayManager.this.confirmPurchase(purchase);
                }
                AnalyticsUtils.logSimpleEvent("4002001", "更新订单状态");
                return;
            }
            GooglePayManager.this.handleResponseCode(billingResult.getResponseCode());
        }
    };
    public Activity activity;
    public Double cost;
    /**
     * Shared by the purchase, price and restore paths; null until one of them builds it, and set
     * back to null by endBillingConnection.
     */
    public BillingClient billingClient;
    public String unit;

    /**
     * Receives the UI outcome of each flow; the two default methods let callers ignore price
     * results and the billing-unavailable case.
     */
    public interface PayCallback {
        void payCancel();

        void payFinish();

        void showError(String message);

        void showLoading();

        default void onQueryPurchasePriceLocalize(List<PurchaseVipItem> result) {
        }

        default void onBillingUnavailable() {
        }
    }

    public GooglePayManager(Activity mActivity, PayCallback cb) {
        this.activity = mActivity;
        this.callback = cb;
    }

    /**
     * Static accessors that PriceQueryStateListener and ProductDetailsHandler use to reach the
     * client and the price builder.
     */
    public static BillingClient getBillingClient(GooglePayManager manager) {
        return manager.billingClient;
    }

    public static List<PurchaseVipItem> localizePriceLists(GooglePayManager manager, List<PurchaseVipItem> vipItems, List<ProductDetails> productDetails) {
        return manager.buildLocalizedPrices(vipItems, productDetails);
    }

    /**
     * Returns the first run of digits with an optional decimal part, or an empty string; for
     * example "US$12.99" gives "12.99", while "1,299.00" gives "1" because the comma ends the
     * match.
     */
    public static String extractNumber(String input) {
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(input);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Stores the item as JSON under one fixed key, so only the last chosen item is kept; a null
     * item is ignored and the previous one stays.
     */
    public final void saveVipItem(PurchaseVipItem vipItem) {
        MMKV mmkv = MMKV.mmkvWithID(vipItemsStoreName, 2);
        if (vipItem != null) {
            mmkv.encode("mmkk_my_all_vip_items", JSON.toJSONString(vipItem));
        }
    }

    public void launchBillingFlow2(final PurchaseVipItem item, final String profileId) {
        // Double.parseDouble throws on a null or non-numeric cost before any query is sent.
        this.cost = Double.parseDouble(item.getCost());
        this.unit = item.getUnit();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Type 0 is queried as a one-time product (inapp), every other type as a subscription
        // (subs).
        if (item.getProductionType() == 0) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item.getProductionIdentifier()).setProductType("inapp").build());
        } else {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item.getProductionIdentifier()).setProductType("subs").build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        this.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                BillingFlowParams billingFlowParams;
                List<BillingFlowParams.ProductDetailsParams> mProductDetailsParamsList = new ArrayList<>();
                if (billingResult.getResponseCode() == 0) {
                    if (productDetailsList.size() != 0) {
                        for (ProductDetails productDetails : productDetailsList) {
                            if (productDetails.getProductId().equals(item.getProductionIdentifier())) {
                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                // Only the first subscription offer is used; one-time products
                                // have no offers, so for them the token stays empty and is not
                                // set.
                                String offerToken = subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0 ? subscriptionOfferDetails.get(0).getOfferToken() : "";
                                if (item.getProductionType() == 0) {
                                    mProductDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                                } else {
                                    mProductDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());
                                }
                                break;
                            }
                        }
                        if (GooglePayManager.this.purchaseInfo == null || GooglePayManager.this.purchaseInfo.getString("productId").equals(item.getProductionIdentifier())) {
                            AnalyticsUtils.logCountEvent("4002000", "是否切换订阅", "isChange", 0);
                            billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(mProductDetailsParamsList).setObfuscatedAccountId(profileId).setObfuscatedProfileId(profileId).build();
                        } else {
                            AnalyticsUtils.logCountEvent("4002000", "是否切换订阅", "isChange", 1);
                            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(GooglePayManager.this.purchaseInfo.getString("purchaseToken")).build();
                            billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(mProductDetailsParamsList).setSubscriptionUpdateParams(subscriptionUpdateParams).setObfuscatedProfileId(profileId).setObfuscatedAccountId(GooglePayManager.this.purchaseInfo.getString("obfuscatedAccountId")).build();
                        }
                        GooglePayManager.this.billingClient.launchBillingFlow(GooglePayManager.this.activity, billingFlowParams);
                        return;
                    } else if (GooglePayManager.this.callback != null) {
                        Log.e(GooglePayManager.this.payChannel, "show unavailable");
                        GooglePayManager.this.callback.showError("The commodity is unavailable!");
                        return;
                    } else {
                        return;
                    }
                }
                // Any non-OK query result goes through handleResponseCode, which also ends the
                // connection.
                GooglePayManager.this.handleResponseCode(billingResult.getResponseCode());
            }
        });
    }

    /**
     * Closes and drops the client only when it is ready, so the next createOrder,
     * queryProductPrices or restorePurchases builds a new one; a client that never connected is
     * left in place.
     */
    public void endBillingConnection() {
        BillingClient billingClient = this.billingClient;
        if (billingClient != null && billingClient.isReady()) {
            Log.d(this.payChannel, "BillingClient can only be used once -- closing connection");
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }

    /**
     * Maps a billing response code to an analytics event and a callback call, then always ends the
     * connection.
     */
    public void handleResponseCode(int responseCode) {
        switch (responseCode) {
            case -3:
                AnalyticsUtils.logSimpleEvent("4001003", "SERVICE_TIMEOUT");
                PayCallback payCallback = this.callback;
                if (payCallback != null) {
                    payCallback.showError("Service connection timed out.");
                    break;
                }
                break;
            case -2:
                AnalyticsUtils.logSimpleEvent("4001004", "FEATURE_NOT_SUPPORTED");
                PayCallback payCallback2 = this.callback;
                if (payCallback2 != null) {
                    payCallback2.showError("Please update the play store.");
                    break;
                }
                break;
            case -1:
                AnalyticsUtils.logSimpleEvent("4001005", "SERVICE_DISCONNECTED");
                PayCallback payCallback3 = this.callback;
                if (payCallback3 != null) {
                    payCallback3.showError("Please repurchase.");
                    break;
                }
                break;
            // 1 is the user cancelling, so it is reported through payCancel rather than as an
            // error.
            case 1:
                PayCallback payCallback4 = this.callback;
                if (payCallback4 != null) {
                    payCallback4.payCancel();
                }
                AnalyticsUtils.logSimpleEvent("4001002", "取消支付");
                break;
            case 2:
                AnalyticsUtils.logSimpleEvent("4001006", "SERVICE_UNAVAILABLE");
                PayCallback payCallback5 = this.callback;
                if (payCallback5 != null) {
                    payCallback5.showError("Network connection is down.");
                    break;
                }
                break;
            case 3:
                // 3 goes to the dedicated onBillingUnavailable callback instead of showError.
                AnalyticsUtils.logSimpleEvent("4001007", "BILLING_UNAVAILABLE");
                PayCallback payCallback6 = this.callback;
                if (payCallback6 != null) {
                    payCallback6.onBillingUnavailable();
                    break;
                }
                break;
            case 4:
                AnalyticsUtils.logSimpleEvent("4001008", "ITEM_UNAVAILABLE");
                PayCallback payCallback7 = this.callback;
                if (payCallback7 != null) {
                    payCallback7.showError("The product is not available for purchase.");
                    break;
                }
                break;
            case 5:
                AnalyticsUtils.logSimpleEvent("4001009", "DEVELOPER_ERROR");
                PayCallback payCallback8 = this.callback;
                if (payCallback8 != null) {
                    payCallback8.showError("Please contact us.");
                    break;
                }
                break;
            case 6:
                AnalyticsUtils.logSimpleEvent("4001010", "ERROR");
                PayCallback payCallback9 = this.callback;
                if (payCallback9 != null) {
                    payCallback9.showError("Please repurchase.");
                    break;
                }
                break;
            // 7 is only logged; the callback gets nothing.
            case 7:
                AnalyticsUtils.logSimpleEvent("4001011", "ITEM_ALREADY_OWNED");
                break;
            case 8:
                AnalyticsUtils.logSimpleEvent("4001012", "ITEM_NOT_OWNED");
                PayCallback payCallback10 = this.callback;
                if (payCallback10 != null) {
                    payCallback10.showError("Please repurchase.");
                    break;
                }
                break;
            // Codes without a case get a generic message, including 0, which the listener passes
            // when an OK result has a null list.
            default:
                PayCallback payCallback11 = this.callback;
                if (payCallback11 != null) {
                    payCallback11.showError("GooglePlay service is unavailable!");
                    break;
                }
                break;
        }
        endBillingConnection();
    }

    /**
     * Returns the item last saved by saveVipItem, or a new empty PurchaseVipItem when nothing is
     * stored.
     */
    public final PurchaseVipItem loadVipItem() {
        PurchaseVipItem vipItem = new PurchaseVipItem();
        MMKV mmkv = MMKV.mmkvWithID(vipItemsStoreName, 2);
        String tdata = mmkv.decodeString("mmkk_my_all_vip_items", "");
        if (!TextUtils.isEmpty(tdata)) {
            return JSON.parseObject(tdata, PurchaseVipItem.class);
        }
        return vipItem;
    }

    /**
     * Saves the item so confirmation can find its type later, then asks the server for an order;
     * the billing steps start only from the success callback.
     */
    public void createOrder(final PurchaseVipItem vipItem, SoundBoardPackInfo packInfo) {
        this.vipItem = vipItem;
        saveVipItem(vipItem);
        Map<String, Object> map = new HashMap<>();
        map.put("rechargeItemId", vipItem.getId());
        map.put("paymentType", 6);
        this.productionType = vipItem.getProductionType();
        // A sound board pack adds a nested orderConsumable entry; without one the order covers
        // only the recharge item.
        if (packInfo != null) {
            Map<String, Object> consumableMap = new HashMap<>();
            consumableMap.put("consumableId", packInfo.getId());
            consumableMap.put("payType", packInfo.getCount());
            map.put("orderConsumable", consumableMap);
        }
        OkHttpHelp.postOkUserHttpForJson(NetWork.URL_GET_ORDER, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            // Errors are dropped: no callback fires and no billing connection is started.
            @Override
            public void onError(int statusCode, String statusMessage) {
            }

            @Override
            public void onSuccess(BaseItem item) {
                // An empty reply also ends the flow without a callback.
                if (item == null || TextUtils.isEmpty(item.getData())) {
                    return;
                }
                String dataJson = JSON.parseObject(item.getData()).getString("userOrderId");
                Map<String, Object> reportMap = new HashMap<>();
                reportMap.put("userId", AccountStore.getUserId());
                reportMap.put("orderId", dataJson);
                reportMap.put("originalOrderId", "");
                reportMap.put("subscriptionId", "");
                reportMap.put("deviceId", DeviceInfoUtils.getAndroidId());
                reportMap.put("receipt", "");
                reportMap.put("eventName", "order");
                reportMap.put("sdkType", 1);
                reportMap.put("sdkDeviceId", DeviceInfoUtils.getEmptyString());
                Map<String, Object> deviceInfo = DeviceInfoUtils2.getDeviceInfo();
                // The price for the TikTok order event is parsed from the item's localized
                // original price, so it is 0 when prices were never localized.
                float parseOrigPrice = GooglePayManager.this.parseOrigPrice(vipItem);
                TiktokEvent.TkProperty highLightProperty = TiktokEventUtils.buildProductProperty(vipItem.getProductionIdentifier(), vipItem.getFormatCurrency(), parseOrigPrice, parseOrigPrice, "", vipItem.getName());
                TiktokEventUtils.buildEvent("order").setProperties(highLightProperty);
                reportMap.put("eventData", deviceInfo);
                // Only subscriptions set the replenishment flag and report the order;
                // uploadPurchase clears the flag again.
                if (vipItem.getProductionType() == 1) {
                    SessionUtils.setReplenishmentOperation(true);
                    AnalyticsUtils.reportStatus(reportMap, "order", dataJson, AnalyticsUtils.ReportChannel.COMMON, null);
                }
                // Built lazily with pending purchases enabled; a client left from an earlier price
                // query is reused.
                if (GooglePayManager.this.billingClient == null) {
                    GooglePayManager.this.billingClient = BillingClient.newBuilder(GooglePayManager.this.activity).setListener(GooglePayManager.this.purchasesUpdatedListener).enablePendingPurchases().build();
                }
                GooglePayManager.this.startBillingConnection(vipItem, dataJson);
            }
        }));
    }

    /**
     * Runs for each purchase Play reports and for one restored subscription; the saved item
     * decides whether to consume or acknowledge.
     */
    public void confirmPurchase(final Purchase purchase) {
        PayCallback payCallback = this.callback;
        if (payCallback != null) {
            payCallback.showLoading();
        }
        AnalyticsUtils.logSimpleEvent("4002002", "确认订单");
        // Reloaded from storage rather than taken from the field, so a purchase delivered after a
        // restart still gets the stored type.
        this.vipItem = loadVipItem();
        PurchaseVipItem vipItem = this.vipItem;
        if (vipItem != null) {
            this.productionType = vipItem.getProductionType();
        }
        // One-time products are consumed; the upload and the closing of the connection happen only
        // when consumption succeeds, and a failed consume calls no callback.
        if (this.productionType == 0) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    if (billingResult.getResponseCode() == 0) {
                        GooglePayManager googlePayManager = GooglePayManager.this;
                        // The first product id of the purchase is sent as the sku.
                        googlePayManager.uploadPurchase(purchase, purchase.getPurchaseToken(), purchase.getProducts().get(0));
                        AnalyticsUtils.logCountEvent("4001001", "消耗成功", "isSubs", 0);
                        GooglePayManager.this.endBillingConnection();
                    }
                }
            };
            this.billingClient.consumeAsync(consumeParams, listener);
            return;
        }
        AcknowledgePurchaseResponseListener listener2 = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() != 0 && GooglePayManager.this.callback != null) {
                    GooglePayManager.this.callback.showError("GooglePlay service is unavailable!");
                }
            }
        };
        // Subscriptions are uploaded only in state 1 (PURCHASED); purchases in other states are
        // neither uploaded nor acknowledged here.
        if (purchase.getPurchaseState() == 1) {
            uploadPurchase(purchase, purchase.getPurchaseToken(), purchase.getProducts().get(0));
            AnalyticsUtils.logCountEvent("4001001", "消耗成功", "isSubs", 1);
            // Only an unacknowledged purchase is acknowledged; endBillingConnection runs in
            // finally once the request is issued, whether or not it threw.
            if (!purchase.isAcknowledged()) {
                try {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener2);
                } catch (Exception e) {
                } finally {
                    endBillingConnection();
                }
            }
        }
    }

    /**
     * Connects the client built by createOrder and, on OK, continues to queryExistingPurchases
     * with the same item and order id; any other setup result goes to handleResponseCode.
     */
    public void startBillingConnection(final PurchaseVipItem item, final String dataJson) {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                if (GooglePayManager.this.callback != null) {
                    GooglePayManager.this.callback.showError("GooglePlay service is unavailable!");
                }
                GooglePayManager.this.connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == 0) {
                    GooglePayManager.this.connected = true;
                    GooglePayManager.this.queryExistingPurchases(item, dataJson);
                } else {
                    GooglePayManager.this.handleResponseCode(result.getResponseCode());
                }
                // Records the last setup code, whatever it was.
                GooglePayManager.this.responseCode = result.getResponseCode();
            }
        });
    }

    /**
     * Fills the display prices of each item from the Play product with the same id, changing the
     * items in place and returning the same list; an item with no matching product keeps its old
     * prices.
     */
    public final List<PurchaseVipItem> buildLocalizedPrices(List<PurchaseVipItem> itemsTobeQueried, List<ProductDetails> productDetailsList) {
        for (int i = 0; i < itemsTobeQueried.size(); i++) {
            for (int j = 0; j < productDetailsList.size(); j++) {
                // Subscriptions read the pricing phases of their first offer only.
                if (itemsTobeQueried.get(i).getProductionType() == 1 && itemsTobeQueried.get(i).getProductionIdentifier().equals(productDetailsList.get(j).getProductId())) {
                    List<ProductDetails.PricingPhase> pricingPhaseList = productDetailsList.get(j).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                    List<PriceLocalizeBean> priceLocalizeBeanList = new ArrayList<>();
                    for (int k = 0; k < pricingPhaseList.size(); k++) {
                        // Free phases (0 micros) are skipped. Each paid phase overwrites the shown
                        // and original price, so with one paid phase that price is both; weekly
                        // and yearly items, told apart by their localized titles, also get remark
                        // texts.
                        if (pricingPhaseList.get(k).getPriceAmountMicros() > 0) {
                            String priceStr = pricingPhaseList.get(k).getFormattedPrice();
                            String currency = pricingPhaseList.get(k).getPriceCurrencyCode();
                            itemsTobeQueried.get(i).setOrigPriceFormattedPrice(priceStr);
                            itemsTobeQueried.get(i).setFormatCurrency(currency);
                            if (itemsTobeQueried.get(i).getName().equals(MainApplication.getAppContext().getString(R.string.weekly_title))) {
                                itemsTobeQueried.get(i).setShowPrice(priceStr);
                                itemsTobeQueried.get(i).setDiscRemark(priceStr + MainApplication.getAppContext().getString(R.string.week));
                                String formatCost = this.activity.getString(R.string.week_renewal_you, new Object[]{priceStr});
                                itemsTobeQueried.get(i).setRemark(formatCost);
                            } else if (itemsTobeQueried.get(i).getName().equals(MainApplication.getAppContext().getString(R.string.yearly_title))) {
                                itemsTobeQueried.get(i).setShowPrice(priceStr);
                                itemsTobeQueried.get(i).setDiscRemark(MainApplication.getAppContext().getString(R.string.year, priceStr));
                                String formatCost2 = this.activity.getString(R.string.year_renewal, new Object[]{priceStr});
                                itemsTobeQueried.get(i).setRemark(formatCost2);
                            }
                            PriceLocalizeBean priceLocalizeBean = new PriceLocalizeBean(currency, pricingPhaseList.get(k).getPriceAmountMicros(), pricingPhaseList.get(k).getFormattedPrice());
                            priceLocalizeBeanList.add(priceLocalizeBean);
                        }
                    }
                    // With several paid phases, the cheapest one is the real price and the dearest one the original price
                    if (priceLocalizeBeanList.size() > 1) {
                        // Example: phases of 0, 990000 and 4990000 micros leave two entries, so
                        // the scan picks $0.99 as real and $4.99 as original. A weekly item then
                        // shows $0.99 with a trial remark quoting both, and a yearly item shows
                        // $4.99. The currency comes from the first entry.
                        long realItemPriceMicros = priceLocalizeBeanList.get(0).getPriceAmountMicros();
                        long origItemPriceMicros = priceLocalizeBeanList.get(0).getPriceAmountMicros();
                        String realPriceStr = priceLocalizeBeanList.get(0).getFormattedPrice();
                        String origPriceStr = priceLocalizeBeanList.get(0).getFormattedPrice();
                        String currency2 = priceLocalizeBeanList.get(0).getCurrency();
                        for (int k2 = 0; k2 < priceLocalizeBeanList.size(); k2++) {
                            if (realItemPriceMicros > priceLocalizeBeanList.get(k2).getPriceAmountMicros()) {
                                realItemPriceMicros = priceLocalizeBeanList.get(k2).getPriceAmountMicros();
                                realPriceStr = priceLocalizeBeanList.get(k2).getFormattedPrice();
                            }
                            if (origItemPriceMicros < priceLocalizeBeanList.get(k2).getPriceAmountMicros()) {
                                origPriceStr = priceLocalizeBeanList.get(k2).getFormattedPrice();
                                origItemPriceMicros = priceLocalizeBeanList.get(k2).getPriceAmountMicros();
                            }
                        }
                        itemsTobeQueried.get(i).setFormatCurrency(currency2);
                        itemsTobeQueried.get(i).setFormattedPrice(realPriceStr);
                        itemsTobeQueried.get(i).setOrigPriceFormattedPrice(origPriceStr);
                        if (itemsTobeQueried.get(i).getName().equals(MainApplication.getAppContext().getString(R.string.weekly_title))) {
                            itemsTobeQueried.get(i).setShowPrice(realPriceStr);
                            itemsTobeQueried.get(i).setDiscRemark(origPriceStr + MainApplication.getAppContext().getString(R.string.week));
                            String formatCost3 = this.activity.getString(R.string.week_days_free_trial, new Object[]{realPriceStr, origPriceStr});
                            itemsTobeQueried.get(i).setRemark(formatCost3);
                        } else if (itemsTobeQueried.get(i).getName().equals(MainApplication.getAppContext().getString(R.string.yearly_title))) {
                            itemsTobeQueried.get(i).setShowPrice(origPriceStr);
                            itemsTobeQueried.get(i).setDiscRemark(MainApplication.getAppContext().getString(R.string.year, origPriceStr));
                            String formatCost4 = this.activity.getString(R.string.year_renewal, new Object[]{origPriceStr});
                            itemsTobeQueried.get(i).setRemark(formatCost4);
                        }
                    }
                } else if (itemsTobeQueried.get(i).getProductionType() == 0 && itemsTobeQueried.get(i).getProductionIdentifier().equals(productDetailsList.get(j).getProductId())) {
                    // A one-time product has a single offer; a null offer leaves the item
                    // unchanged.
                    ProductDetails.OneTimePurchaseOfferDetails detail = productDetailsList.get(j).getOneTimePurchaseOfferDetails();
                    if (detail != null) {
                        itemsTobeQueried.get(i).setShowPrice(detail.getFormattedPrice());
                        itemsTobeQueried.get(i).setFormatCurrency(detail.getPriceCurrencyCode());
                        itemsTobeQueried.get(i).setOrigPriceFormattedPrice(detail.getFormattedPrice());
                        itemsTobeQueried.get(i).setPriceAmountMicros(detail.getPriceAmountMicros());
                    }
                }
            }
        }
        return itemsTobeQueried;
    }

    /**
     * Looks up an existing purchase of the item's product type, kept as the subscription to
     * replace, then launches the billing flow.
     */
    public final void queryExistingPurchases(final PurchaseVipItem item, final String dataJson) {
        // Subscriptions look up held subscriptions and one-time products look up held inapp
        // purchases; only the first result is used.
        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder().setProductType(item.getProductionType() == 1 ? "subs" : "inapp").build();
        this.billingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // When the list is not empty, one-time products clear purchaseInfo so they take
                // the plain purchase path; an empty list leaves purchaseInfo as it was.
                if (list.size() != 0) {
                    String infoJson = list.get(0).getOriginalJson();
                    if (!infoJson.isEmpty()) {
                        GooglePayManager.this.purchaseInfo = JSON.parseObject(infoJson);
                    } else {
                        GooglePayManager.this.purchaseInfo = null;
                    }
                    if (item.getProductionType() == 0) {
                        GooglePayManager.this.purchaseInfo = null;
                    }
                }
                // The billing flow is launched whatever the query returned.
                GooglePayManager.this.launchBillingFlow2(item, dataJson);
            }
        });
    }

    /**
     * Looks up localized prices; the result arrives through
     * payCallback.onQueryPurchasePriceLocalize via PriceQueryStateListener and
     * ProductDetailsHandler. A null list answers null at once, and a null callback returns without
     * querying.
     */
    public void queryProductPrices(final List<PurchaseVipItem> itemsTobeQueried, final PayCallback payCallback) {
        if (itemsTobeQueried == null) {
            if (payCallback != null) {
                payCallback.onQueryPurchasePriceLocalize(null);
            }
            return;
        }
        if (payCallback == null) {
            return;
        }
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(this.activity).setListener(this.purchasesUpdatedListener).enablePendingPurchases().build();
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Starts empty and is shared with the listener chain, which appends the returned details
        // to it.
        final List<ProductDetails> productDetails = new ArrayList<>();
        for (int i = 0; i < itemsTobeQueried.size(); i++) {
            // Each item becomes one product of its own type, so a single query covers
            // subscriptions and one-time products together.
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductType(itemsTobeQueried.get(i).getProductionType() == 1 ? "subs" : "inapp").setProductId(itemsTobeQueried.get(i).getProductionIdentifier()).build());
        }
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        BillingClient billingClient = this.billingClient;
        if (billingClient == null) {
            return;
        }
        billingClient.startConnection(new PriceQueryStateListener(this, payCallback, params, productDetails, itemsTobeQueried));
    }

    /**
     * Turns the localized original price into a number for analytics: the currency code is removed
     * and the first number is taken, so "$4.99" gives 4.99f. Empty text, or text with no digits
     * (extractNumber gives "" and parseFloat throws), gives 0.0f.
     */
    public final float parseOrigPrice(PurchaseVipItem vipItem) {
        if (TextUtils.isEmpty(vipItem.getOrigPriceFormattedPrice())) {
            return 0.0f;
        }
        String origPriceStr = vipItem.getOrigPriceFormattedPrice().replace(vipItem.getFormatCurrency(), "");
        String value = extractNumber(origPriceStr);
        try {
            float costFormatted = Float.parseFloat(value);
            return costFormatted;
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Runs only when a callback is given. After connecting, it confirms the first held
     * subscription with trigger "retry"; an empty result does nothing and calls no callback.
     */
    public void restorePurchases(final PayCallback callback) {
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(this.activity).setListener(this.purchasesUpdatedListener).enablePendingPurchases().build();
        }
        if (callback != null) {
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    PayCallback payCallback = callback;
                    if (payCallback != null) {
                        payCallback.showError("GooglePlay service is unavailable!");
                    }
                    GooglePayManager.this.connected = false;
                }

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == 0) {
                        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder().setProductType("subs").build();
                        GooglePayManager.this.billingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (list != null && list.size() > 0) {
                                    Purchase purchase = list.get(0);
                                    GooglePayManager.this.trigger = "retry";
                                    GooglePayManager.this.confirmPurchase(purchase);
                                }
                            }
                        });
                    } else {
                        // Unlike the purchase path, a failed setup here does not go to
                        // handleResponseCode, so the connection is not ended.
                        if (callback != null) {
                            callback.showError("GooglePlay service is unavailable!");
                        }
                        GooglePayManager.this.connected = false;
                    }
                }
            });
        }
    }

    public void uploadPurchase(final Purchase purchase, String purchaseToken, String sku) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        final String orderId = accountIdentifiers.getObfuscatedProfileId();
        String originalOrderId = accountIdentifiers.getObfuscatedAccountId();
        Map<String, Object> map = new HashMap<>();
        map.put("sku", sku);
        map.put("token", purchaseToken);
        map.put("orderId", orderId);
        map.put("originalOrderId", originalOrderId);
        map.put("trigger", this.trigger);
        map.put("googleOrderId", purchase.getOrderId());
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("userId", AccountStore.getUserId());
        reportMap.put("orderId", orderId);
        reportMap.put("originalOrderId", originalOrderId);
        reportMap.put("trigger", this.trigger);
        reportMap.put("googleOrderId", purchase.getOrderId());
        reportMap.put("subscriptionId", sku);
        reportMap.put("deviceId", DeviceInfoUtils.getAndroidId());
        reportMap.put("receipt", purchaseToken);
        reportMap.put("eventName", "purchase");
        reportMap.put("sdkType", 1);
        reportMap.put("sdkDeviceId", DeviceInfoUtils.getEmptyString());
        Map<String, Object> deviceInfo = DeviceInfoUtils2.getDeviceInfo();
        TiktokEvent tkEvent = TiktokEventUtils.buildEvent("purchase");
        // The TikTok price uses the item held before the reload below, which confirmPurchase has
        // just loaded from storage.
        if (this.vipItem != null) {
            float price = parseOrigPrice(this.vipItem);
            TiktokEvent.TkProperty highLightProperty = TiktokEventUtils.buildProductProperty(this.vipItem.getProductionIdentifier(), this.vipItem.getFormatCurrency(), price, price, "", this.vipItem.getName());
            tkEvent.setProperties(highLightProperty);
        }
        reportMap.put("eventData", deviceInfo);
        String url = NetWork.URL_UPLOAD_PAYINFO;
        // Reloaded so that the URL follows the stored item: subscriptions go to the subscription
        // upload URL and everything else to the plain one.
        this.vipItem = loadVipItem();
        PurchaseVipItem purchaseVipItem = this.vipItem;
        if (purchaseVipItem != null) {
            this.productionType = purchaseVipItem.getProductionType();
        }
        if (this.productionType == 1) {
            url = NetWork.URL_UPLOAD_PAYINFO_SUB;
        }
        OkHttpHelp.postOkUserHttpForJson(url, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int statusCode, String statusMessage) {
                // A few error codes keep the replenishment flag set, and all others clear it;
                // every error is logged to the server and ends in payCancel.
                if (statusCode != -2 && statusCode != -5 && statusCode != -10) {
                    SessionUtils.setReplenishmentOperation(false);
                }
                Map<String, Object> reportMap2 = new HashMap<>();
                reportMap2.put("userId", AccountStore.getUserId());
                reportMap2.put("orderId", orderId);
                reportMap2.put("deviceId", DeviceInfoUtils.getAndroidId());
                reportMap2.put("statusCode", 0);
                reportMap2.put("errorEventName", "purchase_api");
                reportMap2.put("errorEventMessage", statusMessage);
                reportMap2.put("eventName", "log");
                AnalyticsUtils.requestAdvertCheck(reportMap2);
                if (GooglePayManager.this.callback != null) {
                    GooglePayManager.this.callback.payCancel();
                }
            }

            @Override
            public void onSuccess(BaseItem item) {
                // Clears the flag set in createOrder and tells the callback the payment is done.
                SessionUtils.setReplenishmentOperation(false);
                if (GooglePayManager.this.callback != null) {
                    GooglePayManager.this.callback.payFinish();
                }
            }
        }));
        // Only subscription purchases are reported with the Purchase object, matching the order
        // report made in createOrder.
        if (this.productionType == 1) {
            AnalyticsUtils.reportStatus(reportMap, "purchase", orderId, AnalyticsUtils.ReportChannel.COMMON, purchase);
        }
    }
}
