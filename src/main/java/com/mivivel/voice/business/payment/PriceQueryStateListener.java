/*
 * Waits for the billing connection that GooglePayManager.queryProductPrices opens. On OK it sends
 * the prepared product query on the manager's client and passes the result to a
 * ProductDetailsHandler, which reads this object's fields. A failed setup goes to
 * handleResponseCode, which also ends the connection. A dropped service shows an error through the
 * callback and clears the manager's connected flag.
 */
package com.mivivel.voice.business.payment;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

public class PriceQueryStateListener implements BillingClientStateListener {
    public final GooglePayManager payManager;
    public final GooglePayManager.PayCallback callback;
    public final QueryProductDetailsParams params;
    public final List productDetails;
    public final List vipItems;

    public PriceQueryStateListener(GooglePayManager payManager, GooglePayManager.PayCallback callback, QueryProductDetailsParams params, List productDetails, List vipItems) {
        this.payManager = payManager;
        this.callback = callback;
        this.params = params;
        this.productDetails = productDetails;
        this.vipItems = vipItems;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            GooglePayManager.getBillingClient(this.payManager).queryProductDetailsAsync(this.params, new ProductDetailsHandler(this));
        } else {
            this.payManager.handleResponseCode(billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        if (this.callback != null) {
            this.callback.showError("GooglePlay service is unavailable!");
        }
        this.payManager.connected = false;
    }
}
