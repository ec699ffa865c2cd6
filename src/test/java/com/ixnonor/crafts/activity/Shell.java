package com.ixnonor.crafts.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's screens as their callers do, and lets the main thread run. */
public final class Shell {
    private Shell() {
    }

    public static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** MainActivity from the intent SplashScreen sends (with the link, if any). */
    public static MainActivity main(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (link != null) intent.putExtra("link", link);
        return start(MainActivity.class, intent);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        freshFileProvider();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(50);
        return activity;
    }

    /** FileProvider keeps the first test's roots in a static map; each test has its own data dir. */
    public static void freshFileProvider() {
        ((Map<?, ?>) staticField(FileProvider.class, "sCache")).clear();
    }

    /** AppCompat keeps earlier tests' screens, which a change of night mode would recreate. */
    public static void forgetEarlierScreens() {
        ((Collection<?>) staticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    private static Object staticField(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and the clock) for about ms milliseconds, for answers from other threads. */
    public static void idle(long ms) {
        for (long end = System.currentTimeMillis() + ms; ; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.currentTimeMillis() >= end) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (at most ms milliseconds). */
    public static void idleUntil(java.util.function.BooleanSupplier condition, long ms) {
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) idle(20);
    }

    /** The component of the next activity the given one started, or null. */
    public static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
