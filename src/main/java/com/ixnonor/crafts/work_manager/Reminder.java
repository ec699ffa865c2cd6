/*
 * Posts a notification on the "Others" channel that starts a given intent when tapped; the
 * reminder workers and the one-time alarm receiver call post with their own ids.
 */
package com.ixnonor.crafts.work_manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import comics.toon.superheros.daily.R;

/** Posts a reminder notification whose tap starts the given intent (channel "Others"). */
public final class Reminder {
    private Reminder() {
    }

    /**
     * id is both the notification id and the PendingIntent request code, so posting again with the
     * same id replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its intent
     * extras.
     */
    public static void post(Context context, int id, int title, int text, Intent tap) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists has no effect, so this runs on every post.
        manager.createNotificationChannel(new NotificationChannel("Others", "Others", NotificationManager.IMPORTANCE_DEFAULT));
        // setFlags replaces any flags the caller had already put on tap.
        tap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, "Others")
                .setSmallIcon(R.drawable.ic_launcher1)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(text))
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build());
    }
}
