/*
 * Keeps one shared, growing list of gallery images plus a page counter, and fills the list from
 * asynchronous requests. Callers obtain the single instance from getInstance, call fetch for a
 * page, then advance with nextPage or start over with reset. fetch cancels any request still in
 * flight before starting a new one. Results arrive through the listener: success after a non-empty
 * page, failure with the HTTP status, or with 0 when no answer came.
 */
package com.welvavia.picsforreddit.model;

import com.welvavia.picsforreddit.listener.OnGalleryImagesRetrievedListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryImages {
    private static final String LOG_TAG = "GalleryImages";

    public static final int HTTP_CODE_SUCCESS = 200;
    public static final int HTTP_CODE_NOT_FOUND = 404;
    public static final int HTTP_CODE_INTERNAL_SERVER_ERROR = 500;

    public static final int PICTURE_BUFFER = 1;

    private final int FIRST_PAGE = 0;

    private ArrayList<GalleryImage> mGalleryImages = new ArrayList<>();
    private int mPage = FIRST_PAGE;
    private Call<Data> call;

    private ImgurClient client;
    private static GalleryImages instance = null;

    protected GalleryImages() {
        client = ServiceGenerator.createService(ImgurClient.class, "YOUR_IMGUR_CLIENT_ID");
    }

    public static GalleryImages getInstance() {
        if (instance == null) {
            instance = new GalleryImages();
        }

        return instance;
    }

    /**
     * Returns the same list object that fetch appends to, not a copy.
     */
    public synchronized ArrayList<GalleryImage> getImages() {
        return mGalleryImages;
    }

    /**
     * With countOnly true only the page counter returns to the first page and the loaded images
     * stay.
     */
    public void reset(boolean countOnly) {
        if (!countOnly) {
            mGalleryImages.clear();
        }

        mPage = FIRST_PAGE;
    }

    public boolean isEmpty() {
        return mGalleryImages.size() == 0;
    }

    public void nextPage() {
        mPage++;
    }

    public int getPage() {
        return mPage;
    }

    public void cancelFetch() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * The page argument goes into the request, while the empty-first-page test below reads the
     * singleton's own mPage instead.
     */
    public void fetch(final String subreddit, String mode, String date, int page, final OnGalleryImagesRetrievedListener listener) {
        cancelFetch();

        call = client.getImages(subreddit, mode, date, page);
        call.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if (response != null) {
                    switch (response.code()) {
                        case HTTP_CODE_SUCCESS:
                            // Each call appends to the existing list, so pages accumulate until
                            // reset(false) clears them.
                            List<GalleryImage> list = response.body().getImages();

                            if (list.size() > 0) {
                                for (GalleryImage image : list) {
                                    // Items failing isImage are dropped; success is still reported
                                    // when the page was non-empty but every item was dropped.
                                    if (image.isImage()) {
                                        image.setSubreddit(subreddit);
                                        mGalleryImages.add(image);
                                    }
                                }

                                listener.onGalleryImagesRetrieved();
                            }
                            else if (list.size() < 1 && GalleryImages.getInstance().getPage() < 1) {
                                listener.onGalleryImagesRetrieveFailed(response.code());
                            }

                            break;

                        case HTTP_CODE_NOT_FOUND:
                            listener.onGalleryImagesRetrieveFailed(response.code());
                            break;

                        case HTTP_CODE_INTERNAL_SERVER_ERROR:
                        // Every non-200 status, including 404 and 500, reports failure with that
                        // status code.
                        default:
                            listener.onGalleryImagesRetrieveFailed(response.code());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                // A cancelled call is left to whoever cancelled it; a failed one reports no code.
                if (!call.isCanceled()) {
                    listener.onGalleryImagesRetrieveFailed(0);
                }
            }
        });
    }
}
