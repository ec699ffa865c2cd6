/*
 * Checks MainActivity's deep-link routing by starting it with a link and reading back the intents
 * it started. started drains those intents into "target|sorted extras" strings, merging any "args"
 * bundle, and each case asserts that a substring appears. Other tests check tab links by
 * destination id, ACTION_VIEW data URIs, and that showAdThenOpen waits once for the interstitial
 * to be dismissed, then opens lists directly.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import comics.toon.superheros.daily.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J04 deep links (link extra, data URI, notification links), J13 share, J10 ads before a list. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /** Everything the app started since the last call, as "Class|extras". */
    static List<String> started(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            // Missing extras become an empty bundle, so the merge and the listing still work.
            Bundle extras = i.getExtras() == null ? new Bundle() : i.getExtras();
            // Extras nested under "args" are merged in flat, so a case can match "code=villains"
            // wherever the key was put.
            if (i.getBundleExtra("args") != null) extras.putAll(i.getBundleExtra("args"));
            // Explicit intents print their short class name, such as
            // ".activity.SecondMainActivity". Implicit ones print action, data and package, such
            // as "android.intent.action.SEND null com.whatsapp". The TreeMap sorts keys, giving a
            // stable "{articlefragment=true, id=, push=true}".
            out.add((i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData() + " " + i.getPackage())
                    + "|" + new java.util.TreeMap<>(keyValues(extras)));
        }
        return out;
    }

    /**
     * Copies the bundle's keys and values into a map so started can sort and print them.
     */
    static java.util.Map<String, Object> keyValues(Bundle b) {
        java.util.Map<String, Object> m = new java.util.HashMap<>();
        for (String k : b.keySet()) m.put(k, b.get(k));
        return m;
    }

    static String open(String link) {
        // Each call builds a new MainActivity for the link, and only that activity's started
        // intents are read.
        MainActivity main = Shell.main(link);
        return String.join("\n", started(main));
    }

    @Test
    public void eachLinkReachesItsScreenOrAction() {
        // Each case pairs a link with a substring of what it must open. The substring lets a case
        // name just some extras, such as "id=inking-basics/1". In the tags case, "%20" must arrive
        // as a space in both code and name.
        String[][] cases = {
                {"https://links.example/articles", ".activity.SecondMainActivity|{articlefragment=true, id=, push=true}"},
                {"https://links.example/article/inking-basics/1", "id=inking-basics/1"},
                {"https://links.example/hotAndNew", ".fragment.community.CommunityActivity|{}"},
                {"https://links.example/tags/cute%20cats", "code=cute cats, name=cute cats, sliding=true, tag=true, videofragment=true"},
                {"http://app-links.example/category/villains", "code=villains, name=villains, sliding=true, tag=false"},
                {"https://links.example/video/abc/Hero faces/ToonTV", "channel=ToonTV, code=abc, playerfragment=true, title=Hero faces"},
                {"https://links.example/referralurl/https://content.example/refer.html", "referal=true, title=push, url=https://content.example/refer.html"},
                {"https://links.example/openurl/https://content.example/page.html#noparams", "fragment=webview, params=false, title=push"},
                {"http://redirect.example/openurl2/https://content.example/two.html", "params=true, title=Daily Toons, url=https://content.example/two.html"},
                {"https://links.example/feedback", "feedback=true, fragment=webview, title=Feedback, url="},
                {"https://links.example/openurlexternally/https://example.org/x", "android.intent.action.VIEW https://example.org/x null|{}"},
                {"https://links.example/review", "android.intent.action.VIEW market://details?id=comics.toon.superheros.daily"},
                {"https://links.example/premium", ".onboarding_activity.OnBoardingMainActivity|{fromCardView=fromCardView}"},
                {"https://links.example/buypremium", ".onboarding_activity.OnBoardingMainActivity|{fromCardView=fromCardView}"},
                {"https://links.example/share/whatsapp/Draw with me", "android.intent.action.SEND null com.whatsapp|{android.intent.extra.TEXT=Draw with me}"},
        };
        for (String[] c : cases) {
            String opened = open(c[0]);
            // The failure message carries the link and everything it opened, so a wrong route
            // shows where it went.
            assertTrue(c[0] + " opened " + opened, opened.contains(c[1]));
        }
    }

    @Test
    public void tabLinksSelectTheirTab() {
        for (String link : new String[]{"https://links.example/homePage", "https://links.example/courses/"}) {
            MainActivity main = Shell.main(link);
            // The controller's destination and the bottom bar's selection are both checked, so the
            // two must agree.
            assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
            assertEquals(R.id.newTrackHomeFragment, main.bottomNavigationView.getSelectedItemId());
        }
        assertEquals(R.id.articleRead, Shell.main("https://links.example/PageArticle").navController.getCurrentDestination().getId());
        // commit writes before the next start. With two course languages set, the same courses
        // link lands on dietListFragment instead of the home tab.
        Shell.prefs().edit().putString("courseLangs", "en,fr").commit();
        assertEquals(R.id.dietListFragment, Shell.main("https://links.example/courses/").navController.getCurrentDestination().getId());
    }

    @Test
    public void dataUrisOpenPrivacyAndTheOneTimeOffer() {
        MainActivity main = Shell.start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://app/privacyPage")));
        assertTrue(started(main).get(0).contains(".onboarding_activity.PrivacyAndTerms|{privacy=privacy}"));
        // The open count set here must be copied to TempAppOpenedtime by the promo link. The
        // activity then restarts itself with fromPromoOneTime and finishes.
        Shell.prefs().edit().putInt("appOpenedtime", 4).commit();
        main = Shell.start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/promoOneTime")));
        assertTrue(started(main).get(0).contains(".activity.MainActivity|{fromPromoOneTime=true}"));
        assertTrue(main.isFinishing());
        assertEquals(4, Shell.prefs().getInt("TempAppOpenedtime", 0));
    }

    @Test
    public void anInterstitialIsShownBeforeTheListWhenOneIsLoaded() {
        MainActivity main = Shell.main(null);
        // Drains the intents from startup, so the later checks see only the ad flow's.
        started(main);
        Shell.prefs().edit().putBoolean("showAds", true).commit();
        FullScreenContentCallback[] shown = new FullScreenContentCallback[1];
        // The stub records the callback and shows nothing, so the test chooses when the ad is
        // dismissed.
        MainActivity.setInterstitialAd(main, new InterstitialAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback cb) {
                shown[0] = cb;
            }

            public void show(android.app.Activity activity) {
            }
        });
        main.showAdThenOpen("villains", "villains", false, true);
        Shell.idle(50);
        // While the ad is up, the list must not be opened.
        assertTrue(started(main).isEmpty());
        // Dismissing the ad is what opens the pending list.
        shown[0].onAdDismissedFullScreenContent();
        Shell.idle(50);
        assertTrue(started(main).get(0).contains("code=villains"));
        main.showAdThenOpen("heroes", "heroes", false, true);  // the ad is used up: straight to the list
        Shell.idle(50);
        assertTrue(started(main).get(0).contains("code=heroes"));
    }
}
