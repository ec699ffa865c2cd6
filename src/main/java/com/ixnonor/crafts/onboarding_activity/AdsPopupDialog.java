/*
 * A popup dialog shown after ads, tied to a parent PurchaseDialog. On create it makes the window
 * transparent and full width, applies a minimum width, and logs "AdsAfterPurchasePopupShown" with
 * the stored language. Its button sets the "adsFinishPopupShown" preference, closes the parent
 * dialog, notifies the dismiss listener, closes itself and logs "AdsAfterPurchaseContinue".
 * Setting a dismiss listener also sets that preference.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import comics.toon.superheros.daily.R;

public class AdsPopupDialog extends Dialog
{
    /** The width. */
    int width;

    /** The dismiss listener. */
    PurchaseDialog.DismissListener dismissListener = null;

    /** The parent dialog. */
    PurchaseDialog parentDialog = null;

    /** Activity */
    Activity activity;

    /**
     * Instantiates a new ads popup dialog.
     *
     * @param context the context
     * @param width the width
     * @param dismissListener the dismiss listener
     * @param parentDialog the parent dialog
     */
    public AdsPopupDialog(Context context,Activity activity, int width, PurchaseDialog.DismissListener dismissListener, PurchaseDialog parentDialog)
    {
        // A null listener or parent leaves its field at null, and onClick then skips that step.
        super(context);
        this.activity = activity; this.width = width;
        if(dismissListener != null)
        {
            this.dismissListener = dismissListener;
        }
        if(parentDialog != null)
        {
            this.parentDialog = parentDialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try{
            // A transparent window background leaves only the layout's own drawing visible,
            // without the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // The width matches the screen and the height wraps the content; setContentView follows,
        // so the layout fills this sized window.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.popup_after_ads);

        try {
            LinearLayout mainlayout = findViewById(R.id.mainLayoutDialog);
            // The minimum width is 120 px less than the passed width; for example, a width of 1080
            // gives 960.
            mainlayout.setMinimumWidth(this.width-120);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try{
            Bundle params = new Bundle();
            SharedPreferences sharedPreferences = this.getContext().getSharedPreferences(this.getContext().getPackageName(),Context.MODE_PRIVATE);
            // The language comes from "languageset" and defaults to "en"; both analytics events
            // send it as "language".
            String lang = sharedPreferences.getString("languageset", "en");
            params.putString("language",lang);
            FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchasePopupShown", params);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        Button button = findViewById(R.id.buttonAction);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try{
                    SharedPreferences prefs = getContext().getSharedPreferences (getContext().getPackageName(), Context.MODE_PRIVATE);
                    // The flag is written before anything is dismissed, so it is saved even if a
                    // later step throws.
                    prefs.edit().putBoolean("adsFinishPopupShown", true).apply();
                    // The parent closes first, then the listener runs, and this dialog closes
                    // last.
                    if(parentDialog != null)
                    {
                        parentDialog.dismiss();
                    }
                    if(dismissListener != null)
                    {
                        dismissListener.onDismiss();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                // This call sits outside the try, so the popup closes even when the preference
                // write or the callbacks throw.
                dismiss();

                // The continue event is logged after the dismiss, and any failure here is only
                // printed.
                try{
                    Bundle params = new Bundle();
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE);
                    String lang = sharedPreferences.getString("languageset", "en");
                    params.putString("language",lang);
                    FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchaseContinue", params);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // The flag is set as soon as any listener is registered, even if the popup is never shown
        // or clicked.
        try{
            SharedPreferences prefs = getContext().getSharedPreferences (getContext().getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putBoolean("adsFinishPopupShown", true).apply();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
