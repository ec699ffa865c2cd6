// Stand-in for the one-time purchase module com.aravind.onetimepurchase (not served): its offer screen.
// It offers the product at the price the billing client (stand-in: unpaid) answers; Listener.onReady
// runs once the offer is shown, and OneTimeCallbacks.Callback.onAction once the product is bought.
package com.aravind.onetimepurchase;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

public class PremiumOneTime extends Activity {
    public static final String PRODUCT_ID = "onetime_premium_offer";
    static Listener listener;
    static OneTimeCallbacks.Callback callback;

    public interface Listener {
        void onReady();
    }

    private BillingClient billingClient;
    private ProductDetails product;
    private TextView price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("One-time offer: premium for life");
        price = new TextView(this);
        Button buy = new Button(this);
        buy.setText("Buy");
        buy.setOnClickListener(v -> buy());
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(title);
        layout.addView(price);
        layout.addView(buy);
        layout.addView(close);
        setContentView(layout);

        billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener((result, purchases) -> onPurchases(result, purchases)).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) queryProduct();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProduct() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId(PRODUCT_ID).setProductType("inapp").build())).build();
        billingClient.queryProductDetailsAsync(params, (result, list) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty()) return;
            product = list.get(0);
            price.setText(product.getOneTimePurchaseOfferDetails().getFormattedPrice());
            if (listener != null) listener.onReady();
        });
    }

    private void buy() {
        if (product == null) return;
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build())).build());
    }

    private void onPurchases(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        for (Purchase p : purchases) {
            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            if (!p.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(p.getPurchaseToken()).build(), r -> { });
            }
            if (callback != null) callback.onAction(this);
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }
}
