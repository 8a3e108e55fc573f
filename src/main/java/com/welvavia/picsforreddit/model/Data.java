/*
 * Response body of the gallery request; only its image list is read.
 */
package com.welvavia.picsforreddit.model;

import java.util.List;

public class Data {
    private int status;
    private boolean success;
    private List<GalleryImage> data;

    public List<GalleryImage> getImages() {
        return data;
    }
}
