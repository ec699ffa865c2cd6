package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.work_manager.Reminder;

import comics.toon.superheros.daily.R;

/** The daily alarm of the one-time offer: posts its notification, whose tap reopens the offer. */
public class sendNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Reminder.post(context, 106, R.string.one_time_title, R.string.one_time_text,
                new Intent(context, MainActivity.class).putExtra("fromOneTimeNotifiacation", true));
    }
}
