package com.ralrivia.livesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.android.iven.BxPlayer.CustomPlayer;
import com.android.iven.BxPlayer.NativePlayer;
import com.android.iven.BxPlayer.SystemPlayer;

import java.util.ArrayList;

/**
 * The live picture (R.id.livePlayer in live_player). Plays a URL of its list through NativePlayer,
 * or SystemPlayer where the device decodes H.264 in hardware, holds a livejni session while
 * playing, and posts to the activity's handler: 1 each second and on buffering (arg1 play time in
 * seconds, arg2 buffer percent), 2 on an error (arg1 an ERROR_* code), 5 when the picture is up.
 */
public class LivePlayer extends SurfaceView implements Sdk_Interface, SurfaceHolder.Callback,
        CustomPlayer.OnStateChangedListener {
    // A stream not opened after this long is given up.
    private static final int LOAD_TIMEOUT_MS = 20000;

    private Handler mHandler;
    private ArrayList<String> mUrls = new ArrayList<String>();
    private int mIndex = 0;
    private CustomPlayer mPlayer;
    // Set when SystemPlayer waits for the surface before loading.
    private String mPendingUrl;
    private boolean mSurfaceReady = false;
    private boolean mPlaying = false;
    private long mPlayStart;
    private int mBufferPercent = 0;
    private int mVideoWidth = 0, mVideoHeight = 0;
    private int mScaleFlag = SCREEN_FULL, mScreenWidth, mScreenHeight, mGap;

    private final Handler mTimer = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            postPlayTime();
            mTimer.postDelayed(this, 1000);
        }
    };

    private final Runnable mLoadTimeOut = new Runnable() {
        @Override
        public void run() {
            mPlayer.OnLoadTimeOut();
            fail(ERROR_NET);
        }
    };

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void setUrl(ArrayList<String> list) {
        mUrls = list;
    }

    @Override
    public boolean getPlayerState() {
        return livejni.getState() == livedefine.ENGINE_READY;
    }

    @Override
    public int getStreamType() {
        return livejni.getStreamType();
    }

    @Override
    public void StartPlay(int point) {
        Stop();
        mIndex = point;
        NativePlayer nativePlayer = new NativePlayer();
        if (nativePlayer.AutoDetectHDCodec()) {
            nativePlayer.Release();
            mPlayer = new SystemPlayer();
        } else {
            mPlayer = nativePlayer;
        }
        mPlayer.SetOnStateChangedListener(this);
        mPlayer.setSurfaceHolder(getHolder());
        // MediaPlayer needs the surface to load; the native engine takes it whenever it comes.
        if (mSurfaceReady || mPlayer instanceof NativePlayer) {
            load(mUrls.get(point));
        } else {
            mPendingUrl = mUrls.get(point);
        }
    }

    @Override
    public void Play() {
        StartPlay(mIndex);
    }

    /** Stops the stream but keeps the list and index, so Play starts it again. */
    @Override
    public void pauseSession() {
        Stop();
    }

    @Override
    public void Stop() {
        mTimer.removeCallbacksAndMessages(null);
        mPlaying = false;
        mPendingUrl = null;
        if (null != mPlayer) {
            mPlayer.Release();
            mPlayer = null;
        }
        livejni.stopSession(0);
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public void setScale(int flag, int screenWidth, int screenHeight, int gap) {
        mScaleFlag = flag;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mGap = gap;
        applyScale();
    }

    // Full: the whole screen. Scaled: inside the gap, with the picture's shape once it is known.
    private void applyScale() {
        int width = mScreenWidth - 2 * mGap;
        int height = mScreenHeight - 2 * mGap;
        if (SCREEN_SCALE == mScaleFlag && mVideoWidth > 0 && mVideoHeight > 0) {
            if (width * mVideoHeight > height * mVideoWidth) {
                width = height * mVideoWidth / mVideoHeight;
            } else {
                height = width * mVideoHeight / mVideoWidth;
            }
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    private void load(String url) {
        mPendingUrl = null;
        if (mPlayer.Load(url)) {
            mTimer.postDelayed(mLoadTimeOut, LOAD_TIMEOUT_MS);
        } else {
            fail(ERROR_DATA_ERROR);
        }
    }

    @Override
    public void OnStateChanged(CustomPlayer player, int what, int arg1, int arg2) {
        switch (what) {
            case 1:
                // Opened and playing. NativePlayer reports the picture later (5); MediaPlayer
                // sizes and draws it on the surface itself.
                mTimer.removeCallbacks(mLoadTimeOut);
                mPlayStart = SystemClock.uptimeMillis();
                mBufferPercent = 0;
                if (player instanceof SystemPlayer ? pictureUp(getWidth(), getHeight()) : startSession(0, 0)) {
                    mPlaying = true;
                    mTimer.post(mTick);
                }
                break;
            case 8:
                mBufferPercent = arg1;
                if (mPlaying) {
                    postPlayTime();
                }
                break;
            case 5:
                if (arg1 != mVideoWidth || arg2 != mVideoHeight) {
                    mVideoWidth = arg1;
                    mVideoHeight = arg2;
                    getHolder().setFixedSize(arg1, arg2);
                    applyScale();
                    ((NativePlayer) player).SetVideoHolderSize(arg1, arg2);
                }
                pictureUp(arg1, arg2);
                break;
            case 9:
                fail(ERROR_PLYAERSTOP_RECONNECT);
                break;
            case 100:
                fail(ERROR_NET);
                break;
        }
    }

    private boolean pictureUp(int width, int height) {
        boolean ok = startSession(width, height);
        if (ok) {
            mHandler.sendEmptyMessage(5);
        }
        return ok;
    }

    // The engine's session carries the picture size: none (0x0) means a sound-only stream.
    private boolean startSession(int width, int height) {
        if (0 == livejni.startSession(getHolder().getSurface(), mIndex, width, height, 0)) {
            return true;
        }
        fail(livejni.getLastError());
        return false;
    }

    private void postPlayTime() {
        int seconds = (int) ((SystemClock.uptimeMillis() - mPlayStart) / 1000);
        mHandler.obtainMessage(1, seconds, mBufferPercent).sendToTarget();
    }

    // The failed player is heard no more; the activity decides what follows.
    private void fail(int error) {
        mTimer.removeCallbacksAndMessages(null);
        mPlaying = false;
        mPlayer.SetOnStateChangedListener(null);
        livejni.stopSession(0);
        mHandler.obtainMessage(2, error, 0).sendToTarget();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (null != mPlayer) {
            mPlayer.setSurfaceHolder(holder);
            if (null != mPendingUrl) {
                load(mPendingUrl);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }
}
