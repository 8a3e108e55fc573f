/*
 * Static accessors over the app's default SharedPreferences, each reading or writing one key.
 * Boolean flags default to true when unset. Number-of-columns and date-range settings are stored
 * as strings and parsed on every read, and addDefaultSubreddits seeds the subreddit list through
 * SubredditListManager.
 */
package com.welvavia.picsforreddit.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.welvavia.picsforreddit.R;

public class PreferenceHelper {
    public static final String PREF_FIRSTRUN = "firstrun";
    public static final String PREF_GIF_LOOP = "pref_gif_loop";
    public static final String PREF_GENERAL_NUMPERROW = "pref_general_numperrow";
    public static final String PREF_GENERAL_DATERANGE = "pref_general_top_daterange";
    public static final String PREF_SHOWINFO = "showinfo";

    public static boolean isFirstRun(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(PREF_FIRSTRUN, true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(PREF_FIRSTRUN, firstRun);
        // apply writes to disk asynchronously, unlike setShowInfo, which uses a blocking commit.
        editor.apply();
    }

    public static boolean showInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(PREF_SHOWINFO, true);
    }

    public static void setShowInfo(Context context, boolean show) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(PREF_SHOWINFO, show);
        editor.commit();
    }

    public static boolean shouldLoop(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(PREF_GIF_LOOP, true);
    }

    public static void addDefaultSubreddits(Context context) {
        Resources res = context.getResources();
        // Each add reads and rewrites the whole stored list; entries already present, ignoring
        // case, are skipped, and no listener is called.
        String[] subreddits = res.getStringArray(R.array.default_subreddits);

        for (String subreddit: subreddits) {
            SubredditListManager.add(context, subreddit, null);
        }
    }

    public static int getNumPerRow(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A stored value that is not a number makes parseInt throw NumberFormatException; the
        // default "3" applies only when the key is missing.
        return Integer.parseInt(prefs.getString(PREF_GENERAL_NUMPERROW, "3"));
    }

    public static String getDateRange(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The default "2" maps to "week".
        return convertIntToString(prefs.getString(PREF_GENERAL_DATERANGE, "2"));
    }

    /**
     * Maps the stored code to the period word used in the gallery request path: 1 day, 2 week, 3
     * month, 4 year, 5 all; any other number falls back to "week", while non-numeric text throws.
     */
    private static String convertIntToString(String value) {
        String type;

        switch (Integer.parseInt(value)) {
            case 1:
                type = "day";
                break;

            case 2:
                type = "week";
                break;

            case 3:
                type = "month";
                break;

            case 4:
                type = "year";
                break;

            case 5:
                type = "all";
                break;

            default:
                type = "week";
        }

        return type;
    }
}
