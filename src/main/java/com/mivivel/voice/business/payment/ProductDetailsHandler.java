/*
 * Receives the product details for a price query, appends them to the listener's shared
 * productDetails list and lets GooglePayManager fill the listener's items with localized prices.
 * On OK the callback always gets onQueryPurchasePriceLocalize, with the updated items, or with
 * null when no details came back. Any other code goes to handleResponseCode, and the callback gets
 * no price result.
 */
package com.mivivel.voice.business.payment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsHandler implements ProductDetailsResponseListener {
    public final PriceQueryStateListener listener;

    public ProductDetailsHandler(PriceQueryStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        List result;
        List<ProductDetails> productDetails = new ArrayList<>();
        if (billingResult.getResponseCode() == 0) {
            if (productDetailsList.size() != 0) {
                for (ProductDetails detail : productDetailsList) {
                    this.listener.productDetails.add(detail);
                }
                PriceQueryStateListener priceQueryStateListener = this.listener;
                List buildLocalizedPrices = GooglePayManager.localizePriceLists(priceQueryStateListener.payManager, this.listener.vipItems, this.listener.productDetails);
                result = buildLocalizedPrices;
            } else {
                result = null;
            }
            this.listener.callback.onQueryPurchasePriceLocalize(result);
            return;
        }
        this.listener.payManager.handleResponseCode(billingResult.getResponseCode());
    }
}
