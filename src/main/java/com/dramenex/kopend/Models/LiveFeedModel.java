/*
 * Holds one video feed entry whose field names match the database keys. A text key absent from the
 * entry leaves its field as the empty string.
 */
package com.dramenex.kopend.Models;

/**
 * One entry of URL.video_feed_URL. A missing read count reads as 0.
 */
public class LiveFeedModel {
    String video_title = "";
    String video_image = "";
    String video_link = "";
    int live_feed_read_count;

    public String getVideo_title() {
        return video_title;
    }

    public String getVideo_image() {
        return video_image;
    }

    public String getVideo_link() {
        return video_link;
    }

    public int getLive_feed_read_count() {
        return live_feed_read_count;
    }
}
