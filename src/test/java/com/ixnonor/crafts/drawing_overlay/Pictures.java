package com.ixnonor.crafts.drawing_overlay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Test pictures and waiting for the app's background work. */
public final class Pictures {
    /** A 64×64 PNG, light grey with a dark blue 32×32 square in its middle, as the app's FileProvider serves it. */
    public static Uri squarePng(Context context) throws Exception {
        freshFileProvider();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 230, 230));
        for (int y = 16; y < 48; y++) {
            for (int x = 16; x < 48; x++) {
                bitmap.setPixel(x, y, Color.rgb(20, 30, 120));
            }
        }
        File file = new File(context.getCacheDir(), "square.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", file);
    }

    /** FileProvider keeps the first test's roots in a static map; each test has its own data dir. */
    public static void freshFileProvider() throws Exception {
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until done, for up to five seconds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
