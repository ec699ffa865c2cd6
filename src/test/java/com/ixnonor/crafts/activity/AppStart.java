/*
 * Drives the app under Robolectric as a start command. It starts the content server, launches the
 * launcher activity with an optional -Dlink extra, waits for the splash's navigation thread, then
 * builds MainActivity from the intent the splash started. It then follows each in-package activity
 * the current screen starts. show records each screen's shown texts, WebView urls and own open
 * dialogs into out. start writes out to target/start.txt, and draw renders the last screen with
 * its dialogs to target/start.png.
 */
package com.ixnonor.crafts.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import contentserver.ContentServer;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (tools/start.sh), not a test: the content-server stand-in, then the launcher
 * intent's activity (SplashScreen, with -Dlink as its "link" extra) on to MainActivity and any screen
 * the start or the link opens; prints each screen's visible texts (and pages) and the selected tab to
 * target/start.txt, and draws the last screen (with its dialogs) to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The report lines, in the order screens were visited; they are written to the file once, at
     * the end.
     */
    final List<String> out = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Both are set up before the splash is built, because setup() runs its create, start and
        // resume at once.
        ContentServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String link = System.getProperty("link", "");
        // An empty property adds no extra, so the app starts as if from the launcher.
        if (!link.isEmpty()) intent.putExtra("link", link);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        show(splash);
        // join waits for the splash's navigation thread to end, so its startActivity is recorded
        // before getNextStartedActivity reads it. Without it, the next intent could be null.
        splash.navigationThread.join();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Shell.idle(5000);
        // findItem returns null when the selected id has no menu item, which the report prints as
        // "none".
        MenuItem tab = main.bottomNavigationView.getMenu().findItem(main.bottomNavigationView.getSelectedItemId());
        out.add("selected tab: " + (tab == null ? "none" : tab.getTitle()));
        Activity screen = show(main);
        // Reads the intents the current screen started, one by one. When a screen starts nothing,
        // the loop ends and that screen is the one drawn. Intents with no component, or for
        // another package, are logged but leave screen unchanged.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            out.add("opens: " + next + " " + next.getExtras());
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) continue;
            // The started component's class must be on this classpath; asSubclass throws if it is
            // not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            Shell.idle(1500);
            show(screen);
        }
        draw(screen);
        try (PrintWriter w = new PrintWriter("target/start.txt")) {
            out.forEach(w::println);
        }
    }

    Activity show(Activity activity) {
        out.add("== " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs lists dialogs from every activity, so only the ones still showing
            // and owned by this activity are reported.
            if (d.isShowing() && owner(d) == activity) {
                out.add("-- dialog");
                texts(d.getWindow().getDecorView());
            }
        }
        return activity;
    }

    static Context owner(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    void texts(View v) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // whole.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof WebView) out.add("page: " + shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }

    void draw(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp-xhdpi
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || owner(d) != activity) continue;
            View dv = d.getWindow().getDecorView();
            canvas.save();
            // Centres each dialog: a 600x400 dialog over a 720x1280 root is drawn at (60, 440).
            // save and restore undo the shift before the next dialog.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream f = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
    }
}
