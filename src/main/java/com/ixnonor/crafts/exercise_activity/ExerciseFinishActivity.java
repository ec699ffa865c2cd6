/*
 * Shows the end-of-workout screen for the pack named by the "pack_name" extra, and records that
 * pack as finished. onCreate appends the pack and the day from "dateClicked" to the JSON array
 * kept under "finishedData". It shows the stored time and calories, and ticks the days of the
 * current week from that same array. It then starts confetti, applause and, 6.3 seconds later, a
 * randomly chosen day-end clip. The share button draws finishLayout into a PNG and sends it
 * through a FileProvider URI, and onStop and onDestroy stop and release the players.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFinishActivity extends AppCompatActivity {

    /**
     * finishLayout is the view drawn into the shared image; doneCard and shareCard sit inside it,
     * which is why shareImage hides them first.
     */
    RelativeLayout finishLayout;
    CardView doneCard, shareCard;

    /**
     * Preferences file named after the package; this screen reads the keys finishedData,
     * dateClicked, metValueSum and totalWorkoutTime, and writes only finishedData.
     */
    SharedPreferences prefs;

    KonfettiView konfettiView;
    MediaPlayer mediaPlayer=null;
    MediaPlayer applausePlayer=null;
    /**
     * Replaced in onCreate by the intent extra, so it is null when the extra is missing.
     */
    String packName="";

    TextToSpeech tts;
    /**
     * Parallel to locales: the index of the device language here picks the speech locale at the
     * same index. For example "de" at index 1 gives Locale.GERMAN, and "ru" at index 8 gives
     * Locale.UK.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};

    /**
     * Returns a bitmap the size of the view in pixels. The view must already be laid out, since
     * Bitmap.createBitmap throws on a zero width or height. The background, or white when there is
     * none, is painted first and the view over it.
     */
    public static Bitmap captureView(View view) {
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);

        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);
        return screenshot;
    }


    public void shareImage() {
        try {
            // Hides both buttons so they stay out of the captured image. They are shown again at
            // the end even if capturing or sharing failed, since every exception below is caught
            // before that point; an image that was not written is not shared.
            doneCard.setVisibility(View.INVISIBLE);
            shareCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            FileOutputStream fos=null;
            File file=null;
            Bitmap bitmap = captureView(finishLayout);

                // getUriForFile below throws IllegalArgumentException unless the provider's
                // configured paths cover this cache folder. The result of mkdirs is not checked; a
                // missing folder makes the FileOutputStream throw.
                File folder = new File(getExternalCacheDir(), "my_images/");
                folder.mkdirs();

                // The file name is fixed, so each share overwrites the previous image.
                file = new File(folder, "Image_123.png");

                fos = new FileOutputStream(file);

                try {

                    // PNG is lossless, so the quality of 100 has no effect on the output.
                    if (bitmap != null && !bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        throw new IOException("image not written");
                    }
                    fos.flush();
                    fos.close();
                    // Makes the file readable by every app, not only the owner.
                    file.setReadable(true, false);
                    Log.d("shareimage", "bitmap set");
                } catch (Exception e) {
                    Log.d("shareimage", "bitmap error " + e.getMessage());
                    e.printStackTrace();
                    // An image that was not written is not shared.
                    fos.close();
                    // Rethrown so the outer catch skips building the share intent.
                    throw e;
                }

            try {
                // The message is the two strings plus link_start, with the package name appended
                // directly after it and no space.
                String text = getResources().getString(R.string.take_a_look_at) + " " + getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.link_start);
                text = text + getPackageName();

                // The authority is the package name plus a fixed suffix, and it must equal the
                // authority of the FileProvider declared for this app or the call throws.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // Lets the app picked in the chooser read the content URI without any storage
                // permission of its own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // startActivity returns at once, so the buttons come back as soon as the chooser is
        // launched, after the image was already written.
        try {
            doneCard.setVisibility(View.VISIBLE);
            shareCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exercise_finish);

        // The same preferences file is read later in this method, after the apply below.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        packName = getIntent().getStringExtra("pack_name");

        TextView packNameTV = (TextView) findViewById(R.id.textViewPack);
        if (packName != null)
            packNameTV.setText(packName);

        try {
            // Stored as a JSON array of objects with finishCatName and finishDay, or as an empty
            // string when nothing has been recorded yet.
            String finishedData = prefs.getString("finishedData", "");
            JSONObject finishDataJObj = new JSONObject();
            JSONArray finishedJArray = new JSONArray();
            if (!finishedData.equals("")) {
                finishedJArray = new JSONArray(finishedData);
            }
            int i;
            for (i = 0; i < finishedJArray.length(); i++) {
                // Only the first entry with this exact name is examined, and a null packName makes
                // equals throw, so the catch below skips recording.
                if (finishedJArray.getJSONObject(i).has("finishCatName") && packName.equals(finishedJArray.getJSONObject(i).getString("finishCatName"))) {
                    // A matching entry is dropped only when its day is below the current one;
                    // otherwise it stays, and the new entry is still appended. For example, stored
                    // day 3 with dateClicked 4 leaves one entry for day 4, while stored day 4 with
                    // dateClicked 4 leaves two. When dateClicked is absent, this comparison uses
                    // 555 but the entry written below uses 0.
                    if (finishedJArray.getJSONObject(i).getInt("finishDay") < prefs.getInt("dateClicked", 555)) {
                        finishedJArray.remove(i);
                    }
                    break;
                }
            }

            finishDataJObj.put("finishCatName", packName);
            finishDataJObj.put("finishDay", prefs.getInt("dateClicked", 0));
            // Putting at index length appends the new entry at the end.
            finishedJArray.put(finishedJArray.length(), finishDataJObj);

            // apply writes to disk in the background, but it updates the in-memory copy at once,
            // so the read of finishedData further down already sees this entry.
            prefs.edit().putString("finishedData", finishedJArray.toString()).apply();
        } catch (Exception e) {
            Log.d("finishedData", "error: " + e.getMessage());
            e.printStackTrace();
        }
        //showing calories done, and time taken
        Log.d("dataMetVa", "total met value: " + prefs.getFloat("metValueSum", 0) + " , total workout time: " + prefs.getLong("totalWorkoutTime", 0));

        TextView calorieText, minuteText, timeText;
        calorieText = findViewById(R.id.caloriesBurned);
        minuteText = findViewById(R.id.minTotal);
        timeText = findViewById(R.id.totalWorkoutTime);
        finishLayout =  findViewById(R.id.finishLayout);
        doneCard =  findViewById(R.id.doneCardView);
        shareCard =  findViewById(R.id.shareCardView);

        LinearLayout totalCalorieLayout =  findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout =  findViewById(R.id.totalTimeLayout);

        // For any device language other than English, the calorie and time rows are hidden,
        // although their text is still set below.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            totalCalorieLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and finishes the
        // activities above it, this screen included. This screen does not call finish itself.
        doneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                mainIntent.putExtra("fromNotification", true);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
            }
        });
        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without the permission this tap only requests it (request code 12), and the
                // answer goes on to share. From Android 13 it is never granted, and is not asked.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);

                } else {
                    shareImage();
                }
            }
        });
        try {
            // Below 60 the value is shown with a seconds label. From 60 up, only whole minutes are
            // shown: 125 shows 2 with the minutes label.
            if (prefs.getLong("totalWorkoutTime", 0) < 60) {
                timeText.setText(prefs.getLong("totalWorkoutTime", 0) + "");
                minuteText.setText("Sec " + getResources().getString(R.string.total));
            } else {
                long min = prefs.getLong("totalWorkoutTime", 0) / 60;
                long sec = prefs.getLong("totalWorkoutTime", 0) % 60;
                timeText.setText(min + "");
                minuteText.setText("Min " + getResources().getString(R.string.total));
            }
            // Math.round on a float rounds half up, so a sum of 12.5 shows 13.
            calorieText.setText(Math.round(prefs.getFloat("metValueSum", 0)) + "");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        konfettiView = findViewById(R.id.viewKonfetti);

        // onInit runs after the engine connects. The speech language is set before the status is
        // checked.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                // Any language missing from languageCodes, English included, uses Locale.UK.
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    tts.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    tts.setLanguage(Locale.UK);
                }


                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);
                if (status == TextToSpeech.SUCCESS) {
                    // Each callback of this listener is empty, so utterance progress has no
                    // effect.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {

                        }

                        @Override
                        public void onError(String utteranceId) {

                        }
                    });
                }
            }
        });

        try {
            TextView dayOneText, dayTwoText, dayThreeText, dayFourText, dayFiveText, daySixText, daySevenText;
            dayOneText = (TextView) findViewById(R.id.dayOneText);
            dayTwoText = (TextView) findViewById(R.id.dayTwoText);
            dayThreeText = (TextView) findViewById(R.id.dayThreeText);
            dayFourText = (TextView) findViewById(R.id.dayFourText);
            dayFiveText = (TextView) findViewById(R.id.dayFiveText);
            daySixText = (TextView) findViewById(R.id.daySixText);
            daySevenText = (TextView) findViewById(R.id.daySevenText);

            ImageView dayOneTick, dayTwoTick, dayThreeTick, dayFourTick, dayFiveTick, daySixTick, daySevenTick;
            dayOneTick = (ImageView) findViewById(R.id.dayOneTick);
            dayTwoTick = (ImageView) findViewById(R.id.dayTwoTick);
            dayThreeTick = (ImageView) findViewById(R.id.dayThreeTick);
            dayFourTick = (ImageView) findViewById(R.id.dayFourTick);
            dayFiveTick = (ImageView) findViewById(R.id.dayFiveTick);
            daySixTick = (ImageView) findViewById(R.id.daySixTick);
            daySevenTick = (ImageView) findViewById(R.id.daySevenTick);

            // The loop leaves day at the largest finishDay recorded for this pack, but never below
            // 1. Entries for days 3 and 5 give 5, and entries whose finishDay is 0 leave day at 1.
            int day = 1;
            if (!prefs.getString("finishedData", "").equals("")) {

                JSONArray finishedJArray = new JSONArray(prefs.getString("finishedData", ""));

                for (int i = 0; i < finishedJArray.length(); i++) {

                    // As in the recording step, this match is exact. An entry without
                    // finishCatName makes getString throw, and the catch below then skips the
                    // ticks and the week title.
                    if (finishedJArray.getJSONObject(i).getString("finishCatName").equals(packName)) {
                        if (finishedJArray.getJSONObject(i).getInt("finishDay") + 1 > day) {
                            day = finishedJArray.getJSONObject(i).getInt("finishDay");
                        }
                    }
                }

                // day % 7 is how many days of the current week are ticked. Remainder 0 ticks all
                // seven, of the week that day ends. For example, day 9 ticks days one and two, and
                // the title reads "week 2" because (9 - 1) / 7 + 1 = 2; day 7 reads "week 1".
                switch (day % 7) {
                    case 0:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        daySevenText.setVisibility(View.GONE);
                        daySevenTick.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        break;
                }
                // Replaces the plain pack name set earlier with the name plus the week number.
                if (packName != null)
                    packNameTV.setText(packName + " week " + (((day - 1) / 7) + 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        List<Integer> colorsList = Arrays.asList(
                ContextCompat.getColor(this, R.color.pop_up_color_one),
                ContextCompat.getColor(this, R.color.pop_up_color_two),
                ContextCompat.getColor(this, R.color.pop_up_color_three));

        // Emits 50 pieces a second for 5 seconds, 250 in all. Each piece lives 2000 ms, and the
        // emitter spans the full width of the view's top edge.
        EmitterConfig emitter = new Emitter(5L, TimeUnit.SECONDS).perSecond(50);
        Party party = new PartyFactory(emitter).colors(colorsList).angle(270).spread(90).setSpeedBetween(1f, 5f).timeToLive(2000L).shapes(Arrays.asList(new Shape[]{Shape.Square.INSTANCE, Shape.Circle.INSTANCE})).sizes(new Size(12, 5f, 0.2f)).position(0.0, 0.0, 1.0, 0.0).build();
        konfettiView.start(party);

        // Applause starts at once, in its own player; mediaPlayer holds the day-end clip.
        applausePlayer = MediaPlayer.create(this, R.raw.applause);
        // Applause is never stopped in onStop. It keeps playing until onDestroy releases it.
        applausePlayer.start();

        // nextInt(3) returns 0, 1 or 2. Values 1 and 2 pick clips 2 and 3, and 0 falls to the
        // default and picks clip 1.
        int end = new Random().nextInt(3);
        switch (end) {
            case 1:
                mediaPlayer = MediaPlayer.create(this, R.raw.day_end2);
                break;
            case 2:
                mediaPlayer = MediaPlayer.create(this, R.raw.day_end3);
                break;
            default:
                mediaPlayer = MediaPlayer.create(this, R.raw.day_end1);
                break;
        }

        // Handler() with no argument binds to the main thread's looper, so the start runs on the
        // UI thread after 6300 ms.
        new Handler().postDelayed(new Runnable() {
            // Using handler with postDelayed called runnable run method

            @Override
            public void run() {
                // Cleared when the screen is destroyed first.
                if (mediaPlayer != null)
                    mediaPlayer.start();
            }
        }, 6300);
    }

    @Override
    protected void onDestroy() {
        // Calling stop in an invalid player state throws IllegalStateException, which is caught so
        // that the release below still runs.
        try {
            if(mediaPlayer!=null)
                mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // release() is allowed in any state. The cleared field keeps the delayed day-end start
        // off the released player.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        if (applausePlayer != null)
            applausePlayer.release();
        // Frees the speech engine connection made in onCreate.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The share tap asked for the permission; once granted, the share goes on.
        if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareImage();
        }
    }

    @Override
    protected void onStop() {
        // Only the day-end clip is stopped on leaving the screen; it is released later in
        // onDestroy.
        try {
            if(mediaPlayer!=null)
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
