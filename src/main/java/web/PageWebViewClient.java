/*
 * Adds load feedback to the home client's link routing. onPageStarted shows the wheel and
 * onPageFinished hides it. A main-frame error hides it too, and if offline mode is off and the
 * device is offline, it shows a dialog that cannot be dismissed, offering a reload of the
 * constructor's url or Back.
 */
package web;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.pnikosis.materialishprogress.ProgressWheel;

import comics.toon.superheros.daily.R;

import helper.ApiClient;

/**
 * The page viewer's WebViewClient: the progress wheel while a page loads, the no-connection dialog
 * (Retry / Cancel) when the page fails offline, and in-app links through the deep-link routing.
 */
public class PageWebViewClient extends HomeWebViewClient {
    final String url;
    final ProgressWheel progressWheel;
    final boolean offlineMode;

    public PageWebViewClient(Activity activity, Activity host, String url, WebView webView,
                             ProgressWheel progressWheel, boolean offlineMode, ApiClient apiClient) {
        // These are the package-named preferences, the same file ApiClient reads, so route sees
        // the stored randomCategory.
        super(activity, host, host.getSharedPreferences(host.getPackageName(), Activity.MODE_PRIVATE));
        this.url = url;
        this.progressWheel = progressWheel;
        this.offlineMode = offlineMode;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressWheel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed subresources such as images or scripts are ignored, so one broken asset neither
        // hides the wheel nor raises the dialog.
        if (!request.isForMainFrame()) return;
        progressWheel.setVisibility(View.INVISIBLE);
        // Passing true counts a failed connectivity check as online, so in that case no dialog
        // appears.
        if (offlineMode || ApiClient.isNetworkAvailable(activity, true)) return;
        // Retry reloads the url given at construction, not the request that failed; Cancel goes
        // Back in the host.
        new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(R.string.no_connection).setMessage(R.string.no_internet)
                .setPositiveButton(R.string.retry, (d, w) -> view.loadUrl(url))
                .setNegativeButton(R.string.cancel, (d, w) -> activity.onBackPressed())
                .show();
    }
}
