/*
 * Drives a RecyclerView from two parallel lists shared with the owning fragment: viewTypes gives
 * each row's kind, and viewPositions maps a card row to its index in items. A "coursesSelect" row
 * is a course spinner, and every other row is a plan card. Choosing a new course saves it to
 * prefs, cuts the shared lists back to their first row and asks the fragment to reload. Tapping a
 * card opens the plan, after showing the interstitial if one is held.
 */
package diet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.diet_list.DietExploreActivity;
import com.ixnonor.crafts.diet_list.DietListFragment;

import comics.toon.superheros.daily.R;

import helper.ApiClient;

import java.util.ArrayList;

/**
 * The courses list. Row 0 ("coursesSelect") is the course switcher: choosing a course stores it and
 * reloads the list with that course's plans. The other rows ("newDietData") are the plans' cards; a
 * tap opens DietExploreActivity with the plan, after the interstitial where one is loaded.
 */
public class DietListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    ArrayList<DietItem> items;
    InterstitialAd interstitialAd;
    /**
     * viewTypes and viewPositions belong to the fragment and are cut down in place here, so
     * viewPositions must have an entry for every row in viewTypes.
     */
    ArrayList<String> courseNames, coursePackages, viewTypes;
    ArrayList<Integer> viewPositions;
    DietListFragment fragment;
    /**
     * Subclasses replace this in their constructor, before any view holder is created.
     */
    int cardLayout = R.layout.row_diet_plan;

    public DietListAdapter(Context context, Activity activity, ArrayList<DietItem> items, InterstitialAd interstitialAd,
                           ApiClient apiClient, ArrayList<String> courseNames, ArrayList<String> coursePackages,
                           DietListFragment fragment, ArrayList<String> viewTypes, ArrayList<Integer> viewPositions) {
        this.activity = activity;
        this.items = items;
        this.interstitialAd = interstitialAd;
        this.courseNames = courseNames;
        this.coursePackages = coursePackages;
        this.fragment = fragment;
        this.viewTypes = viewTypes;
        this.viewPositions = viewPositions;
    }

    /**
     * Lets the fragment pass in an ad that finished loading after construction; openPlan clears it
     * after one use.
     */
    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public int getItemCount() {
        // The row count comes from viewTypes rather than items, because the switcher row has no
        // item.
        return viewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any kind other than "coursesSelect" counts as a card, so unknown kinds are drawn as plan
        // cards.
        return viewTypes.get(position).equals("coursesSelect") ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(viewType == 0 ? R.layout.row_course_select : cardLayout, parent, false);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; views are
        // looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == 0) {
            bindCourses((Spinner) view.findViewById(R.id.coursesSpinner));
            return;
        }
        // E.g. with viewTypes [coursesSelect, newDietData, newDietData] and viewPositions 0 and 1
        // at rows 1 and 2, those rows show items 0 and 1.
        final DietItem item = items.get(viewPositions.get(position));
        ((TextView) view.findViewById(R.id.dietName)).setText(item.name);
        ((TextView) view.findViewById(R.id.dietBadge)).setText(item.badge);
        ((TextView) view.findViewById(R.id.dietDescription)).setText(item.description);
        ((TextView) view.findViewById(R.id.dietQuote)).setText(item.quote);
        ((TextView) view.findViewById(R.id.dietGoals)).setText(item.goals.isEmpty() ? "" : "• " + String.join("\n• ", item.goals));
        Glide.with(activity).load(item.image).placeholder(R.drawable.tile_default_diet).into((ImageView) view.findViewById(R.id.dietCover));
        // The listener captures this row's item; rebinding a recycled view replaces it with the
        // new row's plan.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlan(item);
            }
        });
    }

    /** The switcher lists the visible courses; it stays hidden while they are unknown. */
    void bindCourses(Spinner spinner) {
        // Both lists must be set for the switcher to work; otherwise the spinner is hidden and
        // nothing else is bound.
        if (courseNames == null || coursePackages == null) {
            spinner.setVisibility(View.GONE);
            return;
        }
        final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // courseNames and coursePackages are parallel, so spinner position p shows courseNames[p]
        // and saves coursePackages[p].
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, courseNames));
        spinner.setSelection(prefs.getInt("currentCourseIdPos", 0), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner can report the selection that is already saved; comparing against
                // the stored position ignores that case and re-picks of the current course, so
                // only a real change reloads.
                if (position == prefs.getInt("currentCourseIdPos", 0)) {
                    return;
                }
                // Id, position and name are saved together, so the next bind preselects the new
                // course.
                prefs.edit().putString("currentCourseId", coursePackages.get(position)).putInt("currentCourseIdPos", position)
                        .putString("currentCourseName", courseNames.get(position)).apply();
                // items is emptied and both row lists are cut back to their first entry, the
                // switcher row; e.g. 5 rows become 1. Row 0 exists because this listener belongs
                // to it.
                items.clear();
                viewTypes.subList(1, viewTypes.size()).clear();
                viewPositions.subList(1, viewPositions.size()).clear();
                // The list is redrawn with only the switcher before the fragment is asked to
                // refill it.
                notifyDataSetChanged();
                fragment.loadDietData(activity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    void openPlan(DietItem item) {
        // The plan's raw JSON is passed whole; DietExploreFragment parses it from this "plan"
        // extra.
        final Intent intent = new Intent(activity, DietExploreActivity.class);
        intent.putExtra("plan", item.json);
        if (interstitialAd == null) {
            activity.startActivity(intent);
            return;
        }
        // The plan opens only after the ad closes or fails to show, so it opens in both cases.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                activity.startActivity(intent);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                activity.startActivity(intent);
            }
        });
        interstitialAd.show(activity);
        // Cleared right after show, so each ad is shown once; later taps open the plan directly
        // until setInterstitialAd supplies another.
        interstitialAd = null;
    }
}
