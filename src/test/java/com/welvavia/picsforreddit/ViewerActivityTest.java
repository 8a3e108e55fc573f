package com.welvavia.picsforreddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.welvavia.picsforreddit.model.GalleryImages;
import com.welvavia.picsforreddit.utility.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerActivityTest extends Host {
    private MainActivity main;
    private ViewerActivity viewer;

    @Before
    public void setUp() {
        onePictureARow();
    }

    /** Starts the main screen, waits for its pictures and taps the one at position. */
    private Intent tap(int position) {
        main = launch(MainActivity.class, null).get();
        // The host's part: Fresco decodes without its native code.
        Fresco.shutDown();
        Fresco.initialize(main, ImagePipelineConfig.newBuilder(main)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        waitForGrid(main, 7);
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        viewer = launch(ViewerActivity.class, intent).get();
        return intent;
    }

    /** The view of the viewer's page for the picture at position. */
    private View page(int position) {
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("id") == position && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtTappedPictureAndTapTogglesRememberedPanels() {
        Intent intent = tap(2);
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("aww", intent.getStringExtra("INTENT_SUBREDDIT"));
        assertEquals("time", intent.getStringExtra("INTENT_MODE"));
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());

        View page = page(2);
        assertEquals("Duck family crossing", text(page, R.id.title));
        assertEquals("No link to this one", text(page, R.id.description));
        assertEquals("15,320", text(page, R.id.score));
        assertEquals("9 hours ago", text(page, R.id.time));
        assertEquals("1,234,567", text(page(0), R.id.score));

        assertTrue(idleUntil(() -> page.findViewById(R.id.progress).getVisibility() == View.GONE));
        page.findViewById(R.id.image).performClick();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.topInfo).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bottomInfo).getVisibility());
        // A page made after the choice opens with the panels hidden.
        pager.setCurrentItem(3);
        idleUntil(() -> true);
        assertEquals(View.INVISIBLE, page(5).findViewById(R.id.topInfo).getVisibility());

        page.findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.topInfo).getVisibility());
        assertTrue(PreferenceHelper.showInfo(viewer));
    }

    @Test
    public void lastPageFetchesNextPageIntoPager() {
        tap(3);
        ViewPager pager = viewer.findViewById(R.id.pager);
        pager.setCurrentItem(4);
        assertTrue(idleUntil(() -> pager.getAdapter().getCount() == 8));
        assertEquals(4, pager.getCurrentItem());
        assertEquals(SITE + "AwW0009b.png", GalleryImages.getInstance().getImages().get(7).getLink(true));
    }

    @Test
    public void gifPlaysItsMp4AfterFirstTapAndPreparesAgainOnError() {
        tap(1);
        View page = page(1);
        VideoView video = page.findViewById(R.id.video);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(View.VISIBLE, page.findViewById(R.id.isVideo).getVisibility());
        assertEquals(SITE + "AwW0002.mp4", shadow.getVideoURIString());

        MediaPlayer player = new MediaPlayer();
        shadow.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoLoading).getVisibility());
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, page.findViewById(R.id.videoLoading).getVisibility());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        MediaPlayer.OnPreparedListener first = shadow.getOnPreparedListener();
        assertTrue(shadow.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress).getVisibility());
        assertNotSame(first, shadow.getOnPreparedListener());
        // Failing again before it has prepared, as a dead link does, ends the loading.
        MediaPlayer.OnPreparedListener second = shadow.getOnPreparedListener();
        shadow.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
        assertSame(second, shadow.getOnPreparedListener());

        PreferenceManager.getDefaultSharedPreferences(viewer).edit()
                .putBoolean(PreferenceHelper.PREF_GIF_LOOP, false).commit();
        MediaPlayer again = new MediaPlayer();
        shadow.getOnPreparedListener().onPrepared(again);
        assertFalse(again.isLooping());
    }

    /** Waits for the comment button of the page, taps it and gives the URL that opened. */
    private String openComments(View page) {
        View comment = page.findViewById(R.id.comment);
        assertTrue(idleUntil(() -> comment.getVisibility() == View.VISIBLE));
        comment.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void commentsOpenRedditLinkOrElseGalleryPage() {
        tap(0);
        assertEquals("https://www.reddit.com/r/aww/comments/a0001/sleepy_kitten/", openComments(page(0)));
        assertEquals(SITE + "gallery/AwW0003", openComments(page(2)));

        // A gallery page that can't be fetched opens the page's own URL too.
        stopStandIn();
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
        idleUntil(() -> true);
        assertEquals(SITE + "gallery/AwW0006", openComments(page(4)));
    }
}
