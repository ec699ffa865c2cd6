/*
 * Exercises the settings tab and the screens it opens: the category request form posted to the
 * content server, language choice, the streak screen, dark theme, notifications and sign-in.
 * fresh() signs Firebase out, deletes the file where the content server keeps a received request,
 * and asks Shell to forget earlier screens. So each test starts signed out, with no recorded
 * request and no screens left from an earlier test. Most tests reach the tab through settings(),
 * click a card, and then read the next started activity through DeepLinkTest.started, or read the
 * preferences the click wrote.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.fragment.settings.SettingsFragment;
import com.ixnonor.crafts.fragment.streak.StreakActivity;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J12 language, J27 streak, J28 settings, J29 category request, J30 sign-in and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void fresh() throws Exception {
        FirebaseAuth.getInstance().signOut();
        Files.deleteIfExists(ContentServer.REQUESTS);
        Shell.forgetEarlierScreens();
    }

    /**
     * Reads the text of a TextView by id from an activity.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills the request form with the given name and email, ticks the verify box and presses the
     * button; it returns without waiting, so callers idle before checking the outcome.
     */
    static SignupActivity form(String name, String email) {
        SignupActivity form = Shell.start(SignupActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.user_name)).setText(name);
        ((EditText) form.findViewById(R.id.input_email)).setText(email);
        ((CheckBox) form.findViewById(R.id.checkbox_verify)).setChecked(true);
        form.findViewById(R.id.btn_signup).performClick();
        return form;
    }

    @Test
    public void categoryRequestIsPostedAndTheFormCloses() throws Exception {
        ContentServer.start();
        // The name is passed with spaces around it, but the stored categoryRequest is Villains, so
        // the spaces are trimmed.
        SignupActivity form = form(" Villains ", "ann@mail.example");
        // The post is asynchronous, so the test idles up to 100 times until the form finishes.
        for (int i = 0; i < 100 && !form.isFinishing(); i++) Shell.idle(50);
        assertTrue(form.isFinishing());
        String kept = Files.readString(ContentServer.REQUESTS);
        // Each expected field is matched as raw JSON text inside the recorded request.
        for (String field : new String[]{"\"categoryRequest\":\"Villains\"", "\"email\":\"ann@mail.example\"", "\"newsletter\":\"1\"", "\"action\":\"signup\"", "\"appname\":\"comics.toon.superheros.daily\""}) {
            assertTrue(kept, kept.contains(field));
        }
    }

    @Test
    public void aRequestTheServerFailsKeepsTheFormOpen() throws Exception {
        ContentServer.start();
        Files.createDirectories(ContentServer.REQUESTS);   // the server can't keep the request
        SignupActivity form = form("Villains", "ann@mail.example");
        // The button is enabled again once the failed post returns, so the test waits for that
        // instead of for the form to finish.
        for (int i = 0; i < 100 && !form.findViewById(R.id.btn_signup).isEnabled(); i++) Shell.idle(50);
        assertTrue(form.findViewById(R.id.btn_signup).isEnabled());
        assertFalse(form.isFinishing());
        // Deleting the directory frees the request path for later tests.
        Files.delete(ContentServer.REQUESTS);
    }

    @Test
    public void formWithoutNameOrWithBadEmailIsRefusedAndNothingSent() {
        // An empty name and an incomplete email address both get an error.
        SignupActivity form = form("", "ann@mail");
        assertNotNull(((EditText) form.findViewById(R.id.user_name)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.input_email)).getError());
        // A name of only spaces counts as empty, while the complete email shows no error; the
        // button stays enabled because nothing was sent.
        form = form("   ", "ann@mail.example");
        assertNotNull(((EditText) form.findViewById(R.id.user_name)).getError());
        assertNull(((EditText) form.findViewById(R.id.input_email)).getError());
        assertTrue(form.findViewById(R.id.btn_signup).isEnabled());
        Shell.idle(300);
        // No request file means nothing reached the server.
        assertFalse(form.isFinishing() || Files.exists(ContentServer.REQUESTS));
    }

    /**
     * Selects the settings tab, idles, and discards one DeepLinkTest.started result before
     * returning the view of the settings fragment.
     */
    static View settings(MainActivity main) {
        main.bottomNavigationView.setSelectedItemId(R.id.settingsFragment2);
        Shell.idle(50);
        DeepLinkTest.started(main);
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        return ((SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).getView();
    }

    @Test
    public void settingsCardsOpenTheirScreens() {
        Shell.prefs().edit().putBoolean("multiplelanguages", true).commit();
        MainActivity main = Shell.main(null);
        View settings = settings(main);
        assertTrue(((TextView) settings.findViewById(R.id.version)).getText().toString().startsWith("Version "));
        // cards and opens are parallel arrays: clicking the i-th card must start an intent whose
        // description contains the i-th string, such as a chooser for sharing or a market link for
        // rating.
        int[] cards = {R.id.RemoveAds, R.id.newCategory, R.id.changePrefs, R.id.changelanguage, R.id.privacyPolicy, R.id.TermsOfUse, R.id.favs, R.id.tellFriendRelative, R.id.RateApp, R.id.moreappsRelative};
        String[] opens = {"OnBoardingMainActivity|{fromCardView=fromCardView}", "SignupActivity|{}", "OnBoardingMainActivity|{changePrefs=changePrefs}", "LanguageActivity|{}", "PrivacyAndTerms|{privacy=privacy}",
                "PrivacyAndTerms|{termsofuse=termsofuse}", "FavoriteActivity|{}", "android.intent.action.CHOOSER", "market://details?id=comics.toon.superheros.daily", "developer?id="};
        for (int i = 0; i < cards.length; i++) {
            settings.findViewById(cards[i]).performClick();
            String started = DeepLinkTest.started(main).toString();
            assertTrue(started, started.contains(opens[i]));
        }
    }

    @Test
    public void darkThemeIsRefusedForFreeAndCyclesForPremiumFromAnyFlag() {
        MainActivity main = Shell.main(null);
        // For a free user, dark theme opens the premium offer; its positive button opens
        // onboarding, and no theme is saved.
        settings(main).findViewById(R.id.darkTheme).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.discovered_premium), shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shell.idle(50);
        assertTrue(DeepLinkTest.started(main).toString().contains("OnBoardingMainActivity|{fromCardView=fromCardView}"));
        assertFalse(Shell.prefs().contains("themeOfApp"));

        // Any one of the four premium flags makes the user premium; each click moves the saved
        // theme on from its last value, so after Auto the fourth pass comes back to Dark. Modes 2,
        // 1 and -1 are AppCompatDelegate's MODE_NIGHT_YES, MODE_NIGHT_NO and
        // MODE_NIGHT_FOLLOW_SYSTEM.
        String[] flags = {"purchased", "monthlySubscribed", "sixMonthSubscribed", "ConsumablePremiumFullApp"};
        String[] labels = {"Dark", "Light", "Auto", "Dark"};
        int[] modes = {2, 1, -1, 2};
        for (int i = 0; i < flags.length; i++) {
            // Removes the previous flag before setting the next one, so only one premium flag is
            // set at a time; the first pass has no previous flag to remove.
            Shell.prefs().edit().remove(i > 0 ? flags[i - 1] : "").putBoolean(flags[i], true).commit();
            View settings = settings(Shell.main(null));
            assertEquals("Premium user", ((TextView) settings.findViewById(R.id.RemoveAdsText)).getText().toString());
            assertFalse(settings.findViewById(R.id.RemoveAds).isEnabled());
            settings.findViewById(R.id.darkTheme).performClick();
            assertEquals(labels[i], ((TextView) settings.findViewById(R.id.darkThemearrow)).getText().toString());
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
            assertEquals(modes[i], Shell.prefs().getInt("themeOfApp", 0));
        }
        // Resets the static default night mode so later tests are not forced into dark mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void savedDarkThemeHoldsAfterARestart() {
        // A saved themeOfApp of 2 plus a rerun of the Application's onCreate must bring up the
        // main activity in night mode.
        Shell.prefs().edit().putInt("themeOfApp", 2).commit();
        RuntimeEnvironment.getApplication().onCreate();
        Configuration shown = Shell.main(null).getResources().getConfiguration();
        // Only the night bits of uiMode are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, shown.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void notificationsTurnOnAndOffAndFollowThePermission() {
        View settings = settings(Shell.main(null));
        TextView label = settings.findViewById(R.id.autoMayarrow);
        // Turning notifications on saves notification as true and NotifyPermissionAsked as false;
        // the read defaults to true, so the check needs the key to be present.
        assertEquals("Off", label.getText().toString());
        settings.findViewById(R.id.autoMay).performClick();
        assertEquals("On", label.getText().toString());
        assertTrue(Shell.prefs().getBoolean("notification", false));
        assertFalse(Shell.prefs().getBoolean("NotifyPermissionAsked", true));
        settings.findViewById(R.id.autoMay).performClick();
        assertEquals("Off", label.getText().toString());
        assertFalse(Shell.prefs().getBoolean("notification", true));

        // With the preference on and the permission granted, a new settings screen reads On.
        Shell.prefs().edit().putBoolean("notification", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("On", ((TextView) settings(Shell.main(null)).findViewById(R.id.autoMayarrow)).getText().toString());
    }

    /** The login card (hidden for this package, its listener as written) through NewLoginActivity and the sign-in stand-in. */
    @Test
    public void signInAndOutFromTheLoginCard() {
        MainActivity main = Shell.main(null);
        View settings = settings(main);
        // The login card starts NewLoginActivity for a result; answer runs it with a Google
        // account so Firebase ends up signed in and the card reads Log out.
        settings.findViewById(R.id.cardLogin).performClick();
        NewLoginActivity login = answer(main, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("token-1", "ann@mail.example", "Ann")));
        assertEquals("Ann", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("Log out", ((TextView) settings.findViewById(R.id.cardLoginText)).getText().toString());

        // A second click while signed in asks for confirmation; confirming runs the login screen
        // with no account, which signs the user out.
        settings.findViewById(R.id.cardLogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shell.idle(50);
        answer(main, null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Login / Sign up", ((TextView) settings.findViewById(R.id.cardLoginText)).getText().toString());
    }

    /** Runs the NewLoginActivity that main started for a result (answering Google's sign-in with account), then hands its result back. */
    static NewLoginActivity answer(MainActivity main, Intent account) {
        // Takes the intent main started for a result and runs it as an activity of its own.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        NewLoginActivity login = Shell.start(NewLoginActivity.class, intent);
        if (account != null) {
            // Answers the login screen's own sign-in request with RESULT_OK and the given account.
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
            Shell.idle(50);
        }
        // The login screen must have finished before its result code and intent are handed back to
        // main under the original intent.
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return login;
    }

    @Test
    public void streakScreenShowsTheSeededStreakWithItsImage() {
        // A seeded streak of 8 is shown as 8 day streak, with an image that has a bitmap.
        Shell.prefs().edit().putInt("VideoStreakCount", 8).commit();
        StreakActivity streak = Shell.start(StreakActivity.class, new Intent());
        assertEquals("8 day streak", text(streak, R.id.streakCount));
        assertNotNull(((BitmapDrawable) ((ImageView) streak.findViewById(R.id.streakImage)).getDrawable()).getBitmap());
        streak.findViewById(R.id.streakClose).performClick();
        assertTrue(streak.isFinishing());
    }

    @Test
    public void chosenLanguageIsSavedAndAppliedAtTheNextStart() {
        // Three languages are seeded and the list shows each by its own name, so position 1 reads
        // français.
        Shell.prefs().edit().putString("appLanguages", "{\"languages\":[\"en\",\"fr\",\"es\"]}").commit();
        LanguageActivity languages = Shell.start(LanguageActivity.class, new Intent());
        ListView list = (ListView) ((ViewGroup) languages.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("français", list.getItemAtPosition(1));
        // Clicking it stores the code fr and restarts through SplashScreen; a new main activity
        // then uses a French locale.
        list.performItemClick(null, 1, 1);
        assertEquals("fr", Shell.prefs().getString("languageset", ""));
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals("fr", Shell.main(null).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
