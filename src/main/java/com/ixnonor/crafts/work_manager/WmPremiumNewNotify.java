/*
 * A WorkManager task that posts notification 201 with the new-premium texts; a tap on it opens
 * MainActivity with the "fromEnterPremiumIntro" and "fromCardView" extras.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

/** Posts the new-premium reminder (10 a.m.); its tap opens the premium offer. */
public class WmPremiumNewNotify extends Worker {
    public WmPremiumNewNotify(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Reminder.post(getApplicationContext(), 201, R.string.premium_new_title, R.string.premium_new_text, new Intent(getApplicationContext(), MainActivity.class)
                .putExtra("fromEnterPremiumIntro", true).putExtra("fromCardView", "fromCardNotifyPremium"));
        // Success is reported whenever post returns, so WorkManager is never asked to retry.
        return Result.success();
    }
}
