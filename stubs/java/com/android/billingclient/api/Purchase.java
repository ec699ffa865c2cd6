// Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing).
// Only a test makes one (with the constructor) and puts it in BillingClient.testPaid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String type;
    private final String productId;
    private final int purchaseState;
    boolean acknowledged;

    /** type: "inapp" or "subs"; purchaseState: a PurchaseState. */
    public Purchase(String productId, String type, int purchaseState) {
        this.productId = productId;
        this.type = type;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return "token." + productId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
