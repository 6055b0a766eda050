/*
 * Holds a video entry as four private strings (image, link, title and source), which are reached
 * only through their getters and setters.
 */
package com.dramenex.kopend.Models;

public class VideoModel {
    /**
     * Fields start as empty strings, so a getter returns "" until its setter is called. Setters
     * store any value, null included.
     */
    private String VideoImage = "";
    private String VideoLink = "";
    private String VideoTitle = "";
    private String OriginalVideoSource = "";

    public String getVideoImage() {
        return VideoImage;
    }

    public String getOriginalVideoSource() {
        return OriginalVideoSource;
    }

    public void setOriginalVideoSource(String originalVideoSource) {
        OriginalVideoSource = originalVideoSource;
    }

    public void setVideoImage(String videoImage) {
        VideoImage = videoImage;
    }

    public String getVideoLink() {
        return VideoLink;
    }

    public void setVideoLink(String videoLink) {
        VideoLink = videoLink;
    }

    public String getVideoTitle() {
        return VideoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        VideoTitle = videoTitle;
    }
}
