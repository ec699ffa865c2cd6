/*
 * Shows a dialog with a milestone title, a pluralised day count and an image decoded from an asset
 * file named imageName; the close button dismisses it. streak chooses the plural form and also
 * fills its placeholder. The Activity argument is accepted but not stored.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import comics.toon.superheros.daily.R;

import java.io.InputStream;

/** The streak-milestone dialog: the milestone's name and image (an asset) and the day count. */
public class StreakDialog extends Dialog {
    final String title;
    final int streak;
    final String imageName;

    public StreakDialog(Context context, Activity activity, String title, int streak, String imageName) {
        super(context);
        this.title = title;
        this.streak = streak;
        this.imageName = imageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_streak);
        ((TextView) findViewById(R.id.streakTitle)).setText(title);
        ((TextView) findViewById(R.id.streakCount)).setText(getContext().getResources().getQuantityString(R.plurals.streak_days, streak, streak));
        // try-with-resources closes the asset stream; a missing asset is only logged, and the rest
        // of the dialog still works.
        try (InputStream in = getContext().getAssets().open(imageName)) {
            ((ImageView) findViewById(R.id.streakImage)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.streakClose).setOnClickListener(v -> dismiss());
    }
}
