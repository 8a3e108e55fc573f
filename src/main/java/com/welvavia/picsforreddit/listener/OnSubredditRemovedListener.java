/*
 * Callback interface that passes implementers the name of a subreddit.
 */
package com.welvavia.picsforreddit.listener;

public interface OnSubredditRemovedListener {
    void onSubredditRemoved(String subreddit);
}
