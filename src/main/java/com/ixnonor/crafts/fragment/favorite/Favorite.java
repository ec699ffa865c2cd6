/*
 * Shows the user's saved favorites, read from the database held by an ApiClient, either as a list
 * or as an empty-state layout. onViewCreated takes the ApiClient from the hosting MainActivity, or
 * builds a new one when the host is some other activity or has none, then reads all favorites. A
 * non-empty result goes to setupList, which picks the layout manager and hands a new
 * ArticleAdapter to setAdapterOrShowDialog. The adapter is attached only when a network connection
 * is reported; otherwise a non-cancelable dialog offers a retry of the same check or a cancel that
 * finishes the host activity.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.ApiClient;

import app.ui.articles.ArticleAdapter;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.FavoriteItem;

import comics.toon.superheros.daily.R;

import java.util.ArrayList;

public class Favorite extends Fragment {

    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Package-private and set in onViewCreated; its database field is the only source of the
     * favorites shown here.
     */
    ApiClient apiClient;
    /**
     * Shown in place of the RecyclerView when there are no favorites.
     */
    private ConstraintLayout emptyLayout;

    // Retry attaches the adapter once a connection is back, otherwise shows the dialog again.
    private AlertDialog createConnectionDialog(Context context, RecyclerView recyclerView, ArticleAdapter articleAdapter) {
        // Stays null if building the dialog throws; every caller calls show() on the result inside
        // its own try block.
        AlertDialog alertDialog = null;

        try {
            alertDialog =
                    new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet))
                            .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (isNetworkAvailable(context)) {
                                            recyclerView.setAdapter(articleAdapter);
                                        } else {
                                            // A failed retry builds and shows a brand-new dialog,
                                            // because the pressed button has already closed this
                                            // one.
                                            createConnectionDialog(context, recyclerView, articleAdapter).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ((Activity) context).finish();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    public Favorite() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        return rootView;
    }

    // Counts as connected when the check itself fails.
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, and the null
            // check treats that as offline.
            @SuppressLint("MissingPermission") NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Until this attaches the adapter, the RecyclerView has no adapter and shows no rows, even
     * though the favorites are already loaded from local storage.
     */
    public void setAdapterOrShowDialog(Context context, RecyclerView recyclerView, ArticleAdapter articleAdapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(articleAdapter);
            } else {
                createConnectionDialog(context, recyclerView, articleAdapter).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = view.findViewById(R.id.noDataLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.favoriteRecyclerView);
        try
        {
            // When hosted by FavoriteActivity, which is not a MainActivity, this cast throws and
            // the catch below builds a separate ApiClient.
            apiClient = ((MainActivity)getActivity()).apiClient;
            if(apiClient == null)
            {
                apiClient =  new ApiClient(getActivity(), null, null);
            }
        }
        catch (Exception ex)
        {
            apiClient =  new ApiClient(getActivity(), null, null);
        }

        try {
            // If this read throws, the catch only logs, and both views keep the visibility set in
            // the layout.
            ArrayList<FavoriteItem> favorites = apiClient.database.getAllFavorites();
            // A null list and an empty list are both treated as no favorites.
            if (favorites != null && favorites.size() > 0) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                setupList(favorites);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            Log.d("thearticleadapter", "from error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setupList(ArrayList<FavoriteItem> favorites) {

        // Keeps up to 20 off-screen item views before they are recycled.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // One favorite gets a full-width single column; two or more get a two-column grid, so five
        // favorites fill three rows. A size of 0 never reaches here from onViewCreated.
        if (favorites.size() <= 1) {
            recyclerView.setLayoutManager(layoutManager);

        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        ArticleAdapter articleAdapter = new ArticleAdapter(getContext(), favorites);

        // getContext() is passed as the dialog context, so a cancel finishes the activity hosting
        // this fragment.
        setAdapterOrShowDialog(getContext(), recyclerView, articleAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
