/*
 * Player that drives a native engine through Native_Intf and turns the engine's messages into
 * state callbacks. The engine receives the handler from GetHandler, and OnMessage reacts by
 * message code. Code 1 starts playback when a load is pending. Other codes are forwarded to
 * mOnStateChangedListener, and some are answered with msg_completion_notify. Code -1000 builds an
 * audio task for a given sample rate and channel count, and -999 pauses or starts it. The task
 * pulls PCM bytes from the engine with read_audio_data and writes them to an AudioTrack until it
 * is cancelled, a read returns nothing, or a write falls short.
 */
package com.android.iven.BxPlayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.android.iven.FreeTV.Native_Intf;

public class NativePlayer extends CustomPlayer {
    private static final String TAG = "Ralrivia_TV(ui_np)";

    private Native_Intf mNative_Intf;

    /**
     * Made on message -1000 and cleared by ReleaseAudio; null means no audio task exists.
     */
    private audioPlayTask audioplayer;

    /**
     * Last size passed to SetVideoHolderSize; message 5 compares its arguments against these.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public NativePlayer() {
        mNative_Intf = new Native_Intf();
        // The handler is set at construction, before any load can start.
        mNative_Intf.setHandler(GetHandler());
    }

    @Override
    public void Release() {
        // Once this runs, the null checks make Stop, GetDownLoadSpeed, setSurfaceHolder and the
        // notifies do nothing.
        // The audio task reads through the engine, so it is stopped before the engine goes.
        ReleaseAudio();
        if (null != mNative_Intf) {
            mNative_Intf.native_destroy();
            mNative_Intf = null;
        }

        super.Release();
    }

    @Override
    public boolean Load(String url) {
        boolean ret = false;

        // A load already in progress returns false without touching the engine. Otherwise the
        // current stream is stopped first. The loading state is set only when LoadURL returns 0,
        // so any other code leaves the player idle and returns false.
        if (!IsLoading()) {
            Stop();

            int iret = 0;
            iret = mNative_Intf.LoadURL(url);
            if (0 == iret) {
                SetLoadingState(true);
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public String GetDownLoadSpeed() {
        String speed = null;

        // After Release the engine is gone and the speed is null.
        if (null != mNative_Intf) {
            speed = String.valueOf(mNative_Intf.GetDownLoadSpeed());
        }

        return speed;
    }

    @Override
    public void OnLoadTimeOut() {
        Stop();
    }

    @Override
    public void Stop() {
        if (null != mNative_Intf) {
            mNative_Intf.stop();
        }
    }

    @Override
    public void OnMessage(Message msg) {
        switch (msg.what) {
            case (1): {
                // Honoured only while loading, so a repeated 1 after playback begins neither calls
                // play again nor reaches the listener.
                if (IsLoading()) {
                    SetLoadingState(false);

                    if (null != mNative_Intf) {
                        mNative_Intf.play();
                    }

                    if (null != mOnStateChangedListener) {
                        mOnStateChangedListener.OnStateChanged(this, msg.what, msg.arg1, msg.arg2);
                    }
                }
            }
            break;

            case (3): {
                if (null != mOnStateChangedListener) {
                    mOnStateChangedListener.OnStateChanged(this, msg.what, msg.arg1, msg.arg2);
                }
            }
            break;

            case (5): {
                // The engine is answered only when the reported size equals the stored one; e.g.
                // after SetVideoHolderSize(640, 360), a message with 640 and 360 is answered,
                // while 640 and 480 is only forwarded.
                if ((mVideoWidth == msg.arg1) && (mVideoHeight == msg.arg2)) {
                    if (null != mNative_Intf) {
                        mNative_Intf.msg_completion_notify();
                    }
                }

                if (null != mOnStateChangedListener) {
                    mOnStateChangedListener.OnStateChanged(this, msg.what, msg.arg1, msg.arg2);
                }
            }
            break;

            case (8): {
                // Unlike 5, the listener hears of 8 before the engine is answered.
                if (null != mOnStateChangedListener) {
                    mOnStateChangedListener.OnStateChanged(this, msg.what, msg.arg1, msg.arg2);
                }

                if (null != mNative_Intf) {
                    mNative_Intf.msg_completion_notify();
                }
            }
            break;

            case (9): {
                // arg1 of 100 stops the engine and is always forwarded; any other arg1 is
                // forwarded only when no load is pending, so it is dropped during a load.
                if (100 == msg.arg1) {
                    Stop();

                    if (null != mOnStateChangedListener) {
                        mOnStateChangedListener.OnStateChanged(this, msg.what, msg.arg1, msg.arg2);
                    }
                } else if (!IsLoading()) {
                    if (null != mOnStateChangedListener) {
                        mOnStateChangedListener.OnStateChanged(this, msg.what, msg.arg1, msg.arg2);
                    }
                }
            }
            break;

            case (100): {
                // Clears the pending load without stopping the engine.
                SetLoadingState(false);

                if (null != mOnStateChangedListener) {
                    mOnStateChangedListener.OnStateChanged(this, msg.what, msg.arg1, msg.arg2);
                }
            }
            break;

            // arg1 of 1 tears the audio task down; any other value runs the current task, if there
            // is one. An AsyncTask can run only once, so a second run of the same task throws
            // IllegalStateException, which this catch logs. The engine is answered on every path.
            case (-999): {
                try {
                    int isPause = msg.arg1;
                    if (1 == isPause) {
                        Log.v(TAG, "avmgr_pauseAudio");
                        ReleaseAudio();
                    } else {
                        if (null != audioplayer) {
                            audioplayer.execute();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "--error: " + e.getMessage(), e);
                }

                if (null != mNative_Intf) {
                    mNative_Intf.msg_completion_notify();
                }
            }
            break;

            // Replaces any existing task with one set to sample rate arg1 and channel count arg2;
            // it does not run until a -999 with arg1 other than 1.
            case (-1000): {
                ReleaseAudio();
                CreateAudio(msg.arg1, msg.arg2);
            }
            break;
        }
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (null != mNative_Intf) {
            // surfaceHolder must not be null while the engine exists.
            mNative_Intf.setLocalDisplay(surfaceHolder.getSurface());
        }
    }

    /**
     * Stores the size for the comparison in message 5, then answers the engine whether or not the
     * size changed.
     */
    public void SetVideoHolderSize(int width, int height) {
        if (mVideoWidth != width) {
            mVideoWidth = width;
        }

        if (mVideoHeight != height) {
            mVideoHeight = height;
        }

        if (null != mNative_Intf) {
            mNative_Intf.msg_completion_notify();
        }
    }
    
    public boolean AutoDetectHDCodec()
    {
        boolean ret = false;
        
        if (null != mNative_Intf) {
        	ret = mNative_Intf.AutoDetectHDCodec();
        }
        
        return ret;
    }

    private void CreateAudio(int frequence, int channels) {
        audioplayer = new audioPlayTask();
        audioplayer.Create(frequence, channels);
    }

    /**
     * cancel(true) marks the task as cancelled, which the read loop checks on each pass, and
     * interrupts its thread. Any exception from get is only logged. The field is cleared either
     * way, so a later -1000 starts from no task.
     */
    private void ReleaseAudio() {
        if (null != audioplayer) {
            try {
                audioplayer.cancel(true);
                Thread.sleep(20);
                audioplayer.get();
            } catch (Exception e) {
                Log.e(TAG, "audio player --error: " + e.getMessage(), e);
            }

            Log.v(TAG, "avmgr_pauseAudio ok\n");
            audioplayer = null;
        }
    }

    /**
     * Defaults to 8000 Hz stereo 16-bit PCM. Create must run before the task starts; without a
     * track, doInBackground returns at once.
     */
    class audioPlayTask extends AsyncTask<Void, Integer, Void> {
        private int mfrequence = 8000;
        private int mchannels = 2;
        private AudioTrack track;
        private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; // 音频编码方式
        private int minBufferSize = 1024;

        public void Create(int frequence, int channels) {
            mfrequence = frequence;
            mchannels = channels;

            Create();
        }

        public void Create() {

            if (track != null) {
                track = null;
            }

            // Only a channel count of exactly 1 gives mono; any other count, 0 or 6 included,
            // gives stereo.
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            if (1 == mchannels) {
                channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            }

            minBufferSize = AudioTrack.getMinBufferSize(mfrequence, channelConfig, audioEncoding);
            // An error code (below 1) means the device refuses this setup; no track is made and
            // the task plays nothing.
            if (minBufferSize <= 0) {
                return;
            }
            track = new AudioTrack(AudioManager.STREAM_MUSIC, mfrequence,
                    channelConfig, audioEncoding,
                    minBufferSize, AudioTrack.MODE_STREAM);

            Log.v(TAG, "PlayTask " + track + " " + minBufferSize + " " + mfrequence + " " + mchannels);
            // The track is built with the full minimum buffer, but each read asks for half of it,
            // at most 1024 bytes; e.g. a minimum of 3528 gives reads of 1024, and 1200 gives 600.
            minBufferSize /= 2;
            if (minBufferSize > 1024) {
                minBufferSize = 1024;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            int n = 0;
            Log.v(TAG, "start audio player " + minBufferSize);

            if (track != null) {
                byte[] bytes_pkg = new byte[minBufferSize];
                try {
                    track.play();// 开始播放
                    while (!isCancelled()) { // 播放
                        n = 0;
                        if (null != mNative_Intf) {
                            // Once the engine is released, n stays 0 and the loop ends.
                            n = mNative_Intf.read_audio_data(bytes_pkg);
                        }

                        if (n <= 0) {
                            Log.v(TAG, "audio track break= " + n);
                            break;
                        }
                        // A short or failed write also ends the loop. An exception skips
                        // track.stop and is logged; the track is released either way.
                        if (n != track.write(bytes_pkg, 0, n)) {
                            Log.v(TAG, "reset audio player\n");
                            break;
                        }

                    }
                    track.stop();// 停止播放
                } catch (Exception e) {
                    Log.e(TAG, "audio player --error: " + e.getMessage(), e);
                } finally {
                    track.release();
                }

                Log.v(TAG, "stop audio player " + isCancelled());
            }

            return null;
        }
    }
}
