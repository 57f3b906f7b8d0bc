/*
 * Lazily builds one shared Play Billing client and routes its purchase updates to a
 * caller-supplied listener. The first call to getBillingClient creates the client from the
 * application context, installs the update callback and enables pending purchases. Every later
 * call returns that same client. An update with no purchases is treated as a failure: it shows an
 * error toast and logs the response code's name. An update that has purchases and code OK hands
 * each purchase to the listener, and purchases arriving with any other code are not passed on.
 */
package com.mivivel.voice.business.payment;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.utils.ToastUtils;

import java.util.List;

/**
 * @Description Google内购客户端
 */
public class GoogleBillingClientFactory {

    /**
     * tag
     */
    public static String tag = "GoogleBuilderFactory";

    /**
     * Each error log line below reads the tag through this getter, so reassigning the public tag
     * field changes the tag of later log entries.
     */
    public static String getTag() {
        return tag;
    }

    /**
     * client
     */
    public static BillingClient client;

    /**
     * 获取Google内购客户端
     * @param listener 监听事件
     * @return Google内购客户端
     */
    public static BillingClient getBillingClient(PurchaseListener listener){
        // Only the listener given on the first call is captured by the callback; later calls
        // return the existing client and their listener argument is not used.
        if(client == null){
            PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    // A null or empty list counts as a failure whatever the response code, so even
                    // OK with no purchases shows the toast. The toast comes before the switch, so
                    // every code, user cancellation included, shows it.
                    if (purchases == null || purchases.size() <= 0) {
                        ToastUtils.showToastRes(R.string.pay_error_text);
                        // The switch only picks a log message; a code not listed here, such as OK,
                        // logs nothing after the toast.
                        switch (billingResult.getResponseCode()) {
                            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                Log.e(getTag(), "SERVICE_TIMEOUT");
                                break;
                            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                Log.e(getTag(), "FEATURE_NOT_SUPPORTED");
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                Log.e(getTag(), "SERVICE_DISCONNECTED");
                                break;
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                //用户取消
                                Log.e(getTag(), "USER_CANCELED");
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                //网络连接出错
                                Log.e(getTag(), "SERVICE_UNAVAILABLE");
                                break;
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                //此版本Google Play不支持API_VERSION的API版本
                                Log.e(getTag(), "BILLING_UNAVAILABLE");
                                break;
                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                //兑换的商品不可用
                                Log.e(getTag(), "ITEM_UNAVAILABLE");
                                break;
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                //发生致命错误，请检查代码内商品SKU和其他参数是否正确
                                Log.e(getTag(), "DEVELOPER_ERROR");
                                break;
                            case BillingClient.BillingResponseCode.ERROR:
                                //交易中发生错误
                                Log.e(getTag(), "ERROR");
                                break;
                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                //您已拥有此商品
                                Log.e(getTag(), "ITEM_ALREADY_OWNED");
                                break;
                            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                //您不拥有此商品
                                Log.e(getTag(), "ITEM_NOT_OWNED");
                                break;
                        }

                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 将每笔购买交给监听器处理
                        for (Purchase purchase : purchases) {
                            // Called once per purchase in list order, whatever the purchase's
                            // state, since pending purchases are enabled on the client.
                            listener.onPurchased(purchase);
                        }
                    }
                }
            };
            // The long-lived static client is built on the application context, not an activity,
            // so it does not keep a screen alive.
            client =  BillingClient.newBuilder(MainApplication.getInstance().getApplicationContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        return client;
    }

    /**
     * Receiver for each purchase from an update that succeeded with a non-empty list.
     */
    public interface PurchaseListener {
        void onPurchased(Purchase purchase);
    }
}
