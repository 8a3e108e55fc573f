/*
 * Shows a one-field dialog for entering a subreddit name, in one of two modes. ADD passes the
 * cleaned name, with the listener, to SubredditListManager.add, while GO hands it straight to the
 * listener. Both modes share the same input cleanup, ignore empty input, and open with the soft
 * keyboard visible.
 */
package com.welvavia.picsforreddit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import com.welvavia.picsforreddit.R;
import com.welvavia.picsforreddit.listener.OnSubredditActionedListener;
import com.welvavia.picsforreddit.utility.SubredditListManager;

public class ActionDialog {

    /**
     * Padding in pixels applied to all four sides of the text field.
     */
    private static final int DEFAULT_PADDING = 50;

    public enum TYPE {ADD, GO}

    public static void show(final Context context, TYPE type, final OnSubredditActionedListener listener) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final EditText edittext = new EditText(context);
        edittext.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
        if (type == TYPE.ADD) {
            edittext.setHint(context.getString(R.string.add_message));
            alert.setTitle(context.getString(R.string.add_title));
            alert.setView(edittext);

            alert.setPositiveButton(context.getString(R.string.add_add), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Lowercases and removes only space characters, so "Earth Porn" becomes
                    // "earthporn"; tabs and other whitespace are kept.
                    String subreddit = edittext.getText().toString().toLowerCase().replace(" ", "");
                    if (!subreddit.isEmpty()) {
                        // Storing the name is left to SubredditListManager, which is also given
                        // the listener.
                        SubredditListManager.add(context, subreddit, listener);
                    }
                }
            });
        } else if (type == TYPE.GO) {
            edittext.setHint(context.getString(R.string.go_message));
            alert.setTitle(context.getString(R.string.go_title));
            alert.setView(edittext);

            alert.setPositiveButton(context.getString(R.string.go_go), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String subreddit = edittext.getText().toString().toLowerCase().replace(" ", "");
                    if (!subreddit.isEmpty()) {
                        // GO skips storage and reports the name to the caller directly.
                        listener.onSubredditActioned(subreddit);
                    }
                }
            });
        }

        // Both modes reuse the add_cancel label.
        alert.setNegativeButton(context.getString(R.string.add_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = alert.create();
        // Set on the created dialog before show() so the keyboard opens as soon as the dialog
        // appears.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
