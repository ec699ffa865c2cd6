/*
 * A WorkManager task that posts notification 202 with the premium texts; a tap on it opens
 * MainActivity with the "fromEnterPremiumHome" and "fromCardView" extras.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

/** Posts the premium reminder (every few days); its tap opens the premium offer. */
public class WmPremiumlNotify extends Worker {
    public WmPremiumlNotify(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Id 202 differs from the ids used by the other reminders, so this notification never
        // replaces one of theirs.
        Reminder.post(getApplicationContext(), 202, R.string.premium_title, R.string.premium_text, new Intent(getApplicationContext(), MainActivity.class)
                .putExtra("fromEnterPremiumHome", true).putExtra("fromCardView", "fromCardNotifyPremium"));
        return Result.success();
    }
}
