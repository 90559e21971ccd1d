/*
 * Hosts a VideoView and acts as the MediaPlayerControl behind a MediaController anchored to
 * itself, forwarding each control call to the VideoView. Player callbacks and the controller's
 * play and pause presses become IVideoEvents calls. Once the video is prepared, a main-thread task
 * reports the position every second while it plays. Callers set the listener and then call
 * playVideo; destroy stops the periodic task, the controller and playback, and drops the listener.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoCache;

import java.io.File;

/**
 * Plays a rewards video with a media controller and tells the listener what the player does.
 */
class RewardsVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * Receives playback notifications; every notification is skipped while no listener is set.
     */
    interface IVideoEvents {
        void started();

        void paused();

        void unpaused();

        void ended();

        void error();

        void timeUpdate(int currentTime);
    }

    /**
     * Interval in milliseconds between position reports.
     */
    private static final long TIME_UPDATE_PERIOD = 1000;

    private final VideoView mVideoView;
    private final MediaController mController;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mOriginalVideoUrl;
    private boolean mPrepared;
    IVideoEvents mListener;

    /**
     * Reschedules itself on every run, whether or not it reported, so it keeps running until
     * destroy removes it; positions are in milliseconds, as the VideoView gives them.
     */
    private final Runnable mTimeUpdater = new Runnable() {

        @Override
        public void run() {
            if (mVideoView.isPlaying() && mListener != null) {
                mListener.timeUpdate(mVideoView.getCurrentPosition());
            }
            mHandler.postDelayed(this, TIME_UPDATE_PERIOD);
        }
    };

    RewardsVideoView(Context context) {
        super(context);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        mController = new MediaController(context);
        mController.setMediaPlayer(this);
        mController.setAnchorView(this);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Preparation marks the view ready for callers that check isPrepared, starts playback
            // at once and begins the periodic position reports one period later.
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mVideoView.start();
                if (mListener != null) {
                    mListener.started();
                }
                mHandler.postDelayed(mTimeUpdater, TIME_UPDATE_PERIOD);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.ended();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // Returning true marks the error as handled, so the VideoView does not go on to call
            // the completion listener and ended is not reported after error.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mListener != null) {
                    mListener.error();
                }
                return true;
            }
        });
    }

    /**
     * Removing the updater first stops position reports; clearing the listener last drops any
     * callback that still arrives.
     */
    void destroy() {
        mHandler.removeCallbacks(mTimeUpdater);
        mController.hide();
        mVideoView.stopPlayback();
        mListener = null;
    }

    MediaController getController() {
        return mController;
    }

    String getOriginalVideoUrl() {
        return mOriginalVideoUrl;
    }

    VideoView getVideoView() {
        return mVideoView;
    }

    boolean isPrepared() {
        return mPrepared;
    }

    /**
     * Plays the file that the video cache holds for url, else streams url.
     */
    void playVideo(String url) {
        // The requested URL is kept even when a cached file is played, so getOriginalVideoUrl
        // always returns what the caller asked for.
        mOriginalVideoUrl = url;
        File cached = VideoCache.getInstance(getContext()).getCachedFile(url);
        if (cached != null) {
            mVideoView.setVideoPath(cached.getAbsolutePath());
        } else {
            mVideoView.setVideoURI(Uri.parse(url));
        }
    }

    /**
     * Seeks to the start and plays through the VideoView directly, so no paused or unpaused event
     * is sent.
     */
    void restartVideo() {
        mVideoView.seekTo(0);
        mVideoView.start();
    }

    void setVideoEventsListener(IVideoEvents listener) {
        mListener = listener;
    }

    // The media controller's buttons play and pause through these.

    @Override
    public void start() {
        // Called by the controller's play button; the listener hears unpaused after playback
        // starts.
        mVideoView.start();
        if (mListener != null) {
            mListener.unpaused();
        }
    }

    @Override
    public void pause() {
        // Called by the controller's pause button; the listener hears paused after the player
        // pauses.
        mVideoView.pause();
        if (mListener != null) {
            mListener.paused();
        }
    }

    @Override
    public int getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mVideoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mVideoView.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return mVideoView.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return mVideoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mVideoView.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        return mVideoView.getAudioSessionId();
    }
}
