/*
 * Checks the two screens reached from the nav header. Each test starts from a MainActivity that
 * has drawn eight pictures and opens a screen by clicking its header button. The test then reads
 * the started Intent from the shadow and launches it through Host, because Robolectric does not
 * start the activity itself. The manage test removes every saved subreddit through its rows; the
 * settings test changes values and resumes the main screen to see them applied.
 */
package com.welvavia.picsforreddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavia.picsforreddit.utility.PreferenceHelper;
import com.welvavia.picsforreddit.utility.SubredditListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The screens opened from the nav header: manage subreddits and settings. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends Host {
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        main = launch(MainActivity.class, null);
        // onePictureARow is not called here, so the default row width binds page 1's last picture
        // at once and page 2 is already appended: 7 plus 1 makes 8.
        waitForGrid(main.get(), 8);
    }

    /** Clicks a nav header button and gives the intent of the screen it started. */
    private Intent open(int button, Class<?> screen) {
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(button).performClick();
        // getNextStartedActivity also removes the Intent from the shadow's queue, so each call to
        // open consumes one.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void manageRemovesUntilEmptyAndCloses() {
        ManageSubredditsActivity manage =
                launch(ManageSubredditsActivity.class, open(R.id.remove, ManageSubredditsActivity.class)).get();
        ListView list = manage.findViewById(R.id.list);
        View empty = manage.findViewById(R.id.empty);
        // Waits until ListView has laid out one row per default subreddit; the result is not
        // asserted, and the next lines fail if the rows never appear.
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals("aww", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.remove).performClick();
        // A removal shows a manage_success snackbar that names the removed subreddit.
        assertTrue(idleUntil(() -> manage.getString(R.string.manage_success, "aww").equals(snackbar(manage))));
        assertEquals(Arrays.asList("earthporn", "pics"), SubredditListManager.getList(manage));
        // The rows shrink only after the screen reloads its adapter from storage.
        assertTrue(idleUntil(() -> list.getChildCount() == 2));
        assertEquals("earthporn", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());

        list.getChildAt(0).findViewById(R.id.remove).performClick();
        idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        // Removing the last name hides the list and shows the empty view instead.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        manage.findViewById(R.id.close).performClick();
        // isFinishing turns true once finish is called, and that is all the close button is
        // checked for.
        assertTrue(manage.isFinishing());
    }

    @Test
    public void settingsApplyBackOnMainScreen() {
        SettingsActivity settings =
                launch(SettingsActivity.class, open(R.id.settings, SettingsActivity.class)).get();
        // The main screen is paused while settings is in front, so the resume below is where it
        // takes up the new values.
        main.pause();
        ((ListPreference) settings.findPreference(PreferenceHelper.PREF_GENERAL_NUMPERROW)).setValue("2");
        ((ListPreference) settings.findPreference(PreferenceHelper.PREF_GENERAL_DATERANGE)).setValue("1");
        // The loop preference starts out checked.
        CheckBoxPreference loop = (CheckBoxPreference) settings.findPreference(PreferenceHelper.PREF_GIF_LOOP);
        assertTrue(loop.isChecked());
        // setChecked stores the new value itself, so shouldLoop reads false with no further step.
        loop.setChecked(false);
        settings.finish();
        main.resume();

        RecyclerView grid = main.get().findViewById(R.id.recycler_view);
        // The span count follows the number-per-row value of 2.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertFalse(PreferenceHelper.shouldLoop(main.get()));
        // Top of the last day: three pictures, the gifv left out.
        ((Spinner) main.get().findViewById(R.id.spinner_sort)).setSelection(1);
        waitForGrid(main.get(), 3);
    }
}
