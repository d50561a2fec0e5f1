package com.pridetra.model;

/**
 * One grid entry bound by Gson from user-saved/... or user-fact/...: the picture, its format
 * and the server timestamp, which Gson reads into a String. The key is the node's own key and
 * is set by the caller.
 */
public class UserContent {
    private String pic;
    private String format;
    private String time;
    private String key;

    public String getPic() {
        return pic;
    }

    public String getFormat() {
        return format;
    }

    public String getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
