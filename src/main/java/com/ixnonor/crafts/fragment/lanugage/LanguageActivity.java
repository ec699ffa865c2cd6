/*
 * Builds a single-choice language list from the JSON saved under "appLanguages", whose "languages"
 * array holds language codes. Each code is shown by its name in its own language. The saved
 * "languageset" code, "en" by default, is pre-checked. Tapping a row saves that row's code and
 * restarts the app from SplashScreen in a fresh task.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.SplashScreen;

import comics.toon.superheros.daily.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the app's languages (pref "appLanguages", as fetched at start) by name; a tap saves the
 * choice as "languageset" and restarts the app in it.
 */
public class LanguageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        try {
            // Missing or malformed JSON throws and is caught below, leaving the lists empty; a
            // missing "languages" array makes optJSONArray return null, which ends the loop at
            // once.
            JSONArray languages = new JSONObject(prefs.getString("appLanguages", "{}")).optJSONArray("languages");
            for (int i = 0; languages != null && i < languages.length(); i++) {
                Locale locale = new Locale(languages.getString(i));
                codes.add(languages.getString(i));
                // codes and names grow in step, so one list position indexes both; e.g. code "fr"
                // is listed as "français".
                names.add(locale.getDisplayLanguage(locale));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // indexOf gives -1 here when the saved code is not among the listed codes.
        list.setItemChecked(codes.indexOf(prefs.getString("languageset", "en")), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            prefs.edit().putString("languageset", codes.get(position)).apply();
            // NEW_TASK with CLEAR_TASK drops the current back stack, so the app starts over from
            // SplashScreen with none of the old screens left.
            startActivity(new Intent(this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
        setContentView(list);
        setTitle(R.string.language);
    }
}
