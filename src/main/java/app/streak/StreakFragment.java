/*
 * Shows how many days the stored streak has reached, with the picture of the highest milestone
 * reached so far. The streak count comes from the app's private preferences, and the index of the
 * milestone picks an asset image by number. A streak below the first milestone shows no picture.
 * OK closes the host activity.
 */
package app.streak;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import comics.toon.superheros.daily.R;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The current streak ("VideoStreakCount") with the image of the last milestone it reached (assets
 * 1.png to 15.png, the streak dialog's milestones); OK closes the screen.
 */
public class StreakFragment extends Fragment {
    /**
     * Must stay sorted ascending. The position of a milestone plus one is the number of its asset
     * image.
     */
    static final List<Integer> MILESTONES = Arrays.asList(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_streak, container, false);
        // If no streak was ever stored, the count is 0.
        int streak = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE).getInt("VideoStreakCount", 0);
        // Counts the milestones that are at or below the streak. For a streak of 8, the milestones
        // 1, 2, 3, 5 and 7 pass, so this gives 5 and loads "5.png". A streak of 400 passes all
        // fifteen and loads "15.png".
        int reached = 0;
        while (reached < MILESTONES.size() && MILESTONES.get(reached) <= streak) reached++;
        ((TextView) view.findViewById(R.id.streakTitle)).setText(R.string.streak);
        ((TextView) view.findViewById(R.id.streakCount)).setText(getResources().getQuantityString(R.plurals.streak_days, streak, streak));
        // A streak of 0 reaches no milestone, so the image view keeps whatever the layout gives
        // it.
        if (reached > 0) {
            try (InputStream in = requireContext().getAssets().open(reached + ".png")) {
                ((ImageView) view.findViewById(R.id.streakImage)).setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                // A missing or unreadable asset only leaves the image empty. The rest of the
                // screen still shows.
                e.printStackTrace();
            }
        }
        view.findViewById(R.id.streakClose).setOnClickListener(v -> requireActivity().finish());
        return view;
    }
}
