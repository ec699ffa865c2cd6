/*
 * Robolectric tests that run the CategoryNotification worker through a test WorkManager and check
 * what it posts under notification id 169. run builds the worker's input (category,
 * short_description, imgurl), enqueues it and returns its final state; the worker reports success
 * even where nothing is posted. The notification can appear after the worker has succeeded, while
 * its image loads, so the tests poll for id 169 before they read the title, text and picture. The
 * tap intent is replayed into MainActivity, which forwards to SecondMainActivity with the category
 * as its code.
 */
package com.ixnonor.crafts.fragment.newHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.Shell;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CategoryNotification (J05): a category's notification with its image; its tap opens the category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryNotificationTest {
    final Application app = RuntimeEnvironment.getApplication();
    NotificationManager manager;

    @Before
    public void workManager() {
        // A SynchronousExecutor runs enqueued work on the calling thread, so the worker has run by
        // the time enqueue's result returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        manager = app.getSystemService(NotificationManager.class);
    }

    WorkInfo.State run(String imgurl) throws Exception {
        Data input = new Data.Builder().putString("category", "villains").putString("short_description", "New villains to draw").putString("imgurl", imgurl).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CategoryNotification.class).setInputData(input).build();
        // getResult().get() blocks until the enqueue operation has finished.
        WorkManager.getInstance(app).enqueue(request).getResult().get();
        Shell.idle(50);
        return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState();
    }

    @Test
    public void postsTheCategoryWithItsImageAndTheTapOpensIt() throws Exception {
        ContentServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(WorkInfo.State.SUCCEEDED, run("https://images.example/img/red.png"));
        // Up to 300 rounds of 100 ms, about 30 seconds, for the notification to be posted once its
        // image has loaded.
        for (int i = 0; i < 300 && shadowOf(manager).getNotification(169) == null; i++) Shell.idle(100);  // the image comes
        Notification n = shadowOf(manager).getNotification(169);
        assertEquals("villains", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New villains to draw", n.extras.getString(Notification.EXTRA_TEXT));
        // The picture extra is set from the loaded image; an image that fails to load leaves it
        // null.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // getSavedIntent gives the intent that the notification's PendingIntent wraps, so starting
        // MainActivity with it does what a tap would.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity main = Shell.start(MainActivity.class, tap);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ixnonor.crafts.activity.SecondMainActivity", opened.getComponent().getClassName());
        assertEquals("villains", opened.getStringExtra("code"));
    }

    @Test
    public void anImageThatFailsToLoadLeavesTheCategoryWithoutAPicture() throws Exception {
        ContentServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // An image URL that the server cannot serve still ends in a posted notification, only
        // without a picture.
        assertEquals(WorkInfo.State.SUCCEEDED, run("https://images.example/img/missing.png"));
        for (int i = 0; i < 300 && shadowOf(manager).getNotification(169) == null; i++) Shell.idle(100);
        Notification n = shadowOf(manager).getNotification(169);
        assertEquals("villains", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void withoutAnImageOrThePermissionNothingIsPosted() throws Exception {
        ContentServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With an empty imgurl the worker succeeds but posts nothing; with the permission denied,
        // a valid image also posts nothing.
        assertEquals(WorkInfo.State.SUCCEEDED, run(""));
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(WorkInfo.State.SUCCEEDED, run("https://images.example/img/red.png"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
