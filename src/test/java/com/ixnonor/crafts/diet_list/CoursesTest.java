/*
 * Robolectric tests for the course list, the plan screen and the lesson-finished screen, each run
 * after ContentServer.start() with courseLangs set to en,de. Views fill in asynchronously, so the
 * helpers poll: plans idles in 50 ms steps, up to 100 times, until dietListRv shows a given plan's
 * text, and waitFor does the same for any condition up to 200 times. texts gathers shown TextView
 * text depth first, started drains the activity's started intents until one of the wanted type,
 * and coursesTab repeats starts from the courses link until the courses destination is current.
 */
package com.ixnonor.crafts.diet_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.Shell;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import diet.DietGridAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J17 courses, J18 plan, J19 lesson finished; the day's cache per course, tablet grid, offline dialog. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any screen start, and the two course languages are
        // committed before the first screen reads them.
        ContentServer.start();
        Shell.prefs().edit().putString("courseLangs", "en,de").commit();
    }

    @Test
    public void coursesTabListsTheDefaultCourseThenTheChosenOneAndATapOpensThePlan() {
        // This start is made only for its fetch; the test waits until courseVisibility is saved
        // before opening the courses tab.
        Shell.main(null); // the start fetches the visible courses
        waitFor(() -> !Shell.prefs().getString("courseVisibility", "").isEmpty());
        MainActivity main = coursesTab();
        RecyclerView list = plans(main, "Hero Faces");
        // Row 0 holds the course spinner, whose first item is the default course; choosing item 1
        // must show that course's plans and save its name.
        Spinner courses = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.coursesSpinner);
        assertEquals("Comic Heroes", courses.getSelectedItem());
        courses.setSelection(1);
        list = plans(main, "Cats and Dogs");
        assertEquals("Cartoon Animals", Shell.prefs().getString("currentCourseName", ""));
        // Row 1 is the first plan after the spinner row; tapping it must start DietExploreActivity
        // with a plan extra naming that plan.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(started(main, DietExploreActivity.class).getStringExtra("plan").contains("\"Cats and Dogs\""));
    }

    @Test
    public void planShowsWhatWasTappedInTheList() {
        CourseSelectActivity select = Shell.start(CourseSelectActivity.class, new Intent());
        RecyclerView list = plans(select, "Hero Faces");
        // On a phone-sized screen the list is not a grid, unlike the sw600dp case below.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The captured intent is replayed to start the plan screen, so the screen shows what the
        // list passed along.
        DietExploreActivity plan = Shell.start(DietExploreActivity.class, started(select, DietExploreActivity.class));
        String shown = texts(plan.findViewById(R.id.fragment_container));
        assertTrue(shown.contains("Hero Faces") && shown.contains("Every hero starts with a circle.") && shown.contains("Masks and hair"));
        assertEquals("Hero Faces", Shell.prefs().getString("currentPlanName", ""));
    }

    @Test
    public void lessonFinishedShowsNameAndCountsSharesAScreenshotAndDoneGoesHome() throws Exception {
        // Every media source reports a duration of 800 ms, which the shadow player uses so the
        // applause can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        Shell.prefs().edit().putString("currentPlanName", "Hero Faces").putInt("lessonsCount", 7).putInt("chaptersCount", 3).commit();
        LessonFinishActivity finish = Shell.start(LessonFinishActivity.class, new Intent());
        // texts joins shown TextViews with newlines in view order, so name, lesson count, label,
        // chapter count and label must appear in exactly that order.
        assertTrue(texts(finish.finishLayout).contains("Hero Faces\n7\nlessons\n3\nchapters"));
        assertTrue(finish.applausePlayer.isPlaying());
        finish.shareCard.performClick();
        // The started intent is a chooser; the share intent inside it carries the screenshot's
        // Uri, and the file behind it in the external cache must be non-empty.
        Intent share = shadowOf(finish).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Image_123.png"));
        assertTrue(new File(finish.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
        finish.doneCard.performClick();
        assertEquals("fromLessonFinish", started(finish, MainActivity.class).getStringExtra("fromLessonFinish"));
    }

    @Test
    public void theDaysCacheOfTheChosenCourseIsShownAndRefreshedOnANewDay() {
        // Today in the dd-MMM-yyyy form is stored as courseDataSeed, so the course's cache counts
        // as current: it is shown instead of the default list and still holds Cached Plan after a
        // second of idling. A seed of 31-Dec-2000 makes the next start fetch again, replacing the
        // cache with the server's plans and storing today's seed.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        Shell.prefs().edit().putString("dietListJson", "{\"home\":{\"plans\":[{\"name\":\"Default Plan\"}]}}")
                .putString("currentCourseId", "course.cartoon.animals").putString("courseDataSeed", today)
                .putString("dietListJson_course.cartoon.animals", "{\"home\":{\"plans\":[{\"name\":\"Cached Plan\"}]}}").commit();
        assertFalse(texts(plans(Shell.start(CourseSelectActivity.class, new Intent()), "Cached Plan")).contains("Default Plan"));
        Shell.idle(1000);
        assertTrue(Shell.prefs().getString("dietListJson_course.cartoon.animals", "").contains("Cached Plan"));
        Shell.prefs().edit().putString("courseDataSeed", "31-Dec-2000").commit();
        plans(Shell.start(CourseSelectActivity.class, new Intent()), "Cached Plan");
        waitFor(() -> Shell.prefs().getString("dietListJson_course.cartoon.animals", "").contains("Cats and Dogs"));
        assertEquals(today, Shell.prefs().getString("courseDataSeed", ""));
    }

    @Test
    public void aCoursesOwnCacheIsShownWhenTheDefaultListWasNeverCached() {
        // As above but with no default list cached at all: the course's own cache must still be
        // shown.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        Shell.prefs().edit().putString("currentCourseId", "course.cartoon.animals").putString("courseDataSeed", today)
                .putString("dietListJson_course.cartoon.animals", "{\"home\":{\"plans\":[{\"name\":\"Cached Plan\"}]}}").commit();
        plans(Shell.start(CourseSelectActivity.class, new Intent()), "Cached Plan");
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsAGridWithTheSwitcherAcrossBothColumns() {
        // On sw600dp the list uses DietGridAdapter with two columns; position 0, the switcher,
        // spans both, and a plan takes one.
        RecyclerView list = plans(Shell.start(DietListActivity.class, new Intent()), "Hero Faces");
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertTrue(list.getAdapter() instanceof DietGridAdapter);
        assertEquals(2, grid.getSpanCount());
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
    }

    @Test
    public void offlineAsksToRetryThenLoadsOrCancelGoesHome() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored; setting null makes the app see no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = coursesTab();
        AlertDialog offline = noConnection();
        // Retrying while still offline must show a new dialog instance. Retrying once online loads
        // the list, and Cancel while offline returns the controller to newTrackHomeFragment.
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog again = noConnection();
        assertNotSame(offline, again);
        shadowOf(cm).setActiveNetworkInfo(online);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        plans(main, "Hero Faces");
        shadowOf(cm).setActiveNetworkInfo(null);
        main = coursesTab();
        noConnection().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shell.idle(50);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
    }

    /**
     * MainActivity from the /courses/ link, on a bar that has the courses tab: the premium bar's menu
     * has none yet, so the start is repeated until it picks the other bar.
     */
    static MainActivity coursesTab() {
        // At most 40 starts; any one of them may pick the premium bar, whose menu lacks the
        // courses destination.
        for (int i = 0; i < 40; i++) {
            MainActivity main = Shell.main("https://links.example/courses/");
            if (main.navController.getCurrentDestination().getId() == R.id.dietListFragment) return main;
        }
        throw new AssertionError("no courses tab");
    }

    static AlertDialog noConnection() {
        // Idles first so the dialog has been posted, then requires that the latest dialog is
        // showing and titled no_connection; a dialog of another type fails the cast.
        Shell.idle(50);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection), shadowOf((AlertDialog) latest).getTitle());
        assertTrue(latest.isShowing());
        return (AlertDialog) latest;
    }

    /** The courses list once it shows the given plan. */
    static RecyclerView plans(Activity activity, String plan) {
        // About 5 seconds in all; the list may still be null before the fragment's view exists.
        for (int i = 0; i < 100; i++) {
            Shell.idle(50);
            RecyclerView list = activity.findViewById(R.id.dietListRv);
            if (list != null && texts(list).contains(plan)) return list;
        }
        throw new AssertionError("not shown: " + plan);
    }

    static void waitFor(BooleanSupplier done) {
        // About 10 seconds at most; the final check evaluates the condition again, so a timeout
        // fails here.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Shell.idle(50);
        assertTrue(done.getAsBoolean());
    }

    /** The next activity of the given type that this one started. */
    static Intent started(Activity activity, Class<?> type) {
        // Intents of other types are consumed on the way, so a later call only sees those started
        // after the match.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError("not started: " + type);
    }

    static String texts(View v) {
        // A view that is not shown adds nothing, children included. For a shown group holding
        // TextView A and a hidden TextView B, the result is A followed by one newline.
        if (!v.isShown()) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
