/*
 * Opens url in a WebView that becomes the content of a new Dialog owned by the activity. Nothing
 * is kept between calls, so each call makes a new dialog and a new WebView.
 */
package com.welvavia.picsforreddit.view;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page in a dialog over the current screen.
 */
public class BrowserDialog {

    public void showDialog(Activity activity, String url) {
        Dialog dialog = new Dialog(activity);
        WebView webView = new WebView(activity);
        // Links open inside the dialog rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        dialog.setContentView(webView);
        dialog.show();
    }
}
