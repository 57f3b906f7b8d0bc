/*
 * Builds one shared Play Billing client on first use. Its purchase listener passes each purchase
 * from a successful, non-empty update to a PayDetail. Otherwise it shows an error toast and logs
 * the response code. The client and listener are created only once, so the PayDetail given on the
 * first call receives all later updates, and any PayDetail passed later is ignored. The client
 * also allows pending purchases for one-time products.
 */
package com.mivivel.voice.business.payment;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.utils.ToastUtil;

import java.util.List;

public class GoogleBuilderFactory {
    private static String TAG = "GoogleBuilderFactory";
    /**
     * Static and created once; nothing here resets it.
     */
    private static BillingClient billingClient;


    public static String getTag() {
        return TAG;
    }

    public static BillingClient getGoogleBuilder(PayDetail payDetail) {
        if (null == billingClient) {
            //声明一个PurchasesUpdatedListener，当购买完成后，消耗/确认交易
            PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    // A non-empty list with a code other than OK is dropped with no toast and no
                    // log. A null or empty list always shows the toast, whatever the code.
                    if (null != purchases && purchases.size() > 0) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                payDetail.consume(purchase);
                            }
                        }
                    } else {
                        ToastUtil.show(R.string.pay_error_text);
                        // Codes that are not listed, including OK, show the toast but are not
                        // logged. The three negative codes are logged under the names shown.
                        switch (billingResult.getResponseCode()) {
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                Log.e(getTag(), "USER_CANCELED");
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                Log.e(getTag(), "SERVICE_UNAVAILABLE");
                                break;
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                Log.e(getTag(), "BILLING_UNAVAILABLE");
                                break;
                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                Log.e(getTag(), "ITEM_UNAVAILABLE");
                                break;
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                Log.e(getTag(), "DEVELOPER_ERROR");
                                break;
                            case BillingClient.BillingResponseCode.ERROR:
                                Log.e(getTag(), "ERROR");
                                break;
                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                Log.e(getTag(), "ITEM_ALREADY_OWNED");
                                break;
                            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                Log.e(getTag(), "ITEM_NOT_OWNED");
                                break;
                            case -1:
                                Log.e(getTag(), "SERVICE_DISCONNECTED");
                                break;
                            case -2:
                                Log.e(getTag(), "FEATURE_NOT_SUPPORTED");
                                break;
                            case -3:
                                Log.e(getTag(), "SERVICE_TIMEOUT");
                                break;
                        }
                    }
                }
            };
            //创建 BillingClient
            billingClient = BillingClient.newBuilder(MainApplication.getInstance().getApplicationContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        return billingClient;
    }

    /**
     * Receives one call for each purchase in a successful update.
     */
    public interface PayDetail {
        void consume(Purchase purchase);
    }

}
