/*
 * Opens one web page in a navigation graph. The page is chosen from the intent's extras. pageArgs
 * turns the extras into a bundle with url, title and flags, and that bundle becomes the start
 * arguments of the graph. An intent that names no page closes the activity. A share menu item is
 * shown only while a web page is marked as showing, and a tap on it asks the current page to share
 * its image. The activity also owns a TextToSpeech instance for its lifetime.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.ixnonor.crafts.fragment.CookbookWebViewFragment;

import comics.toon.superheros.daily.R;

import helper.ApiClient;

/**
 * The page viewer: hosts CookbookWebViewFragment (nav host main_content_fragment2) with the page
 * its extras name: an article, a category's videos, the player, search, or the given "args".
 */
public class SecondMainActivity extends AppCompatActivity {
    public NavController navController;
    public ApiClient apiClient;
    public TextToSpeech speechPlayer;
    boolean webViewShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        apiClient = new ApiClient(this, null, null);
        // The initialisation callback ignores its status.
        speechPlayer = new TextToSpeech(this, status -> { });
        // The nav host must exist in the layout, or this cast and the call fail.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2)).getNavController();
        Bundle args = pageArgs(getIntent());
        if (args == null) {
            // Ends here, before any graph is set, when the extras name no page.
            finish();
            return;
        }
        navController.setGraph(R.xml.second_graph, args);
    }

    /** The page the extras ask for (url, title, params), or null when they name none. */
    Bundle pageArgs(Intent in) {
        // Every built bundle carries params=true. A caller's own "args" bundle replaces it whole
        // and keeps only what the caller put in.
        Bundle b = new Bundle();
        b.putBoolean("params", true);
        String code = Uri.encode(in.getStringExtra("code"));
        // The branches are checked in this order, and the first one that matches wins. A webview
        // request with args takes precedence over all the boolean flags.
        if ("webview".equals(in.getStringExtra("fragment")) && in.getBundleExtra("args") != null) {
            b = in.getBundleExtra("args");
            // When the feedback flag is set, the URL from the caller's args is replaced by the
            // feedback page.
            if (b.getBoolean("feedback")) b.putString("url", getString(R.string.page_feedback));
        } else if (in.getBooleanExtra("articlefragment", false)) {
            // The id and the push flag are added as query parameters. For id "abc" and no push
            // extra, this gives "?slug=abc&push=false".
            b.putString("url", getString(R.string.page_article) + "?slug=" + Uri.encode(in.getStringExtra("id")) + "&push=" + in.getBooleanExtra("push", false));
            b.putString("title", getString(R.string.tab_articles));
        } else if (in.getBooleanExtra("videofragment", false)) {
            // The tag extra chooses between the tag and category parameters. For code "a b" with
            // tag=true, this gives "?tag=a%20b", because Uri.encode escapes the space.
            b.putString("url", getString(R.string.page_videos) + (in.getBooleanExtra("tag", false) ? "?tag=" : "?category=") + code);
            b.putString("title", in.getStringExtra("name"));
            b.putBoolean("video", true);
        } else if (in.getBooleanExtra("playerfragment", false) || in.getBooleanExtra("playerShortsFavfragment", false)) {
            // The shorts player uses a different page and adds a category parameter. The other
            // player passes only code and channel.
            boolean shorts = in.getBooleanExtra("playerShortsFavfragment", false);
            b.putString("url", getString(shorts ? R.string.page_player_shorts : R.string.page_player) + "?code=" + code
                    + "&channel=" + Uri.encode(in.getStringExtra("channel")) + (shorts ? "&category=" + Uri.encode(in.getStringExtra("category")) : ""));
            b.putString("title", in.getStringExtra("title"));
            b.putBoolean("video", true);
        } else if (in.getBooleanExtra("searchFragment", false)) {
            b.putString("url", getString(R.string.page_search));
            b.putString("title", getString(R.string.search));
        } else {
            return null;
        }
        return b;
    }

    public void onWebViewFragmentShown() {
        webViewShown = true;
        // Rebuilds the menu so that onCreateOptionsMenu applies the new value of the flag.
        invalidateOptionsMenu();
    }

    public void onWebViewFragmentHidden() {
        webViewShown = false;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_share, 0, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The share item is always added, but it is visible only while the flag is set.
        menu.findItem(R.id.action_share).setVisible(webViewShown);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_share) return super.onOptionsItemSelected(item);
        // The nav host's primary navigation fragment is the page currently shown.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2).getChildFragmentManager().getPrimaryNavigationFragment();
        try {
            if (page instanceof CookbookWebViewFragment) ((CookbookWebViewFragment) page).shareImage();
        } catch (Exception e) {
            e.printStackTrace();  // no picture of the page to share
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine. This runs even when onCreate finished early, because the
        // engine was created before the check.
        speechPlayer.shutdown();
        super.onDestroy();
    }
}
