// Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store's billing service, which no machine here has.
// Plain stand-in: the connection finishes OK, product details come from products.txt, every purchase flow answers unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the flow's parameters without checks, and this stub's launchBillingFlow never reads them,
 * so these fields only hold what the builders set.
 */
public final class BillingFlowParams {
    private final List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
    private SkuDetails skuDetails;
    private SubscriptionUpdateParams subscriptionUpdateParams;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList.clear();
            params.productDetailsParamsList.addAll(list);
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            params.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Returns the builder's own instance unchecked, unlike the library, which rejects params
         * with no product details.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;
        private String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        private String oldPurchaseToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String oldPurchaseToken) {
                params.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}
