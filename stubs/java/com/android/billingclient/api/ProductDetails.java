// Stand-in for Google Play Billing's ProductDetails (com.android.billingclient:billing): every product
// has the one price of this stand-in's catalogue.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return "inapp".equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public static final class OneTimePurchaseOfferDetails {
        /**
         * Every in-app product here has this one fixed price, where the library reports each
         * product's own configured price.
         */
        public String getFormattedPrice() {
            return "$4.99";
        }

        public long getPriceAmountMicros() {
            return 4_990_000L;
        }
    }
}
