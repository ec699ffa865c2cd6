// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing): no Play Store here.
// It answers unpaid: connecting succeeds, owned purchases are none, a purchase flow ends cancelled,
// product queries answer each product asked for with a price. Only a test may add to testPaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /** Purchases the store holds as paid: empty, except where a test adds one. */
    public static final List<Purchase> testPaid = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener l) {
        main.post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase p : testPaid) {
            if (p.type.equals(params.productType)) owned.add(p);
        }
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            details.add(new ProductDetails(p.productId, p.productType));
        }
        main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** The flow ends with the purchase only where a test has put it in testPaid; else cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String id = params.productDetails.getProductId();
        for (Purchase p : testPaid) {
            if (p.getProducts().contains(id)) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(p);
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought));
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        for (Purchase p : testPaid) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
        }
        main.post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
