/*
 * Converts HTML to plain text, using the flag-taking Html.fromHtml from API 24 up and the
 * one-argument form below.
 */
package com.welvavia.picsforreddit.utility;

import android.os.Build;
import android.text.Html;

public class URLHelper {
    public static String stripHtml(String html) {
        String text;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        }
        else {
            text = Html.fromHtml(html).toString();
        }

        return text;
    }
}
