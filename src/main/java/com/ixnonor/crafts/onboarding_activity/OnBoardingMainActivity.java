/*
 * Uses one layout for two screens, chosen by the "changePrefs" extra. Without the extra, a
 * PurchaseDialog is shown, and its dismiss listener finishes this activity. With it, each topic
 * from pref_topics becomes a checkbox, ticked if it is listed in the comma-separated "prefsPlan"
 * pref. Save writes the ticked topics back in the same format and closes the screen.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import comics.toon.superheros.daily.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The premium offer (PurchaseDialog over this screen; it closes with the dialog) or, with extra
 * "changePrefs", the topics the home page is made for: saved as "prefsPlan" (comma-separated),
 * which NewHome sends as &prefs=.
 */
public class OnBoardingMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Only whether the extra is present matters; its value is never read.
        if (getIntent().getStringExtra("changePrefs") == null) {
            new PurchaseDialog(this, getResources().getDisplayMetrics().widthPixels, this::finish).show();
            return;
        }
        findViewById(R.id.prefsSection).setVisibility(View.VISIBLE);
        LinearLayout list = findViewById(R.id.prefsList);
        String[] topics = getResources().getStringArray(R.array.pref_topics);
        // An empty pref splits into one empty string, which matches no non-empty topic, so all
        // boxes start unticked.
        List<String> saved = Arrays.asList(prefs.getString("prefsPlan", "").split(","));
        for (String topic : topics) {
            CheckBox box = new CheckBox(this);
            box.setText(topic);
            box.setChecked(saved.contains(topic));
            list.addView(box);
        }
        findViewById(R.id.prefsSave).setOnClickListener(v -> {
            List<String> chosen = new ArrayList<>();
            // Relies on child i of the list being the checkbox built for topics[i], in the order
            // of the loop above.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((CheckBox) list.getChildAt(i)).isChecked()) chosen.add(topics[i]);
            }
            // E.g. ticking the first and third of topics A, B, C saves "A,C"; ticking none saves
            // an empty string.
            prefs.edit().putString("prefsPlan", String.join(",", chosen)).apply();
            finish();
        });
    }
}
