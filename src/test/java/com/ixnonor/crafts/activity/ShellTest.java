/*
 * Robolectric tests that start the launch, main and language screens with shared preferences
 * seeded beforehand, then check views, saved preferences, dialogs and the next started intent.
 * Most screens are started through Shell, which clears FileProvider's cached roots, runs setup and
 * idles the main looper for about 50 ms, so work posted during creation has run before the first
 * assertion. Preferences must be committed before a start, because the checked effects come from
 * what each screen reads while it starts.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;

import com.google.android.material.navigation.NavigationView;

import comics.toon.superheros.daily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J01 launch, J02 main screen, J03 Back, J11 streak dialog, J12 language. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Test
    public void launcherShowsSplashClearsCourseAndOpensMainWithLink() throws Exception {
        Shell.prefs().edit().putBoolean("premiumapp", true).putString("currentCourseId", "c1")
                .putString("dietListJson_c1", "[]").putString("currentCourseName", "Faces").commit();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Built directly rather than through Shell, so nothing idles afterwards; the link extra is
        // added to the package's launcher intent.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher.putExtra("link", "links.example/articles")).setup().get();

        assertEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        assertEquals(0xFFD6B47D, ((ColorDrawable) splash.findViewById(R.id.main_layout).getBackground()).getColor());
        assertFalse(Shell.prefs().contains("dietListJson_c1") || Shell.prefs().contains("currentCourseId"));
        splash.navigationThread.join();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("links.example/articles", next.getStringExtra("link"));
    }

    @Test
    public void mainShowsOneBarOnHomeWithTheHiddenTabsGone() {
        MainActivity main = Shell.main(null);
        assertEquals(View.VISIBLE, main.bottomNavigationView.getVisibility());
        assertTrue(main.bottomNavigationView.getId() == R.id.nav_view_keto || main.bottomNavigationView.getId() == R.id.nav_view_premium);
        assertEquals(R.id.newHome, main.bottomNavigationView.getSelectedItemId());
        assertEquals(R.id.newHome, main.navController.getCurrentDestination().getId());
        // no course languages, no app groups, this package: no Courses, Apps, Articles or Search tab
        for (int id : new int[]{R.id.dietListFragment, R.id.groupingFragment, R.id.articleRead, R.id.searchFragment2}) {
            assertNull(main.bottomNavigationView.getMenu().findItem(id));
        }
        assertEquals(View.GONE, main.findViewById(R.id.nav_view).getVisibility());
        // With a course language saved, a second start is made and each visible tab is tapped in
        // turn, expecting the nav controller to land on the destination with the same id.
        Shell.prefs().edit().putString("courseLangs", "en").commit();
        main = Shell.main(null);
        for (int i = 0; i < main.bottomNavigationView.getMenu().size(); i++) {  // every tab opens its screen
            int tab = main.bottomNavigationView.getMenu().getItem(i).getItemId();
            if (tab == R.id.onBoardingMainActivity || !main.bottomNavigationView.getMenu().getItem(i).isVisible()) continue;
            main.bottomNavigationView.setSelectedItemId(tab);
            Shell.idle(50);
            assertEquals(tab, main.navController.getCurrentDestination().getId());
        }
    }

    @Test
    public void premiumTabOpensTheOfferAndComesBackHome() {
        MainActivity main = Shell.main(null);
        // Up to 40 further starts until the premium bar is picked, since the bar is not fixed per
        // start.
        for (int i = 0; i < 40 && main.bottomNavigationView.getId() != R.id.nav_view_premium; i++) main = Shell.main(null);
        main.bottomNavigationView.setSelectedItemId(R.id.onBoardingMainActivity);
        assertEquals("com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity", Shell.next(main));
        // A pause and resume must put the selection back on the home tab after the offer was
        // opened.
        main.onPause();
        main.onResume();
        assertEquals(R.id.newHome, main.bottomNavigationView.getSelectedItemId());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheSideMenuInsteadOfTheBar() {
        MainActivity main = Shell.main(null);
        assertEquals(View.GONE, main.bottomNavigationView.getVisibility());
        // The side menu checked is the one matching the bar variant this start picked, even though
        // the bar itself is gone on sw600dp.
        NavigationView side = main.findViewById(main.bottomNavigationView.getId() == R.id.nav_view_keto ? R.id.navigation_view_keto : R.id.navigation_view_premium);
        assertEquals(View.VISIBLE, side.getVisibility());
        assertTrue(side.getMenu().findItem(R.id.newHome).isChecked());
    }

    @Test
    public void backGoesHomeThenAsksToExit() {
        MainActivity main = Shell.main(null);
        // The first Back from newHome moves both the controller and the bar to
        // newTrackHomeFragment; only the second Back asks to exit.
        main.onBackPressed();
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
        assertEquals(R.id.newTrackHomeFragment, main.bottomNavigationView.getSelectedItemId());
        main.onBackPressed();
        // The dialog appears only after posted work runs, hence the idle before reading the latest
        // dialog.
        Shell.idle(20);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        assertEquals(main.getString(R.string.sure_to_exit), shadowOf(exit).getMessage().toString());
        // Negative closes the dialog and keeps the activity; a third Back shows the dialog again,
        // and positive then finishes the activity.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shell.idle(20);
        assertFalse(exit.isShowing() || main.isFinishing());
        main.onBackPressed();
        Shell.idle(20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shell.idle(20);
        assertTrue(main.isFinishing());
    }

    @Test
    public void streakMilestoneIsCelebratedOnResume() {
        Shell.prefs().edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", 7).commit();
        MainActivity main = Shell.main(null);
        Dialog streak = ShadowDialog.getLatestDialog();
        assertEquals("Lucky Streak Symphony", ((TextView) streak.findViewById(R.id.streakTitle)).getText().toString());
        assertNotNull(((ImageView) streak.findViewById(R.id.streakImage)).getDrawable());
        assertFalse(Shell.prefs().getBoolean("streakIncreased", true));
        Shell.prefs().edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", 8).commit();
        streak.dismiss();
        main.onPause();
        main.onResume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savedLanguageAppliesAndLanguageActivitySavesTheChoice() {
        // The saved language fr must drive the main screen's locale. appLanguages lists en, fr, es
        // in that order, so the checked row shows français, and clicking position 2 saves es,
        // after which SplashScreen is started.
        Shell.prefs().edit().putString("languageset", "fr").putString("appLanguages", "{\"languages\":[\"en\",\"fr\",\"es\"]}").commit();
        assertEquals("fr", Shell.main(null).getResources().getConfiguration().getLocales().get(0).getLanguage());
        LanguageActivity languages = Shell.start(LanguageActivity.class, new Intent());
        // The list is taken as the first child of the content frame.
        ListView list = (ListView) ((android.view.ViewGroup) languages.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("français", list.getItemAtPosition(list.getCheckedItemPosition()));
        shadowOf(list).performItemClick(2);
        assertEquals("es", Shell.prefs().getString("languageset", ""));
        assertEquals(SplashScreen.class.getName(), Shell.next(languages));
    }
}
