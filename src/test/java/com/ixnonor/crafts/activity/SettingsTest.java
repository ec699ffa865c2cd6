package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.fragment.streak.StreakActivity;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J12 language, J27 streak, J28 settings, J29 category request, J30 sign-in and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void fresh() throws Exception {
        FirebaseAuth.getInstance().signOut();
        Files.deleteIfExists(ContentServer.REQUESTS);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static SignupActivity form(String name, String email) {
        SignupActivity form = Shell.start(SignupActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.user_name)).setText(name);
        ((EditText) form.findViewById(R.id.input_email)).setText(email);
        form.findViewById(R.id.btn_signup).performClick();
        return form;
    }

    @Test
    public void categoryRequestIsPostedAndTheFormCloses() throws Exception {
        ContentServer.start();
        SignupActivity form = Shell.start(SignupActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.user_name)).setText(" Villains ");
        ((EditText) form.findViewById(R.id.input_email)).setText("ann@mail.example");
        ((CheckBox) form.findViewById(R.id.checkbox_verify)).setChecked(true);
        form.findViewById(R.id.btn_signup).performClick();
        for (int i = 0; i < 100 && !form.isFinishing(); i++) Shell.idle(50);
        assertTrue(form.isFinishing());
        String kept = Files.readString(ContentServer.REQUESTS);
        for (String field : new String[]{"\"categoryRequest\":\"Villains\"", "\"email\":\"ann@mail.example\"", "\"newsletter\":\"1\"", "\"action\":\"signup\"", "\"appname\":\"comics.toon.superheros.daily\""}) {
            assertTrue(kept, kept.contains(field));
        }
    }

    @Test
    public void formWithoutNameOrWithBadEmailIsRefusedAndNothingSent() {
        SignupActivity form = form("", "ann@mail");
        assertNotNull(((EditText) form.findViewById(R.id.user_name)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.input_email)).getError());
        form = form("   ", "ann@mail.example");
        assertNotNull(((EditText) form.findViewById(R.id.user_name)).getError());
        assertNull(((EditText) form.findViewById(R.id.input_email)).getError());
        assertTrue(form.findViewById(R.id.btn_signup).isEnabled());
        Shell.idle(300);
        assertFalse(form.isFinishing() || Files.exists(ContentServer.REQUESTS));
    }

    @Test
    public void signInThroughGoogleThenSignOut() {
        NewLoginActivity login = Shell.start(NewLoginActivity.class, new Intent().putExtra("dataAction", "signIn").putExtra("fromWhichPage", "fromSettings"));
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("token-1", "ann@mail.example", "Ann")));
        Shell.idle(50);
        assertEquals("Ann", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("signInSuccess", shadowOf(login).getResultIntent().getStringExtra("status"));
        assertTrue(login.isFinishing());

        NewLoginActivity logout = Shell.start(NewLoginActivity.class, new Intent().putExtra("dataAction", "signOut").putExtra("fromWhichPage", "fromSettings"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("signOutSuccess", shadowOf(logout).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void streakScreenShowsTheSeededStreakWithItsImage() {
        Shell.prefs().edit().putInt("VideoStreakCount", 8).commit();
        StreakActivity streak = Shell.start(StreakActivity.class, new Intent());
        assertEquals("8 day streak", text(streak, R.id.streakCount));
        assertNotNull(((BitmapDrawable) ((ImageView) streak.findViewById(R.id.streakImage)).getDrawable()).getBitmap());
        streak.findViewById(R.id.streakClose).performClick();
        assertTrue(streak.isFinishing());
    }

    @Test
    public void chosenLanguageIsSavedAndAppliedAtTheNextStart() {
        Shell.prefs().edit().putString("appLanguages", "{\"languages\":[\"en\",\"fr\",\"es\"]}").commit();
        LanguageActivity languages = Shell.start(LanguageActivity.class, new Intent());
        ListView list = (ListView) ((ViewGroup) languages.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("français", list.getItemAtPosition(1));
        list.performItemClick(null, 1, 1);
        assertEquals("fr", Shell.prefs().getString("languageset", ""));
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals("fr", Shell.main(null).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
