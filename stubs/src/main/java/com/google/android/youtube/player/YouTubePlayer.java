/*
 * STAND-IN for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API, not on
 * Maven): the player handed to OnInitializedListener. See YouTubePlayerFragment.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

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

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    /** Loads the video and starts playing it. */
    void loadVideo(String videoId);

    /** Loads the video's thumbnail without playing it. */
    void cueVideo(String videoId);

    void play();

    void pause();

    void release();
}
