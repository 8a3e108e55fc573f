/*
 * Pulls the first href value between two div markers of a page's HTML. It returns null when either
 * marker is missing or no href lies between them.
 */
package com.welvavia.picsforreddit.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {
    private static final String LOG_TAG = "AH-StringHelper";

    private static final String START_HTML = "<div class=\"post-title-meta\">";
    private static final String END_HTML = "<div class=\"post-images\">";

    public static String getRedditLink(String html) {
        int start = html.indexOf(START_HTML);
        int end = html.indexOf(END_HTML);

        if(start >= 0 && end >= 0) {
            String section = html.substring(start, end);

            // The non-greedy group stops at the first closing quote, so only the URL inside
            // href="..." is captured.
            Pattern p = Pattern.compile("href=\"(.*?)\"");
            Matcher m = p.matcher(section);

            if(m.find())
                return m.group(1);
        }

        return null;
    }
}
