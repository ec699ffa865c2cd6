/*
 * Shows a splash screen that first applies saved preferences: a premium theme, removal of the
 * stored course entries and a saved non-English language. About one second later a background
 * thread opens MainActivity, passing on any "link" extra, and then starts a timer that finishes
 * the splash two seconds after that. A storage-write permission flow with request code 224 uses
 * showPermissionDialog and onRequestPermissionsResult; its result handler either shows the dialog
 * again or starts the same navigation thread. Every step is wrapped in its own try block, so a
 * failure in one logs a stack trace and the rest still run.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import comics.toon.superheros.daily.R;

import java.util.Locale;

public class SplashScreen extends Activity {
    /**
     * Built and started in onCreate; onRequestPermissionsResult also calls start on this same
     * object.
     */
    Thread navigationThread;
    /**
     * Incremented each time showPermissionDialog runs; the result handler shows the dialog again
     * only when the permission is still missing and this is already at least 2.
     */
    int permissionRetryCount = 0;
    /**
     * Starts as an empty string so the isEmpty check in the navigation thread works when no link
     * extra arrived.
     */
    String deepLink = "";
    String[] permissions= new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns the first locale of the configuration, or null if reading it throws; setAppLocale
     * checks for null before using it.
     */
    private Locale getPrimaryLocale(Configuration config){
        Locale locale = null;
        try {
            locale = config.getLocales().get(0);
        }catch (Exception e){e.printStackTrace();}
        return locale;
    }


    /**
     * Returns false only when a permission is definitely not granted; a null context, null array,
     * empty array or an exception during the checks all yield true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            try {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }



    /**
     * Switches only when the current primary locale's language is English and differs from the
     * target: current en_US with target "fr" switches, while current "de" with target "fr" stays
     * unchanged.
     */
    public void setAppLocale(Context context, Locale locale){
        try {
            Resources res = context.getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            if(getPrimaryLocale(conf)!=null && !getPrimaryLocale(conf).equals(locale)) {
                if (getPrimaryLocale(conf).getLanguage().equals(new Locale("en").getLanguage())) {
                    Locale.setDefault(locale);
                    // The configuration is copied before setLocale so the object read from the
                    // resources is not edited in place, then applied through updateConfiguration.
                    conf = new android.content.res.Configuration(conf);
                    conf.setLocale(locale);
                    res.updateConfiguration(conf, dm);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Creates a new Typeface from the asset on every call; onCreate calls it once per text view.
     */
    public Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
    /**
     * The dialog appears after about 800 ms; onTick is empty and the 1000 ms interval exceeds the
     * duration, so the timer acts only as a delay.
     */
    void showPermissionDialog(){
        try {
            permissionRetryCount++;
            CountDownTimer countDownTimer = new CountDownTimer(800, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    try {
                        // The dialog cannot be cancelled, so the OK button is the only way out,
                        // and it requests the permission with code 224, which
                        // onRequestPermissionsResult handles.
                        AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this)
                                .setCancelable(false)
                                .setMessage(R.string.promt_permissions2)
                                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            ActivityCompat.requestPermissions(SplashScreen.this, permissions, 224);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create();
                        alertDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            countDownTimer.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The premium theme is set before super.onCreate and setContentView, which is when a theme
     * must be chosen for it to apply to the layout.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);
            boolean premiumapp = prefs.getBoolean(
                    "premiumapp", false);
            if(premiumapp) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);

            // Logs the stored course id and the JSON kept under its key before they are removed.
            Log.d("afawefaw", "id: "+"dietListJson_"+prefs.getString("currentCourseId",""));

            Log.d("afawefaw", "dietListJson_ : "+prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),""));
            // The key is built from currentCourseId before that id is removed; reversing the order
            // would read "" and remove "dietListJson_" instead. For id "42" this removes
            // "dietListJson_42".
            prefs.edit().remove("dietListJson_"+prefs.getString("currentCourseId","")).apply();
            prefs.edit().remove("currentCourseIdPos").apply();
            prefs.edit().remove("currentCourseId").apply();
            prefs.edit().remove("currentCourseName").apply();
        } catch (Exception err) {
            err.printStackTrace();
        }
        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);
            // Defaults to "en", so setAppLocale runs only for a saved non-English language, and it
            // runs before setContentView so the layout's resources use that locale.
            String languageset = prefs.getString("languageset", "en");
            Locale locale = new Locale(languageset);
            if (!languageset.equals("en")) {
                setAppLocale(SplashScreen.this, locale);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onCreate(icicle);
        // The title feature is requested before setContentView, which the window requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);
            boolean premiumapp = prefs.getBoolean(
                    "premiumapp", false);
            if(premiumapp) {
                // This second premium check runs after the layout exists, recoloring its
                // background and replacing the title text; the block below changes only that
                // view's typeface and visibility.
                findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#D6B47D"));
                ((TextView)findViewById(R.id.textView3)).setText("PREMIUM");
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            // The link is copied so the navigation thread can forward it to MainActivity.
            if(getIntent().hasExtra("link")){
                deepLink = getIntent().getStringExtra("link");
            }
        }catch (Exception e){e.printStackTrace();}
        try {
            TextView appName = ((TextView)findViewById(R.id.textView3));
            TextView appSubName = ((TextView)findViewById(R.id.textView));
            ImageView appIcon = ((ImageView)findViewById(R.id.imageView4));
            ImageView appLogo = ((ImageView)findViewById(R.id.imageView));
            appName.setTypeface(loadTypeface(getApplicationContext()));
            appSubName.setTypeface(loadTypeface(getApplicationContext()));
            appName.setVisibility(View.VISIBLE);
            appIcon.setImageResource(R.drawable.ic_launcher1);
            appLogo.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Created here but started only from the navigation thread after MainActivity is launched,
        // so the splash finishes about two seconds after the hand-off.
        CountDownTimer timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                try {
                    finish();
                }catch (Exception e){e.printStackTrace();}
            }
        };

        navigationThread = new Thread() {
            @Override
            public void run() {
                // The start of the next activity sits in finally, so navigation still happens if
                // the sleep is interrupted.
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent launchNextActivity = new Intent(SplashScreen.this, MainActivity.class);
                    try {
                        // The extra is added only for a non-empty link, so MainActivity receives
                        // "link" only when the splash did.
                        if(!deepLink.isEmpty()){
                            launchNextActivity.putExtra("link", deepLink);
                        }
                    }catch (Exception e){e.printStackTrace();}
                    SplashScreen.this.startActivity(launchNextActivity);
                    try {
                        timer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        navigationThread.start();
        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);

            // Written on every launch, after the navigation thread has already been started.
            prefs.edit().putBoolean(
                    "changeLogShown",true).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 224 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 224: {
                // If request is cancelled, the result arrays are empty.
                try {
                    // Granted and denied results take the same decision: show the dialog again
                    // when the permission is still missing and permissionRetryCount is at least 2,
                    // otherwise start the navigation thread.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!hasPermissions(SplashScreen.this, this.permissions) && permissionRetryCount >= 2) {
                            showPermissionDialog();
                        } else {
                            navigationThread.start();
                        }
                    } else {
                        if (!hasPermissions(SplashScreen.this, this.permissions) && permissionRetryCount >= 2) {
                            showPermissionDialog();
                        } else {
                            navigationThread.start();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;
            }
        }
    }

}
