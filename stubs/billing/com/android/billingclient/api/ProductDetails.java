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
 * A product of the stand-in's catalogue, products.txt beside this class: its id, type, currency
 * and price, or for a subscription its pricing phases (price and billing period each). A
 * subscription has one offer: an intro phase charged once before the last, renewed, phase.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String currency;
    private final List<PricingPhase> phases = new ArrayList<>();

    private static final List<ProductDetails> CATALOGUE = catalogue();

    /** A catalogue line's fields: id, type, currency, then price and billing period of each phase. */
    private ProductDetails(String[] f) {
        this.productId = f[0];
        this.productType = f[1];
        this.currency = f[2];
        for (int i = 3; i < f.length; i += 2) {
            phases.add(new PricingPhase(new BigDecimal(f[i]), i + 1 < f.length ? f[i + 1] : null));
        }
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
                products.add(new ProductDetails(line.split("\\s+")));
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

    /** The offers of a subscription (one, of the catalogue's phases); null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return phases.get(0).formattedPrice;
        }

        public long getPriceAmountMicros() {
            return phases.get(0).priceAmountMicros;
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
            return phases;
        }
    }

    /** A phase of a subscription: its price for each billing period, once for an intro phase, without end for the last. */
    public final class PricingPhase {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String billingPeriod;

        private PricingPhase(BigDecimal price, String billingPeriod) {
            this.priceAmountMicros = price.movePointRight(6).longValueExact();
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(currency));
            this.formattedPrice = format.format(price);
            this.billingPeriod = billingPeriod;
        }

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

        /** 1: INFINITE_RECURRING for the last phase; 2: FINITE_RECURRING for an intro phase. */
        public int getRecurrenceMode() {
            return isLast() ? 1 : 2;
        }

        /** 0 for the last phase, which recurs without a count; an intro phase is charged once. */
        public int getBillingCycleCount() {
            return isLast() ? 0 : 1;
        }

        private boolean isLast() {
            return this == phases.get(phases.size() - 1);
        }
    }
}
