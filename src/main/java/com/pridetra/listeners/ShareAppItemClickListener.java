package com.pridetra.listeners;

public interface ShareAppItemClickListener {
    /**
     * Called with the chosen target's package name plus download link, message and activity as
     * strings.
     */
    void onShareAppItemClick(String packageName, String dwnlink, String shareMessage, String activity);
}
