/*
 * A RelativeLayout that plays one station's stream through the LivePlayer in its layout and shows
 * the station name, the program list and a five-bar wave. The host calls onResume to open the URL.
 * Info code 1 from the player sets isPrepare and shows the playing state, and after that taps on
 * the play button toggle between pause and play. Errors and info code 2 show the stopped state.
 * Share and back taps go to the listener; share passes the station and the program on air.
 */
package net.dortenor.audioview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xhmm.livePlayer.IPlayerListener.IErrorListener;
import com.xhmm.livePlayer.IPlayerListener.IInfoListener;
import com.xhmm.livePlayer.LivePlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dravator.player.R;
import net.dravator.player.entity.LiveProgramEntity;

/**
 * The radio player view: plays one station's stream, shows the station and its program list,
 * play/pause with the wave running while playing, share and back.
 */
public class AudioModule extends RelativeLayout implements OnClickListener {

	private Context context = null;

	private LivePlayer livePlayer;

	private String mUrl;

	private String radioStation;

	/**
	 * Empty until setList runs, so getCurrentProgram returns "" before then.
	 */
	private ArrayList<Object> programList = new ArrayList<Object>();

	// Play/pause taps are ignored until the player reports the stream prepared (info 1).
	private boolean isPrepare = false;

	private ImageButton audioPlay;

	private TextView stationTitle;

	private TextView programTimes;

	private TextView programNames;

	private ImageView[] waves;

	/**
	 * Null until setBackActivityStaticListener is called; share and back taps do nothing while it
	 * is null.
	 */
	Audio_CallBackActivityStaticListener backActivityStaticListener = null;

	public interface Audio_CallBackActivityStaticListener {

		public void audio_callBackActivityStatus(boolean isFull);

		public void audio_callbackFinsh(boolean isfinsh);

		public void audio_collection();

		public void audio_share(String radio_station, String program);
	}

	public void setBackActivityStaticListener(
			Audio_CallBackActivityStaticListener backActivityStaticListener) {
		this.backActivityStaticListener = backActivityStaticListener;
	}

	public AudioModule(Context context, String url, String station) {
		super(context);
		this.context = context;
		mUrl = url;
		radioStation = station;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.audio_module_activity, this);

		findViewById(R.id.Imageback).setOnClickListener(this);
		findViewById(R.id.Imageshare).setOnClickListener(this);
		audioPlay = (ImageButton) findViewById(R.id.Audio_play);
		audioPlay.setOnClickListener(this);
		audioPlay.setImageResource(R.drawable.audio_button_play_style);

		stationTitle = (TextView) findViewById(R.id.tvPlayerTitle);
		stationTitle.setText(station);
		programTimes = (TextView) findViewById(R.id.Item_Movie_Time);
		programNames = (TextView) findViewById(R.id.Item_Movie_Name);

		View waveView = findViewById(R.id.waveView);
		waves = new ImageView[] { (ImageView) waveView.findViewById(R.id.ivWave1),
				(ImageView) waveView.findViewById(R.id.ivWave2),
				(ImageView) waveView.findViewById(R.id.ivWave3),
				(ImageView) waveView.findViewById(R.id.ivWave4),
				(ImageView) waveView.findViewById(R.id.ivWave5) };

		livePlayer = (LivePlayer) findViewById(R.id.livePlayer);
		initListener();
	}

	private void initListener() {
		livePlayer.setOnInfoListener(new IInfoListener() {

			@Override
			public boolean OnInfo(int iInfoCode, String errorString) {
				if (iInfoCode == 1) {// 准备好并开始播放
					isPrepare = true;
					showPlaying(true);
				} else if (iInfoCode == 2) {// 播放结束
					showPlaying(false);
				}
				return true;
			}
		});
		livePlayer.setOnErrorListener(new IErrorListener() {

			@Override
			public boolean OnError(int iErrorCode, String errorString) {
				// Any error shows the stopped state but leaves isPrepare as it was, so taps still
				// reach the player.
				showPlaying(false);
				return true;
			}
		});
	}

	/** Fills the program list: start times and titles, one program a line. */
	public void setList(List<Object> pgData) {
		// pgData must be an ArrayList of LiveProgramEntity objects, or the casts throw
		// ClassCastException. The list is kept by reference, not copied.
		programList = (ArrayList<Object>) pgData;
		StringBuilder times = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (Object o : programList) {
			LiveProgramEntity entry = (LiveProgramEntity) o;
			// A newline goes before every entry except the first, so the two TextViews line up row
			// by row. An empty list shows empty text.
			if (times.length() > 0) {
				times.append('\n');
				names.append('\n');
			}
			times.append(entry.getBILL_START_TIME());
			names.append(entry.getBILL_TITLE());
		}
		programTimes.setText(times);
		programNames.setText(names);
	}

	/**
	 * The program on air: the last one in the list whose start time ("HH:mm") is not after now,
	 * or "" when none has started.
	 */
	private String getCurrentProgram() {
		Calendar now = Calendar.getInstance();
		// Minutes since midnight; 14:30 gives 870.
		int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		String program = "";
		for (Object o : programList) {
			LiveProgramEntity entry = (LiveProgramEntity) o;
			String[] hm = entry.getBILL_START_TIME().split(":");
			// a list made just after the hour has minutes such as "0-2"
			if (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1].replace("0-", "-")) <= nowMinutes) {
				program = entry.getBILL_TITLE();
			}
		}
		return program;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Audio_play) {
			playing();
		} else if (v.getId() == R.id.Imageshare) {
			if (backActivityStaticListener != null) {
				backActivityStaticListener.audio_share(radioStation, getCurrentProgram());
			}
		} else if (v.getId() == R.id.Imageback) {
			if (backActivityStaticListener != null) {
				backActivityStaticListener.audio_callbackFinsh(true);
			}
		}
	}

	public void playing() {
		// Taps are ignored until info 1 arrives after openUrl, so play and pause are never called
		// on a stream that is not yet prepared.
		if (!isPrepare) {
			return;
		}
		// A playing stream is paused, anything else is started.
		if (livePlayer.isPlaying()) {
			livePlayer.pause();
			showPlaying(false);
		} else {
			livePlayer.play();
			showPlaying(true);
		}
	}

	/** Playing shows the pause button and runs the wave; otherwise the play button, wave still. */
	private void showPlaying(boolean playing) {
		if (playing) {
			audioPlay.setImageResource(R.drawable.audio_button_pause_style);
			for (int i = 0; i < waves.length; i++) {
				// Each bar loads its own Animation because each needs its own start offset. The
				// five bars start at 0, 100, 200, 300 and 400 ms.
				Animation wave = AnimationUtils.loadAnimation(context, R.anim.wave_ani);
				// Each bar starts a little later than the one before it.
				wave.setStartOffset(i * 100);
				waves[i].startAnimation(wave);
			}
		} else {
			audioPlay.setImageResource(R.drawable.audio_button_play_style);
			for (ImageView wave : waves) {
				wave.clearAnimation();
			}
		}
	}

	public void onResume(boolean isPause) {
		if (!isPause) {
			// Runs only when the host was stopped or is starting for the first time: the stream is
			// reopened from mUrl and isPrepare goes false, so taps wait for the new info 1. After
			// a plain pause nothing happens here, and the paused stream is left for the play
			// button.
			isPrepare = false;
			livePlayer.openUrl(mUrl, 0);
		}
	}

	public void onPause() {
		if (livePlayer.isPlaying()) {
			livePlayer.pause();
			showPlaying(false);
		}
	}

	public void onStop() {
		// With isPrepare cleared, play taps stay ignored until onResume reopens the stream and the
		// player reports it prepared.
		isPrepare = false;
		livePlayer.stop();
		showPlaying(false);
	}

	public void onDestroy() {
		livePlayer.stop();
	}
}
