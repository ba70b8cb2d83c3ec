/*
 * STAND-IN for com.google.android.youtube.player.YouTubePlayerFragment (YouTube Android Player API,
 * a jar Google never published to Maven; it plays through the YouTube app, absent here). A
 * framework Fragment whose view is a plain panel showing the video id and the player state
 * (cued / playing / paused); nothing is fetched from YouTube. initialize() reports to its listener
 * once the fragment has started: success with this stand-in player, or the failure set by
 * setInitializationResult (a test's own call).
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private static volatile YouTubeInitializationResult sInitializationResult = YouTubeInitializationResult.SUCCESS;

    private String mDeveloperKey;
    private YouTubePlayer.OnInitializedListener mListener;
    private boolean mReported;
    private TextView mView;
    private final StandInPlayer mPlayer = new StandInPlayer();

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mDeveloperKey = developerKey;
        mListener = listener;
        mReported = false;
        if (isResumed() || isVisible()) report();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(getActivity());
        mView.setGravity(Gravity.CENTER);
        mView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(Color.BLACK);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPlayer.render();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        report();
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    private void report() {
        if (mReported || mListener == null) return;
        mReported = true;
        YouTubeInitializationResult result = sInitializationResult;
        if (result == YouTubeInitializationResult.SUCCESS) {
            // Always false here; the real fragment gives true for a player restored from saved
            // state.
            mListener.onInitializationSuccess(this, mPlayer, false);
        } else {
            mListener.onInitializationFailure(this, result);
        }
    }

    private class StandInPlayer implements YouTubePlayer {

        private String mVideoId;
        private boolean mPlaying;
        private PlayerStyle mStyle = PlayerStyle.DEFAULT;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            mStyle = style;
        }

        @Override
        public void loadVideo(String videoId) {
            mVideoId = videoId;
            mPlaying = true;
            render();
        }

        @Override
        public void cueVideo(String videoId) {
            mVideoId = videoId;
            mPlaying = false;
            render();
        }

        @Override
        public void play() {
            if (mVideoId != null) mPlaying = true;
            render();
        }

        @Override
        public void pause() {
            mPlaying = false;
            render();
        }

        @Override
        public void release() {
            // The real API forbids any use after release; this player can load again.
            mVideoId = null;
            mPlaying = false;
            render();
        }

        void render() {
            if (mView == null) return;
            String state = mVideoId == null ? "no video" : (mPlaying ? "playing" : "cued");
            mView.setText("YouTube " + (mVideoId == null ? "" : mVideoId + " ") + "(" + state + ")");
        }
    }
}
