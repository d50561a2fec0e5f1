/*
 * Lets fragments pass navigation, sharing, rating, like and bookmark actions up to their host as
 * plain strings such as uid, key, link and format, not as model objects.
 */
package com.pridetra.listeners;

/**
 * Host-side callbacks for user actions raised by fragments.
 */
public interface CommanListener {
    void onBackArrowClick();
    void onFeaturedItemClick(String uid,String key);
    void onUploadByClick(String uid);
    void onBookmarkItemClick(String uid,String time);
    void onWebRead(String webUrl);
    void onLikeSectionClick(String pic,String key,String uid,String format);
    void onShareFactClick(String imgUrl,String key);
    void onRateUs();
    void onShareApp();
    void onBookmark(String pic,String key,String format);
    void onUnBookmark(String key);
    void onUnLikeClick(String key);
}
