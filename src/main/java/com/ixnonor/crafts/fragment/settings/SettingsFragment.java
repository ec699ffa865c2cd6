package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.g_2;
import androidx.cardview.widget.CardView;
import androidx.core.content.a_2;
import androidx.core.content.res.h_2;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.p_2;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import comics.toon.superheros.daily.R;

import e.b_2;
import e.c_2;

import f.e_2;

/**
 * This screen lists the settings cards. Purchase state, notification choice, theme and sign-in
 * state are read from the app's private preferences, which are named after the package.
 */
public class SettingsFragment extends Fragment {

    View rootView;

    ScrollView scrollView;
    ImageView removeAdsArrow;
    TextView notificationLabel, themeLabel;
    SharedPreferences prefs;
    Boolean defaultOn = true;
    boolean isPremium = false;
    boolean notificationsEnabled = true;
    /**
     * The launcher is registered while the view is created, and its result updates the login
     * label.
     */
    private c_2<Intent> loginLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);
        prefs = A1().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE);
        // The user counts as premium if any one of the four flags is true. The value is read once
        // per view creation.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false);
        // This defaults to true, so a fresh install shows notifications as on unless the
        // permission check below turns it off.
        notificationsEnabled = prefs.getBoolean("notification", true);
        p_2 user = FirebaseAuth.getInstance().c();
        final CardView tellFriendCard = rootView.findViewById(R.id.tellFriendRelative);
        final CardView privacyPolicyCard = rootView.findViewById(R.id.privacyPolicy);
        final CardView termsOfUseCard = rootView.findViewById(R.id.TermsOfUse);
        final CardView rateAppCard = rootView.findViewById(R.id.RateApp);
        final CardView moreAppsCard = rootView.findViewById(R.id.moreappsRelative);
        final CardView removeAdsCard = rootView.findViewById(R.id.RemoveAds);
        final CardView autoMayCard = rootView.findViewById(R.id.autoMay);
        final CardView changePrefsCard = rootView.findViewById(R.id.changePrefs);
        final CardView favsCard = rootView.findViewById(R.id.favs);
        final CardView changeLanguageCard = rootView.findViewById(R.id.changelanguage);
        final CardView newCategoryCard = rootView.findViewById(R.id.newCategory);
        final CardView darkThemeCard = rootView.findViewById(R.id.darkTheme);
        final CardView loginCard = rootView.findViewById(R.id.cardLogin);
        CardView needHelpCard = rootView.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
        scrollView = rootView.findViewById(R.id.scrollView);

        try {
            // For this one package name, the more-apps and tell-a-friend cards are hidden.
            if (m().getPackageName().equals("draw.animals.stepbystep.tutorial")) {
                moreAppsCard.setVisibility(View.GONE);
                tellFriendCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The login card is shown only for the package names listed here and hidden for all
            // others.
            if (m().getPackageName().equals("men.hairstyle.haircut") || m().getPackageName().equals("com.ixnonor.hairstyles") || m().getPackageName().equals("men.hairstyle.haircut") || m().getPackageName().equals("beauty.skin.care.app")) {
                loginCard.setVisibility(View.VISIBLE);
            } else {
                loginCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The help card is always hidden, and its click listener does nothing.
            needHelpCard.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            needHelpCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Any package name containing "kids" hides the request-a-category card. Every other
        // package shows it.
        if (m().getPackageName().contains("kids"))
            newCategoryCard.setVisibility(View.GONE);
        else
            newCategoryCard.setVisibility(View.VISIBLE);

        try {
            // The label is "Version " plus versionName, for example "Version 2.3". A lookup
            // failure leaves the label as laid out and skips the font change.
            String versionNumber = "Version " + s().getPackageManager().getPackageInfo(s().getPackageName(), 0).versionName;
            TextView tv = rootView.findViewById(R.id.version);
            tv.setText(versionNumber);
            Typeface font = loadRobotoTypeface(s());
            tv.setTypeface(font);
            Log.d("versionnum", "no: " + versionNumber);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            ((TextView) rootView.findViewById(R.id.privacyPolicyText1)).setTypeface(loadRobotoTypeface(s()));
            ((TextView) rootView.findViewById(R.id.changelanguageText)).setTypeface(loadRobotoTypeface(s()));
            ((TextView) rootView.findViewById(R.id.TermsOfUseText1)).setTypeface(loadRobotoTypeface(s()));
            ((TextView) rootView.findViewById(R.id.text1)).setTypeface(loadRobotoTypeface(s()));
            ((TextView) rootView.findViewById(R.id.newCategoryText)).setTypeface(loadRobotoTypeface(s()));

            TextView loginText = rootView.findViewById(R.id.cardLoginText);
            loginText.setTypeface(loadRobotoTypeface(s()));

            themeLabel = rootView.findViewById(R.id.darkThemearrow);
            themeLabel.setTypeface(loadRobotoTypeface(s()));
            ((TextView) rootView.findViewById(R.id.text4)).setTypeface(loadRobotoTypeface(s()));
            TextView removeAdsText = rootView.findViewById(R.id.RemoveAdsText);
            removeAdsText.setTypeface(loadRobotoTypeface(s()));
            // Premium users see the premium text instead of the remove-ads text.
            if (isPremium) {
                removeAdsText.setText(W(R.string.premium_user));

            }

            ///Notification checker code
            notificationLabel = rootView.findViewById(R.id.autoMayarrow);
            notificationLabel.setTypeface(loadRobotoTypeface(s()));

            if (notificationsEnabled) {
                notificationLabel.setText(W(R.string.notify_on));
            } else {
                notificationLabel.setText(W(R.string.notify_off));
            }

            try {
                // A missing notification permission overrides the saved choice: the label shows
                // "off" and "notification" is saved as false. This runs each time the view is
                // created, so the stored value follows the permission.
                if (a_2.a(m(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    notificationLabel.setText(s().getResources().getString(R.string.off));
                    prefs.edit().putBoolean("notification", false).apply();
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            ((TextView) rootView.findViewById(R.id.autoMayText)).setTypeface(loadRobotoTypeface(s()));

            ((TextView) rootView.findViewById(R.id.favsText)).setTypeface(loadRobotoTypeface(s()));

            ((TextView) rootView.findViewById(R.id.changePrefsText)).setTypeface(loadRobotoTypeface(s()));

            // Only a RESULT_OK result with a "status" extra changes the label: "signInSuccess"
            // shows log out and "signOutSuccess" shows login/signup. Any other status, or a
            // cancel, leaves the label as it was.
            loginLauncher = w1(new e_2(), new b_2<e.a_2>() {
                @Override
                public void a(e.a_2 result) {

                    if (result.b() == Activity.RESULT_OK) {
                        Intent intent = result.a();
                        String data = null;
                        if (intent != null) {
                            // The "status" extra is read only when the result carries an intent.
                            // Without one, data stays null and the label keeps its text.
                            data = intent.getExtras().getString("status");
                        }

                        Log.e("sajfkhldf", data);
                        if (data != null && data.equals("signInSuccess")) {
                            // The text is set from the resource id here, while the rest of the
                            // method passes resolved strings.
                            loginText.setText(R.string.log_out);
                        } else if (data != null && data.equals("signOutSuccess")) {
                            loginText.setText(R.string.login_signup);
                        }
                    }
                }
            });

            if (user != null) {
                loginText.setText(W(R.string.log_out));
            } else {
                loginText.setText(W(R.string.login_signup));
                // With no signed-in user, the stored email is cleared to an empty string each time
                // the view is created.
                prefs.edit().putString("userEmailId", "").apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        loginCard.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // The signed-in user is read again at click time rather than taken from the user
                // captured at creation. That way the button follows a sign-in or sign-out that
                // happened while this screen was open.
                if (FirebaseAuth.getInstance().c() == null) {
                    Intent intent = new Intent(s(), NewLoginActivity.class);
                    intent.putExtra("dataAction", "signIn");
                    intent.putExtra("fromWhichPage", "fromSettings");
                    loginLauncher.a(intent);
                } else {
                    // Signing out needs confirmation. Only "yes" launches the login screen with
                    // "signOut", and "no" just closes the dialog.
                    new AlertDialog.Builder(A1())
                            .setTitle(W(R.string.confirm_logout))
                            .setMessage(W(R.string.are_you_sure_you_want_to_logout))
                            .setPositiveButton(A1().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(s(), NewLoginActivity.class);
                                    intent.putExtra("dataAction", "signOut");
                                    intent.putExtra("fromWhichPage", "fromSettings");
                                    loginLauncher.a(intent);
                                }
                            })
                            .setNegativeButton(A1().getResources().getString(R.string.no), null)
                            .show();
                }
            }
        });

        // For premium users the arrow is hidden and the card is disabled. A disabled view does not
        // deliver clicks, so the remove-ads listener below never runs for them.
        if (isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            removeAdsCard.setEnabled(false);
        }

        //theme
        try {
            // -1 is the default and means Auto. A stored value other than -1, 1 or 2 leaves the
            // label text from the layout.
            if (prefs.getInt("themeOfApp", -1) == -1) {
                themeLabel.setText("Auto");
            } else {
                if (prefs.getInt("themeOfApp", -1) == 2) {
                    themeLabel.setText("Dark");
                } else {
                    if (prefs.getInt("themeOfApp", -1) == 1) {
                        themeLabel.setText("Light");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            darkThemeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // These are the same four purchase flags as isPremium, but read again at
                        // click time so a purchase made since the view was built counts. Keep both
                        // lists in step.
                        if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            AlertDialog dialog = new AlertDialog.Builder(m()).create();
                            dialog.setTitle(W(R.string.discovered_premium));
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, W(R.string.get_it_now), (d, which) -> {
                                d.dismiss();
                                try {
                                    Intent intent = new Intent(s(), OnBoardingMainActivity.class);
                                    intent.putExtra("fromCardView", "fromCardView");
                                    s().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            dialog.show();
                        } else {
                            // Cycle Auto -> Dark -> Light -> Auto
                            try {
                                // "themeOfApp" cycles -1 (Auto) -> 2 (Dark) -> 1 (Light) -> -1.
                                // The saved value and the value passed on always match. Any other
                                // stored value makes a click do nothing.
                                if (prefs.getInt("themeOfApp", -1) == -1) {
                                    prefs.edit().putInt("themeOfApp", 2).apply();
                                    g_2.N(2);
                                    themeLabel.setText("Dark");
                                } else {
                                    if (prefs.getInt("themeOfApp", -1) == 2) {
                                        prefs.edit().putInt("themeOfApp", 1).apply();
                                        g_2.N(1);
                                        themeLabel.setText("Light");
                                    } else {
                                        if (prefs.getInt("themeOfApp", -1) == 1) {
                                            prefs.edit().putInt("themeOfApp", -1).apply();
                                            g_2.N(-1);
                                            themeLabel.setText("Auto");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.d("settingstheme", "error: " + e.getMessage());
            e.printStackTrace();
        }


        removeAdsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is reset to false before the premium screen opens, so entering from
                // this card is recorded as not coming from settings.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();

                try {
                    Intent intent = new Intent(s(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    s().startActivity(intent);
                    Log.d("clickedcard", "ads");

                    try {
                        Bundle bundle = new Bundle();
                        // The analytics event carries the chosen language, or "en" when none has
                        // been saved.
                        bundle.putString("language", m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(m()).a("settingsPremiumButton", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        newCategoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(m(), SignupActivity.class);
                    O1(intent);

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(m()).a("settingsRequestCategory", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        autoMayCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggles the "notification" flag and its label together. Turning it on from
                // API 33 without the permission resets "NotifyPermissionAsked" to false, so the
                // permission counts as not yet asked.
                if (!prefs.getBoolean("notification", true)) {
                    notificationLabel.setText(W(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                        if (a_2.a(m(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            try {
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    Log.d("notificatonis", "f " + prefs.getBoolean("notification", true));
                } else {
                    // This check always holds here, because the outer if already handled the false
                    // case.
                    if (prefs.getBoolean("notification", true)) {
                        notificationLabel.setText(W(R.string.notify_off));
                        prefs.edit().putBoolean("notification", false).apply();
                        Log.d("notificatonis", "t " + prefs.getBoolean("notification", true));
                    }
                }


                Log.d("clickedcard", "notification");
            }
        });

        changePrefsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(s(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs", "changePrefs");
                    s().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The visibility set here is replaced right after by the "multiplelanguages" flag, which
        // alone decides whether the card shows. The flag defaults to hidden.
        try {
            changeLanguageCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.d("premiumidVals", "5 multiplelanguages: " + prefs.getBoolean("multiplelanguages", false));
        if (prefs.getBoolean("multiplelanguages", false) == true) {
            changeLanguageCard.setVisibility(View.VISIBLE);
        } else {
            changeLanguageCard.setVisibility(View.GONE);
        }

        changeLanguageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(s(), LanguageActivity.class);
                    O1(intent);

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", m().getSharedPreferences(m().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(m()).a("settingslanguageChoser", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        privacyPolicyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(s(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    O1(intent);

                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        termsOfUseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(s(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    O1(intent);

                    Log.d("clickedcard", "terms of use");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        favsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(m(), FavoriteActivity.class);
                    m().startActivity(intent);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        tellFriendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Log.d("clickedcard", "tell friends");

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String shareSub = "Enjoy this awesome app";
                    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                    // The shared text is the store listing address built from this package name.
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + m().getPackageName());
                    O1(Intent.createChooser(sendIntent, "Enjoy this awesome app"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        rateAppCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Log.d("clickedcard", "rate app");
                    Toast.makeText(s(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("market://details?id=" + m().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                            uri);
                    // The store page opens as its own document and task and leaves no history
                    // entry, so going back returns here.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        // When no app handles the market scheme, the same listing opens through
                        // its web address instead.
                        O1(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // No store app installed: open the store page in a browser
                        O1(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + m().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        moreAppsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    O1(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("clickedcard", "more apps");
            }
        });

        try {

            // Every card gets the same ripple foreground. A failure partway through leaves the
            // remaining cards without it.
            privacyPolicyCard.setForeground(h_2.e(P(), R.drawable.ripple, null));
            termsOfUseCard.setForeground(h_2.e(P(), R.drawable.ripple, null));
            tellFriendCard.setForeground(h_2.e(P(), R.drawable.ripple, null));
            newCategoryCard.setForeground(h_2.e(P(), R.drawable.ripple, null));
            moreAppsCard.setForeground(h_2.e(P(), R.drawable.ripple, null));
            rateAppCard.setForeground(h_2.e(P(), R.drawable.ripple, null));
            removeAdsCard.setForeground(h_2.e(P(), R.drawable.ripple, null));
            favsCard.setForeground(h_2.e(P(), R.drawable.ripple, null));
            darkThemeCard.setForeground(h_2.e(P(), R.drawable.ripple, null));


            // The inner catch handles only Resources.NotFoundException. Any other exception falls
            // to the outer catch.
            try {
                autoMayCard.setForeground(h_2.e(P(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Each call builds a new Typeface from the asset file at the asset root. Callers here make one
     * call per label.
     */
    public Typeface loadRobotoTypeface(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        return font;
    }
}
