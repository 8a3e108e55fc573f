package com.welvavia.picsforreddit.listener;

public interface OnGalleryImagesRetrievedListener {
    void onGalleryImagesRetrieved();
    /**
     * code is the HTTP status (200 when the first page is empty), or 0 when no answer came.
     */
    void onGalleryImagesRetrieveFailed(int code);
}
