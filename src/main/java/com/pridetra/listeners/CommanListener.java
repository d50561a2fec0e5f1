package com.pridetra.listeners;

/**
 * Host-side callbacks for user actions raised by fragments. Share and item clicks carry a language
 * string alongside the key or category.
 */
public interface CommanListener {
    void onBackArrowClick();
    void onFeaturedItemClick(String category,String language);
    void onUploadByClick(String uid);
    void onBookmarkItemClick(String category,String language);
    void onWebRead(String webUrl);
    void onLikeSectionClick(String username,String caption_en,String caption_hi,String uploadby);
    void onShareFactClick(String factKey,String language);
    void onRateUs();
    void onShareApp();
    void onBookmark(String key,String title,String content);
    void onUnBookmark(String key);
    void onUnLikeClick(String key);
}
