/*
 * Builds the settings screen, with all of its work done in onCreateView. It reads purchase,
 * notification, theme and language flags from the app's private preferences and asks FirebaseAuth
 * whether a user is signed in, then sets card visibility and label text from those values. It
 * attaches click listeners that open other activities, flip stored preferences and log Firebase
 * Analytics events. Sign-in and sign-out go through an activity-result launcher registered in the
 * same method, and its callback rewrites the login label. The theme card cycles a stored integer
 * and, for premium users only, switches AppCompat night mode to match.
 */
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

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import comics.toon.superheros.daily.R;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

/**
 * Click listeners created in onCreateView read and write these fields after it returns, so they
 * keep view references and preference state alive for the fragment's lifetime.
 */
public class SettingsFragment extends Fragment {

    /**
     * The inflated layout; every findViewById below searches it, and onCreateView returns it.
     */
    View rootView;

    ScrollView scrollView;
    /**
     * Hidden for premium users so the remove-ads row shows no arrow.
     */
    ImageView removeAdsArrow;
    /**
     * These are fields rather than locals so the theme and notification click listeners can change
     * their text after creation.
     */
    TextView notificationLabel, themeLabel;
    /**
     * Assigned at the top of onCreateView, before any listener exists, so every handler can rely
     * on it being set.
     */
    SharedPreferences prefs;
    Boolean defaultOn = true;
    /**
     * Computed once when the view is built. The theme listener rereads the preference flags
     * instead, so a purchase made later counts there but not for the labels set here.
     */
    boolean isPremium = false;
    /**
     * Snapshot of the "notification" preference, used only for the initial label text.
     */
    boolean notificationsEnabled = true;
    /**
     * Set inside onCreateView and used by the login card to start NewLoginActivity and receive its
     * status string.
     */
    private ActivityResultLauncher<Intent> loginLauncher;

    /**
     * Many blocks below sit in their own try/catch that only prints the stack trace, so a failure
     * in one block still lets later blocks run. Code outside a try, such as the kids check and
     * most listener assignments, lets an exception propagate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);
        // The preference file is named after the app's package. The analytics code in the click
        // handlers opens the same file by the same name to read "languageset".
        prefs = requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Any one of four purchase flags makes the user premium. Each defaults to false, so a
        // fresh install with none of them stored is not premium.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false);
        // Defaults to true, so notifications count as on until something stores false.
        notificationsEnabled = prefs.getBoolean("notification", true);
        // Read once here for the initial login label; the login click listener asks FirebaseAuth
        // again at click time.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Each card is one settings row from fragment_settings2. The anonymous listeners below
        // capture these locals, which is why they are final.
        final CardView tellFriendCard = rootView.findViewById(R.id.tellFriendRelative);
        final CardView privacyPolicyCard = rootView.findViewById(R.id.privacyPolicy);
        final CardView termsOfUseCard = rootView.findViewById(R.id.TermsOfUse);
        final CardView rateAppCard = rootView.findViewById(R.id.RateApp);
        final CardView moreAppsCard = rootView.findViewById(R.id.moreappsRelative);
        final CardView removeAdsCard = rootView.findViewById(R.id.RemoveAds);
        final CardView notificationCard = rootView.findViewById(R.id.autoMay);
        final CardView changePrefsCard = rootView.findViewById(R.id.changePrefs);
        final CardView favsCard = rootView.findViewById(R.id.favs);
        final CardView changeLanguageCard = rootView.findViewById(R.id.changelanguage);
        final CardView newCategoryCard = rootView.findViewById(R.id.newCategory);
        final CardView darkThemeCard = rootView.findViewById(R.id.darkTheme);
        final CardView loginCard = rootView.findViewById(R.id.cardLogin);
        CardView needHelpCard = rootView.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
        scrollView = rootView.findViewById(R.id.scrollView);

        // Hides the more-apps and tell-a-friend rows only when the package name equals one exact
        // value.
        try {
            if (getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")) {
                moreAppsCard.setVisibility(View.GONE);
                tellFriendCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The login row is visible only when the package name matches one of the listed values;
        // every other build hides it.
        try {
            if (getActivity().getPackageName().equals("men.hairstyle.haircut") || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("men.hairstyle.haircut") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                loginCard.setVisibility(View.VISIBLE);
            } else {
                loginCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The help row is always hidden, whatever the package.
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


        // Uses a substring test, so any package name containing "kids" anywhere hides the
        // request-category row. This call sits outside a try block.
        if (getActivity().getPackageName().contains("kids"))
            newCategoryCard.setVisibility(View.GONE);
        else
            newCategoryCard.setVisibility(View.VISIBLE);

        try {
            // Builds the label from the installed versionName; for example, versionName "2.1"
            // gives "Version 2.1". If the package lookup fails, the label keeps its layout text.
            String versionNumber = "Version " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            TextView tv = rootView.findViewById(R.id.version);
            tv.setText(versionNumber);
            tv.setTypeface(loadRobotoTypeface(getContext()));
            Log.d("versionnum", "no: " + versionNumber);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: " + e.getMessage());
            e.printStackTrace();
        }

        // A single catch covers this whole block, so an exception partway through skips the rest
        // of it, including the launcher registration and the initial login label.
        try {
            ((TextView) rootView.findViewById(R.id.privacyPolicyText1)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.changelanguageText)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.TermsOfUseText1)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.text1)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.newCategoryText)).setTypeface(loadRobotoTypeface(getContext()));

            TextView loginText = rootView.findViewById(R.id.cardLoginText);
            loginText.setTypeface(loadRobotoTypeface(getContext()));

            // The theme section and the theme click listener later in onCreateView write to
            // themeLabel, and they depend on this assignment having run.
            themeLabel = rootView.findViewById(R.id.darkThemearrow);
            themeLabel.setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.text4)).setTypeface(loadRobotoTypeface(getContext()));
            TextView removeAdsText = rootView.findViewById(R.id.RemoveAdsText);
            removeAdsText.setTypeface(loadRobotoTypeface(getContext()));
            // Premium users see the premium_user text in place of the layout's remove-ads text.
            if (isPremium) {
                removeAdsText.setText(getString(R.string.premium_user));

            }

            ///Notification checker code
            notificationLabel = rootView.findViewById(R.id.autoMayarrow);
            notificationLabel.setTypeface(loadRobotoTypeface(getContext()));

            // The initial label comes from the stored preference read above.
            if (notificationsEnabled) {
                notificationLabel.setText(getString(R.string.notify_on));
            } else {
                notificationLabel.setText(getString(R.string.notify_off));
            }

            try {
                // When POST_NOTIFICATIONS is not granted, the label shows "off" and the stored
                // flag is forced to false, overriding the value read earlier. A later tap on the
                // notification card then finds false and turns it back on.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    notificationLabel.setText(getContext().getResources().getString(R.string.off));
                    // apply() writes in the background, but the in-memory value changes at once,
                    // so later getBoolean calls in this fragment see false.
                    prefs.edit().putBoolean("notification", false).apply();
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            ((TextView) rootView.findViewById(R.id.autoMayText)).setTypeface(loadRobotoTypeface(getContext()));

            ((TextView) rootView.findViewById(R.id.favsText)).setTypeface(loadRobotoTypeface(getContext()));

            ((TextView) rootView.findViewById(R.id.changePrefsText)).setTypeface(loadRobotoTypeface(getContext()));

            // Activity-result registration has to happen before the fragment reaches STARTED.
            // Doing it here meets that rule; moving it into a click handler would throw.
            loginLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public void onActivityResult(androidx.activity.result.ActivityResult result) {

                    // Only RESULT_OK changes the label; a cancelled login screen leaves the text
                    // as it was.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        String data = null;
                        if (intent != null) {
                            // The "status" extra decides the label: "signInSuccess" shows log_out
                            // and "signOutSuccess" shows login_signup. A missing extra or any
                            // other value leaves the label unchanged.
                            data = intent.getStringExtra("status");
                        }

                        // Logs the raw status, which prints "null" when the extra or the whole
                        // result intent is absent.
                        Log.e("sajfkhldf", String.valueOf(data));
                        if (data != null && data.equals("signInSuccess")) {
                            loginText.setText(R.string.log_out);
                        } else if (data != null && data.equals("signOutSuccess")) {
                            loginText.setText(R.string.login_signup);
                        }
                    }
                }
            });

            // A signed-out state also overwrites the stored "userEmailId" with an empty string,
            // every time this screen is built.
            if (user != null) {
                loginText.setText(getString(R.string.log_out));
            } else {
                loginText.setText(getString(R.string.login_signup));
                prefs.edit().putString("userEmailId", "").apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        loginCard.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // Checks the current user at click time, not the value read when the view was
                // created, so a sign-in or sign-out made elsewhere is taken into account.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    // The "dataAction" and "fromWhichPage" extras go to NewLoginActivity, and its
                    // result arrives in the launcher callback registered above.
                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                    intent.putExtra("dataAction", "signIn");
                    intent.putExtra("fromWhichPage", "fromSettings");
                    loginLauncher.launch(intent);
                } else {
                    // A signed-in user gets a confirmation first. Only "yes" launches the sign-out
                    // flow through the same launcher; "no" has a null listener, so the dialog just
                    // closes.
                    new AlertDialog.Builder(requireContext())
                            .setTitle(getString(R.string.confirm_logout))
                            .setMessage(getString(R.string.are_you_sure_you_want_to_logout))
                            .setPositiveButton(requireContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                                    intent.putExtra("dataAction", "signOut");
                                    intent.putExtra("fromWhichPage", "fromSettings");
                                    loginLauncher.launch(intent);
                                }
                            })
                            .setNegativeButton(requireContext().getResources().getString(R.string.no), null)
                            .show();
                }
            }
        });

        // A disabled view does not fire its click listener, so premium users cannot open the
        // purchase screen from the remove-ads card attached below.
        if (isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            removeAdsCard.setEnabled(false);
        }

        //theme
        try {
            // themeOfApp maps -1 (also returned when unset) to "Auto", 2 to "Dark" and 1 to
            // "Light". Any other stored value leaves the label's layout text in place.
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
                        // Rereads all four purchase flags at click time instead of using
                        // isPremium, so a purchase made after the view was built unlocks the
                        // toggle.
                        if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            // Non-premium users get a dialog whose positive button opens
                            // OnBoardingMainActivity with the same "fromCardView" extra that the
                            // remove-ads card sends.
                            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                            dialog.setTitle(getString(R.string.discovered_premium));
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now), (d, which) -> {
                                d.dismiss();
                                try {
                                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                                    intent.putExtra("fromCardView", "fromCardView");
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            dialog.show();
                        } else {
                            // Cycle Auto -> Dark -> Light -> Auto
                            try {
                                // Each tap moves the stored value one step and applies the
                                // matching night mode app-wide. For example, a stored 2 becomes 1
                                // with MODE_NIGHT_NO and the label "Light". A stored value outside
                                // -1, 1 and 2 makes the tap do nothing.
                                if (prefs.getInt("themeOfApp", -1) == -1) {
                                    prefs.edit().putInt("themeOfApp", 2).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                    themeLabel.setText("Dark");
                                } else {
                                    if (prefs.getInt("themeOfApp", -1) == 2) {
                                        prefs.edit().putInt("themeOfApp", 1).apply();
                                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                        themeLabel.setText("Light");
                                    } else {
                                        if (prefs.getInt("themeOfApp", -1) == 1) {
                                            prefs.edit().putInt("themeOfApp", -1).apply();
                                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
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

                // Stores false for "premiumFromSettings" before opening the purchase screen, which
                // shares this preference file.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();

                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");

                    try {
                        Bundle bundle = new Bundle();
                        // The analytics event carries the stored "languageset" value, or "en" when
                        // none is stored.
                        bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", bundle);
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
                    // This row opens SignupActivity and logs a "settingsRequestCategory" event
                    // with the same language parameter.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        notificationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the stored flag at click time, so it also picks up the forced
                // false written when the permission was missing.
                if (!prefs.getBoolean("notification", true)) {
                    notificationLabel.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();

                    // On Android 13 and above without the permission, this only clears
                    // "NotifyPermissionAsked"; the permission itself is not requested here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            try {
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    Log.d("notificatonis", "f " + prefs.getBoolean("notification", true));
                } else {
                    // Reached when the stored flag is true, so the tap turns notifications off and
                    // updates the label to match.
                    if (prefs.getBoolean("notification", true)) {
                        notificationLabel.setText(getString(R.string.notify_off));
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
                    // The "changePrefs" extra tells OnBoardingMainActivity which entry path was
                    // taken, just as "fromCardView" does for the purchase flow.
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        try {
            // The visibility set here is overwritten just below, so in the end the row shows only
            // when "multiplelanguages" is true; it defaults to false, which hides it.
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
                    // Opens LanguageActivity and logs a "settingslanguageChoser" event with the
                    // stored language.
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", bundle);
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
                    // Privacy and terms both open PrivacyAndTerms; which extra key is present,
                    // "privacy" or "termsofuse", is the only difference between the two launches.
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(intent);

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

                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(intent);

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
                    // Starts FavoriteActivity from the hosting activity; any failure is only
                    // printed.
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);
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

                    // Shares plain text through a system chooser. The text is the store link built
                    // from the package name; for package "a.b" it ends in "details?id=a.b".
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String shareSub = "Enjoy this awesome app";
                    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    startActivity(Intent.createChooser(sendIntent, "Enjoy this awesome app"));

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
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    // Tries the market: scheme first, which a store app handles.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                            uri);
                    // NO_HISTORY keeps the store screen out of the back stack, and MULTIPLE_TASK
                    // with NEW_DOCUMENT opens it as a separate task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // No store app installed: open the store page in a browser
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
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
                    // Opens a fixed developer page URL; when nothing can handle it, the exception
                    // is printed and the log line below still runs.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("clickedcard", "more apps");
            }
        });

        try {

            // Gives each listed card the ripple drawable as a foreground. The change-preferences,
            // language and login cards are not in this list.
            privacyPolicyCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            termsOfUseCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellFriendCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            newCategoryCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            moreAppsCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            rateAppCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            removeAdsCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            favsCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            darkThemeCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));


            try {
                // Wrapped on its own so that a missing resource here is caught locally rather than
                // by the outer catch.
                notificationCard.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public Typeface loadRobotoTypeface(Context context) {
        // Loads Roboto-Regular.ttf from the app's assets. Each call builds a new Typeface with no
        // caching, so onCreateView loads the file once per label.
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
}
