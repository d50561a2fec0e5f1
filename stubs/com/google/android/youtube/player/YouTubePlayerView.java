// Stand-in for the YouTube Android Player API: a plain player view. initialize hands a player to
// the listener later on the main thread; the player shows the loaded video id and start time as
// text in a TextView child, e.g. "Video abc123 from 95 s", followed by " (fullscreen)" while in
// fullscreen.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView screen;
    private Player player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screen = new TextView(context);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    player = new Player();
                }
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private String videoId;
        private int startMillis;
        private boolean fullscreen;
        private PlayerStyle style = PlayerStyle.DEFAULT;
        private int controlFlags;

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            this.videoId = videoId;
            this.startMillis = timeMillis;
            show();
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
            this.controlFlags = controlFlags;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            show();
        }

        private void show() {
            String text = videoId == null ? "" : "Video " + videoId + " from " + (startMillis / 1000) + " s";
            if (fullscreen) {
                text = (text + " (fullscreen)").trim();
            }
            screen.setText(text);
        }
    }
}
