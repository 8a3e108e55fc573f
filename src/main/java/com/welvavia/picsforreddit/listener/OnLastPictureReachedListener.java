/*
 * Callback interface with one no-argument method for implementers to react to.
 */
package com.welvavia.picsforreddit.listener;

public interface OnLastPictureReachedListener {
    void onLastPictureReached();
}
