package com.pridetra.listeners;

public interface ShareAppItemClickListener {
    /**
     * Called with the chosen target's activity and package name, the picture's link and the fact's
     * key.
     */
    void onShareAppItemClick(String activityToStart, String packageName, String imgUrl, String key);
}
