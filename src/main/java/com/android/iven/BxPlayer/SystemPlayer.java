/*
 * Player built on android.media.MediaPlayer that reports through the same listener codes as the
 * native player. Load builds a fresh MediaPlayer for the URL, attaches the stored SurfaceHolder,
 * prepares it asynchronously and marks the load pending. MediaPlayer callbacks then map to codes:
 * 1 after a successful prepare and start, 100 on error, and 9 on completion once no load is
 * pending. Stop and Release free the player. Engine messages are ignored, and no download speed is
 * reported.
 */
package com.android.iven.BxPlayer;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

public class SystemPlayer extends CustomPlayer implements OnVideoSizeChangedListener,
        OnPreparedListener, OnErrorListener, OnBufferingUpdateListener,
        OnCompletionListener, OnInfoListener {
    private static final String TAG = "Ralrivia_TV(ui_sp)";

    private MediaPlayer mMediaPlayer;
    /**
     * Must be set through setSurfaceHolder before Load, which passes it to setDisplay.
     * onVideoSizeChanged uses it without a null check.
     */
    private SurfaceHolder msurfaceHolder;

    @Override
    public void Release() {
        Stop();
        super.Release();
    }

    @Override
    public boolean Load(String url) {
        boolean ret = false;

        if (!IsLoading()) {
            try {
                Log.e(TAG, "playVideo---" + url);

                Stop();

                // Each load uses a new player; Stop has already released the previous one.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.setDisplay(msurfaceHolder);
                // Returns at once; the result arrives later through onPrepared or onError.
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnErrorListener(this);
                SetLoadingState(true);

                ret = true;
            } catch (Exception e) {
                Log.e(TAG, "--error: " + e.getMessage(), e);
            }
        }

        return ret;
    }

    @Override
    public String GetDownLoadSpeed() {
        return null;
    }

    @Override
    public void OnLoadTimeOut() {
        Log.e(TAG, "timeout stopping player...");
        Stop();
    }

    @Override
    public void Stop() {
        if (null != mMediaPlayer) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Refused while preparing, after an error or a failed setDataSource; the release
                // below frees the player in any state.
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void OnMessage(Message msg) {
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        msurfaceHolder = surfaceHolder;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero width or height means the size is unknown, so the surface size is left as it was.
        if (width != 0 && height != 0) {
            msurfaceHolder.setFixedSize(width, height);
        } else {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Log.v(TAG, "onPrepared called");

        SetLoadingState(false);
        mMediaPlayer.start();
        if (null != mOnStateChangedListener) {
            mOnStateChangedListener.OnStateChanged(this, 1, 0, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onError called:" + what + " extra=" + extra);

        SetLoadingState(false);
        if (null != mOnStateChangedListener) {
            mOnStateChangedListener.OnStateChanged(this, 100, 0, 0);
        }

        // Returning false makes MediaPlayer also call onCompletion. Loading is already cleared at
        // that point, so an error reports 100 and then 9.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.v(TAG, "onBufferingUpdate called:" + percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, "onCompletion called:");

        // A completion during a pending load is not reported.
        if (!IsLoading()) {
            if (null != mOnStateChangedListener) {
                mOnStateChangedListener.OnStateChanged(this, 9, 0, 0);
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onInfo called:" + what + " " + extra);

        return false;
    }
}
