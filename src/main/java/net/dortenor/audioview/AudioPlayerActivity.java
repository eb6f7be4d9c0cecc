package net.dortenor.audioview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import java.util.List;

import net.dravator.player.R;
import net.dortenor.audioview.AudioModule.Audio_CallBackActivityStaticListener;

/**
 * Hosts a single AudioModule in framecontainer, built from the intent's "url" and
 * "radiostation"; the lifecycle callbacks are passed on to it.
 */
public class AudioPlayerActivity extends Activity {

	protected AudioModule audioModule = null;

	private boolean isPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_player_layout);
		FrameLayout frameContainer = (FrameLayout) findViewById(R.id.framecontainer);
		audioModule = new AudioModule(this, getIntent().getStringExtra("url"),
				getIntent().getStringExtra("radiostation"));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		audioModule.setLayoutParams(params);
		frameContainer.addView(audioModule);
	}

	/** mContext must implement Audio_CallBackActivityStaticListener. */
	public void setBackActivityListener(Context mContext) {
		if (audioModule != null) {
			audioModule
					.setBackActivityStaticListener((Audio_CallBackActivityStaticListener) mContext);
		}
	}

	/** The station's program list: LiveProgramEntity objects. */
	public void setList(List<Object> pgData) {
		if (audioModule != null) {
			audioModule.setList(pgData);
		}
	}

	@Override
	protected void onResume() {
		// isPause is true only between onPause and onStop: after a plain pause the stream is
		// kept, after a stop (and at the first start) it is opened.
		audioModule.onResume(isPause);
		super.onResume();
	}

	@Override
	protected void onPause() {
		audioModule.onPause();
		isPause = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		audioModule.onStop();
		isPause = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		audioModule.onDestroy();
		super.onDestroy();
	}
}
