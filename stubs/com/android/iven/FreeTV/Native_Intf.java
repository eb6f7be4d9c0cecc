/*
 * Stand-in for com.android.iven.FreeTV.Native_Intf, the native stream engine (software decoder)
 * behind NativePlayer, which can't be had here. It downloads and decodes nothing: for a URL it can
 * take it posts to NativePlayer's handler what an opened live stream posts (1 opened; after play,
 * 8 with the buffer filling in steps of 25 percent; then 5 with the picture size), and where the
 * engine waits for msg_completion_notify (after 8 and 5) it waits too. No audio, no speed.
 */
package com.android.iven.FreeTV;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import java.util.Arrays;

public class Native_Intf {
    // The picture size the stand-in reports (a usual 16:9 live picture).
    private static final int PICTURE_WIDTH = 640;
    private static final int PICTURE_HEIGHT = 360;
    private static final int OPEN_MS = 300;
    private static final int BUFFER_STEP_MS = 250;
    private static final int BUFFER_STEP = 25;

    private Handler mHandler;
    private boolean mOpened = false;
    private boolean mPlaying = false;
    private int mBuffer = 0;
    // The message whose msg_completion_notify the engine waits for; 0 when none.
    private int mWaitingFor = 0;

    private final Runnable mOpen = new Runnable() {
        @Override
        public void run() {
            mOpened = true;
            mHandler.obtainMessage(1, 0, 0).sendToTarget();
        }
    };

    private final Runnable mBufferStep = new Runnable() {
        @Override
        public void run() {
            mBuffer = Math.min(100, mBuffer + BUFFER_STEP);
            mWaitingFor = 8;
            mHandler.obtainMessage(8, mBuffer, 0).sendToTarget();
        }
    };

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** 0 when the URL is one the engine takes (a stream scheme and a host), -1 otherwise. */
    public int LoadURL(String url) {
        stop();
        Uri uri = Uri.parse(null == url ? "" : url);
        if (null == uri.getHost() || uri.getHost().length() == 0
                || !Arrays.asList("http", "https", "rtsp", "rtmp", "mms").contains(uri.getScheme())) {
            return -1;
        }
        mHandler.postDelayed(mOpen, OPEN_MS);
        return 0;
    }

    public void play() {
        if (mOpened && !mPlaying) {
            mPlaying = true;
            mBuffer = 0;
            mHandler.postDelayed(mBufferStep, BUFFER_STEP_MS);
        }
    }

    public void msg_completion_notify() {
        int done = mWaitingFor;
        mWaitingFor = 0;
        if (8 == done) {
            if (mBuffer < 100) {
                mHandler.postDelayed(mBufferStep, BUFFER_STEP_MS);
            } else {
                mWaitingFor = 5;
                mHandler.obtainMessage(5, PICTURE_WIDTH, PICTURE_HEIGHT).sendToTarget();
            }
        }
    }

    public void stop() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mOpened = false;
        mPlaying = false;
        mWaitingFor = 0;
    }

    public void native_destroy() {
        stop();
        mHandler = null;
    }

    /** The stand-in draws nothing on the surface. */
    public void setLocalDisplay(Surface surface) {
    }

    /** True when the device has a hardware H.264 decoder. */
    public boolean AutoDetectHDCodec() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() && info.isHardwareAccelerated()
                    && Arrays.asList(info.getSupportedTypes()).contains("video/avc")) {
                return true;
            }
        }
        return false;
    }

    /** Bytes read into buf; the stand-in decodes no audio. */
    public int read_audio_data(byte[] buf) {
        return 0;
    }

    /** Bytes per second downloaded; the stand-in downloads nothing. */
    public int GetDownLoadSpeed() {
        return 0;
    }
}
