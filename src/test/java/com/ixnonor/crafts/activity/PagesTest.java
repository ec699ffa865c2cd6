/*
 * Checks the home tab, the SecondMainActivity page viewer, the community and assistant screens and
 * the privacy and terms screen. Most checks read the last URL each WebView was asked to load and
 * the activity each click starts. The helpers read that URL, drop the active network to go
 * offline, and read the title of the latest alert dialog, which offline cases expect to be the
 * no-connection message. signOut runs after every test so a Firebase sign-in made in the assistant
 * test does not carry into the next test.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import web.HomeWebViewClient;

/** J14 home tab, J21 page viewer, J25 community, J26 assistant, J31 privacy and terms. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Finds the WebView by id in the activity; getLastLoadedUrl is null if that view has not
     * loaded anything.
     */
    static String loaded(Activity a, int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the active network to null and does not restore it, so every later start in the
        // same test also runs offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    static String noConnectionShown() {
        // Casts the latest dialog to AlertDialog, so the call throws ClassCastException if the
        // latest dialog is another type.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    @Config(qualifiers = "night")
    public void homeTabLoadsTheLocalPageAndRoutesItsLinks() {
        ContentServer.start();
        Shell.prefs().edit().putString("prefsPlan", "villains").putBoolean("showAssistant", true).commit();
        MainActivity main = Shell.main(null);
        // Expected URL: the local asset page, then the API client's app query, then dark, then the
        // saved prefsPlan.
        assertEquals("file:///android_asset/onboarding/newhome.html" + main.apiClient.appQuery(main) + "&dark&prefs=villains", loaded(main, R.id.newHome_webView));
        // The random category is stored asynchronously, so the test waits, with 5000 passed to
        // Shell.idleUntil, before reading it.
        Shell.idleUntil(() -> Shell.prefs().contains("randomCategory"), 5000);
        String random = Shell.prefs().getString("randomCategory", "");
        assertTrue(random, Arrays.asList("superheroes", "villains", "sidekicks").contains(random));
        WebView page = main.findViewById(R.id.newHome_webView);
        ((HomeWebViewClient) shadowOf(page).getWebViewClient()).route("https://links.example/category/random/pick");
        Shell.idle(50);
        assertTrue(DeepLinkTest.started(main).toString().contains("code=" + random));

        main.findViewById(R.id.main_fab_voice).performClick();
        assertTrue(DeepLinkTest.started(main).toString().contains("SecondMainActivity|{searchFragment=true}"));
        View assistant = main.findViewById(R.id.assistantImageView);
        assistant.performClick();
        assertTrue(DeepLinkTest.started(main).toString().contains("OnBoardingMainActivity|{fromCardView=fromRemyAssistant}"));
        // Offline, the same assistant click shows the no-connection dialog instead of starting a
        // screen.
        offline();
        assistant.performClick();
        assertEquals(main.getString(R.string.no_connection), noConnectionShown());
    }

    @Test
    public void pageViewerOpensThePlayerCountsTheStreakAndGoesBackThroughHistory() {
        // The playerfragment extra plus code, title and channel makes the viewer build the player
        // URL; the title is URL-encoded into nameinapp, so the space becomes a plus sign.
        Intent player = new Intent().putExtra("playerfragment", true).putExtra("code", "abc").putExtra("title", "Hero faces").putExtra("channel", "ToonTV");
        SecondMainActivity page = Shell.start(SecondMainActivity.class, player);
        String url = loaded(page, R.id.webView_main);
        assertTrue(url, url.startsWith("https://videos.example/videos_api/playUnified.html?code=abc&channel=ToonTV&appname=comics.toon.superheros.daily&"));
        assertTrue(url, url.endsWith("&nameinapp=Hero+faces"));
        // Opening the player counts one streak day and sets the flag that the streak went up.
        assertEquals(1, Shell.prefs().getInt("VideoStreakCount", 0));
        assertTrue(Shell.prefs().getBoolean("streakIncreased", false));

        Bundle args = new Bundle();
        args.putString("url", "https://content.example/page.html?backstack=true");
        // The webview fragment extra with a url in the args bundle opens that page in the viewer.
        page = Shell.start(SecondMainActivity.class, new Intent().putExtra("fragment", "webview").putExtra("args", args));
        WebView web = page.findViewById(R.id.webView_main);
        // While the WebView can go back, Back calls goBack once and does not finish the activity.
        shadowOf(web).setCanGoBack(true);
        page.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // With no history left, the page's own back link finishes the activity.
        shadowOf(web).setCanGoBack(false);
        ((HomeWebViewClient) shadowOf(web).getWebViewClient()).route("appscheme://app/goback");  // the page's own Back link
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageViewerOpensSearchAndAsksToRetryOffline() {
        SecondMainActivity page = Shell.start(SecondMainActivity.class, new Intent().putExtra("searchFragment", true));
        assertTrue(loaded(page, R.id.webView_main).startsWith("https://videos.example/videos_api/search.html?appname="));
        offline();
        // Offline, the article viewer shows the retry dialog, and its negative button finishes the
        // activity.
        page = Shell.start(SecondMainActivity.class, new Intent().putExtra("articlefragment", true).putExtra("id", "inking"));
        assertEquals(page.getString(R.string.no_connection), noConnectionShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shell.idle(20);
        assertTrue(page.isFinishing());
    }

    @Test
    public void communityAsksForSignInThenShowsItsPage() {
        CommunityActivity community = Shell.start(CommunityActivity.class, new Intent());
        Dialog login = ShadowDialog.getLatestDialog();
        // The sign-in button on the login dialog starts NewLoginActivity for a result, with
        // dataAction set to signIn.
        login.findViewById(R.id.signInButton).performClick();
        Intent signIn = shadowOf(community).getNextStartedActivityForResult().intent;
        assertEquals("com.ixnonor.crafts.fragment.newAI.NewLoginActivity", signIn.getComponent().getClassName());
        assertEquals("signIn", signIn.getStringExtra("dataAction"));
        // Answering RESULT_OK closes the dialog and adds the community WebView as the first child
        // of ai_fragment_container.
        shadowOf(community).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertFalse(login.isShowing());
        View page = ((android.view.ViewGroup) community.findViewById(R.id.ai_fragment_container)).getChildAt(0);
        assertTrue(shadowOf((WebView) page).getLastLoadedUrl().startsWith("https://content.example/app-console/community.html?appname="));
    }

    @Test
    public void assistantAsksForSignInThroughTheFoodLoggerRoute() {
        NewAIActivity ai = Shell.start(NewAIActivity.class, new Intent().putExtra("openAIPage", true));
        // When signed out, the sign-in button starts a screen with foodLogger as fromWhichPage and
        // finishes the assistant.
        ai.findViewById(R.id.aiSignInButton).performClick();
        Intent signIn = shadowOf(ai).getNextStartedActivity();
        assertEquals("foodLogger", signIn.getStringExtra("fromWhichPage"));
        assertTrue(ai.isFinishing());

        // Signs in through Google and then Firebase with a test account, so the next start of the
        // assistant loads its page.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("t1", "a@mail.example", "Ann")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("t1", null));
        ai = Shell.start(NewAIActivity.class, new Intent().putExtra("openAIPage", true));
        assertTrue(loaded(ai, R.id.aiWebView).startsWith("https://content.example/app-console/assistant.html?appname="));
    }

    @Test
    public void privacyAndTermsLoadWithTheAppsParametersOrAskToRetry() {
        // The privacy extra loads the privacy page with the app's package and its title as
        // parameters.
        PrivacyAndTerms privacy = Shell.start(PrivacyAndTerms.class, new Intent().putExtra("privacy", "privacy"));
        String url = loaded(privacy, R.id.privacyandtermsWebview);
        assertTrue(url, url.startsWith("https://wellness.example/wellness/privacy.php?appname=comics.toon.superheros.daily&"));
        assertTrue(url, url.endsWith("&apptitle=Daily Toons"));
        offline();
        // Offline, the terms page shows the retry dialog, and its negative button finishes the
        // screen.
        privacy = Shell.start(PrivacyAndTerms.class, new Intent().putExtra("termsofuse", "termsofuse"));
        assertEquals(privacy.getString(R.string.no_connection), noConnectionShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shell.idle(20);
        assertTrue(privacy.isFinishing());
    }
}
