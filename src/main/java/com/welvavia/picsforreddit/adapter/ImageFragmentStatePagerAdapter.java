/*
 * Supplies one PagerFragment for each entry in the GalleryImages singleton list, so the page count
 * follows that list's current size. Each fragment gets its position under FRAG_ARG_ID, which
 * PagerFragment reads back as "id" to pick its image. Building the last page notifies the
 * listener, and update() must be called after the list changes so the pager re-reads the count.
 */
package com.welvavia.picsforreddit.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welvavia.picsforreddit.fragment.PagerFragment;
import com.welvavia.picsforreddit.listener.OnLastPictureReachedListener;
import com.welvavia.picsforreddit.model.GalleryImages;

public class ImageFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public static final String FRAG_ARG_ID = "id";
    private final String LOG_TAG = getClass().getName();
    private OnLastPictureReachedListener mLastListener;

    public ImageFragmentStatePagerAdapter(FragmentManager fm, OnLastPictureReachedListener listener) {
        super(fm);
        this.mLastListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // With 20 images, only position 19 matches. An empty list gives -1, which no position
        // equals. If the last page's fragment is destroyed and later rebuilt, getItem runs again
        // and the listener fires again.
        if (position == GalleryImages.getInstance().getImages().size() - 1) {
            if (mLastListener != null) {
                mLastListener.onLastPictureReached();
            }
        }
        PagerFragment pagerFragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putInt(FRAG_ARG_ID, position);
        pagerFragment.setArguments(args);
        return pagerFragment;
    }

    @Override
    public int getCount() {
        return GalleryImages.getInstance().getImages().size();
    }

    public void update() {
        notifyDataSetChanged();
    }
}
