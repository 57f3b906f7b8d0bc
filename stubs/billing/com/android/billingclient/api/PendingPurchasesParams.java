// Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store's billing service, which no machine here has.
// Plain stand-in: the connection finishes OK, product details come from products.txt, every purchase flow answers unpaid.
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
