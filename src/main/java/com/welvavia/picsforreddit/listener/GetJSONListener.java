/*
 * Callback receiving GetJSONTask's parsed JSON, or null when download or parsing failed.
 */
package com.welvavia.picsforreddit.listener;

import org.json.JSONObject;

public interface GetJSONListener {
    void onJSONRetrieved(JSONObject json);
}
