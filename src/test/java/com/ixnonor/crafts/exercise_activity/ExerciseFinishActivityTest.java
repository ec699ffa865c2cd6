/*
 * Checks the screen shown when a day of a workout pack ends. It stores the pack's best finished
 * day as JSON in "finishedData", ticks the days of the current week, and shows totals from the
 * stored workout time and MET sum. It also plays sounds and confetti and offers share and done
 * buttons. Each test sets the day through "dateClicked" before starting, and records build up
 * across calls within a test, so some tests clear them.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.Shell;

import comics.toon.superheros.daily.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J41: the exercise-finished screen, started with the pack's name when a day's workout ends. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishActivityTest {
    /**
     * Tick views for days one to seven of a week, in order.
     */
    static final int[] TICKS = {R.id.dayOneTick, R.id.dayTwoTick, R.id.dayThreeTick, R.id.dayFourTick, R.id.dayFiveTick, R.id.daySixTick, R.id.daySevenTick};

    /**
     * Shadows of every MediaPlayer created, in creation order.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        // Every media source gets a 1000 ms duration, so players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Registered before each test so both the applause and the day-end players are caught.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static ExerciseFinishActivity finish(String pack, int day) {
        // Committed rather than applied, so the value is written before the activity starts and
        // reads it.
        Shell.prefs().edit().putInt("dateClicked", day).commit();
        return Shell.start(ExerciseFinishActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExerciseFinishActivity.class).putExtra("pack_name", pack));
    }

    static String text(ExerciseFinishActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int ticks(ExerciseFinishActivity a) {
        int n = 0;
        // Counts visible ticks; views that are invisible or gone count as unticked.
        for (int id : TICKS) n += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        return n;
    }

    @Test
    public void firstDayIsRecordedAndCelebrated() {
        Shell.prefs().edit().putLong("totalWorkoutTime", 150).putFloat("metValueSum", 12.6f).commit();
        ExerciseFinishActivity a = finish("Morning Abs", 1);
        // A first finish stores a one-entry list.
        assertEquals("[{\"finishCatName\":\"Morning Abs\",\"finishDay\":1}]", Shell.prefs().getString("finishedData", ""));
        assertEquals("Morning Abs week 1", text(a, R.id.textViewPack));
        assertEquals(1, ticks(a));
        assertEquals(View.GONE, a.findViewById(R.id.dayOneText).getVisibility());
        // 150 seconds is shown as 2 whole minutes, and the sum of 12.6 as 13.
        assertEquals("2", text(a, R.id.totalWorkoutTime));
        assertEquals("Min Total", text(a, R.id.minTotal));
        assertEquals("13", text(a, R.id.caloriesBurned));
        // The first confetti burst uses the three pop-up colours in this order.
        assertEquals(Arrays.asList(a.getColor(R.color.pop_up_color_one), a.getColor(R.color.pop_up_color_two), a.getColor(R.color.pop_up_color_three)),
                a.konfettiView.getActiveSystems().get(0).getParty().getColors());
        assertEquals(R.raw.applause, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The applause starts at once. The day-end clip, one of three, is only prepared and starts
        // within the next 6.3 s.
        ShadowMediaPlayer dayEnd = players.get(1);
        assertTrue(Arrays.asList(R.raw.day_end1, R.raw.day_end2, R.raw.day_end3).contains(dayEnd.getSourceResId()));
        assertEquals(ShadowMediaPlayer.State.PREPARED, dayEnd.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6300));
        assertEquals(ShadowMediaPlayer.State.STARTED, dayEnd.getState());
    }

    @Test
    public void shareSendsTheScreenAndDoneGoesHome() throws Exception {
        ExerciseFinishActivity a = finish("Morning Abs", 1);
        a.shareCard.performClick();  // Android 13 on never grants the storage permission, and none is needed
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + a.getPackageName()));
        // The screenshot goes to my_images/Image_123.png in the external cache and is shared
        // through the app's provider authority.
        assertEquals("content://" + a.getPackageName() + ".my.package.name.provider/my_images/Image_123.png", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString());
        assertTrue(new File(a.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
        assertEquals(View.VISIBLE, a.doneCard.getVisibility());
        a.doneCard.performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is opened with "fromNotification" set.
        assertTrue(home.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void weekAndTicksFollowTheBestDayOfThisPack() {
        // The expected values follow tick = (day − 1) mod 7 + 1 and week = (day − 1) / 7 + 1, with
        // day 0 treated as day 1. For example, 9 gives tick 2 in week 2 and 14 gives tick 7 in
        // week 2.
        int[][] cases = {{0, 1, 1}, {6, 6, 1}, {7, 7, 1}, {9, 2, 2}, {14, 7, 2}};  // day, ticks, week
        for (int[] c : cases) {
            // Cleared each round so that every case starts with no record for Abs.
            Shell.prefs().edit().remove("finishedData").commit();
            ExerciseFinishActivity a = finish("Abs", c[0]);
            assertEquals("day " + c[0], c[1], ticks(a));
            assertEquals("Abs week " + c[2], text(a, R.id.textViewPack));
        }
        // After the last case, Abs holds day 14, so finishing day 2 still shows week 2.
        assertEquals("Abs week 2", text(finish("Abs", 2), R.id.textViewPack));  // an earlier day again keeps the best one
    }

    @Test
    public void eachPackKeepsItsOwnRecordAndALaterDayReplacesAnEarlierOne() {
        finish("Abs Advanced", 6);
        finish("Abs", 3);
        finish("Abs", 5);
        // Abs's day 5 replaced its day 3 rather than adding a second entry.
        assertEquals("[{\"finishCatName\":\"Abs Advanced\",\"finishDay\":6},{\"finishCatName\":\"Abs\",\"finishDay\":5}]",
                Shell.prefs().getString("finishedData", ""));
        // Day 2 is below the stored 6, so six ticks remain.
        assertEquals(6, ticks(finish("Abs Advanced", 2)));
    }

    @Test
    public void totalsUnderAMinuteInSecondsAndOnlyInEnglish() {
        Shell.prefs().edit().putLong("totalWorkoutTime", 45).commit();
        ExerciseFinishActivity a = finish("Abs", 1);
        // Under 60 seconds, the raw seconds are shown with a Sec label.
        assertEquals("45", text(a, R.id.totalWorkoutTime));
        assertEquals("Sec Total", text(a, R.id.minTotal));
        // The default locale is JVM-wide, so it is reset in finally to keep later tests in
        // English.
        Locale.setDefault(Locale.FRENCH);
        try {
            a = finish("Abs", 1);
            // Outside English, both total rows are hidden.
            assertEquals(View.GONE, a.findViewById(R.id.totalTimeLayout).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.totalCalorieLayout).getVisibility());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }
}
