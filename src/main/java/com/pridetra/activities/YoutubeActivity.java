/*
 * Plays a YouTube video in an activity whose layout holds the player view plus cancel and
 * fullscreen buttons. onCreate reads the "url" extra and starts player initialization with the
 * configured API key. When initialization succeeds, the callback takes the video id and an
 * optional start time out of the URL and then loads the video. The player instance is kept in a
 * field so the fullscreen button can reach it later. Both ways out, the cancel button and back,
 * close with a fade transition.
 */
package com.pridetra.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pridetra.R;
import com.pridetra.config.YoutubePlayerConfig;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeActivity extends YouTubeBaseActivity  {

    /**
     * Null until onInitializationSuccess stores the player; only the fullscreen click handler
     * reads it.
     */
    private YouTubePlayer playerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        // Declared final so the anonymous initialization listener can capture it; it stays null
        // when the activity was started without extras or without a "url" string.
        final String finalUrl;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            finalUrl = bundle.getString("url");
        } else {
            finalUrl = null;
        }

        YouTubePlayerView playerView = findViewById(R.id.youtube_player_view);
        playerView.initialize(YoutubePlayerConfig.API_KEY,
                new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                        YouTubePlayer player, boolean wasRestored) {

                        playerHolder = player;
                        if (finalUrl != null) {

                            String[] videoFinalUrl = finalUrl.split("/");
                            String videoId = videoFinalUrl[videoFinalUrl.length - 1];
                            // Start offset in milliseconds handed to loadVideo; it stays 0 when
                            // the URL has no query or no recognised unit.
                            int time = 0;
                            //&t=xmys
                            if (videoId.contains("?")) {
                                // The -1 limit keeps an empty query, so index 1 always exists.
                                String[] unFilteredTime = videoId.split("\\?", -1);
                                videoId = unFilteredTime[0];
                                String finalTimeSection = unFilteredTime[1];
                                // Only the text after the first "=" is read as the start time;
                                // a query without "=" gives none.
                                String[] hmsTime = finalTimeSection.split("=");
                                String timeInNumeric = hmsTime.length > 1 ? hmsTime[1] : "";
                                //val = 1m35s
                                try {
                                    // The combined check must come first, because "1m35s" also
                                    // contains each single letter; tracing it, minutesEnd is 1,
                                    // "1" gives 60000 and "35" gives 35000, so time becomes 95000.
                                    if (timeInNumeric.contains("m") && timeInNumeric.contains("s")) {
                                        int minutesEnd = timeInNumeric.indexOf("m");
                                        time = Integer.parseInt(timeInNumeric.substring(0, minutesEnd)) * 60000 +
                                                Integer.parseInt(timeInNumeric.substring(minutesEnd + 1, timeInNumeric.indexOf("s"))) * 1000;
                                    } else if (timeInNumeric.contains("m")) {
                                        //val = 1m
                                        //drop the trailing unit letter
                                        timeInNumeric = timeInNumeric.substring(0, timeInNumeric.length() - 1);
                                        time = Integer.parseInt(timeInNumeric) * 60000;

                                    } else if (timeInNumeric.contains("s")) {
                                        // val = 35s
                                        timeInNumeric = timeInNumeric.substring(0, timeInNumeric.length() - 1);
                                        time = Integer.parseInt(timeInNumeric) * 1000;
                                    }
                                } catch (NumberFormatException e) {
                                }
                            }
                            // When a parse throws, time is never assigned, so playback starts at
                            // 0; a bare number such as "90" with no unit also leaves it at 0.
                            player.loadVideo(videoId, time);
                            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                            // Lets the player manage screen orientation as fullscreen is entered
                            // or left.
                            player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
                        }
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult error) {
                        // Failure is only logged; playerHolder stays null, so the fullscreen
                        // button then does nothing.
                        Log.d("TAG", "initilization failed");
                    }
                });

        findViewById(R.id.youtube_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish() so the fade replaces the default exit animation; the same
                // pair follows super.onBackPressed() below.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

        findViewById(R.id.youtube_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // player is only available once initialization succeeded
                if (playerHolder != null) {
                    playerHolder.setFullscreen(true);
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }
}
