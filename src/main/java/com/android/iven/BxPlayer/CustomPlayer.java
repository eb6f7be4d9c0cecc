package com.android.iven.BxPlayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

/**
 * Base of the module's players (SystemPlayer, NativePlayer): a loading state, a handler on the
 * main thread whose messages go to OnMessage, and a listener that is told the player's states
 * (1 opened, 3 info, 5 picture size, 8 buffering, 9 stopped, 100 error).
 */
public abstract class CustomPlayer {

    public interface OnStateChangedListener {
        void OnStateChanged(CustomPlayer player, int what, int arg1, int arg2);
    }

    protected OnStateChangedListener mOnStateChangedListener;

    private boolean mIsLoading = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            OnMessage(msg);
        }
    };

    public Handler GetHandler() {
        return mHandler;
    }

    public void SetOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    protected void SetLoadingState(boolean loading) {
        mIsLoading = loading;
    }

    public boolean IsLoading() {
        return mIsLoading;
    }

    /**
     * Subclasses free their engine first; then pending messages are dropped and the listener
     * hears no more.
     */
    public void Release() {
        mHandler.removeCallbacksAndMessages(null);
        mOnStateChangedListener = null;
        mIsLoading = false;
    }

    public abstract boolean Load(String url);

    public abstract void Stop();

    public abstract String GetDownLoadSpeed();

    public abstract void OnLoadTimeOut();

    public abstract void OnMessage(Message msg);

    public abstract void setSurfaceHolder(SurfaceHolder surfaceHolder);
}
