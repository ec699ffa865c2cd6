/*
 * Fills the plan detail screen from the JSON string in the host activity's "plan" extra: name,
 * description, quote, a bulleted goals list and a cover image loaded through Glide. It also sets
 * the activity title to the plan name and saves that name as "currentPlanName" in the app's
 * private prefs. A parse failure is logged, and the inflated layout is returned without those
 * fields.
 */
package diet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import comics.toon.superheros.daily.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The plan tapped in the courses list (DietExploreActivity's "plan" extra, the plan's JSON): cover,
 * name, description, quote and goals. Its name is kept as "currentPlanName" for the lesson-finished
 * screen.
 */
public class DietExploreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diet_explore, container, false);
        try {
            // A missing or malformed extra makes the JSONObject constructor throw; that is caught
            // below, and the view is still returned.
            JSONObject plan = new JSONObject(requireActivity().getIntent().getStringExtra("plan"));
            // optString returns an empty string for an absent key, so missing fields show as blank
            // instead of failing.
            String name = plan.optString("name");
            ((TextView) view.findViewById(R.id.exploreName)).setText(name);
            ((TextView) view.findViewById(R.id.exploreDescription)).setText(plan.optString("description"));
            ((TextView) view.findViewById(R.id.exploreQuote)).setText(plan.optString("quote"));
            JSONArray goals = plan.optJSONArray("goals");
            StringBuilder text = new StringBuilder();
            for (int i = 0; goals != null && i < goals.length(); i++) {
                // E.g. goals ["Walk","Sleep"] builds "• Walk\n• Sleep\n", and the trim below
                // removes the final newline.
                text.append("• ").append(goals.getString(i)).append('\n');
            }
            ((TextView) view.findViewById(R.id.exploreGoals)).setText(text.toString().trim());
            Glide.with(this).load(plan.optString("coverImage")).placeholder(R.drawable.tile_default_diet)
                    .into((ImageView) view.findViewById(R.id.exploreCover));
            requireActivity().setTitle(name);
            // Saved even when the name is empty.
            requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("currentPlanName", name).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
