/*
 * Drives MainActivity against the local ImgurStandIn server with one picture a row, so at first
 * only page 1 is bound. Each test launches through Host, which records the controller for
 * teardown, then waits with waitForGrid and checks cells with assertGridShows. The tests cover
 * first-start defaults, paging on bind, pull to refresh, error snackbars with retry, sorting, the
 * drawer, and the add and go dialogs. The counts and links come from the posts the server reads.
 */
package com.welvavia.picsforreddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavia.picsforreddit.model.GalleryImages;
import com.welvavia.picsforreddit.utility.PreferenceHelper;
import com.welvavia.picsforreddit.utility.SubredditListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {
    /**
     * Kept so that a test can pause, resume or recreate the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // JUnit runs superclass @Before methods first, so this runs after Host.startHost and
        // before any launch reads the setting.
        onePictureARow();
    }

    /**
     * Hides Host.launch by name with no arguments; the call inside resolves to Host's two-argument
     * version, and each call adds one more controller for finishAll.
     */
    private MainActivity launch() {
        controller = launch(MainActivity.class, null);
        activity = controller.get();
        return activity;
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private Menu savedMenu() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The saved subreddits are the submenu of the nav menu's first item.
        return nav.getMenu().getItem(0).getSubMenu();
    }

    /** Types into the dialog that a nav header button opened and presses its positive button. */
    private void answerDialog(int button, String text) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The header is view 0 of the NavigationView, and button is the id of its go or add
        // control.
        nav.getHeaderView(0).findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click handler's posted work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartSavesDefaultsOnceAndShowsFirstSubreddit() {
        launch();
        // aww's newest pictures, time sorted, with its gifv left out; page 1 appended.
        waitForGrid(activity, 7);
        assertEquals("/r/aww", title());
        // The defaults come back in sorted order.
        assertEquals(Arrays.asList("aww", "earthporn", "pics"), SubredditListManager.getList(activity));
        assertGridShows(activity, 0, SITE + "AwW0001b.jpg");
        assertGridShows(activity, 1, SITE + "AwW0002h.gif");
        // Position 2 is not checked here.
        assertGridShows(activity, 3, SITE + "AwW0005b.jpg");

        // The defaults are not saved again on the next start.
        SubredditListManager.remove(activity, "aww");
        // A second launch reads the same preferences, so the list shows the removal and aww is not
        // restored.
        launch();
        assertEquals(Arrays.asList("earthporn", "pics"), SubredditListManager.getList(activity));
    }

    @Test
    public void bindingLastPictureFetchesAndAppendsNextPage() {
        launch();
        waitForGrid(activity, 7);
        // With one picture a row, the last row has not been bound yet, so page 1 is still the last
        // page fetched.
        assertEquals(1, GalleryImages.getInstance().getPage());

        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Binding position 6, the last picture of page 1, fetches page 2. Page 2 adds one picture,
        // so the grid grows from 7 to 8.
        grid.scrollToPosition(6);
        waitForGrid(activity, 8);
        assertGridShows(activity, 6, SITE + "AwW0008b.jpg");
        grid.scrollToPosition(7);
        assertGridShows(activity, 7, SITE + "AwW0009b.png");
    }

    @Test
    public void pullToRefreshEmptiesAndFetchesFirstPageAgain() throws IOException {
        launch();
        waitForGrid(activity, 7);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);

        // onRefresh empties GalleryImages, sets its page to 0 and shows the refresh spinner before
        // the new fetch returns.
        activity.onRefresh();
        assertTrue(GalleryImages.getInstance().isEmpty());
        assertEquals(0, GalleryImages.getInstance().getPage());
        assertTrue(refresh.isRefreshing());

        waitForGrid(activity, 7);
        assertGridShows(activity, 0, SITE + "AwW0001b.jpg");
        // The spinner stops only after the refetch has filled the grid again.
        assertFalse(refresh.isRefreshing());

        // Recreated, as on rotation, with no answer to its first fetch, and then refreshed.
        stopStandIn();
        activity = controller.recreate().get();
        activity.onRefresh();
        prepare();
        activity.onRefresh();
        waitForGrid(activity, 7);
    }

    @Test
    public void errorsShowTheirMessagesAndRetryFetchesAgain() {
        // A stored "1" maps to the day range, so Top asks for the last day only.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(PreferenceHelper.PREF_GENERAL_DATERANGE, "1").commit();
        launch();
        waitForGrid(activity, 7);

        // earthporn has nothing in the last day: an empty first page.
        ((Spinner) activity.findViewById(R.id.spinner_sort)).setSelection(1);
        answerDialog(R.id.go, "earthporn");
        // An empty first page is reported with error_200.
        assertTrue(idleUntil(() -> activity.getString(R.string.error_200).equals(snackbar(activity))));

        answerDialog(R.id.go, "nosuchsubreddit");
        assertTrue(idleUntil(() -> activity.getString(R.string.error_404).equals(snackbar(activity))));

        answerDialog(R.id.go, "broken");
        assertTrue(idleUntil(() -> activity.getString(R.string.error_500).equals(snackbar(activity))));
        TextView action = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.retry), action.getText().toString());
        // The current snackbar view is kept so the wait below can tell a new snackbar from the old
        // one.
        Object shown = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Retry fetches the broken subreddit again. Success here means a second error_500 snackbar
        // in a new view, with the page still 0.
        action.performClick();
        assertTrue(idleUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != shown
                && activity.getString(R.string.error_500).equals(snackbar(activity))));
        assertEquals(0, GalleryImages.getInstance().getPage());

        // A code the app has no message for, as a rate limit, still ends the loading.
        answerDialog(R.id.go, "limited");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        assertTrue(idleUntil(() -> !refresh.isRefreshing()));
    }

    @Test
    public void sortSpinnerRefetchesWithTop() {
        launch();
        waitForGrid(activity, 7);
        Spinner spinner = activity.findViewById(R.id.spinner_sort);
        // Time is the default sort.
        assertEquals("Time", spinner.getSelectedItem().toString());

        // Entry 1 is Top, which refetches with the default week range.
        spinner.setSelection(1);
        // Top of the week by score: 1234567, 99000, 15320, 7021, then 880 and 310.
        waitForGrid(activity, 6);
        assertGridShows(activity, 0, SITE + "AwW0001b.jpg");
        assertGridShows(activity, 1, SITE + "AwW0007h.gif");
        assertGridShows(activity, 2, SITE + "AwW0003b.png");
        assertGridShows(activity, 3, SITE + "AwW0005b.jpg");
    }

    @Test
    public void drawerLoadsSavedSubredditAndIgnoresPlaceholder() {
        launch();
        waitForGrid(activity, 7);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        MenuBuilder menu = (MenuBuilder) nav.getMenu();

        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Item 2 is pics because the saved list is sorted as aww, earthporn, pics.
        menu.performItemAction(savedMenu().getItem(2), 0);
        waitForGrid(activity, 5);
        assertEquals("/r/pics", title());
        assertGridShows(activity, 0, SITE + "PiC0001b.jpg");
        // Robolectric draws no frames: computeScroll stands for them in the closing animation.
        assertTrue(idleUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        }));

        for (String subreddit : SubredditListManager.getList(activity)) {
            SubredditListManager.remove(activity, subreddit);
        }
        // After the list is emptied, pause and resume rebuild the drawer, which then holds a
        // single entry that is not a subreddit.
        controller.pause().resume();
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(1, savedMenu().size());
        // Choosing that entry changes nothing: the title stays /r/pics and the drawer stays open.
        menu.performItemAction(savedMenu().getItem(0), 0);
        assertEquals("/r/pics", title());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void addStoresNormalisedNewNamesOnly() {
        launch();
        // Names are lowercased with spaces removed. EARTH porn matches the saved earthporn and a
        // blank name is dropped, so only newsub is added, in sorted place.
        answerDialog(R.id.add, "New Sub");
        answerDialog(R.id.add, "EARTH porn");
        answerDialog(R.id.add, "   ");
        assertEquals(Arrays.asList("aww", "earthporn", "newsub", "pics"), SubredditListManager.getList(activity));
        assertEquals("newsub", savedMenu().getItem(2).getTitle().toString());
        // Adding a name does not change the subreddit shown.
        assertEquals("/r/aww", title());
    }

    @Test
    public void goLoadsTypedSubredditWithoutSavingIt() {
        launch();
        waitForGrid(activity, 7);
        // A blank name loads nothing and keeps the title.
        answerDialog(R.id.go, "   ");
        assertEquals("/r/aww", title());

        answerDialog(R.id.go, "Earth Porn");
        assertEquals("/r/earthporn", title());
        waitForGrid(activity, 5);
        assertGridShows(activity, 0, SITE + "EaR0001b.jpg");
        // go does not save the name, so the list still holds the three defaults.
        assertEquals(3, SubredditListManager.getList(activity).size());
    }
}
