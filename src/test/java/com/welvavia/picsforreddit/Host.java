/*
 * Shared JUnit base and static toolkit. prepare starts one ImgurStandIn server on the port taken
 * from the imgur.api.url property. launch records each Robolectric activity it builds. finishAll
 * takes those activities down and clears the GalleryImages singleton, so the next test starts with
 * no pictures and no fetch. idleUntil advances the main looper in small steps while real network
 * threads answer, and the grid helpers wait through it. The server and the started list are
 * static: stopStandIn runs once per class, and prepare starts a new server if called after it.
 */
package com.welvavia.picsforreddit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.soloader.SoLoader;
import com.welvavia.picsforreddit.model.GalleryImages;
import com.welvavia.picsforreddit.utility.PreferenceHelper;

import imgur.ImgurStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the launcher: the Imgur stand-in on the port that the
 * imgur.api.url setting names, SoLoader in test mode, and idling the main looper. Tests extend it.
 */
public class Host {
    /** Where the stand-in's links point: the host of the imgur.api.url setting. */
    public static final String SITE = URI.create(System.getProperty("imgur.api.url", "")).resolve("/").toString();
    /**
     * Null while no server runs; prepare and stopStandIn keep this in step, so at most one server
     * is started.
     */
    private static ImgurStandIn standIn;
    /**
     * Every controller launch built, in order, so finishAll can take each one down after the test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startHost() throws IOException {
        prepare();
    }

    @After
    public void finishActivities() {
        finishAll();
    }

    @AfterClass
    public static void stopHost() {
        stopStandIn();
    }

    /** What the start does before MainActivity is created. */
    public static void prepare() throws IOException {
        if (standIn == null) {
            // The server must listen on loopback over plain HTTP at the same port the app's
            // ServiceGenerator reads from the property, or the two would not meet.
            assertTrue("give -Dimgur.api.url=http://127.0.0.1:PORT/3/ as the README says",
                    SITE.startsWith("http://127.0.0.1:"));
            // The path is resolved against the working directory of the test run.
            standIn = new ImgurStandIn(Paths.get("stubs/imgur/posts.tsv"));
            standIn.start(URI.create(SITE).getPort());
        }
        // Runs on every call, not only the first, so each test sets SoLoader's test mode before an
        // activity that uses Fresco is created.
        SoLoader.setInTestMode();
    }

    /** Creates, starts and resumes the activity, as its launch would. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed and on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Destroys what launch started and forgets its pictures, as the end of the process would. */
    public static void finishAll() {
        for (ActivityController<?> controller : started) {
            // Each activity goes through pause, stop and destroy in lifecycle order, as the system
            // would take it down.
            controller.pause().stop().destroy();
        }
        started.clear();
        // The GalleryImages singleton outlives the activities, so its in-flight fetch is cancelled
        // and its contents reset here. Without this, the next test would start with the previous
        // test's pictures and page.
        GalleryImages.getInstance().cancelFetch();
        GalleryImages.getInstance().reset(false);
    }

    public static void stopStandIn() {
        if (standIn != null) {
            standIn.stop();
            standIn = null;
        }
    }

    /** Idles the main looper until the condition holds or ten seconds have passed. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not looper time, because fetches run on real threads
        // and sockets that idling the looper does not speed up.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks due within the next 10 ms of looper time, which delivers
            // results that background threads have posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Gives the background threads real time to answer before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and returns false, as a timeout would.
                break;
            }
        }
        return false;
    }

    /**
     * One picture a row: only the first rows are bound, so the grid stops after page 1 with no
     * fetch in flight (binding the last row fetches the next page).
     */
    public static void onePictureARow() {
        // commit writes at once, so the value is in place before a later launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PreferenceHelper.PREF_GENERAL_NUMPERROW, "1").commit();
    }

    /** Idles until the grid holds count pictures. */
    public static void waitForGrid(Activity activity, int count) {
        final RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Requires both the count and at least one laid-out child, so a fetched page only counts
        // once the grid has drawn it.
        assertTrue("grid of " + count, idleUntil(() -> grid.getAdapter() != null
                && grid.getAdapter().getItemCount() == count && grid.getChildCount() > 0));
    }

    /** Asserts that the grid's picture at position shows link. */
    public static void assertGridShows(Activity activity, int position, String link) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The view holder exists only once that position is laid out, so this waits for binding or
        // scrolling to reach it.
        assertTrue(idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null));
        DraweeController shown =
                ((SimpleDraweeView) grid.findViewHolderForAdapterPosition(position).itemView).getController();
        // Compares Fresco image requests rather than strings, so link must match the URI the
        // cell's controller was built with.
        assertTrue(link + " in " + shown, ((PipelineDraweeController) shown)
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(link).build()));
    }

    /** The text of the snackbar shown, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Uses the design library's snackbar text id; a null result means no snackbar is among the
        // activity's views.
        return text == null ? null : text.getText().toString();
    }
}
