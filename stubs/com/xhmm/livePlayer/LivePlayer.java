// Stand-in for the video player SDK's view com.xhmm.livePlayer.LivePlayer (a native player engine
// that cannot be had): a SurfaceView that hands the URL on to android.media.MediaPlayer. It reports
// info 1 when the source is prepared and playing, a time update (seconds) every second while
// playing, info 2 at the end, and errors. Only the members VideoModule calls.
package com.xhmm.livePlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.xhmm.livePlayer.IPlayerListener.IBufferingUpdateListener;
import com.xhmm.livePlayer.IPlayerListener.IErrorListener;
import com.xhmm.livePlayer.IPlayerListener.IInfoListener;
import com.xhmm.livePlayer.IPlayerListener.ITimeUpdateListener;

public class LivePlayer extends SurfaceView implements SurfaceHolder.Callback {

	private MediaPlayer player;
	private boolean prepared;
	private int pendingSeek;
	private int scaleMode;
	private int videoWidth, videoHeight;
	private SurfaceHolder surface;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private IBufferingUpdateListener bufferingListener;
	private ITimeUpdateListener timeListener;
	private IInfoListener infoListener;
	private IErrorListener errorListener;

	private final Runnable ticker = new Runnable() {
		public void run() {
			if (player == null || !prepared) {
				return;
			}
			if (player.isPlaying() && timeListener != null) {
				timeListener.OnTimeUpdate(player.getCurrentPosition() / 1000, getDuration());
			}
			handler.postDelayed(this, 1000);
		}
	};

	public LivePlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnBufferingUpdateListener(IBufferingUpdateListener l) {
		bufferingListener = l;
	}

	public void setOnTimeUpdateListener(ITimeUpdateListener l) {
		timeListener = l;
	}

	public void setOnInfoListener(IInfoListener l) {
		infoListener = l;
	}

	public void setOnErrorListener(IErrorListener l) {
		errorListener = l;
	}

	/** Opens and starts url; mode is the engine's open mode (0: normal), unused by MediaPlayer. */
	public void openUrl(String url, int mode) {
		stop();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer p) {
				if (p != player) {
					return;
				}
				prepared = true;
				if (pendingSeek > 0) {
					p.seekTo(pendingSeek * 1000);
					pendingSeek = 0;
				}
				p.start();
				if (infoListener != null) {
					infoListener.OnInfo(1, null);
				}
				handler.post(ticker);
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer p) {
				if (p == player && infoListener != null) {
					infoListener.OnInfo(2, null);
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer p, int what, int extra) {
				return errorListener != null && errorListener.OnError(what, "error " + what + "/" + extra);
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer p, int percent) {
				if (bufferingListener != null) {
					bufferingListener.OnBufferingUpdate(percent);
				}
			}
		});
		mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer p, int w, int h) {
				videoWidth = w;
				videoHeight = h;
				requestLayout();
			}
		});
		try {
			mp.setDataSource(url);
			if (surface != null) {
				mp.setDisplay(surface);
			}
			mp.prepareAsync();
		} catch (Exception e) {
			if (errorListener != null) {
				errorListener.OnError(-1, String.valueOf(e.getMessage()));
			}
		}
	}

	public void stop() {
		handler.removeCallbacks(ticker);
		if (player != null) {
			MediaPlayer mp = player;
			player = null;
			prepared = false;
			mp.release();
		}
		pendingSeek = 0;
	}

	public void play() {
		if (player != null && prepared) {
			player.start();
		}
	}

	public void pause() {
		if (player != null && prepared) {
			player.pause();
		}
	}

	/** Seeks to sec seconds; before the source is prepared the seek is applied once it is. */
	public void seek(int sec) {
		if (player != null && prepared) {
			player.seekTo(sec * 1000);
		} else {
			pendingSeek = sec;
		}
	}

	public boolean isPlaying() {
		return player != null && prepared && player.isPlaying();
	}

	/** Duration in seconds, 0 while unknown (live streams report none). */
	public int getDuration() {
		if (player == null || !prepared) {
			return 0;
		}
		return Math.max(0, player.getDuration() / 1000);
	}

	/** Mode 1 stretches the picture over the whole view, mode 0 keeps its aspect ratio. */
	public void doFullScreen(int mode, int x, int y, int w) {
		scaleMode = mode;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(videoWidth, widthMeasureSpec);
		int h = getDefaultSize(videoHeight, heightMeasureSpec);
		if (scaleMode == 0 && videoWidth > 0 && videoHeight > 0) {
			if (videoWidth * h > w * videoHeight) {
				h = w * videoHeight / videoWidth;
			} else {
				w = h * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(w, h);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
