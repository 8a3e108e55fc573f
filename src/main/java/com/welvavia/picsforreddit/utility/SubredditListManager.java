/*
 * Keeps the user's subreddit names as one JSON array string under a single preference key. Every
 * operation loads the whole list, changes it in memory and writes it back with a blocking commit.
 * Reads come back sorted, so the stored order has no effect.
 */
package com.welvavia.picsforreddit.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.welvavia.picsforreddit.listener.OnSubredditActionedListener;

import java.util.ArrayList;
import java.util.Collections;

public class SubredditListManager {
    private static final String LOG_TAG = "AH-SRLM";

    public static final String PREF_SUBREDDITSLIST = "subredditslist";

    public static ArrayList<String> getList(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> list;

        if (!prefs.getString(PREF_SUBREDDITSLIST, "").isEmpty()) {
            // Sorting is by natural String order, so uppercase names come before lowercase ones.
            list = new Gson().fromJson(prefs.getString(PREF_SUBREDDITSLIST, ""), ArrayList.class);

            Collections.sort(list);
        }
        else {
            list = new ArrayList<>();
        }

        return list;
    }

    public static void add(Context context, String item, OnSubredditActionedListener listener) {
        ArrayList<String> list = getList(context);

        for (String eachItem : list) {
            if (eachItem.equalsIgnoreCase(item)) {
                // A case-insensitive duplicate returns early, so nothing is saved and the listener
                // is not called.
                return;
            }
        }

        list.add(item);
        save(context, list);

        if (listener != null) {
            listener.onSubredditActioned(item);
        }
    }

    public static void remove(Context context, String item) {
        ArrayList<String> list = getList(context);
        // Removal needs an exact, case-sensitive match; the list is rewritten even when nothing
        // was removed.
        list.remove(item);
        save(context, list);
    }

    private static void save(Context context, ArrayList<String> list) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        String jsonString = new Gson().toJson(list);
        editor.putString(PREF_SUBREDDITSLIST, jsonString);
        editor.commit();
    }
}
