package com.welvavia.picsforreddit.listener;

public interface OnGalleryImagesRetrievedListener {
    void onGalleryImagesRetrieved();
    /**
     * code is the HTTP status: 404, 500, or 200 when the first page is empty.
     */
    void onGalleryImagesRetrieveFailed(int code);
}
