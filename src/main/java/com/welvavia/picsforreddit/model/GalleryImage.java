/*
 * Holds one gallery item and derives from it the URLs to display, whether it counts as a
 * displayable image, and a relative age string. GalleryImages sets the subreddit after download
 * and keeps only items for which isImage is true. getLink builds sized variants by inserting a
 * one-letter suffix between the link's base name and its extension.
 */
package com.welvavia.picsforreddit.model;

import android.text.format.DateUtils;

import com.welvavia.picsforreddit.utility.FilenameUtils;

public class GalleryImage {
    private final String LOG_TAG = getClass().getName();

    // Thumbnail size suffixes
    private final String THUMBNAIL_SMALL_SQ = "s";
    private final String THUMBNAIL_BIG_SQ = "b";
    private final String THUMBNAIL_SMALL = "t";
    private final String THUMBNAIL_MEDIUM = "m";
    private final String THUMBNAIL_LARGE = "l";
    private final String THUMBNAIL_HUGE = "h";

    private final String MIME_JPG = "image/jpeg";
    private final String MIME_GIF = "image/gif";

    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_MODE = "INTENT_MODE";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_SUBREDDIT = "INTENT_SUBREDDIT";
    public static final String INTENT_POS = "INTENT_POS";

    private String id;
    private String title;
    private String description;
    private int datetime;
    private String type;
    private boolean animated;
    private int points;
    private int score;
    private String subreddit;
    private int views;
    private String link;
    private boolean nsfw;
    private int comment_count;
    private String mp4;

    public GalleryImage() {}

    public String getID() {
        return id;
    }

    public String getLink(boolean isThumbnail) {
        String baseName;
        String link;

        if (isThumbnail) {
            // Animated items take the base name from the mp4 URL but the extension from link, so
            // the thumbnail is a still image under the mp4's name.
            if (isGIF()) {
                baseName = FilenameUtils.getBaseName(getMP4());
                link = baseName + THUMBNAIL_HUGE + FilenameUtils.getExtension(this.link);
            }
            else {
                baseName = FilenameUtils.getBaseName(this.link);
                link = baseName + THUMBNAIL_BIG_SQ + FilenameUtils.getExtension(this.link);
            }
        }
        else {
            if (isGIF()) {
                // Full-size animated items play the mp4 URL unchanged, with no suffix added.
                link = mp4;
            }
            else {
                baseName = FilenameUtils.getBaseName(this.link);
                link = baseName + THUMBNAIL_HUGE + FilenameUtils.getExtension(this.link);
            }
        }

        return link;
    }

    public String getMP4() {
        return mp4;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setSubreddit(String subreddit) {
        this.subreddit = subreddit;
    }
    public String getSubreddit() { return subreddit; }

    public int getComments() {
        return comment_count;
    }

    public int getScore() {
        return score;
    }

    /**
     * A null type counts as not a GIF; otherwise the type is compared to the GIF MIME string
     * ignoring case.
     */
    public boolean isGIF() {
        if (type != null)
            return type.equalsIgnoreCase(MIME_GIF);
        else
            return false;
    }

    public boolean isImage() {
        // Plain substring checks on the whole link: it needs at least one good entry and none of
        // the bad ones, e.g. ".../x.gifv" contains "i.imgur.com" but also "gifv", so it returns
        // false.
        String[] goodDomains = {"i.imgur.com", "m.imgur.com", ".jpg", ".png", ".gif", "i.reddituploads.com"};
        String[] badDomains = {"gifv", "gfycat.com", "webm"};

        for (String domain : goodDomains) {
            if (link.contains(domain)) {
                for (String badDomain : badDomains) {
                    if (link.contains(badDomain)) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    public String getCreatedTime() {
        // datetime holds seconds; boxing to Long makes the times-1000 run in long arithmetic,
        // since 1,500,000,000 * 1000 would overflow an int.
        long time = Long.valueOf(datetime) * 1000;
        long now = System.currentTimeMillis();
        CharSequence ago = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.FORMAT_ABBREV_RELATIVE);

        return ago.toString();
    }
}
