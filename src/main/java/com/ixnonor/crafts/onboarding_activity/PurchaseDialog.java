/*
 * Shows a non-cancelable dialog with the saved "monthlyPrice", a Buy button and a No-thanks
 * button. Buy starts a PurchaseFlow for the premium product on each tap and leaves the dialog
 * open. No-thanks reads the "adsFinishPopupShown" flag. When it is set, the dialog dismisses
 * itself and calls the listener. Otherwise it shows an AdsPopupDialog and hands it the listener
 * and this dialog.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import billing.PurchaseFlow;

import comics.toon.superheros.daily.R;

import helper.ApiClient;

/**
 * The premium purchase popup: price and Buy (through PurchaseFlow). Declining shows AdsPopupDialog
 * once (the free app keeps its ads); after that it closes and tells the listener.
 */
public class PurchaseDialog extends Dialog {
    public interface DismissListener {
        void onDismiss();
    }

    final Activity activity;
    final int width;
    final DismissListener listener;

    public PurchaseDialog(Activity activity, int width, DismissListener listener) {
        super(activity);
        this.activity = activity;
        this.width = width;
        this.listener = listener;
        // Back presses and outside taps do not close it, so it closes only through its buttons.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_purchase);
        // Empty when no price has been saved, which leaves the price text blank.
        String price = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("monthlyPrice", "");
        ((TextView) findViewById(R.id.purchasePrice)).setText(price);
        findViewById(R.id.purchaseBuy).setOnClickListener(v ->
                new PurchaseFlow(activity, null).startPurchase(ApiClient.premiumProductId, "premium"));
        findViewById(R.id.purchaseNoThanks).setOnClickListener(v -> {
            // The flag is only read here; while it stays unset, each No-thanks tap opens another
            // AdsPopupDialog.
            if (getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getBoolean("adsFinishPopupShown", false)) {
                dismiss();
                listener.onDismiss();
            } else {
                new AdsPopupDialog(getContext(), activity, width, listener, this).show();
            }
        });
    }
}
