/*
 * Shows groups of apps, fetched from a remote endpoint, in a vertical list, and keeps the last
 * response in SharedPreferences under "groupingDatas". onViewCreated gets an ApiClient, opens the
 * preferences, measures the screen and builds a GroupingAdapter over the shared titles and
 * positions lists. It then parses any cached JSON and always starts fetchGroupings. The network
 * response is parsed only when nothing was cached, but it is stored on every successful fetch. As
 * a result, a newer response is shown only when the view is next created. parseGroupings appends
 * to titles and positions, which the adapter also holds, then passes the built GroupItem list to
 * adapter.setData.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.ApiClient;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

import cz.msebera.android.httpclient.Header;

import groups.AppItem;
import groups.GroupItem;
import groups.GroupingAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupingFragment extends Fragment {

    RecyclerView recyclerView;
    GroupingAdapter adapter;
    ApiClient apiClient;
    /**
     * Shared with the adapter: parseGroupings appends one entry per group, and positions gets that
     * group's index.
     */
    ArrayList<String> titles;
    ArrayList<Integer> positions;
    /**
     * Stays null until onViewCreated; the fetch callback reads it, so the fetch must not start
     * earlier.
     */
    SharedPreferences prefs = null;
    public GroupingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_grouping, container, false);
    }

    /**
     * Expects {"home":{"groups":[...]}}, where each group may carry id, name, shortDescription,
     * imageUrl and an apps array, and each app may carry id, name, packageName, frontImageUrl,
     * backImageUrl and color. A missing field becomes "". When "home" or "groups" is missing,
     * nothing is set. Any exception, such as malformed JSON or a null string, is swallowed, and
     * entries already appended to titles and positions remain.
     */
    public void parseGroupings(String responseString)
    {
        try
        {
            // An empty string, which is the default for a missing cache, is skipped without
            // parsing.
            if(!responseString.equals(""))
            {
                JSONObject responseObject = new JSONObject(responseString);
                if(responseObject.has("home"))
                {
                    JSONObject homeObject = responseObject.getJSONObject("home");
                    if(homeObject.has("groups"))
                    {
                        JSONArray groupings = homeObject.getJSONArray("groups");
                        ArrayList<GroupItem> groupItems = new ArrayList<>();

                        for(int i=0; i<groupings.length();i++)
                        {
                            // Declared in the loop, so a group without "apps" gets null.
                            ArrayList<AppItem> appItems = null;
                            // For three groups this leaves titles as three "groupings" entries and
                            // positions as [0, 1, 2].
                            titles.add("groupings");
                            positions.add(i);
                            String groupId = ""; if(groupings.getJSONObject(i).has("id")){ groupId = groupings.getJSONObject(i).getString("id");}
                            String groupName = "";
                            if(groupings.getJSONObject(i).has("name")) {groupName = groupings.getJSONObject(i).getString("name");}
                            String groupDescription ="";
                            if(groupings.getJSONObject(i).has("shortDescription")) {groupDescription = groupings.getJSONObject(i).getString("shortDescription");}
                            String groupImageUrl = "";
                            if(groupings.getJSONObject(i).has("imageUrl")) {groupImageUrl = groupings.getJSONObject(i).getString("imageUrl");}
                            if(groupings.getJSONObject(i).has("apps"))
                            {
                                 appItems = new ArrayList<>();
                                JSONArray apps = groupings.getJSONObject(i).getJSONArray("apps");

                                for(int j=0;j<apps.length();j++)
                                {
                                    String appId = "";if(apps.getJSONObject(j).has("id")) {appId = apps.getJSONObject(j).getString("id");}
                                    String appName = "";if(apps.getJSONObject(j).has("name")) {appName = apps.getJSONObject(j).getString("name");}
                                    String appPackageName = "";if(apps.getJSONObject(j).has("packageName")) {appPackageName = apps.getJSONObject(j).getString("packageName");}
                                    String appFrontImageUrl = "";if(apps.getJSONObject(j).has("frontImageUrl")) {appFrontImageUrl = apps.getJSONObject(j).getString("frontImageUrl");}
                                    String appBackImageUrl = "";if(apps.getJSONObject(j).has("backImageUrl")) {appBackImageUrl = apps.getJSONObject(j).getString("backImageUrl");}
                                    String appColor = "";if(apps.getJSONObject(j).has("color")) {appColor = apps.getJSONObject(j).getString("color");}

                                    // j always equals the current list size, so this indexed add
                                    // is an append.
                                    appItems.add(j,new AppItem(appId,appName,appPackageName,appFrontImageUrl,appBackImageUrl,appColor));

                                }

                            }

                            // i always equals groupItems' size, so groups keep their JSON order.
                            groupItems.add(i, new GroupItem(groupId,groupName,groupDescription,groupImageUrl,appItems));
                        }
                        // Reached whenever "groups" exists, even when the array is empty, in which
                        // case the adapter receives an empty list.
                        adapter.setData(groupItems,titles,positions);}
                }
            }
        }catch (Exception e){}
    }

    // Only parses the response directly when nothing was cached yet; the response is cached either way.
    public void fetchGroupings()
    {
        try
        {
            // The query string returned by apiClient.appQuery is appended directly to the fixed
            // endpoint.
            String groupingUrl = "https://api.example/apps-grouping-console/get-apps-api.php"+ apiClient.appQuery(getActivity());
            // The request is asynchronous, so onSuccess runs after onViewCreated has returned.
            apiClient.httpClient().get(groupingUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // The bytes are decoded with the platform's default charset.
                        String responseString = new String(response);
                        // Parsing only when the cache is empty stops the cached data, already
                        // shown in onViewCreated, from being parsed a second time into the same
                        // titles and positions lists.
                        if(prefs.getString("groupingDatas","").equals(""))
                        {
                            parseGroupings(responseString);
                        }
                        // apply() writes to disk in the background; the new value is read back by
                        // the next onViewCreated.
                        prefs.edit().putString("groupingDatas", responseString).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            // The same fallback as in Favorite: a non-MainActivity host or a null apiClient leads
            // to a new ApiClient.
            apiClient = ((MainActivity)getActivity()).apiClient;
            if(apiClient==null)
            {
                apiClient = new ApiClient(getActivity(),null, null);
            }
        }
        catch (Exception e)
        {
            apiClient = new ApiClient(getActivity(),null, null);
        }

        // The preferences file is named after the app's package and opened in private mode.
        prefs =  getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen's pixel width and height are passed to the adapter below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // Both lists must exist before the adapter is built and before any parse, because
        // parseGroupings appends to them.
        titles = new ArrayList<>();
        positions= new ArrayList<>();
        try
        {
            recyclerView = view.findViewById(R.id.groupingRecyclerView);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter is created before any parse so that setData has a target. If this block
            // throws, adapter stays null and the later setData throws inside parseGroupings'
            // catch.
            adapter = new GroupingAdapter(getActivity(),getActivity(),apiClient,titles,positions,screenWidth,screenHeight);
            recyclerView.setAdapter(adapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            if(!prefs.getString("groupingDatas","").equals(""))
            {
                parseGroupings(prefs.getString("groupingDatas",""));
            }
            // The fetch runs whether or not a cache exists, so the stored response is refreshed
            // for the next visit.
            fetchGroupings();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
