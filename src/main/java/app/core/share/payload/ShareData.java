/*
 * Immutable pair of a share text and a tag, stored as given; CropStep and ScaleStep hand one out.
 */
package app.core.share.payload;

/**
 * What to say when an image is shared: a text, or a tag that becomes a hashtag.
 */
public class ShareData {
    private final String text;
    private final String tag;

    public ShareData(String text, String tag) {
        this.text = text;
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }
}
