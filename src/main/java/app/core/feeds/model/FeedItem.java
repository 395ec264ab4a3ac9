/*
 * Gson fills the three fields from a page's JSON by field name; nothing else sets them, so the
 * getters only read.
 */
package app.core.feeds.model;

/**
 * One photo of the feed, as a feed page gives it: the image's address, its caption, and whether
 * it is a challenge that users can join with a photo of their own.
 */
public class FeedItem {
    private String imageUrl;
    private String caption;
    private boolean challenge;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isChallenge() {
        return challenge;
    }
}
