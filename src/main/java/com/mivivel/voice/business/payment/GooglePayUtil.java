package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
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
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.soundboard.bean.OrderConsumableBean;
import com.mivivel.voice.data.tiktok.TiktokEvent;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.LoseTheBillBean;
import com.mivivel.voice.net.bean.PriceLocalizeBean;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.AppParametersUtil;
import com.mivivel.voice.utils.BaseEventReportUtils;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.TiktokEventUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GooglePayUtil {

    /** 会员支付成功 */
    public static final String VIP_SUCCESS_ACTION = BaseApplication.getInstance().getBaseContext().getPackageName() + ".vipsuccess";

    /**
     * MMKV store id for the item being bought; handlePurchase and uploadOrderInfo read the item
     * back from this store instead of trusting the field, and the field is public and non-final,
     * so changing it moves both the writes and the reads.
     */
    public static String ALL_VIP_ITEMS = "all_vip_items";
    /**
     * Host Activity: launchBillingFlow needs it to show the store screen, the BillingClient
     * builders take it as context, and priceLocalize and checkItemInfo-related text read string
     * resources from it.
     */
    public Activity activity;
    /**
     * Item being bought; getOrder sets it, handlePurchase and uploadOrderInfo overwrite it from
     * MMKV, and its formatted price and currency feed the purchase event properties.
     */
    private PurchaseVipItem currentPurchaseVipItem;

    //############ 转换货币种类和价格用 ##############

    Double price;
    /**
     * price and symbol are filled by checkItemInfo from the item's cost string and unit before the
     * product query; a cost that is not numeric makes Double.parseDouble throw there, before any
     * store call is made.
     */
    String symbol;

    //########################################


    private BillingClient mBillingClient;
    // True if billing service is connected now.
    boolean mIsServiceConnected = false;
    /**
     * Result code of the most recent setup in initConnect, written after both the success and
     * failure branches; mIsServiceConnected above is set true on a successful setup and false in
     * every disconnect callback.
     */
    int mBillingClientResponseCode = BillingClient.BillingResponseCode.OK;
    /** 支付类型  0一次性消费  1持续订阅*/
    private int productionType = 1;
    /**
     * Callbacks into the UI: showLoading when a purchase starts being processed, payFinish after
     * the server accepts the upload, payCancel on user cancel or a failed upload, and showError
     * with a message for other failures.
     */
    public interface GooglePlayListener {
        void showLoading();

        void showError(String message);

        void payFinish();

        void payCancel();

        /**
         * Receives the items after priceLocalize has edited them, or null when the input list was
         * null or the store returned no product details; the default lets callers that only buy
         * ignore it.
         */
        default void onQueryPurchasePriceLocalize(List<PurchaseVipItem> infoList) {

        }

        /**
         * Called only from errorShow for BILLING_UNAVAILABLE, in place of showError, so the UI can
         * react to a device without billing.
         */
        default void onBillingUnavailable() {

        }
    }

    /**
     * Listener from the constructor; purchase, consume, upload and errorShow callbacks all go
     * here, while rechargeItemPriceLocalize and startQueryPurchaseRecord send only their own
     * connection errors to the listener passed into them.
     */
    GooglePayUtil.GooglePlayListener googlePlayListener = null;
    private String TAG = "GooglePay";
    /**
     * JSON of the first purchase found by querySubState, read by checkItemInfo to decide whether
     * this is a switch to a different subscription and to supply the old purchase token and
     * account id; it is cleared for one-time items when a purchase is found, and an empty query
     * leaves it as it was.
     */
    private JSONObject beforeSubsInfo = null;
    /** 谷歌支付监听 */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        // Play calls this when the purchase screen ends or a purchase changes. An OK result with
        // an empty list only ends the tracked flow; each purchase in a non-empty list is handled
        // with trigger reset to empty, so a leftover retry value is not sent with a fresh
        // purchase. Any other code, including user cancel, goes to errorShow, and so does an OK
        // result with a null list, which lands in errorShow's default branch.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && list != null) {
                if (list.isEmpty()) {
                    markPurchaseFlowTerminated();
                }
                for (Purchase purchase : list) {
                    /*达成条件后，记得清空 触发来源*/
                    trigger = "";
                    handlePurchase(purchase);
                }
                AnalysisReportUtil.postEventByTD("4002001", "更新订单状态");
            } else {
                errorShow(billingResult.getResponseCode());
            }
        }
    };

    /**
     * True from a launchBillingFlow that returned OK until markPurchaseFlowTerminated clears it on
     * an empty update, a failed consume, a purchase not in PURCHASED state, or any errorShow call.
     */
    private boolean mPurchaseFlowActive = false;

    /**
     * Only stores the Activity and listener; no billing client exists until one of the entry
     * points builds it.
     */
    public GooglePayUtil(Activity _activity, GooglePayUtil.GooglePlayListener googlePlayListener1) {
        this.activity = _activity;
        googlePlayListener = googlePlayListener1;
    }

    /**
     * Saves the item as JSON under one fixed key, replacing whatever item was stored before; a
     * null item leaves the stored value as it is.
     */
    private void addAllVipItemsFromLocal(PurchaseVipItem currentPurchaseVipItem) {
        MMKV allVipItemsMmkv = MMKV.mmkvWithID(ALL_VIP_ITEMS, 2);

        if (currentPurchaseVipItem != null){
            // 保存当前购买的商品
            allVipItemsMmkv.encode("mmkk_my_all_vip_items", JSON.toJSONString(currentPurchaseVipItem));
        }

    }

    /**
     * Reads back the item saved by addAllVipItemsFromLocal; when nothing is stored it returns a
     * new empty PurchaseVipItem instead of null, so callers then read the production type of that
     * empty object.
     */
    private PurchaseVipItem getAllVipItemsFromLocal() {
        PurchaseVipItem result = new PurchaseVipItem();

        MMKV allVipItemsMmkv = MMKV.mmkvWithID(ALL_VIP_ITEMS, 2);
        // 读取保存的购买商品
        String purchaseVipItemStr = allVipItemsMmkv.decodeString("mmkk_my_all_vip_items", "");

        if (!TextUtils.isEmpty(purchaseVipItemStr)){
            result = JSON.parseObject(purchaseVipItemStr, PurchaseVipItem.class);
        }

        return result;
    }

    /**
     * Converts a single-unit ISO 8601 billing period to days, counting 7 per week, 30 per month
     * and 365 per year: P3D gives 3, P1W gives 7, P2M gives 60. Null, text shorter than three
     * characters, a missing leading P, an unknown unit, or a mixed period such as P1W2D, whose
     * middle part 1W2 fails to parse, all give 0.
     */
    private int parseTrialDays(String billingPeriod) {
        if (billingPeriod == null || billingPeriod.length() < 3) {
            return 0;
        }

        // 检查格式是否正确：以P开头，后面跟数字，最后以D/W/M/Y结尾
        if (billingPeriod.charAt(0) != 'P') {
            return 0;
        }

        try {
            // The unit is the last character and the number is everything between P and it, so
            // P14D splits into 14 and D.
            char unit = billingPeriod.charAt(billingPeriod.length() - 1);
            // 提取数字部分（排除首尾的P和单位标识）
            String numberStr = billingPeriod.substring(1, billingPeriod.length() - 1);
            int value = Integer.parseInt(numberStr);

            switch (unit) {
                case 'D':
                    return value;        // 天
                case 'W':
                    return value * 7;   // 周转换为天（1周=7天）
                case 'M':
                    return value * 30;  // 月转换为天（取平均30天）
                case 'Y':
                    return value * 365; // 年转换为天（不考虑闰年）
                default:
                    return 0;            // 不支持的计费周期单位
            }
        } catch (Exception e) {
            return 0;                    // 数字解析失败或索引越界
        }
    }

    /**
     * Copies store prices onto the caller's items in place and returns that same list, matching
     * each item to product details by productionIdentifier; items with no matching detail keep
     * their server values, and a null list or null details return the input unchanged.
     */
    private List<PurchaseVipItem> priceLocalize(List<PurchaseVipItem> rechargeList, List<ProductDetails> productDetailsList) {
        if (rechargeList == null || productDetailsList == null) {
            return rechargeList;
        }

        for (int i = 0; i < rechargeList.size(); i++) {
            PurchaseVipItem rechargeItem = rechargeList.get(i);
            if (rechargeItem == null) {
                continue;
            }
            for (int j = 0; j < productDetailsList.size(); j++) {
                //获取到了动态的谷歌价格
                ProductDetails productDetails = productDetailsList.get(j);
                if (productDetails == null) {
                    continue;
                }

                //当前商品id
                String productId = productDetails.getProductId();
                boolean determinUniqueId = false;
                // Only an exact id match is updated; for any other detail both branches below do
                // nothing and the inner loop moves on.
                if (rechargeItem.getProductionIdentifier() != null && rechargeItem.getProductionIdentifier().equals(productId)) {
                    determinUniqueId = true;
                }
                // productionType 1 is handled as a subscription and 0 as a one-time product; items
                // with any other type are not touched.
                if (rechargeItem.getProductionType() == 1) {
                    if (determinUniqueId) {

                        // Only the first offer is priced, the same offer whose token checkItemInfo
                        // uses to launch the purchase; the continue here skips to the next product
                        // detail, not the next item.
                        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                        if (offerDetails == null || offerDetails.isEmpty() || offerDetails.get(0) == null || offerDetails.get(0).getPricingPhases() == null || offerDetails.get(0).getPricingPhases().getPricingPhaseList() == null) {
                            continue;
                        }
                        List<ProductDetails.PricingPhase> pricingPhaseList = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
                        List<PriceLocalizeBean> priceLocalizeBeans = new ArrayList<>();
                        for (int k = 0; k < pricingPhaseList.size(); k++) {
                            ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(k);
                            if (pricingPhase == null) {
                                continue;
                            }

                            /**
                             * billingCycleCount 限制订阅内容匹配到多少次
                             * recurrenceMode
                             * 1 无限期可重复的订阅
                             * 2 限时段的可重复订阅
                             * 3 固定数量的可重复订阅
                             */
                            long priceAmountMicros = pricingPhase.getPriceAmountMicros();
                            String formattedPrice = pricingPhase.getFormattedPrice();
                            String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                            String billingPeriod = pricingPhase.getBillingPeriod();
                            int recurrenceMode = pricingPhase.getRecurrenceMode();
                            int billingCycleCount = pricingPhase.getBillingCycleCount();


                            // Zero-price phases are skipped here and treated below as free trials.
                            // Each paid phase overwrites the display fields, so with several paid
                            // phases the last one holds until the multi-price block below replaces
                            // them.
                            if (priceAmountMicros > 0) {
                                rechargeItem.setOrigPriceFormattedPrice(formattedPrice);
                                // 使用ISO 4217货币代码而不是本地化货币符号，确保Firebase能正确统计收入
                                rechargeItem.setFormatCurrency(priceCurrencyCode);


                                rechargeItem.setShowPrice(formattedPrice);
                                //绘制周会员商品文案
                                if (rechargeItem.getType() == 2) {


                                    // Type 2 and type 5 items get renewal text built from the
                                    // phase price; other types keep the remark they came with.
                                    rechargeItem.setRemark(String.format(activity.getString(R.string.week_renewal_you), formattedPrice));
                                    rechargeItem.setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.renewal), formattedPrice));

                                } else if (rechargeItem.getType() == 5) {
                                    rechargeItem.setRemark(String.format(activity.getString(R.string.year_renewal), formattedPrice));
                                    rechargeItem.setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.year), formattedPrice));
                                }



                                priceLocalizeBeans.add(new PriceLocalizeBean(priceCurrencyCode, priceAmountMicros, formattedPrice));
                                //这里有风险，如果有多种价格，则返回多条
                            }

                        }

                        //如果返回多种价格。则用最低价格作为应付、最高价格作为竞争折扣/
                        if (priceLocalizeBeans.size() > 1) {

                            // Scans for the cheapest and dearest phase by micros, starting from
                            // the first bean. Example: paid phases of 990000 and 4990000 micros
                            // give lowPrice from the first and highPrice from the second, so the
                            // item shows the intro price as payable and the regular price as its
                            // original price.
                            String formatCurrency = priceLocalizeBeans.get(0).getCurrency();
                            long lowPriceAmountMicros = priceLocalizeBeans.get(0).getPriceAmountMicros();
                            long hightPriceAmountMicros = priceLocalizeBeans.get(0).getPriceAmountMicros();

                            //最低价格
                            String lowPrice = priceLocalizeBeans.get(0).getFormattedPrice();
                            //最高价格
                            String highPrice = priceLocalizeBeans.get(0).getFormattedPrice();
                            for (int p = 0; p < priceLocalizeBeans.size(); p++) {
                                long priceAmountMicros1 = priceLocalizeBeans.get(p).getPriceAmountMicros();
                                String formattedPrice1 = priceLocalizeBeans.get(p).getFormattedPrice();
                                if (lowPriceAmountMicros > priceAmountMicros1) {
                                    lowPriceAmountMicros = priceAmountMicros1;
                                    lowPrice = formattedPrice1;
                                }

                                if (hightPriceAmountMicros < priceAmountMicros1) {
                                    hightPriceAmountMicros = priceAmountMicros1;
                                    highPrice = formattedPrice1;
                                }

                            }



                            // The currency code is taken from the first paid phase.
                            rechargeItem.setFormatCurrency(formatCurrency);
                            rechargeItem.setFormattedPrice(lowPrice);
                            rechargeItem.setOrigPriceFormattedPrice(highPrice);


                            rechargeItem.setShowPrice(lowPrice);

                            //绘制周会员商品文案
                            if (rechargeItem.getType() == 2) {

                                // Type 2 items combine the low and high prices in one trial
                                // string; type 5 items show only the high price.
                                String remark = activity.getString(R.string.week_days_free_trial, lowPrice, highPrice);
                                rechargeItem.setRemark(remark);

                                rechargeItem.setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.renewal),  highPrice));

                            } else if (rechargeItem.getType() == 5) {
                                rechargeItem.setRemark(String.format(activity.getString(R.string.year_renewal), highPrice));

                                rechargeItem.setDiscRemark(String.format(activity.getString(R.string.year), highPrice));
                            }


                        } else if (priceLocalizeBeans.size() == 1) {

                            //如果有多次阶梯价格 则需要
                            if (pricingPhaseList.size() >= 2) {
                                ProductDetails.PricingPhase payFreePricingPhase = null;
                                for (int p = 0; p < pricingPhaseList.size(); p++) {
                                    ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(p);
                                    if (pricingPhase == null) {
                                        continue;
                                    }
                                    //priceAmountMicros售价 billingCycleCount限制订阅内容匹配到多少次 该字段正数
                                    if (pricingPhase.getPriceAmountMicros() == 0 && pricingPhase.getBillingCycleCount() > 0) {
                                        payFreePricingPhase = pricingPhase;
                                        break;
                                    }
                                }

                                if (payFreePricingPhase != null) {

                                    PriceLocalizeBean priceLocalizeBean = priceLocalizeBeans.get(0);

                                    int trialDays = parseTrialDays(payFreePricingPhase.getBillingPeriod());
                                    String trialPeriod;
                                    trialPeriod = activity.getString(R.string.free_trial);
                                    //是VIP则不显示试用
                                    if (!AccountManager.isVip()){
                                        rechargeItem.setTrialDays(trialDays);
                                        rechargeItem.setTrialPeriod(trialPeriod);
                                        rechargeItem.setFormattedPrice(trialPeriod);
                                        rechargeItem.setOrigPriceFormattedPrice(priceLocalizeBean.getFormattedPrice());
                                        rechargeItem.setFormatCurrency(priceLocalizeBean.getCurrency());
                                        rechargeItem.setPriceAmountMicros(priceLocalizeBean.getPriceAmountMicros());
                                    }
                                }
                            }

                        }
                    }

                } else if (rechargeItem.getProductionType() == 0) {
                    /**
                     * 一次性条目
                     */
                    if (determinUniqueId) {
                        // One-time products have a single price, so the shown and original price
                        // are the same string, and the micros are copied alongside.
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                        if (oneTimePurchaseOfferDetails == null) {
                            continue;
                        }

                        rechargeItem.setShowPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                        // 使用ISO 4217货币代码确保Firebase收入统计准确
                        rechargeItem.setFormatCurrency(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                        rechargeItem.setOrigPriceFormattedPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                        rechargeItem.setPriceAmountMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                    }

                }

            }
        }

        return rechargeList;

    }


    /**
     * @param rechargeBean 支付商品
     * @param gPlayOrderId 支付订单号
     */
    private void querySubState(final PurchaseVipItem rechargeBean, final String gPlayOrderId) {
        // Looks up purchases the account already holds of the item's type before the purchase
        // screen opens. The first one becomes beforeSubsInfo, and for one-time items it is cleared
        // again so a found purchase does not lead checkItemInfo into a subscription switch.
        // checkItemInfo runs whatever the query returned, so the purchase continues even when
        // nothing is owned.
        QueryPurchasesParams queryProductDetailsParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(rechargeBean.getProductionType() == 1 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build();

        mBillingClient.queryPurchasesAsync(queryProductDetailsParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                //当前一次订阅一个产品  只有一个有效值
                if (list.size() != 0) {
                    String originalJson = list.get(0).getOriginalJson();
                    if (!originalJson.isEmpty()) {
                        beforeSubsInfo = JSON.parseObject(originalJson);
                    } else {
                        beforeSubsInfo = null;
                    }
                    //补充容错机制,如果当前类型是消费商品需要将订阅信息制空
                    if (rechargeBean.getProductionType() == 0) {
                        beforeSubsInfo = null;
                    }
                }
                checkItemInfo(rechargeBean, gPlayOrderId);
            }
        });
    }

    /**
     * @param orderId 支付订单号
     */
    private void removeSpUtils(String orderId) {

        // Deletes entries whose order id matches from the persisted lost-order list and saves the
        // list back; orderId must be non-null because equals is called on it, and a null or empty
        // list is not rewritten.
        List<LoseTheBillBean> lists = PreferencesUtil.getLoseBillList();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (orderId.equals(lists.get(i).getOrderId())) {
                    lists.remove(i);
                }
            }
            PreferencesUtil.setLoseBillList(lists);
        }

    }

    /**
     * Turns the formatted original price into a float for event properties: the currency code is
     * removed, extractNumber takes the first number, and any parse failure gives 0. Example:
     * "€4.99" with currency EUR stays "€4.99", extracts to "4.99" and returns 4.99f; an empty
     * original price returns 0 without parsing. formatCurrency must be non-null when an original
     * price is set, since String.replace rejects null.
     */
    private float safeGetLocalizePrice(PurchaseVipItem purchaseVipItem) {
        float result = 0f;

        if (!TextUtils.isEmpty(purchaseVipItem.getOrigPriceFormattedPrice())) {
            String priceStr = purchaseVipItem.getOrigPriceFormattedPrice().replace(purchaseVipItem.getFormatCurrency(), "");
            priceStr = extractNumber(priceStr);

            try{
                result = Float.parseFloat(priceStr);
            }catch (Exception e){
                result = 0f;
            }
        }

        return result;

    }

    /**
     * Returns the first run of digits with an optional dot-separated fraction, or an empty string
     * when there is none. Example: "US$ 12.50/mo" gives "12.50"; "abc" gives "", which
     * Float.parseFloat then rejects, so safeGetLocalizePrice falls back to 0.
     */
    public static String extractNumber(String input) {
        // 正则表达式模式：
        // \d+ - 匹配一个或多个数字
        // (\\.\\d+)? - 可选的小数部分
        // 使用find()可以找到字符串中任何位置的数字
        String pattern = "\\d+(\\.\\d+)?";

        // 创建Pattern和Matcher对象
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(input);

        // 查找匹配项
        if (m.find()) {
            return m.group();
        } else {
            return "";
        }
    }

    /**
     * Second half of a purchase: queries store details for the one item and launches the purchase
     * screen, so mBillingClient must already be connected, as initConnect arranges. The server
     * order id is written into the flow's profile id, which uploadOrderInfo reads back from the
     * returned purchase; the account id carries the same order id, except on a subscription
     * switch, where it keeps the previous purchase's value.
     */
    public void checkItemInfo(PurchaseVipItem rechargeBean, String orderId) {
        /**根据自定义的商品目录ID从商店获取商品详情*/
        price = Double.parseDouble(rechargeBean.getCost());//String转Double
        symbol = rechargeBean.getUnit();
        //获取已经注册的商品
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Type 0 queries the one-time catalog; every other type queries the subscription catalog.
        if (rechargeBean.getProductionType() == 0) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(rechargeBean.getProductionIdentifier())
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        } else {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(rechargeBean.getProductionIdentifier())
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }


        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();


        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult1, List<ProductDetails> productDetailsList) {

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                        /**判断从商店获取商品详情是否成功*/
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //无所在区域的可用商品
                            if (productDetailsList.size() != 0) {
                                String offerToken = "";
                                // Only the detail whose id equals the item's is used, and the loop
                                // stops at the first match.
                                for (ProductDetails prodDetails : productDetailsList) {

                                    //如果商品ID匹配一致则开启支付页面
                                    if (!prodDetails.getProductId().equals(rechargeBean.getProductionIdentifier())){
                                        continue;
                                    }

                                    List<ProductDetails.SubscriptionOfferDetails> offerDetails = prodDetails.getSubscriptionOfferDetails();
                                    // 需要将 offerToken 指定为ProductDetailsParams参数, 此处取第一个优惠
                                    if (offerDetails != null && offerDetails.size() > 0) {
                                        // The first offer is the one whose phases priceLocalize
                                        // displayed, so the user pays the price they were shown.
                                        offerToken = offerDetails.get(0).getOfferToken();
                                    }

                                    //一次性商品不需要 offerToken
                                    if (rechargeBean.getProductionType() == 0) {
                                        productDetailsParamsList.add(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                        .setProductDetails(prodDetails)
                                                        .build()
                                        );
                                    } else {
                                        productDetailsParamsList.add(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                        .setProductDetails(prodDetails)
                                                        .setOfferToken(offerToken)
                                                        .build()
                                        );
                                    }

                                    break;
                                }

                                /**创建订单*/
                                BillingFlowParams billingFlowParams;

                                //订阅期间内切换商品，需要走升级通知。 注意：需要与该产品配置相关联
                                if (beforeSubsInfo != null && !beforeSubsInfo.getString("productId").equals(rechargeBean.getProductionIdentifier())) {
                                    //是否切换订阅: 0否、1是。
                                    AnalysisReportUtil.postEventByTD("4002000", "是否切换订阅", "isChange", 1);

                                    // Switch path: an owned purchase with a different productId is
                                    // replaced using its purchase token, and its account id is
                                    // carried over so the original order id stays tied to the new
                                    // purchase, while the profile id takes the new order. The same
                                    // product, or no earlier purchase, takes the plain path below.
                                    billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setSubscriptionUpdateParams(
                                                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                            .setOldPurchaseToken(beforeSubsInfo.getString("purchaseToken"))//这里是前一个订阅商品的信息
                                                            .build()
                                            )
                                            .setObfuscatedProfileId(orderId)//订单id
                                            .setObfuscatedAccountId(beforeSubsInfo.getString("obfuscatedAccountId"))//前一个订阅的 obfuscatedAccountId
                                            .build();
                                } else {
                                    AnalysisReportUtil.postEventByTD("4002000", "是否切换订阅", "isChange", 0);
                                    // Plain path: the server order id goes into both identifier
                                    // fields, so uploadOrderInfo reports it as both current and
                                    // original order id.
                                    billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setObfuscatedAccountId(orderId)
                                            .setObfuscatedProfileId(orderId)
                                            .build();
                                }
                                // Only the launch result is checked here; the outcome of the
                                // purchase itself arrives later in purchasesUpdatedListener.
                                BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);

                                // Handle the result.
                                mPurchaseFlowActive = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;

                            } else {
                                //无所在区域的可用商品
                                if (googlePlayListener != null) {
                                    // An empty detail list means the id is not sold in this store
                                    // region; the flow flag is not set and the client is left
                                    // open.
                                    Log.e(TAG, "show unavailable");
                                    googlePlayListener.showError("The commodity is unavailable!");
                                }
                            }
                        } else {
                            //如果没有成功则走此方法
                            errorShow(billingResult1.getResponseCode());
                        }
                    }
                }
        );
    }

    /**
     * 连接GooglePlay服务
     */
    public void initConnect(PurchaseVipItem rechargeBean, String orderId) {
        // Connects the billing client and on success continues with querySubState and then
        // checkItemInfo; a failed setup goes to errorShow, which ends the flow and closes the
        // client. mBillingClient must already exist, which getOrder ensures just before calling
        // this.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                if (googlePlayListener != null) {
                    googlePlayListener.showError("GooglePlay service is unavailable!");
                }
                mIsServiceConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;

                    querySubState(rechargeBean, orderId);

                } else {
                    errorShow(billingResult.getResponseCode());
                }
                // Recorded after either branch, so it holds the code from the latest setup
                // attempt.
                mBillingClientResponseCode = billingResult.getResponseCode();
            }
        });
    }


    /**
     * Fetches store details for every item in one query and gives the localized list to the
     * listener passed in. Without a listener nothing happens, and a null list is reported back as
     * null without contacting the store. Each item is queried as a subscription when
     * productionType is 1 and as a one-time product otherwise.
     */
    public void rechargeItemPriceLocalize(List<PurchaseVipItem> rechargeBeanList, GooglePayUtil.GooglePlayListener _googlePlayListener) {
        if (_googlePlayListener == null) {
            return;
        }
        if (rechargeBeanList == null) {
            _googlePlayListener.onQueryPurchasePriceLocalize(null);
            return;
        }


        if (mBillingClient == null) {
            // Built the same way as in getOrder and startQueryPurchaseRecord, with the shared
            // purchasesUpdatedListener, so whichever entry point creates the client, purchases
            // still reach handlePurchase.
            mBillingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        }



        /**根据自定义的商品目录ID从商店获取商品详情*/
        //获取已经注册的商品
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Filled inside the query callback; it is created anew for each call, so results from
        // earlier calls do not leak in.
        List<ProductDetails> gPlayProductsList = new ArrayList<>();

        for (int i = 0; i < rechargeBeanList.size(); i++) {
            QueryProductDetailsParams.Product queryProductDetail = QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(rechargeBeanList.get(i).getProductionType() == 1 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                    .setProductId(rechargeBeanList.get(i).getProductionIdentifier())
                    .build();

            productList.add(queryProductDetail);
        }

        //productList 这里放置的就是需要查询的商品ID
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();


        if (mBillingClient != null) {

            mBillingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {

                            if (_googlePlayListener != null) {
                                _googlePlayListener.showError("GooglePlay service is unavailable!");
                            }
                            mIsServiceConnected = false;

                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            //查询本地可以支付的商品
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                //第二步

                                // 1. 调用查询商品详情接口
                                mBillingClient.queryProductDetailsAsync(
                                        queryProductDetailsParams,
                                        new ProductDetailsResponseListener() {
                                            @Override
                                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                                /**判断从商店获取商品详情是否成功*/
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    //无所在区域的可用商品
                                                    if (productDetailsList.size() != 0) {
                                                        for (ProductDetails prodDetails : productDetailsList) {
                                                            gPlayProductsList.add(prodDetails);
                                                        }




                                                        // priceLocalize edits the caller's items in place,
                                                        // so showItemList is rechargeBeanList itself with
                                                        // store prices applied.
                                                        List<PurchaseVipItem> showItemList = priceLocalize(rechargeBeanList, gPlayProductsList);

                                                        _googlePlayListener.onQueryPurchasePriceLocalize(showItemList);

                                                    } else {
                                                        // A query that returns no details is reported as
                                                        // null rather than as the unmodified list.
                                                        _googlePlayListener.onQueryPurchasePriceLocalize(null);
                                                    }
                                                } else {
                                                    //如果没有成功则走此方法
                                                    errorShow(billingResult.getResponseCode());
                                                }

                                            }
                                        }
                                );
                            } else {
                                // Setup and query failures go through errorShow, which reports to
                                // the constructor's listener rather than _googlePlayListener and
                                // closes the client.
                                errorShow(billingResult.getResponseCode());
                            }
                        }
                    }
            );
        }




    }


    /**
     * Recovery path: connects, lists the account's subscription purchases and processes only the
     * first through handlePurchase with trigger "retry", which uploadOrderInfo forwards to the
     * server. One-time purchases are not queried here, and nothing happens without a listener.
     */
    public void startQueryPurchaseRecord(GooglePayUtil.GooglePlayListener _googlePlayListener) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        }
        if (_googlePlayListener != null) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {

                            if (_googlePlayListener != null) {
                                _googlePlayListener.showError("GooglePlay service is unavailable!");
                            }

                            mIsServiceConnected = false;

                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            //查询本地已购买的订阅
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                //第二步

                                QueryPurchasesParams queryProductDetailsParams =
                                        QueryPurchasesParams.newBuilder()
                                                .setProductType(BillingClient.ProductType.SUBS).build();

                                // 1. 调用查询购买记录接口
                                mBillingClient.queryPurchasesAsync(
                                        queryProductDetailsParams,
                                        new PurchasesResponseListener() {
                                            @Override
                                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                                List<Purchase> purchases = list;
                                                if (purchases != null && purchases.size() > 0) {
                                                    Purchase chargePurchase = purchases.get(0);

                                                    // Set before handlePurchase so the upload carries
                                                    // it; purchasesUpdatedListener resets it to empty
                                                    // for ordinary purchases.
                                                    trigger = "retry";
                                                    handlePurchase(chargePurchase);
                                                }

                                            }
                                        }
                                );
                            } else {
                                // A failed setup here only reports an error and marks the service
                                // disconnected; unlike errorShow, it leaves the client open.
                                if (_googlePlayListener != null) {
                                    _googlePlayListener.showError("GooglePlay service is unavailable!");
                                }

                                mIsServiceConnected = false;
                            }
                        }
                    }
            );
        }

    }



    /**
     * Entry point for a purchase: remembers the item in the field and in MMKV, then asks the
     * server to create an order with rechargeItemId, paymentType 6 and, when given, an
     * orderConsumable map. A success with data starts the billing connection using the returned
     * userOrderId; a server error or empty data ends without any listener call.
     */
    public void getOrder(PurchaseVipItem rechargeBean, OrderConsumableBean orderConsumableBean) {
        currentPurchaseVipItem = rechargeBean;
        addAllVipItemsFromLocal(rechargeBean);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("rechargeItemId", rechargeBean.getId());
        //支付方式 6
        params.put("paymentType", 6);

        // Set now, although handlePurchase and uploadOrderInfo reload the type from MMKV before
        // using it.
        productionType = rechargeBean.getProductionType();
        if (orderConsumableBean != null) {

            Map<String, Object> consumableMap = new HashMap<>();
            consumableMap.put("consumableId", orderConsumableBean.getConsumableId());
            consumableMap.put("payType", orderConsumableBean.getPayType());

            params.put("orderConsumable", consumableMap);
        }
        OkHttpHelp.postOkUserHttpForJson(NetWork.URL_GET_ORDER, JSON.toJSONString(params), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem result) {
                if (result != null && !TextUtils.isEmpty(result.getData())) {
                    //拿到了订单信息并且返回的数据不为空
                    JSONObject data = JSON.parseObject(result.getData());
                    final String curOrderId = data.getString("userOrderId");
                    final String eventName = "order";
                    final String userId = AccountManager.getId();

                    Map<String, Object> eventParams = new HashMap<>();
                    // 上报订单请求
                    eventParams.put("userId", userId);
                    eventParams.put("orderId", curOrderId);
                    eventParams.put("originalOrderId", "");
                    eventParams.put("subscriptionId", "");
                    eventParams.put("deviceId", AppParametersUtil.getAndroidId());
                    eventParams.put("receipt", "");
                    eventParams.put("eventName", eventName);
                    eventParams.put("sdkType", 1);
                    eventParams.put("sdkDeviceId", AppParametersUtil.getAdSdKid());
                    //buildEventData
                    Map<String, Object> eventData = BaseEventReportUtils.buildEventData();
                    // The event price comes from the item's formatted original price, as
                    // priceLocalize sets it; an empty one gives 0.
                    float safeLocalizePrice = safeGetLocalizePrice(rechargeBean);
                    TiktokEvent.TkProperty purchaseProperty = TiktokEventUtils.buildProductProperty(rechargeBean.getProductionIdentifier(), rechargeBean.getFormatCurrency()
                            , safeLocalizePrice, safeLocalizePrice, "", rechargeBean.getName());

                    TiktokEvent tkPurchaseEvent = TiktokEventUtils.buildEvent("order");
                    tkPurchaseEvent.setProperties(purchaseProperty);
                    eventParams.put("eventData", eventData);

                    // Only subscriptions mark replenishment as pending and report the order event;
                    // uploadOrderInfo clears the flag when the upload succeeds or fails with most
                    // error codes.
                    if (rechargeBean.getProductionType() == 1){
                        PreferencesUtil.setReplenishment(true);
                        //逻辑：下单-查询商品详细信息-支付成功
                        //目前只在订阅类型，上报生成订单
                        AnalysisReportUtil.postSolarEngineUrl(eventParams, eventName, curOrderId, AnalysisReportUtil.SDKType.COMMON, null);
                    }

                    // An earlier closeConnection may have nulled the client, so it is rebuilt
                    // before initConnect uses it.
                    if (mBillingClient == null) {
                        mBillingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
                    }
                    initConnect(rechargeBean, curOrderId);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        }));

    }

    /**
     * Finishes a purchase reported by Play, reading the item type from MMKV rather than from the
     * field. Type 0 purchases are consumed so they can be bought again, and the server upload
     * happens only after the consume succeeds. Other types upload first when the state is
     * PURCHASED and then acknowledge if still needed; any other state ends the flow without an
     * upload.
     */
    public void handlePurchase(Purchase purchase) {
        if (googlePlayListener != null) {
            googlePlayListener.showLoading();
        }

        AnalysisReportUtil.postEventByTD("4002002", "确认订单");

        currentPurchaseVipItem = getAllVipItemsFromLocal();
        if (currentPurchaseVipItem != null) {
            productionType = currentPurchaseVipItem.getProductionType();
        }

        if (productionType == 0) {
            ConsumeParams consumeParams =
                    ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Only the first product id in the purchase is sent as the sku.
                        uploadOrderInfo(purchase, purchase.getPurchaseToken(), purchase.getProducts().get(0));
                        AnalysisReportUtil.postEventByTD("4001001", "消耗成功", "isSubs",0);
                        closeConnection();
                    } else {
                        markPurchaseFlowTerminated();
                    }
                }
            };
            mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else {

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            // 此处理先简单为 启动成功即表示 确认 成功
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                if (googlePlayListener != null) {
                                    googlePlayListener.showError("GooglePlay service is unavailable!");
                                }
                            }
                            closeConnection();

                        }
                    };


            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Upload comes before acknowledge, so the server receives the token even if the
                // acknowledge then fails.
                uploadOrderInfo(purchase, purchase.getPurchaseToken(), purchase.getProducts().get(0));
                AnalysisReportUtil.postEventByTD("4001001", "消耗成功", "isSubs",1);
                if (!purchase.isAcknowledged()) {

                    try {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                    } catch (Exception e) {
                        closeConnection();
                    }


                } else {
                    //如果前一个订单已经确认领取成功
                    closeConnection();
                }


            } else {
                // Pending or unknown state: the flow ends and the client is closed without an
                // upload.
                markPurchaseFlowTerminated();
                //取消支付
                closeConnection();
            }

        }
    }


    /**
     * 收到支付结果后将结果上传到自己的服务器
     *
     * @param purchase          谷歌返回的支付结果
     * @param purchaseToken     支付成功的凭证
     * @param googleProductCode 购买的商品的id
     */
    public void uploadOrderInfo(Purchase purchase, String purchaseToken, String googleProductCode) {
        // Sends the purchase token to the server and reports a purchase event. The current order
        // id comes back from the purchase's profile id and the original order id from its account
        // id, both set in checkItemInfo. Subscriptions go to URL_UPLOAD_PAYINFO_SUB and only they
        // post the analytics purchase event; every other type goes to URL_UPLOAD_PAYINFO.
        final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        final String curOrderId = accountIdentifiers.getObfuscatedProfileId();
        final String originalOrderId = accountIdentifiers.getObfuscatedAccountId();
        final String sku = googleProductCode;
        final String receipt = purchaseToken;
        final String eventName = "purchase";

        Map<String, Object> params = new HashMap<String, Object>();

        // 上报支付结果
        params.put("sku", sku);
        params.put("token", receipt);
        params.put("orderId", curOrderId);
        params.put("originalOrderId", originalOrderId);
        // trigger is empty for purchases from the update listener and "retry" for those from
        // startQueryPurchaseRecord.
        params.put("trigger", trigger);
        //上报 google订单号
        params.put("googleOrderId", purchase.getOrderId());


        Map<String, Object> eventParams = new HashMap<>();
        // 上报支付结果
        final String userId = AccountManager.getId();
        eventParams.put("userId", userId);
        eventParams.put("orderId", curOrderId);
        eventParams.put("originalOrderId", originalOrderId);
        eventParams.put("trigger", trigger);
        //上报 google订单号
        eventParams.put("googleOrderId", purchase.getOrderId());
        eventParams.put("subscriptionId", sku);
        eventParams.put("deviceId", AppParametersUtil.getAndroidId());
        eventParams.put("receipt", receipt);
        eventParams.put("eventName", eventName);
        eventParams.put("sdkType", 1);
        eventParams.put("sdkDeviceId", AppParametersUtil.getAdSdKid());
        //buildEventData
        Map<String, Object> eventData = BaseEventReportUtils.buildEventData();
        TiktokEvent tkPurchaseEvent = TiktokEventUtils.buildEvent(eventName);

        // Event price properties use the field's current item, which is replaced from MMKV just
        // below before the type check.
        if (currentPurchaseVipItem != null) {
            float safeLocalizePrice = safeGetLocalizePrice(currentPurchaseVipItem);
            TiktokEvent.TkProperty purchaseProperty = TiktokEventUtils.buildProductProperty(currentPurchaseVipItem.getProductionIdentifier(), currentPurchaseVipItem.getFormatCurrency()
                    , safeLocalizePrice, safeLocalizePrice, "", currentPurchaseVipItem.getName());
            tkPurchaseEvent.setProperties(purchaseProperty);
        }


        eventParams.put("eventData", eventData);

        String purchaseUrl = NetWork.URL_UPLOAD_PAYINFO;

        currentPurchaseVipItem = getAllVipItemsFromLocal();
        if (currentPurchaseVipItem != null) {
            productionType = currentPurchaseVipItem.getProductionType();
        }

        if (productionType == 1) {
            purchaseUrl = NetWork.URL_UPLOAD_PAYINFO_SUB;
        }

        OkHttpHelp.postOkUserHttpForJson(purchaseUrl, JSON.toJSONString(params), new BaseCallback(new BaseCallback.BaseInterface() {

            @Override
            public void onSuccess(BaseItem result) {
                // Success clears the replenishment flag that getOrder set for subscriptions and
                // lets the UI close its loading state.
                PreferencesUtil.setReplenishment(false);
                //关闭加载中
                if (googlePlayListener != null) {
                    googlePlayListener.payFinish();
                }

            }

            @Override
            public void onError(int code, String msg) {
                //关闭加载中
                if (code != -2 && code != -5 && code != -10) {
                    // Codes -2, -5 and -10 keep the replenishment flag set; any other error code
                    // clears it.
                    PreferencesUtil.setReplenishment(false);
                }

                // Upload failures are logged as a purchase_api error event carrying the server
                // message, and the listener gets payCancel.
                Map<String, Object> eventParams = new HashMap<>();
                final String userId = AccountManager.getId();
                eventParams.put("userId", userId);
                eventParams.put("orderId", curOrderId);
                eventParams.put("deviceId", AppParametersUtil.getAndroidId());
                eventParams.put("statusCode", 0);
                eventParams.put("errorEventName", "purchase_api");
                eventParams.put("errorEventMessage", msg);
                eventParams.put("eventName", "log");
                AnalysisReportUtil.postSolarEngineErrorUrl(eventParams);

                if (googlePlayListener != null) {
                    googlePlayListener.payCancel();
                }
            }
        }));

        // Posted right after the request is started, not after it returns, so it is sent whether
        // or not the server accepts the upload.
        if (productionType == 1) {
            //只限于目前只支持订阅类型上报购买和失败响应
            //发起购买
            AnalysisReportUtil.postSolarEngineUrl(eventParams, eventName, curOrderId, AnalysisReportUtil.SDKType.COMMON, purchase);
        }



    }

    /**
     * 关闭连接
     */
    public void closeConnection() {
        // Ends the connection and drops the client only when it is ready; a client that never
        // connected is kept. After this, the next entry point must build a new client, since
        // initConnect and checkItemInfo do not.
        if (mBillingClient != null && mBillingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Shared failure handler: logs the response code as an analytics event, picks one listener
     * call for it, then clears the active-flow flag and closes the client in every case.
     * USER_CANCELED becomes payCancel, BILLING_UNAVAILABLE becomes onBillingUnavailable,
     * ITEM_ALREADY_OWNED is only logged, and codes without a case, OK among them, show the generic
     * unavailable message.
     */
    public void errorShow(int i) {
        switch (i) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                AnalysisReportUtil.postEventByTD("4001007", "BILLING_UNAVAILABLE");
                if (googlePlayListener != null) {
                    googlePlayListener.onBillingUnavailable();
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                AnalysisReportUtil.postEventByTD("4001006", "SERVICE_UNAVAILABLE");
                if (googlePlayListener != null) {
                    googlePlayListener.showError(MainApplication.getInstance().getString(R.string.Network_connection_is_down));
                }
                break;
            // No message is shown for this code; it is logged and the flow still ends below.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                //有疑虑，当一次性支付商品时
                AnalysisReportUtil.postEventByTD("4001011", "ITEM_ALREADY_OWNED");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                AnalysisReportUtil.postEventByTD("4001012", "ITEM_NOT_OWNED");
                if (googlePlayListener != null) {
                    googlePlayListener.showError("Please repurchase.");
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                AnalysisReportUtil.postEventByTD("4001008", "ITEM_UNAVAILABLE");
                if (googlePlayListener != null) {
                    googlePlayListener.showError("The product is not available for purchase.");
                }
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                AnalysisReportUtil.postEventByTD("4001009", "DEVELOPER_ERROR");
                if (googlePlayListener != null) {
                    googlePlayListener.showError("Please contact us.");
                }
                break;
            case BillingClient.BillingResponseCode.ERROR:
                AnalysisReportUtil.postEventByTD("4001010", "ERROR");
                if (googlePlayListener != null) {
                    googlePlayListener.showError("Please repurchase.");
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                if (googlePlayListener != null) {
                    //取消支付
                    googlePlayListener.payCancel();
                }
                AnalysisReportUtil.postEventByTD("4001002", "取消支付");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                AnalysisReportUtil.postEventByTD("4001005", "SERVICE_DISCONNECTED");
                if (googlePlayListener != null) {
                    googlePlayListener.showError("Please repurchase.");
                }
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                AnalysisReportUtil.postEventByTD("4001004", "FEATURE_NOT_SUPPORTED");
                if (googlePlayListener != null) {
                    googlePlayListener.showError("Please update the play store.");
                }
                break;

            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                AnalysisReportUtil.postEventByTD("4001003", "SERVICE_TIMEOUT");
                if (googlePlayListener != null) {
                    googlePlayListener.showError("Service connection timed out.");
                }
                break;
            default:
                if (googlePlayListener != null) {
                    googlePlayListener.showError("GooglePlay service is unavailable!");
                }
                break;
        }



        // Runs after every branch, so any error ends the tracked flow and frees the client.
        markPurchaseFlowTerminated();
        closeConnection();
    }

    /**
     * Tells the UI whether the purchase screen was launched and no result has ended it yet.
     */
    public boolean isPurchaseFlowActive() {
        return mPurchaseFlowActive;
    }

    /**
     * Public so callers outside this class can also clear the flag; nothing else is reset here.
     */
    public void markPurchaseFlowTerminated() {
        mPurchaseFlowActive = false;
    }

    /**触发来源  购买获取信息失败：取值 retry。默认空 */
    private String trigger = "";
}
