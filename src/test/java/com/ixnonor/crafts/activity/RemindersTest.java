/*
 * Checks that starting the main activity schedules three tagged reminder workers and that each
 * posts a notification whose tap opens the expected screen. It also checks that the one-time offer
 * sets a daily alarm, and that start-up stores the language list and course visibility fetched
 * from the content server. tapOf turns a notification into the short class name and extras of the
 * intent its tap would send, so assertions can compare plain strings.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.aravind.onetimepurchase.PremiumOneTime;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;

import contentserver.ContentServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J05 reminders (workers and the one-time-offer alarm), J06 start-up fetches. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    final Context app = RuntimeEnvironment.getApplication();

    String tapOf(Notification n) {
        // Reads the saved intent behind the notification's content PendingIntent; a notification
        // without a contentIntent fails at this point.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        return tap.getComponent().getShortClassName() + " " + tap.getExtras();
    }

    @Test
    public void startSchedulesTheRemindersAndEachPostsItsNotification() throws Exception {
        // A synchronous executor makes each worker run inside setInitialDelayMet, so its
        // notification is posted before the next line runs.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Shell.main(null);
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // tags and taps are parallel arrays: the notification from the i-th worker must open the
        // screen described by the i-th string.
        String[] tags = {"newPremiumNotify", "premiumNotifyEvening", "StreakNotify"};
        String[] taps = {"fromCardView=fromCardNotifyPremium, fromEnterPremiumIntro=true", "fromEnterPremiumHome=true", "MainActivity null"};
        for (int i = 0; i < tags.length; i++) {
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(tags[i]).get();
            assertEquals(tags[i], 1, work.size());
            // The worker at index 1 also has its period delay marked as met, in addition to its
            // initial delay.
            if (i == 1) driver.setPeriodDelayMet(work.get(0).getId());
            driver.setInitialDelayMet(work.get(0).getId());
            List<Notification> posted = shadowOf(notifications).getAllNotifications();
            // Notifications build up across loop passes, so after worker i there are i + 1 of
            // them, and the expected tap is searched for among all of them.
            assertEquals(i + 1, posted.size());
            String all = "";
            for (Notification n : posted) all += tapOf(n) + "\n";
            assertTrue(all, all.contains(taps[i]));
        }
    }

    @Test
    public void oneTimeOfferSetsItsDailyAlarmWhoseNotificationReopensTheOffer() {
        Shell.prefs().edit().putBoolean("introductoryshow", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        MainActivity.showOneTimePromo = true;
        MainActivity main = Shell.main(null);
        // Starting PremiumOneTime with the intent main launched lets the offer become ready and
        // set its alarm.
        Shell.start(PremiumOneTime.class, shadowOf(main).getNextStartedActivity());  // its offer is ready: onReady
        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        // Repeat interval of one day in milliseconds: 24 * 60 * 60 * 1000.
        assertEquals(24 * 60 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().interval);
        // Calls the receiver directly instead of firing the alarm; its notification must reopen
        // the offer.
        new sendNotification().onReceive(app, new Intent());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertTrue(tapOf(n).contains("fromOneTimeNotifiacation=true"));
    }

    @Test
    public void startUpFetchesLanguagesAndCourseVisibility() throws Exception {
        ContentServer.start();
        Shell.main(null);
        // Both fetches run asynchronously, so the test waits until both keys exist.
        Shell.idleUntil(() -> Shell.prefs().contains("courseVisibility") && Shell.prefs().contains("multiplelanguages"), 5000);
        assertEquals(4, new JSONObject(Shell.prefs().getString("appLanguages", "{}")).getJSONArray("languages").length());
        assertTrue(Shell.prefs().getBoolean("multiplelanguages", false));
        assertNotNull(new org.json.JSONArray(Shell.prefs().getString("courseVisibility", "")).getJSONObject(0).getString("package_name"));
    }
}
