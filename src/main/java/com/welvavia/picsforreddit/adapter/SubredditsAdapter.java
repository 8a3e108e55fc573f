/*
 * Binds each saved subreddit name into an inflated or recycled row and wires its remove control,
 * so that a click deletes the name from SubredditListManager's storage and then tells the
 * listener. A click never changes the adapter's own list; the rows change only when update reloads
 * them from storage.
 */
package com.welvavia.picsforreddit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvavia.picsforreddit.R;
import com.welvavia.picsforreddit.listener.OnSubredditRemovedListener;
import com.welvavia.picsforreddit.utility.SubredditListManager;

import java.util.ArrayList;

/**
 * Rows of saved subreddits, each with a control that removes it from SubredditListManager.
 */
public class SubredditsAdapter extends ArrayAdapter<String> {

    private int mResource;
    /**
     * May be null, in which case a click only removes the name from storage.
     */
    private OnSubredditRemovedListener mListener;

    public SubredditsAdapter(Context context, int resource, ArrayList<String> subreddits,
                             OnSubredditRemovedListener listener) {
        super(context, resource, subreddits);
        this.mResource = resource;
        this.mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because convertView is reused when the ListView offers one, every field must be set
        // again on each bind. Inflating with attachToRoot false leaves adding the row to the
        // ListView.
        View view = (convertView != null) ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        final String subreddit = getItem(position);

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(subreddit);

        // A new listener is set on each bind and replaces the one from the row's earlier position,
        // so a recycled row never removes the name it showed before.
        view.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage changes before the listener runs, so a listener that reads the list
                // already sees it without this name.
                SubredditListManager.remove(getContext(), subreddit);
                if (mListener != null) {
                    mListener.onSubredditRemoved(subreddit);
                }
            }
        });

        return view;
    }

    /**
     * Reloads the rows from the saved list.
     */
    public void update(Context context) {
        // clear and addAll each notify the ListView by default, so the rows are redrawn from the
        // list as it is stored now.
        clear();
        addAll(SubredditListManager.getList(context));
    }
}
