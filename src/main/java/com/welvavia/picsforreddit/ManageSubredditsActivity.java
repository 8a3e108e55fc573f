/*
 * Lists the saved subreddits so that they can be removed, and swaps the list for an empty-state
 * layout when none remain. SubredditsAdapter reports each removal through its listener. The
 * activity then shows a confirmation snackbar, reloads the adapter from SubredditListManager and
 * rechecks which of the two views to show. The close button just finishes.
 */
package com.welvavia.picsforreddit;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvavia.picsforreddit.adapter.SubredditsAdapter;
import com.welvavia.picsforreddit.listener.OnSubredditRemovedListener;
import com.welvavia.picsforreddit.utility.SubredditListManager;

public class ManageSubredditsActivity extends AppCompatActivity {

    private final String LOG_TAG = getClass().getName();

    private RelativeLayout mLayout;
    private SubredditsAdapter mSubredditsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_subreddits);

        setupUI();
    }

    private void setupUI() {
        mLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        final ListView list = (ListView) findViewById(R.id.list);
        mSubredditsAdapter = new SubredditsAdapter(getApplicationContext(), R.layout.subreddit_item,
                SubredditListManager.getList(getApplicationContext()), new OnSubredditRemovedListener() {
            @Override
            public void onSubredditRemoved(String subreddit) {
                showMessage(getString(R.string.manage_success, subreddit));
                // Reloaded from storage before updateWidgets checks the count, so removing the
                // last subreddit switches to the empty layout.
                mSubredditsAdapter.update(getApplicationContext());
                updateWidgets();
            }
        });
        list.setAdapter(mSubredditsAdapter);

        final Button close = (Button) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Run once at start, so a list that is already empty opens on the empty layout.
        updateWidgets();
    }

    private void updateWidgets() {
        final ListView list = (ListView) findViewById(R.id.list);
        final LinearLayout empty = (LinearLayout) findViewById(R.id.empty);

        // Reads the stored list rather than the adapter, so the count includes the latest removal.
        if (SubredditListManager.getList(getApplicationContext()).size() == 0) {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        Snackbar.make(mLayout, message, Snackbar.LENGTH_LONG).show();
    }
}
