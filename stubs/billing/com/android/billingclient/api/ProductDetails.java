// Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store's billing service, which no machine here has.
// Plain stand-in: the connection finishes OK, product details come from products.txt, every purchase flow answers unpaid.
package com.android.billingclient.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * A product of the stand-in's catalogue, products.txt beside this class: its id, type, currency,
 * price and, for a subscription, its billing period. A subscription has one offer of one phase.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String currency;
    private final long priceAmountMicros;
    private final String formattedPrice;
    private final String billingPeriod;

    private static final List<ProductDetails> CATALOGUE = catalogue();

    private ProductDetails(String productId, String productType, String currency, BigDecimal price, String billingPeriod) {
        this.productId = productId;
        this.productType = productType;
        this.currency = currency;
        this.priceAmountMicros = price.movePointRight(6).longValueExact();
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        this.formattedPrice = format.format(price);
        this.billingPeriod = billingPeriod;
    }

    /** The catalogue's product of this id and type, or null when it has none. */
    static ProductDetails find(String productId, String productType) {
        for (ProductDetails product : CATALOGUE) {
            if (product.productId.equals(productId) && product.productType.equals(productType)) {
                return product;
            }
        }
        return null;
    }

    private static List<ProductDetails> catalogue() {
        List<ProductDetails> products = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ProductDetails.class.getResourceAsStream("products.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                products.add(new ProductDetails(f[0], f[1], f[2], new BigDecimal(f[3]), f.length > 4 ? f[4] : null));
            }
        } catch (IOException e) {
            throw new IllegalStateException("billing stand-in: products.txt unreadable", e);
        }
        return products;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** The price of a one-time product; null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    /** The offers of a subscription (one, of one phase); null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }

    public final class SubscriptionOfferDetails {
        public String getOfferToken() {
            return productId + ":base";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    /** The one phase of a subscription: its price, renewed each billing period without end. */
    public final class PricingPhase {
        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        /** 1: INFINITE_RECURRING. */
        public int getRecurrenceMode() {
            return 1;
        }

        /** 0: the phase recurs without a count. */
        public int getBillingCycleCount() {
            return 0;
        }
    }
}
