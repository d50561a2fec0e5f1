/*
 * Holds one fact record: picture, author, uid, category, format, link, like count, time, key,
 * liked flag and a picture list. Only key, format and the liked flag have setters; the other
 * fields are only read through getters, and the like count changes only through the increment and
 * decrement methods.
 */
package com.pridetra.model;

import java.util.ArrayList;

public class FactData {
    private  String pic;
    private String author;
    private String uid;
    private String category;
    private String format;
    private String link;
    private int like;
    private int time;
    private String key;
    /**
     * Kept apart from the like count, so a caller that toggles a like must update both this flag
     * and the count.
     */
    private boolean isLiked;

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    /**
     * Reads the current count through getLike(), stores the count plus one and returns it; for
     * example 5 becomes 6.
     */
    public int incrementLikecount(){
        like=getLike()+1;
        return like;
    }
    /**
     * Subtracts one with no lower bound, so a count of 0 becomes -1.
     */
    public int decrementLikeCount(){
        like=getLike()-1;
        return like;
    }

    public ArrayList<String> getPiclist() {
        return piclist;
    }

    private ArrayList<String> piclist;


    public String getPic() {
        return pic;
    }

    public String getAuthor() {
        return author;
    }

    public String getUid() {
        return uid;
    }

    public String getCategory() {
        return category;
    }

    public String getFormat() {
        return format;
    }

    public String getLink() {
        return link;
    }

    public int getLike() {
        return like;
    }

    public int getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
