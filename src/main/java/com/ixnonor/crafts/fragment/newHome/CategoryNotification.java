/*
 * Background work that turns three input strings into a notification about a category, shown only
 * when POST_NOTIFICATIONS has been granted. doWork reads category, short_description and imgurl
 * from the input data and calls showNotification, returning success whether or not anything is
 * posted. showNotification prepares a tap intent that opens MainActivity with a category link,
 * creates the notification channel on Android O and later, then loads the image with Glide and
 * posts the notification from the load callback. Every notification uses the same id, so a newer
 * one replaces an older one still on screen.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class CategoryNotification extends Worker {

    public CategoryNotification(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Log.d("categoryNotification", "in constructor");
    }

    @Override
    public Result doWork() {
        Log.d("categoryNotification", "in do work");
        String category = getInputData().getString("category");
        String shortDescription = getInputData().getString("short_description");
        String imgurl = getInputData().getString("imgurl");
        // Without the grant the work still returns success, so it is not retried later.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            showNotification(getApplicationContext(), category, shortDescription, imgurl);
        }
        return Result.success();
    }

    private void showNotification(Context context, String category, String shortDescription, String imgurl) {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String CHANNEL_ID = "16969";// The id of the channel.

            Intent intent = new Intent(context, MainActivity.class);
            // The category is appended as the last path segment of the link extra; a null category
            // becomes the text "null".
            intent.putExtra("link", "http://app-links.example/category/" + category);
            // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity, clearing the activities
            // above it and delivering this intent to it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 100 is fixed and FLAG_UPDATE_CURRENT replaces the extras, so the
            // pending intent always carries the latest link.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists leaves a single channel, so this can
                // run on every job.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Video Reminder", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.ic_launcher1);

            // A null or empty image URL posts no notification at all. Otherwise the notification
            // is built once the image has loaded, or without the picture if it fails to load.
            if (imgurl != null && !imgurl.isEmpty()) {
                // Glide delivers its callbacks on the main thread after doWork has already
                // returned success; the worker does not wait for the image.
                Glide.with(getApplicationContext()).asBitmap().load(imgurl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                        try {
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                                    .setSmallIcon(R.drawable.video_player_ic)
                                    .setContentTitle(category)
                                    .setContentText(shortDescription)
                                    .setLargeIcon(largeIcon)
                                    .setStyle(new NotificationCompat.BigPictureStyle()
                                            .bigPicture(resource))
                                    .setAutoCancel(true)
                                    .setSound(alarmSound)
                                    .setContentIntent(pendingIntent)
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                            notificationManager.notify(169, mBuilder.build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Passes null for both the bitmap and the transition; onResourceReady does
                        // not read the transition.
                        onResourceReady(null, null);
                    }
                });
            }

            // Logged right after the image load is queued, before any notification has been
            // posted.
            Log.d("enterLastPage", "notification endgame");

        } catch (Exception e) {
            Log.d("enterLastPage", "notification error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
