/*
 * Celebration screen at the end of a lesson. onCreate colors the status bar, fills the plan name
 * and two counters from the package-named preferences, wires the Done and Share cards, starts an
 * applause sound and creates a TextToSpeech engine. Done and Back both return to an existing
 * MainActivity with the same extra. Share captures finishLayout as a PNG in the external cache and
 * sends it through a FileProvider content URI in a chooser. onStop stops the applause; onDestroy
 * stops it again, releases it and shuts down the speech engine.
 */
package com.ixnonor.crafts.diet_list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import nl.dionsegijn.konfetti.xml.KonfettiView;

public class LessonFinishActivity extends AppCompatActivity {
    KonfettiView konfettiView;

    CardView shareCard;
    CardView doneCard;
    RelativeLayout finishLayout;
    TextToSpeech tts;
    TextView planNameView;
    SharedPreferences prefs;
    /**
     * Parallel to locales: the code at index i selects locales[i], so "de" at index 1 gives
     * Locale.GERMAN and "ja" at index 9 gives Locale.JAPANESE; both arrays hold ten entries and
     * must stay the same length.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    MediaPlayer applausePlayer = null;
    String pendingMessage = "";

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; with no background drawable,
     * white is filled first so transparent areas do not stay transparent in the PNG.
     * Bitmap.createBitmap throws IllegalArgumentException if the view has not been laid out yet
     * and its width or height is 0.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The Done and Share cards are hidden so they do not appear in the capture, then shown again
     * whatever happens. Every failure is only logged; an image that was not written is not shared.
     */
    public void shareScreenshot() {
        try {
            doneCard.setVisibility(View.INVISIBLE);
            shareCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bitmap bmap = captureView(finishLayout);
            // The folder and file name are fixed, so each share overwrites the previous
            // Image_123.png; mkdirs simply returns false when the folder already exists.
            File imagePath = new File(getExternalCacheDir(), "my_images/");
            imagePath.mkdirs();
            File newFile = new File(imagePath, "Image_123.png");
            try {
                FileOutputStream fOut = new FileOutputStream(newFile);
                try {
                    // A false result from compress becomes an IOException so the catch below
                    // closes the stream and rethrows, which jumps past the share block to the
                    // catch further down.
                    if (bmap != null && !bmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                        throw new IOException("image not written");
                    }
                    fOut.flush();
                    fOut.close();
                    // Readable by everyone, not only the owner.
                    newFile.setReadable(true, false);
                    Log.d("shareimage", "bitmap set");
                } catch (Exception e) {
                    Log.d("shareimage", "bitmap error " + e.getMessage());
                    e.printStackTrace();
                    fOut.close();
                    throw e;
                }
                try {
                    try {
                        // Builds take_a_look_at, a space, app_name2, a space, then link_start
                        // followed directly by the package name.
                        String shareBody = ((getResources().getString(R.string.take_a_look_at) + " ") + getResources().getString(R.string.app_name2)) + " ";
                        String shareBody2 = (shareBody + getResources().getString(R.string.link_start)) + getPackageName();
                        // The authority is the package name plus a fixed suffix; FileProvider
                        // throws IllegalArgumentException when no provider with that authority
                        // covers the file, and that lands in the outer catch, so nothing is
                        // shared.
                        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", newFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody2);
                        // The receiving app needs this to read the content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        startActivity(Intent.createChooser(shareIntent, "Share via"));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after all the capture and share steps because each of their failures is caught
        // above.
        try {
            doneCard.setVisibility(View.VISIBLE);
            shareCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra's key and value are the same string.
     */
    void onDoneClicked(View v) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fromLessonFinish", "fromLessonFinish");
            // Reuses an existing MainActivity and drops the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onShareClicked(View v) {
        shareScreenshot();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never just finishes this screen; it is removed only because
        // CLEAR_TOP drops it when MainActivity sits below it in the task.
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fromLessonFinish", "fromLessonFinish");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Styling failures are only printed, so the layout below is still set.
        try {
            // setStatusBarColor needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
            // Dark status-bar icons on the light color.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_lesson_finish);
        // Kept in a field and read by the views below.
        this.prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        TextView caloriesBurned = (TextView) findViewById(R.id.caloriesBurned);
        TextView minTotal = (TextView) findViewById(R.id.minTotal);
        TextView totalTime = (TextView) findViewById(R.id.totalWorkoutTime);
        TextView textView = (TextView) findViewById(R.id.textViewLesson);
        this.planNameView = textView;
        // An unset plan name shows an empty heading.
        textView.setText(this.prefs.getString("currentPlanName", ""));
        this.finishLayout = (RelativeLayout) findViewById(R.id.finishLayout);
        this.doneCard = (CardView) findViewById(R.id.doneCardView);
        this.shareCard = (CardView) findViewById(R.id.shareCardView);
        // The int is joined with "" so setText receives text; setText(int) would treat the number
        // as a resource id. The view named totalWorkoutTime shows lessonsCount, and caloriesBurned
        // shows chaptersCount, each 0 when unset.
        totalTime.setText(this.prefs.getInt("lessonsCount", 0) + "");
        caloriesBurned.setText(this.prefs.getInt("chaptersCount", 0) + "");
        LinearLayout calorieLayout = (LinearLayout) findViewById(R.id.totalCalorieLayout);
        LinearLayout timeLayout = (LinearLayout) findViewById(R.id.totalTimeLayout);
        // Both click listeners only forward to the handler methods above.
        this.doneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LessonFinishActivity.this.onDoneClicked(view);
            }
        });
        this.shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LessonFinishActivity.this.onShareClicked(view);
            }
        });
        this.konfettiView = (KonfettiView) findViewById(R.id.viewKonfetti);
        // The engine is built on the application context, and onInit is called later, once the
        // engine is ready or has failed.
        this.tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                try {
                    // The device's default language is looked up in languageCodes: "ja" gives
                    // index 9 and Locale.JAPANESE, while a language not in the list, such as "en",
                    // falls back to Locale.UK.
                    if (Arrays.asList(LessonFinishActivity.this.languageCodes).contains(Locale.getDefault().getLanguage())) {
                        LessonFinishActivity.this.tts.setLanguage(LessonFinishActivity.this.locales[Arrays.asList(LessonFinishActivity.this.languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                    } else {
                        LessonFinishActivity.this.tts.setLanguage(Locale.UK);
                    }
                    Log.d("", "status id : " + status + " success id : 0");
                    if (status == TextToSpeech.SUCCESS) {
                        // All three callbacks do nothing, and nothing in this code calls speak.
                        LessonFinishActivity.this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String s) {
                            }

                            @Override
                            public void onDone(String s) {
                            }

                            @Override
                            public void onError(String s) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The applause plays every time onCreate runs.
        this.applausePlayer = MediaPlayer.create(this, R.raw.applause);
        this.applausePlayer.start();
        new Random().nextInt(3);
    }

    /**
     * The player is stopped again here after onStop, then released, and the speech engine is shut
     * down. An illegal-state error from stop is only logged, so the rest still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            MediaPlayer mediaPlayer = this.applausePlayer;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.applausePlayer != null) {
            this.applausePlayer.release();
        }
        this.tts.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Only onCreate starts the applause, so it does not play again when the activity returns
        // from the background.
        try {
            MediaPlayer mediaPlayer = this.applausePlayer;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
