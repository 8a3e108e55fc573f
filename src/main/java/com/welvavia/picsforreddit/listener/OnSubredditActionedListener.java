/*
 * Callback that SubredditListManager.add invokes with the subreddit it just saved.
 */
package com.welvavia.picsforreddit.listener;

public interface OnSubredditActionedListener {
    void onSubredditActioned(String subreddit);
}
