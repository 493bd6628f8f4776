// Stand-in for the offer SDK (libzurich): an ad item with an image or video.
package com.lanvavik.libzurich;

public class RichAdData extends AdData {
    public String sourceId;
    public String imageUrl;
    public boolean video;

    public boolean isVideo() {
        return video;
    }
}
