/*
 * A WorkManager task that posts notification 203 with the streak texts; a tap on it opens
 * MainActivity with no extras and reports success.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

/** Posts the daily streak reminder; its tap opens the app. */
public class WmStreakNotify extends Worker {
    public WmStreakNotify(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Unlike the premium reminders, the intent carries no extras, so MainActivity opens as it
        // would from a plain launch.
        Reminder.post(getApplicationContext(), 203, R.string.streak_title, R.string.streak_text, new Intent(getApplicationContext(), MainActivity.class));
        return Result.success();
    }
}
