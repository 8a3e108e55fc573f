/*
 * Shows the shared GalleryImages pictures one per page in a swipeable pager, starting at the
 * position passed in the launching intent. The intent also supplies the subreddit and sort mode,
 * and the date range comes from preferences; fetchPictures uses all three when the adapter reports
 * the last picture. That path advances the same shared page counter that MainActivity reads and
 * fetches the next page. On success it refreshes the adapter without moving the current page, and
 * failures are ignored. onPause cancels any fetch, and nothing here repeats it.
 */
package com.welvavia.picsforreddit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welvavia.picsforreddit.adapter.ImageFragmentStatePagerAdapter;
import com.welvavia.picsforreddit.listener.OnGalleryImagesRetrievedListener;
import com.welvavia.picsforreddit.listener.OnLastPictureReachedListener;
import com.welvavia.picsforreddit.model.GalleryImages;
import com.welvavia.picsforreddit.utility.PreferenceHelper;
import com.welvavia.picsforreddit.widget.MultiTouchViewPager;

public class ViewerActivity extends FragmentActivity {

    private final String LOG_TAG = getClass().getName();

    /**
     * Passed to setupPager to mean "refresh the attached adapter" instead of attaching it and
     * jumping to a position.
     */
    private final int NOT_APPLICABLE = -1;
    /**
     * Number of pages the pager keeps alive on each side of the one shown.
     */
    private final int OFF_SCREEN_PAGE_LIMIT = 2;

    private ImageFragmentStatePagerAdapter mImageFragmentStatePagerAdapter;
    private MultiTouchViewPager mViewPager;
    private String CURRENT_SUBREDDIT;
    private String CURRENT_MODE;
    private String CURRENT_DATE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        setupUI();
    }

    @Override
    protected void onPause() {
        super.onPause();

        GalleryImages.getInstance().cancelFetch();
    }

    private void setupUI() {
        mViewPager = (MultiTouchViewPager) findViewById(R.id.pager);

        // The launching intent must carry extras; a missing INTENT_POS reads as 0, the first
        // picture.
        int pos = getIntent().getExtras().getInt("INTENT_POS");
        CURRENT_SUBREDDIT = getIntent().getExtras().getString("INTENT_SUBREDDIT");
        CURRENT_MODE = getIntent().getExtras().getString("INTENT_MODE");
        CURRENT_DATE = PreferenceHelper.getDateRange(this);

        setupPager(pos);
    }

    private void setupPager(int pos) {
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);

        // The adapter is created and attached once; later calls only refresh it, which keeps the
        // current page.
        if (mImageFragmentStatePagerAdapter == null) {
            mImageFragmentStatePagerAdapter =
                    new ImageFragmentStatePagerAdapter(getSupportFragmentManager(),
                            new OnLastPictureReachedListener() {
                                @Override
                                public void onLastPictureReached() {
                                    // The shared page is advanced first because fetchPictures
                                    // requests whatever page GalleryImages holds.
                                    GalleryImages.getInstance().nextPage();
                                    fetchPictures();
                                }
                            });
        }

        mViewPager = (MultiTouchViewPager) findViewById(R.id.pager);

        // Example: opened at picture 5, the adapter is attached and the pager jumps to 5. After a
        // later fetch, NOT_APPLICABLE skips this branch, so the view stays on the picture being
        // shown.
        if (pos != NOT_APPLICABLE) {
            mViewPager.setAdapter(mImageFragmentStatePagerAdapter);
            mViewPager.setCurrentItem(pos);
        } else {
            mImageFragmentStatePagerAdapter.update();
        }
    }

    private void fetchPictures() {
        GalleryImages.getInstance().fetch(CURRENT_SUBREDDIT, CURRENT_MODE, CURRENT_DATE,
                GalleryImages.getInstance().getPage(),
                new OnGalleryImagesRetrievedListener() {
                    @Override
                    public void onGalleryImagesRetrieved() {
                        setupPager(NOT_APPLICABLE);
                    }

                    @Override
                    public void onGalleryImagesRetrieveFailed(int error) {}
                });
    }
}
