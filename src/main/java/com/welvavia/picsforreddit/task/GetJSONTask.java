/*
 * Downloads the text at a URL on the AsyncTask background thread, parses it as one JSON object and
 * hands it to the listener in onPostExecute. Any failure leaves the result null, so the listener
 * must handle a null object. Cancelling stops the read loop, and a cancelled task does not call
 * the listener.
 */
package com.welvavia.picsforreddit.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welvavia.picsforreddit.listener.GetJSONListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class GetJSONTask extends AsyncTask<Void, Void, JSONObject> {
    private final String LOG_TAG = "Aww-GetJSONTask";
    private String mURL;
    private GetJSONListener mListener;

    public GetJSONTask(String url, GetJSONListener listener) {
        mURL = url;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (mListener != null && !isCancelled()) {
            mListener.onJSONRetrieved(json);
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        BufferedReader reader = null;
        JSONObject json = null;

        try {
            URL url = new URL(mURL);
            URLConnection connection = url.openConnection();

            reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String read;
            // Lines are joined without newlines, which JSON tolerates; cancelling mid-read leaves
            // partial text that normally fails to parse below.
            while ((read = reader.readLine()) != null && !isCancelled()) {
                buffer.append(read);
            }

            json = new JSONObject(buffer.toString());
        }
        catch(Exception e) {
            // Malformed URL, network and parse errors all end here, leaving json null for the
            // listener.
            Log.e(LOG_TAG, "Exception: " + e.getMessage());
        }
        finally {
            // Closing the reader runs whether parsing succeeded or not; a close error is printed
            // but never changes the returned value.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }
}
