/*
 * Shows a subreddit's pictures in a pull-to-refresh grid, with subreddits picked from a navigation
 * drawer and a sort order from a toolbar spinner. Picture data lives in the shared GalleryImages
 * singleton. fetchPictures asks it for the current subreddit, sort, date range and page, and on
 * success setupAdapter builds or refreshes the grid adapter. Reaching the last picture advances
 * the shared page and fetches again without the refresh indicator. Choosing a new subreddit or
 * sort first clears the shared data through resetData. onPause cancels an in-flight fetch, and
 * onResume reapplies preferences, rebuilds the drawer menu and, when still on the same page,
 * repeats the cancelled fetch.
 */
package com.welvavia.picsforreddit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.welvavia.picsforreddit.adapter.ImageRecyclerAdapter;
import com.welvavia.picsforreddit.listener.OnGalleryImagesRetrievedListener;
import com.welvavia.picsforreddit.listener.OnLastPictureReachedListener;
import com.welvavia.picsforreddit.listener.OnSubredditActionedListener;
import com.welvavia.picsforreddit.model.GalleryImages;
import com.welvavia.picsforreddit.utility.PreferenceHelper;
import com.welvavia.picsforreddit.utility.SubredditListManager;
import com.welvavia.picsforreddit.view.ActionDialog;
import com.welvavia.picsforreddit.view.NpaGridLayoutManager;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    private final String LOG_TAG = getClass().getName();

    private ImageRecyclerAdapter mImageRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Subreddit name passed to every fetch and shown in the title; it stays empty when no
     * subreddits are saved.
     */
    private String CURRENT_SUBREDDIT = "";
    /**
     * Sort key last applied. It is compared case-insensitively with the spinner label so that
     * reselecting the current sort is skipped, and it is replaced by the lowercased label from
     * getMode.
     */
    private String CURRENT_SORT = "time";
    /**
     * Date range preference, reread in onResume so that a change made while another activity was
     * in front applies to the next fetch.
     */
    private String CURRENT_DATE = "all";
    // Set while a fetch is in flight. onPause notes the page of the fetch it cancels, for onResume.
    private boolean mFetchPending = false;
    private int mCancelledPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialized before setupUI and the first fetch, so the image library is ready before any
        // picture is loaded.
        Fresco.initialize(this);

        // setupUI must run before the fetch because it assigns mSwipeRefreshLayout and
        // mRecyclerView, which fetchPictures and the later onResume use.
        setupUI();
        fetchPictures(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mCancelledPage = mFetchPending ? GalleryImages.getInstance().getPage() : -1;
        cancelFetch();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CURRENT_DATE = PreferenceHelper.getDateRange(this);

        // The drawer menu is rebuilt because ManageSubredditsActivity may have removed subreddits
        // meanwhile.
        setupGridView();
        setupNavMenu();

        // A fetch that onPause cancelled is made again, unless the viewer has since moved the shared
        // page on. The indicator shows only for an empty grid.
        if (mCancelledPage == GalleryImages.getInstance().getPage()) {
            // Cleared first so that a later resume does not repeat the same fetch. Example:
            // pausing during the fetch of page 3 stores 3; if the viewer has since advanced to
            // page 4, the pages differ and nothing is refetched here.
            mCancelledPage = -1;
            fetchPictures(GalleryImages.getInstance().isEmpty());
        }
    }

    private void setupGridView() {
        // Built anew on each resume so that a changed pictures-per-row preference is applied to
        // the grid.
        RecyclerView.LayoutManager layoutManager =
                new NpaGridLayoutManager(this, PreferenceHelper.getNumPerRow(this));

        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Retrieve the pictures of current subreddit.
     */
    private void fetchPictures(boolean showIndicator) {
        // The indicator is skipped when further pages load at the end of the grid, so paging on
        // does not show the pull-to-refresh spinner.
        if (showIndicator) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        updateTitle();

        // Marks the request as in flight for onPause; both callbacks clear it again.
        mFetchPending = true;
        // Requests whatever page the shared GalleryImages currently holds, so callers advance or
        // reset the page before calling.
        GalleryImages.getInstance().fetch(CURRENT_SUBREDDIT, CURRENT_SORT, CURRENT_DATE,
                GalleryImages.getInstance().getPage(),
                new OnGalleryImagesRetrievedListener() {
                    @Override
                    public void onGalleryImagesRetrieved() {
                        mFetchPending = false;
                        setupAdapter();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onGalleryImagesRetrieveFailed(int error) {
                        mFetchPending = false;
                        // Each known error code maps to its own message, and only a server error
                        // offers a retry. Any other code shows nothing and only stops the
                        // indicator.
                        switch (error) {
                            case GalleryImages.HTTP_CODE_SUCCESS:
                                showError(getString(R.string.error_200), false);
                                break;
                            case GalleryImages.HTTP_CODE_NOT_FOUND:
                                showError(getString(R.string.error_404), false);
                                break;
                            case GalleryImages.HTTP_CODE_INTERNAL_SERVER_ERROR:
                                showError(getString(R.string.error_500), true);
                                break;
                            default:
                                break;
                        }

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * When the end of recycler view is reached, fetch the next page of pictures.
     */
    private void fetchMorePictures() {
        // The page is advanced first because fetchPictures reads it from the shared GalleryImages.
        GalleryImages.getInstance().nextPage();
        fetchPictures(false);
    }

    /**
     * Retry repeats the fetch with the indicator, for the same subreddit, sort and page.
     */
    private void showError(String message, boolean showRetry) {
        if (showRetry) {
            Snackbar.make(mSwipeRefreshLayout, message, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) { fetchPictures(true); }
                    }).show();
        } else {
            Snackbar.make(mSwipeRefreshLayout, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Stops the shared request and hides the indicator that the fetch turned on.
     */
    private void cancelFetch() {
        GalleryImages.getInstance().cancelFetch();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Takes the first saved subreddit. When none are saved, CURRENT_SUBREDDIT keeps its previous
     * value, which is empty at start.
     */
    private void getDefaultSubreddit() {
        if (SubredditListManager.getList(this).size() > 0) {
            CURRENT_SUBREDDIT = SubredditListManager.getList(this).get(0);
        }
    }

    private void setupUI() {
        // Defaults are stored on first run before getDefaultSubreddit reads the list, so a fresh
        // install starts on the first default subreddit.
        if (PreferenceHelper.isFirstRun(this)) {
            PreferenceHelper.addDefaultSubreddits(this);
            PreferenceHelper.setFirstRun(this, false);
        }

        getDefaultSubreddit();
        CURRENT_DATE = PreferenceHelper.getDateRange(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        getSupportActionBar().setTitle(getString(R.string.app_name));

        /**
         * setup add button in nav drawer.
         */
        View headerLayout = navigationView.getHeaderView(0);

        // Adding only changes the saved list, so the callback just rebuilds the drawer menu.
        ImageView add = (ImageView) headerLayout.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.show(MainActivity.this, ActionDialog.TYPE.ADD,
                        new OnSubredditActionedListener() {
                            @Override
                            public void onSubredditActioned(String subreddit) {
                                setupNavMenu();
                            }
                        });
            }
        });

        /**
         * setup remove button in nav drawer.
         */
        ImageView remove = (ImageView) headerLayout.findViewById(R.id.remove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens in ManageSubredditsActivity, and this drawer shows it once
                // onResume rebuilds the menu.
                Intent intent = new Intent(MainActivity.this, ManageSubredditsActivity.class);
                startActivity(intent);
            }
        });

        /**
         * setup go button in nav drawer.
         */
        ImageView go = (ImageView) headerLayout.findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.show(MainActivity.this, ActionDialog.TYPE.GO,
                        new OnSubredditActionedListener() {
                            @Override
                            public void onSubredditActioned(String subreddit) {
                                // The subreddit from the dialog becomes current, and the shared
                                // data is cleared before the new fetch.
                                CURRENT_SUBREDDIT = subreddit;
                                closeDrawer();
                                resetData();
                                fetchPictures(true);
                            }
                        });
            }
        });

        /**
         * setup settings button in nav drawer.
         */
        ImageView settings = (ImageView) headerLayout.findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Tells the RecyclerView that changes to its adapter's content do not change the view's
        // own size.
        mRecyclerView.setHasFixedSize(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Needs the action bar set up above, because the spinner lives in its custom view.
        setupSpinner();
        setupNavMenu();
    }

    private void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean handled = true;

        // The placeholder item shown for an empty list is not a subreddit, so selecting it is
        // reported as unhandled and nothing is fetched.
        if (!item.getTitle().toString().equalsIgnoreCase(getString(R.string.menu_empty))) {
            CURRENT_SUBREDDIT = item.getTitle().toString();
            resetData();
            fetchPictures(true);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } else {
            handled = false;
        }

        return handled;
    }

    private void setupAdapter() {
        // The adapter is created on the first successful fetch, with the current sort mode and the
        // last-picture listener that drives paging. Later fetches only refresh its data and mode.
        if (mImageRecyclerAdapter == null) {
            mImageRecyclerAdapter = new ImageRecyclerAdapter(this, getMode(),
                    new OnLastPictureReachedListener() {
                        @Override
                        public void onLastPictureReached() { fetchMorePictures(); }
            });

            mRecyclerView.setAdapter(mImageRecyclerAdapter);
        } else {
            mImageRecyclerAdapter.update();
            mImageRecyclerAdapter.updateMode(getMode());
        }
    }

    @Override
    public void onRefresh() {
        // An empty list needs no clearing. Otherwise the shared data is cleared and the grid
        // emptied before the new fetch.
        if (!GalleryImages.getInstance().isEmpty()) {
            GalleryImages.getInstance().reset(false);
            // A recreated activity can hold shared pictures before its first fetch made the adapter.
            if (mImageRecyclerAdapter != null) {
                mImageRecyclerAdapter.update();
            }
        }

        fetchPictures(true);
    }

    private void updateTitle() {
        // The subreddit name is formatted into the reddit_title string and wrapped in a font tag,
        // so the title shows in that color.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#F06292\">" +
                getString(R.string.reddit_title, CURRENT_SUBREDDIT) + "</font>"));
    }

    private void resetData() {
        // Without an adapter no fetch has succeeded yet, so the shared data is left as it is.
        if (mImageRecyclerAdapter != null) {
            GalleryImages.getInstance().reset(false);
            mImageRecyclerAdapter.update();
        }
    }

    private void setupSpinner() {
        getSupportActionBar().setCustomView(R.layout.actionbar_spinner);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        final Spinner spinner_sort = (Spinner) findViewById(R.id.spinner_sort);

        ArrayAdapter<CharSequence> adapter_sort =
                ArrayAdapter.createFromResource(this, R.array.sort, R.layout.spinner_item);
        adapter_sort.setDropDownViewResource(R.layout.spinner_item);

        spinner_sort.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        spinner_sort.setAdapter(adapter_sort);
        spinner_sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android calls onItemSelected when the spinner first gets its selection. This
                // case-insensitive check against CURRENT_SORT keeps a label such as Time from
                // refetching the sort already in use, time.
                if (!spinner_sort.getSelectedItem()
                        .toString().equalsIgnoreCase(CURRENT_SORT)) {
                    // getMode rereads this spinner and lowercases the label, so the stored sort
                    // matches what fetches and the adapter receive.
                    CURRENT_SORT = getMode();
                    resetData();
                    fetchPictures(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void setupNavMenu() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        // Cleared first so that each call rebuilds the menu instead of appending duplicate
        // entries.
        menu.clear();
        SubMenu topChannelMenu = menu.addSubMenu(getString(R.string.menu_subreddits));
        ArrayList<String> list = SubredditListManager.getList(this);

        if (list.size() > 0) {
            for(String subreddit : list) {
                // Every item shares id 0, so onNavigationItemSelected tells them apart by title.
                topChannelMenu.add(0, 0, 0, subreddit);
            }
        } else {
            topChannelMenu.add(0, 0, 0, getString(R.string.menu_empty));
        }
    }

    private String getMode() {
        Spinner spinner = (Spinner) findViewById(R.id.spinner_sort);
        // The lowercased spinner label serves both as the sort key for fetches and as the
        // adapter's mode.
        return spinner.getSelectedItem().toString().toLowerCase();
    }
}
