/*
 * Checks the helpers and model rules the screens depend on, under Robolectric for a Context and
 * the main looper. GalleryImage objects are built from JSON with Gson, the converter
 * ServiceGenerator uses. Preferences and the saved list go through the default shared preferences.
 * GetJSONTask runs against a JDK HttpServer made for the test and against the local ImgurStandIn
 * server.
 */
package com.welvavia.picsforreddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.welvavia.picsforreddit.model.GalleryImage;
import com.welvavia.picsforreddit.task.GetJSONTask;
import com.welvavia.picsforreddit.utility.PreferenceHelper;
import com.welvavia.picsforreddit.utility.StringHelper;
import com.welvavia.picsforreddit.utility.SubredditListManager;
import com.welvavia.picsforreddit.utility.URLHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on, and the helpers that other code can call. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Host {

    /**
     * Builds the JSON by concatenation, so type and link must not contain quotes or backslashes.
     * Every image gets the same mp4 link.
     */
    private static GalleryImage image(String type, String link) {
        return new Gson().fromJson("{\"type\":\"" + type + "\",\"link\":\"" + link
                + "\",\"mp4\":\"http://i.imgur.com/abc.mp4\"}", GalleryImage.class);
    }

    @Test
    public void galleryImageLinksAndMarkers() {
        GalleryImage jpg = image("image/jpeg", "http://i.imgur.com/abc.jpg");
        // A still image gets b before the extension from getLink(true) and h from getLink(false).
        assertEquals("http://i.imgur.com/abcb.jpg", jpg.getLink(true));
        assertEquals("http://i.imgur.com/abch.jpg", jpg.getLink(false));
        // The type comparison ignores case, so IMAGE/GIF still counts as a GIF.
        GalleryImage gif = image("IMAGE/GIF", "http://i.imgur.com/abc.gif");
        assertTrue(gif.isGIF());
        assertEquals("http://i.imgur.com/abch.gif", gif.getLink(true));
        // For a GIF, getLink(true) gives the h still and getLink(false) gives the mp4 link.
        assertEquals("http://i.imgur.com/abc.mp4", gif.getLink(false));

        // isImage accepts any host, but a gifv link, a video type or an HTML page is not an image.
        assertTrue(image("image/png", "http://example.com/x.png").isImage());
        assertFalse(image("image/gif", "http://i.imgur.com/abc.gifv").isImage());
        assertFalse(image("video/webm", "http://gfycat.com/abc").isImage());
        assertFalse(image("text/html", "http://example.com/page").isImage());
    }

    @Test
    public void dateRangeMapsStoredChoices() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the range is week.
        assertEquals("week", PreferenceHelper.getDateRange(context));
        List<String> ranges = new ArrayList<>();
        for (String stored : new String[] {"1", "2", "3", "4", "5", "9"}) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(PreferenceHelper.PREF_GENERAL_DATERANGE, stored).commit();
            ranges.add(PreferenceHelper.getDateRange(context));
        }
        // The values 1 to 5 map in order to day through all, and an unknown value falls back to
        // week.
        assertEquals(Arrays.asList("day", "week", "month", "year", "all", "week"), ranges);
    }

    @Test
    public void savedListSortsIgnoresDuplicatesAndRemovesExactNames() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> added = new ArrayList<>();
        // The callback runs only for a name that is actually added. AWW matches aww regardless of
        // case, so it is skipped.
        SubredditListManager.add(context, "pics", added::add);
        SubredditListManager.add(context, "aww", added::add);
        SubredditListManager.add(context, "AWW", added::add);
        assertEquals(Arrays.asList("pics", "aww"), added);
        // getList is sorted rather than in insertion order.
        assertEquals(Arrays.asList("aww", "pics"), SubredditListManager.getList(context));

        // remove compares names exactly, so PICS leaves pics in place.
        SubredditListManager.remove(context, "PICS");
        assertEquals(Arrays.asList("aww", "pics"), SubredditListManager.getList(context));
        SubredditListManager.remove(context, "pics");
        assertEquals(Arrays.asList("aww"), SubredditListManager.getList(context));
    }

    @Test
    public void redditLinkIsFirstHrefBetweenMarkers() {
        // The result is the first href after the post-title-meta div and before the post-images
        // div; hrefs outside that span are ignored.
        String top = "<div class=\"post-title-meta\">";
        String images = "<div class=\"post-images\">";
        assertEquals("https://reddit.com/r/a/1", StringHelper.getRedditLink("<a href=\"x\">" + top
                + "<a href=\"https://reddit.com/r/a/1\"></a><a href=\"y\">" + images));
        // Null when no href lies between the markers even though one follows the end marker, and
        // null when the end marker is missing.
        assertNull(StringHelper.getRedditLink(top + "no link" + images + "<a href=\"z\">"));
        assertNull(StringHelper.getRedditLink(top + "<a href=\"z\">"));
    }

    @Test
    public void stripHtmlLeavesPlainText() {
        // Tags are dropped and entities such as &amp; are decoded.
        assertEquals("Bold & plain", URLHelper.stripHtml("<b>Bold</b> &amp; <i>plain</i>"));
    }

    /** Runs a GetJSONTask on url; cancel stops it at once. Gives what its listener got. */
    private List<JSONObject> fetchJson(String url, boolean cancel) {
        List<JSONObject> got = new ArrayList<>();
        // The listener adds each result to got, including a null.
        GetJSONTask task = new GetJSONTask(url, got::add);
        task.execute();
        if (cancel) {
            // Cancelled right after execute, so the listener must not be called even if the
            // request itself completes.
            task.cancel(false);
        }
        // AsyncTask sets FINISHED after onPostExecute or onCancelled has run on the main thread,
        // which idleUntil drives.
        assertTrue(idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        return got;
    }

    @Test
    public void getJsonTaskGivesParsedJsonNullOnFailureNothingAfterCancel() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"status\":200,\n\"data\":[1,2]}".getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, so the response is complete.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            List<JSONObject> got = fetchJson(url, false);
            assertEquals(200, got.get(0).getInt("status"));
            assertEquals(2, got.get(0).getJSONArray("data").length());
            assertTrue(fetchJson(url, true).isEmpty());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
        // An HTML page is no JSON.
        assertEquals(Arrays.asList((JSONObject) null), fetchJson(SITE + "gallery/AwW0001", false));
    }
}
