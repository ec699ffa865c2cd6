/*
 * Shows a list of tracing-image categories built from a JSON array fetched over HTTP. The JSON is
 * cached in the app's private shared preferences under "tracingImagesJson", and the day of the
 * last successful fetch is stored under "lastFetchDate". onCreate shows any cached JSON at once,
 * then requests fresh data unless a fetch already succeeded today. A response is shown right away
 * only when nothing was cached before; otherwise it just replaces the cache for the next launch.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.ApiClient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import comics.toon.superheros.daily.R;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tracing.CategoryItem;
import tracing.TracingCategoryAdapter;

public final class DrawingImageListActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;
    private RecyclerView categoryRecyclerView;
    private TracingCategoryAdapter tracingCategoryAdapter;
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_image_list);

        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        String baseUrl = "https://drawings.example/sparkle-drawing.php";
        apiClient = new ApiClient(this, null, null);
        // The request URL is the fixed endpoint with the string returned by apiClient.appQuery
        // appended as is; no separator is added here.
        String apiUrl = baseUrl + apiClient.appQuery(this);

        // An empty stored string means nothing has been cached yet, so the list is filled only
        // when a previous response exists.
        if (!"".equals(sharedPreferences.getString("tracingImagesJson", "")))
            populateCategories(sharedPreferences.getString("tracingImagesJson", ""));

        // A failed request stores no date, so every later onCreate that day tries again until one
        // succeeds.
        if (isFetchDue()) {
            fetchImageList(apiUrl);
        }

        findViewById(R.id.button_gallery).setOnClickListener(view -> {
            Intent intent = new Intent(this, OptionChooserActivity.class);
            intent.putExtra("fromGallery", true);
            startActivity(intent);
        });
    }

    private void fetchImageList(String url) {
        try {
            // The blocking dialog appears only when nothing is cached; with a cache the user
            // already sees a list and the refresh runs silently.
            if ("".equals(sharedPreferences.getString("tracingImagesJson", ""))) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.downloading_images) + "...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // This check has to run before storeImageData writes the cache, since
                    // afterwards the key is no longer empty and the dialog would never be
                    // dismissed.
                    if ("".equals(sharedPreferences.getString("tracingImagesJson", "")))
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String jsonResponse = new String(responseBody, StandardCharsets.UTF_8);
                Log.d("API_RESPONSE", jsonResponse);
                storeImageData(jsonResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("API_ERROR", "Request failed: " + (error != null ? error.getMessage() : null));
                // progressDialog stays null when a cache existed, which is why it is checked
                // before dismissing.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    private boolean isFetchDue() {
        String lastFetchDate = sharedPreferences.getString("lastFetchDate", "");
        String today = getTodayDate();
        // Dates are compared as "yyyy-MM-dd" strings in local time, so a fetch becomes due again
        // after local midnight; the empty default never matches, so a fresh install always
        // fetches.
        return !today.equals(lastFetchDate);
    }

    private String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    private void populateCategories(String json) {
        categoryRecyclerView.setVisibility(View.VISIBLE);
        List<CategoryItem> categories = new ArrayList<>();
        try {
            // Each element needs "category", "name" and an "images" array of strings; a missing
            // key or malformed element throws, parsing stops there, and the categories read before
            // it are still shown.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                String categoryId = entry.getString("category");
                String name = entry.getString("name");
                JSONArray imagesArray = entry.getJSONArray("images");

                List<String> images = new ArrayList<>();
                for (int j = 0; j < imagesArray.length(); j++) {
                    images.add(imagesArray.getString(j));
                }

                categories.add(new CategoryItem(categoryId, name, images));
            }
        } catch (Exception e) {
            Log.e("categoryCheck", "JSON Parsing Error: " + e.getMessage());
        }
        Log.e("categoryCheck","Category size: " + categories.size());
        for (CategoryItem cat : categories) {
            Log.e("categoryCheck", "Category: " + cat.getCategory() + ", image: " + cat.getImages());
        }
        tracingCategoryAdapter = new TracingCategoryAdapter(categories, this);
        categoryRecyclerView.setAdapter(tracingCategoryAdapter);
    }

    private void storeImageData(String json) {
        // With an older cache present the screen keeps showing that data, and the new JSON only
        // appears on the next launch.
        if ("".equals(sharedPreferences.getString("tracingImagesJson", ""))) {
            populateCategories(json);
        }
        // The JSON and the date go through one editor, so both values are written by the same
        // apply.
        sharedPreferences.edit()
                .putString("tracingImagesJson", json)
                .putString("lastFetchDate", getTodayDate())
                .apply();

        Log.d("JSON_DATA", json);
    }
}
