/*
 * Keeps DietListAdapter's behaviour and changes only the card layout. The constructor sets
 * cardLayout to row_diet_grid after the parent constructor has run. Plan rows then inflate the
 * grid tile, and row 0 keeps the course-switcher layout.
 */
package diet;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.diet_list.DietListFragment;

import comics.toon.superheros.daily.R;

import helper.ApiClient;

import java.util.ArrayList;

/** The courses list on tablets: the same rows, the plans as grid tiles (cover on top). */
public class DietGridAdapter extends DietListAdapter {
    public DietGridAdapter(Context context, Activity activity, ArrayList<DietItem> items, InterstitialAd interstitialAd,
                           ApiClient apiClient, ArrayList<String> courseNames, ArrayList<String> coursePackages,
                           DietListFragment fragment, ArrayList<String> viewTypes, ArrayList<Integer> viewPositions) {
        super(context, activity, items, interstitialAd, apiClient, courseNames, coursePackages, fragment, viewTypes, viewPositions);
        cardLayout = R.layout.row_diet_grid;
    }
}
