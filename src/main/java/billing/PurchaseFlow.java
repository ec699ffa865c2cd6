/*
 * Runs a purchase of one in-app product in this order: connect to the billing client, look up the
 * product's details, then open the billing flow. The result comes back through onPurchasesUpdated.
 * The type passed to startPurchase is kept in a field and decides whether the consumable full-app
 * date is written. When a MainActivity is given, every result is handed on to it. Without one,
 * only a completed purchase is acted on here.
 */
package billing;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.ixnonor.crafts.activity.MainActivity;

import helper.ApiClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Buys one in-app product through the billing client. A completed purchase goes to MainActivity's
 * onPurchasesUpdated; a "fullAppConsumable" purchase also records fullAppConsumablePurchaseDate,
 * from which MainActivity counts its seven days. Without MainActivity (the offer screen) a completed
 * purchase sets premium and closes the screen.
 */
public class PurchaseFlow implements PurchasesUpdatedListener {
    final Activity activity;
    final MainActivity main;
    /**
     * The type of the purchase in progress. It is read later, when the billing client reports the
     * result.
     */
    String type;
    BillingClient client;

    public PurchaseFlow(Activity activity, MainActivity main) {
        this.activity = activity;
        this.main = main;
    }

    public void startPurchase(String productId, String type) {
        this.type = type;
        // Each call builds and connects a new client, and this object is its listener for purchase
        // updates.
        client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // If setup fails, the purchase ends quietly and nothing is reported.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build())).build(),
                        (r, details) -> {
                            // An error, or no details for the id, ends the purchase before any
                            // billing UI opens.
                            if (r.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) return;
                            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build())).build());
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // This is true if any returned purchase is in the PURCHASED state. A pending purchase does
        // not count.
        boolean bought = false;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase p : purchases) bought |= p.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
        }
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        if (bought && "fullAppConsumable".equals(type)) {
            // The stored time uses the default locale and a date plus 24-hour time format, for
            // example "2000-01-31 13:05:00". The consumable-premium flag is set with it.
            prefs.edit().putString("fullAppConsumablePurchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()))
                    .putBoolean("ConsumablePremiumFullApp", true).apply();
        }
        if (main != null) {
            // With a host main activity, every result, including failures and cancellations, is
            // passed on for it to handle.
            main.onPurchasesUpdated(result, purchases);
        } else if (bought) {
            // Without a host, only a completed purchase marks the app as premium, both in memory
            // and in preferences, and then closes the screen.
            ApiClient.premium = true;
            prefs.edit().putBoolean("premiumapp", true).apply();
            activity.finish();
        }
    }
}
