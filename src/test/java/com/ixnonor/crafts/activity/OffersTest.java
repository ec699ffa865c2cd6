/*
 * Covers the promo dialog, the full-app and premium offers, purchase handling and the onboarding
 * screens. BillingClient.testPaid is the list of purchases the billing client reports, and shared
 * preferences are where the tests read back what the app recorded. fresh() runs before and after
 * each test to reset the static splash flag, the static ApiClient.premium flag and the paid list,
 * because statics outlive a single test. Each test seeds preferences or purchases first, then
 * builds an activity through Shell and checks the latest dialog, the next started activity or the
 * stored preferences.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.squareup.picasso.PicassoProvider;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import helper.ApiClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J07 promo dialog, J08 premium offers, J09 purchases, J32 onboarding. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    @Before
    @After
    public void fresh() {
        MainActivity.splashShown = false;
        ApiClient.premium = false;
        BillingClient.testPaid.clear();
    }

    @Test
    public void promoFromTheServerIsShownAndItsButtonActs() {
        ContentServer.start();
        // Registers Picasso's provider by hand, because Picasso gets its context from it before it
        // loads anything.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity main = Shell.main(null);
        // The promo arrives from the server asynchronously, so the test waits, with 5000 passed to
        // Shell.idleUntil, until splashDialog exists and is showing.
        Shell.idleUntil(() -> main.splashDialog != null && main.splashDialog.isShowing(), 5000);
        Dialog promo = main.splashDialog;
        assertTrue(promo.isShowing());
        assertEquals("New comic lessons every day", ((TextView) promo.findViewById(R.id.textFlash)).getText().toString());
        assertEquals("Open", ((TextView) promo.findViewById(R.id.buttonText)).getText().toString());
        promo.findViewById(R.id.flashButton).performClick();  // type inapp: links.example/articles
        Shell.idle(50);
        assertFalse(promo.isShowing());
        // DeepLinkTest.started reports the next started intent as a string; the button of this
        // in-app promo must open a screen with articlefragment=true.
        assertTrue(DeepLinkTest.started(main).toString().contains("articlefragment=true"));
        assertTrue(Shell.prefs().getString("messageSplash", "").contains("New comic lessons every day"));
    }

    @Test
    public void fullAppOfferOnEveryThirdLoadEndsUnpaid() {
        // total_appload of 2 together with the onCreate call below brings the count to the load
        // that shows the offer, and monthlyPrice gives the offer a price to show.
        Shell.prefs().edit().putInt("total_appload", 2).putString("monthlyPrice", "$4.99").commit();
        RuntimeEnvironment.getApplication().onCreate();  // the third start of the app
        MainActivity main = Shell.main(null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // With nothing in testPaid the purchase ends unpaid: the dialog closes, and premiumapp,
        // the purchase date and ApiClient.premium all stay unset.
        offer.findViewById(R.id.premiumcardview).performClick();
        Shell.idle(100);
        assertFalse(offer.isShowing());
        assertFalse(Shell.prefs().getBoolean("premiumapp", false) || Shell.prefs().contains("fullAppConsumablePurchaseDate"));
        assertFalse(ApiClient.premium);
    }

    @Test
    public void completedFullAppPurchaseWelcomesAndHoldsSevenDays() {
        // Queues a purchased item of the consumable full-app product so the billing flow completes
        // with a purchase.
        BillingClient.testPaid.add(new Purchase("unlockappfull_7_iap_ios4", "inapp", Purchase.PurchaseState.PURCHASED));
        Shell.prefs().edit().putString("monthlyPrice", "$4.99").commit();
        MainActivity main = Shell.main("https://links.example/fullAppConsumable");
        ShadowDialog.getLatestDialog().findViewById(R.id.premiumcardview).performClick();
        Shell.idle(100);
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.welcome_premium), shadowOf(welcome).getTitle().toString());
        assertTrue(Shell.prefs().getBoolean("premiumapp", false) && ApiClient.premium);

        // Dates the purchase eight days back, one more than the seven-day hold, in the same
        // yyyy-MM-dd HH:mm:ss form; 8 * 86400000 ms is eight days.
        String eightDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 8 * 86400000L));
        // Clearing testPaid keeps the restore at start from granting premium again, so only the
        // expired date decides the outcome.
        BillingClient.testPaid.clear();
        Shell.prefs().edit().putString("fullAppConsumablePurchaseDate", eightDaysAgo).commit();
        Shell.main(null);
        // Both reads default to true, so the assertion passes only if both keys are present and
        // false.
        assertFalse(Shell.prefs().getBoolean("premiumapp", true) || Shell.prefs().getBoolean("ConsumablePremiumFullApp", true));
    }

    @Test
    public void ownedPremiumIsRestoredAtStart() {
        // A first start with no purchases leaves premium off; after an owned premium purchase is
        // queued, a second start restores it.
        Shell.main(null);
        assertFalse(Shell.prefs().getBoolean("premiumapp", false));
        BillingClient.testPaid.add(new Purchase("rstream_premium__iap_ios3", "inapp", Purchase.PurchaseState.PURCHASED));
        Shell.main(null);
        assertTrue(Shell.prefs().getBoolean("premiumapp", false) && ApiClient.premium);
    }

    @Test
    public void upsellOnEvenOpensAndTheOneTimeOffer() {
        // With appOpenedtime at 3, the next start opens the onboarding upsell with a fromCardView
        // extra.
        Shell.prefs().edit().putInt("appOpenedtime", 3).commit();
        assertTrue(DeepLinkTest.started(Shell.main(null)).toString().contains("OnBoardingMainActivity|{fromCardView="));
        // After the count is reset and introductoryshow and showOneTimePromo are set, the start
        // opens PremiumOneTime instead.
        Shell.prefs().edit().putInt("appOpenedtime", 0).putBoolean("introductoryshow", true).commit();
        MainActivity.showOneTimePromo = true;
        assertTrue(DeepLinkTest.started(Shell.main(null)).toString().contains("PremiumOneTime|{packageId=keto.weightloss.diet.plan}"));
    }

    @Test
    public void offerScreenStaysUnpaidAndClosesAfterTheAdsNotice() {
        Shell.prefs().edit().putString("monthlyPrice", "$4.99").commit();
        // The fromCardView extra opens the purchase dialog, which shows the seeded monthlyPrice.
        OnBoardingMainActivity offer = Shell.start(OnBoardingMainActivity.class, new Intent().putExtra("fromCardView", "fromCardView"));
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertEquals("$4.99", ((TextView) purchase.findViewById(R.id.purchasePrice)).getText().toString());
        // Buying with nothing in testPaid neither finishes the screen nor sets premiumapp.
        purchase.findViewById(R.id.purchaseBuy).performClick();
        Shell.idle(100);
        assertFalse(offer.isFinishing() || Shell.prefs().getBoolean("premiumapp", false));
        // No thanks leads to a second dialog whose action button records adsFinishPopupShown and
        // closes both the purchase dialog and the screen.
        purchase.findViewById(R.id.purchaseNoThanks).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAction).performClick();
        assertTrue(Shell.prefs().getBoolean("adsFinishPopupShown", false));
        assertFalse(purchase.isShowing());
        assertTrue(offer.isFinishing());
    }

    @Test
    public void changePrefsSavesTheChosenTopics() {
        // Seeding sidekicks makes the third checkbox start checked; with changePrefs the screen
        // shows no dialog.
        Shell.prefs().edit().putString("prefsPlan", "sidekicks").commit();
        OnBoardingMainActivity prefs = Shell.start(OnBoardingMainActivity.class, new Intent().putExtra("changePrefs", "changePrefs"));
        assertNull(ShadowDialog.getLatestDialog());
        LinearLayout list = prefs.findViewById(R.id.prefsList);
        assertTrue(((CheckBox) list.getChildAt(2)).isChecked());
        ((CheckBox) list.getChildAt(1)).setChecked(true);
        // After the second box is also checked, saving stores the checked topics joined by commas
        // in list order, villains before sidekicks.
        prefs.findViewById(R.id.prefsSave).performClick();
        assertEquals("villains,sidekicks", Shell.prefs().getString("prefsPlan", ""));
        assertTrue(prefs.isFinishing());
    }
}
