/*
 * Plays one video, either through a YouTube player fragment or through ExoPlayer streaming a URI,
 * in full screen. onCreate reads the media type, URI, orientation mode and autoplay flag from the
 * intent extras, then picks one of two inner player classes and shows only its container. Each
 * activity lifecycle callback is passed on to the chosen player. The player builds and tears down
 * its engine in those callbacks. Both players read the outer mediaUri and autoPlay fields, and the
 * streaming player also writes autoPlay back when it releases.
 */
package com.belsaro.mdc.android.gui;

import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;

public class FrmVideoPlayer extends FrmModel {

    /**
     * Intent extra keys read in onCreate. The two MEDIA_TYPE values are the only media types that
     * create a player.
     */
    public static final String KEY_EXTRA_MEDIA_TYPE = "mediatype";
    public static final String KEY_EXTRA_MEDIA_URI = "mediauri";
    public static final String KEY_EXTRA_FORCE_ORIENTATION = "forceOrientation";
    public static final String KEY_EXTRA_AUTOPLAY = "autoplay";
    public static final String MEDIA_TYPE_YOUTUBE_VIDEO = "youtube_video";
    public static final String MEDIA_TYPE_STREAMING_VIDEO = "streaming_video";

    /**
     * Values for the forceOrientation extra. NONE, or any value not listed here, leaves the
     * requested orientation untouched.
     */
    public static final int FORCE_ORIENTATION_NONE = 0;
    public static final int FORCE_ORIENTATION_LANDSCAPE = 1;
    public static final int FORCE_ORIENTATION_PORTRAIT = 2;
    public static final int FORCE_ORIENTATION_CURRENT = 3;

    private String mediaType = null;
    private String mediaUri = null;
    private int forceOrientation = FORCE_ORIENTATION_NONE;
    private boolean autoPlay = false;

    private FrameLayout youtubeMediaContainer = null;
    private FrameLayout streamingMediaContainer = null;

    /**
     * Stays null when the media type matches neither constant. Every lifecycle hook checks for
     * null, so the screen then stays empty and no player is built.
     */
    private MdcVideoPlayer mVideoPlayer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content layout
        setContentView(R.layout.frm_video_player);

        // hide statusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // receive extras
        Bundle extras =  getIntent().getExtras();
        // The defaults only apply when a key is absent. An empty media type matches no player, and
        // an empty URI is passed to the player as it is.
        mediaType = extras.getString(KEY_EXTRA_MEDIA_TYPE, "");
        mediaUri = extras.getString(KEY_EXTRA_MEDIA_URI, "");
        forceOrientation = extras.getInt(KEY_EXTRA_FORCE_ORIENTATION, FORCE_ORIENTATION_NONE);
        autoPlay = extras.getBoolean(KEY_EXTRA_AUTOPLAY, false);

        // link containers from view
        youtubeMediaContainer = (FrameLayout) findViewById(R.id.youtube_mediacontainer);
        streamingMediaContainer = (FrameLayout) findViewById(R.id.streaming_mediacontainer);

        // forceOrientation
        switch (forceOrientation) {
            case FORCE_ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case FORCE_ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // Locks the screen to the orientation it has right now, so rotating the device during
            // playback does not restart the activity. Any value other than landscape, including an
            // undefined one, becomes portrait.
            case FORCE_ORIENTATION_CURRENT:
                int screenOrientation = getResources().getConfiguration().orientation;
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }

        // according to media type,load video player in view
        if (MEDIA_TYPE_YOUTUBE_VIDEO.equals(mediaType)) {
            // The view not in use is set to GONE so it takes no space beside the active player's
            // view.
            youtubeMediaContainer.setVisibility(View.VISIBLE);
            streamingMediaContainer.setVisibility(View.GONE);
            mVideoPlayer = new MdcYouTubeVideoPlayer(this);
        }
        else if (MEDIA_TYPE_STREAMING_VIDEO.equals(mediaType)) {
            youtubeMediaContainer.setVisibility(View.GONE);
            streamingMediaContainer.setVisibility(View.VISIBLE);
            PlayerView mPlayerView = (PlayerView) findViewById(R.id.streaming_mediaplayer);
            mVideoPlayer = new MdcStreamingMediaPlayer(this, mPlayerView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The YouTube player attaches its fragment here. The streaming player builds ExoPlayer
        // here and again in onResume, where the null guard in inizializeExoplayer makes the second
        // call do nothing.
        if (mVideoPlayer != null) mVideoPlayer.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause and onStop both release the streaming player. Whichever comes second finds
        // mExoplayer null and does nothing.
        if (mVideoPlayer != null) mVideoPlayer.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoPlayer != null) mVideoPlayer.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoPlayer != null) mVideoPlayer.onResume();
    }

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }


    /*
     * MdcVideoPlayer
     */
    abstract class MdcVideoPlayer {

        /**
         * Declared as FrmModel so onError can call showDialog and finish on the hosting screen.
         */
        protected FrmModel mActivity = null;

        public MdcVideoPlayer(FrmVideoPlayer activity) {
            mActivity = activity;
        }

        /**
         * The default hooks do nothing, so a subclass overrides only the ones it needs.
         */
        void onStart() {}

        void onStop() {}

        void onPause() {}

        void onResume() {}

        /**
         * Shows the trimmed message with a single OK button. The activity finishes only after OK
         * is pressed and only when closeActivity is true.
         */
        void onError(String errorMessage, final boolean closeActivity) {
            // show error message
            mActivity.showDialog(StringUtils.trim(errorMessage), mActivity.getString(R.string.ok), new MessageDialog.DialogCallback() {
                @Override
                public void onPositiveButton(String textEntered) {
                    if (closeActivity) mActivity.finish();
                }
            });
        }
    }

    /*
     * MdcYouTubeVideoPlayer
     */
    class MdcYouTubeVideoPlayer extends MdcVideoPlayer {

        private YouTubePlayer mYoutubePlayer = null;
        private YouTubePlayerFragment mYouTubePlayerFragment = null;

        public MdcYouTubeVideoPlayer(FrmVideoPlayer activity) {
            super(activity);
        }

        YouTubePlayer.OnInitializedListener onInitializedListener = new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // When wasRestored is true, the player has brought back its own video and
                // position, so loading the video again would restart it.
                if (!wasRestored) {
                    // keep reference to video player
                    mYoutubePlayer = youTubePlayer;
                    mYoutubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    // set video url
                    if (autoPlay) mYoutubePlayer.loadVideo(parseYoutubeMediaUri());
                    else mYoutubePlayer.cueVideo(parseYoutubeMediaUri());
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                // A null result gives an empty message. Every initialization failure closes the
                // activity, because nothing can be played.
                String error = "";
                if (result != null) {
                    error = result.toString();
                }
                onError(error, true);
            }
        };

        @Override
        public void onStart() {
            // The null check makes sure the fragment is created and added only once. A later
            // onStart, after onStop, would otherwise add a second player fragment to the same
            // container.
            if (mYouTubePlayerFragment == null) {
                FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
                mYouTubePlayerFragment = YouTubePlayerFragment.newInstance();
                mYouTubePlayerFragment.initialize(getString(R.string.youtubeApiKey), onInitializedListener);
                transaction.add(R.id.youtube_mediacontainer, mYouTubePlayerFragment);
                transaction.commit();
            }
        }

        @Override
        public void onStop() {
            // @Info: do nothing
        }

        @Override
        public void onPause() {
            // @Info: do nothing
        }

        @Override
        public void onResume() {
            // @Info: do nothing
        }

        private String parseYoutubeMediaUri() {
            // extract the video id from the "v=" parameter, if present
            String youtubeId = mediaUri;
            if (mediaUri != null) {
                if (mediaUri.contains("v=")) {
                    String[] temp = mediaUri.split("v=");
                    if (temp.length > 1) {
                        youtubeId = temp[1];
                        int index = youtubeId.indexOf('&');
                        if (index >= 0) {
                            youtubeId = youtubeId.substring(0, index);
                        }
                    }
                }
            }
            return youtubeId;
        }
    }


    /*
     * MdcStreamingMediaPlayer
     */
    class MdcStreamingMediaPlayer extends MdcVideoPlayer {

        private PlayerView mPlayerView = null;
        private SimpleExoPlayer mExoplayer = null;
        private MediaSource mVideoSource = null;
        /**
         * Saved by updateExoplayerStartPosition before each release, so a player built later
         * continues at the same window and content position.
         */
        private long startPosition = 0;
        /**
         * Starts at 0 rather than C.INDEX_UNSET. The first build therefore also counts as having a
         * start position and seeks to window 0 at position 0.
         */
        private int startWindow = 0;

        public MdcStreamingMediaPlayer(FrmVideoPlayer activity, PlayerView playerView) {
            super(activity);
            mPlayerView = playerView;
        }

        /**
         * Any playback error shows the exception message and closes the activity.
         */
        Player.Listener mEventListener = new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                String errorMessage = error.getMessage();
                onError(errorMessage, true);
            }
        };

        @Override
        public void onStart() {
            inizializeExoplayer();
        }

        @Override
        public void onStop() {
            finalizeExoplayer();
        }

        @Override
        public void onPause() {
            // The view is paused before the player is released. In onResume the new player is
            // created and attached before the view resumes.
            if (mPlayerView != null) mPlayerView.onPause();
            finalizeExoplayer();
        }

        @Override
        public void onResume() {
            inizializeExoplayer();
            if (mPlayerView != null) mPlayerView.onResume();
        }

        private void inizializeExoplayer() {

            // A player already exists after an earlier onStart or onResume. In that case the call
            // is a no-op and playback keeps its current state.
            if (mExoplayer == null) {
                // create exoplayer
                mExoplayer = new SimpleExoPlayer.Builder(mActivity).build();

                // add listener
                mExoplayer.addListener(mEventListener);

                // attach exoplayer to view
                mPlayerView.setPlayer(mExoplayer);

                // The HTTP user agent is built from the app name. The source is progressive,
                // meaning a single media file, and is made from mediaUri.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mActivity, Util.getUserAgent(mActivity, getString(R.string.app_name)));
                mVideoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mediaUri));

                // prepare exoplayer
                mExoplayer.prepare((ProgressiveMediaSource) mVideoSource);

                // autoPlay is the intent extra on first build. After a release it holds the
                // play-when-ready state saved at that moment, so a video the user paused stays
                // paused when it comes back.
                mExoplayer.setPlayWhenReady(autoPlay);

                boolean haveStartPosition = startWindow != C.INDEX_UNSET;
                // restore video position
                if (haveStartPosition) {
                    // Seeking before prepare sets where playback will begin.
                    mExoplayer.seekTo(startWindow, startPosition);
                }
                // prepare player with source
                mExoplayer.prepare(mVideoSource, !haveStartPosition, false);
            }
        }

        /**
         * The position must be saved before release, because the released player is dropped and
         * its state cannot be read afterwards.
         */
        private void finalizeExoplayer() {
            if (mExoplayer != null) {
                updateExoplayerStartPosition();
                mExoplayer.release();
                mExoplayer = null;
            }

        }

        private void updateExoplayerStartPosition(){
            if (mExoplayer != null) {
                autoPlay = mExoplayer.getPlayWhenReady();
                // Math.max clamps a negative content position to 0, so the later seek never gets a
                // negative offset.
                startPosition = Math.max(0, mExoplayer.getContentPosition());
                startWindow = mExoplayer.getCurrentWindowIndex();
            }
        }
    }
}
