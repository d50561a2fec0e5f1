// Stand-in for the YouTube Android Player API: the player interface, with the members the app uses.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;

    enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    void loadVideo(String videoId, int timeMillis);

    void setPlayerStyle(PlayerStyle style);

    void setFullscreenControlFlags(int controlFlags);

    void setFullscreen(boolean fullscreen);
}
