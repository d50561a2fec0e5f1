/*
 * getTitle returns field t and getUrl returns field l; neither field has a setter.
 */
package com.pridetra.model;

public class YoutubeVideoData {
    private String l;
    private String t;

    public String getTitle() {
        return t;
    }

    public String getUrl() {
        return l;
    }
}
