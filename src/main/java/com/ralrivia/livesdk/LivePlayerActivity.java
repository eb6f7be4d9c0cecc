/*
 * Full-screen live stream player screen: on each resume it reads a URL and a display name from the
 * launching intent, hands a one-entry playlist to the player view found in the layout, and shows
 * loading views until the player reports progress. Messages the player posts to mHandler drive the
 * play clock, the buffering label and the error dialog. The volume and brightness sliders write
 * straight to the music stream and the window, and keep their values in the "audio" preferences. A
 * background thread counts idle seconds in hide_timer_count and hides the top and bottom bars
 * after five ticks, and touching a control resets the count to 1.
 */
package com.ralrivia.livesdk;

import Bon.player.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.iven.BxPlayer.SeekBar_Vertical;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.ralrivia.BaseActivity;
import net.ralrivia.utils.MsgBox;

public class LivePlayerActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Music stream volume read from AudioManager in init, used as the volume slider's starting
	 * position.
	 */
	private int current;
	private static final String TAG = "Ralrivia_TV(ma)";
	private RelativeLayout TopBar_layout ,BottomBar_layout;
	private ProgressBar progressBar;
	private TextView LiveBuffing,tvPlayingtime,tvBuffering,tvStreamName;
	private ImageButton Volume,Brightness,ivStretch;
	private RelativeLayout rlMain,hidecontainer;
	private Sdk_Interface livePlayer;
	private SeekBar Play_Seekbar;
	private SeekBar_Vertical Volume_Bar,Brightness_Bar;
	private AudioManager mAudioManager; 
	private SharedPreferences audioSharedPreferences,sharedScreen;
	private TextView Speed;
	private String currentname = "";
	private int value = 0;
	/**
	 * Idle-seconds counter shared by the UI thread and BarHideThread, hence volatile; 1 means just
	 * reset, and 6 means the hide has fired and the thread's loop has ended.
	 */
	private volatile int hide_timer_count = 1;
	/**
	 * mIsPlaying gates the stretch button and follows buffering reports; mIsLoading stays true
	 * from BeginPlayURL until the first progress message arrives.
	 */
	private boolean mIsPlaying = false,mIsLoading = false,mIsFullScreen = true,mIsHideBar = false,mIsPushMode = false;
	private int screenWidth,screenHeight;
	private String url = "";
	private int maxvolume, defaultVolume = 5;
	private AlertDialog alert;
	private final static String FULL_SCREEN = "screen_status";
	private String shareName = "Screen",shareKey = FULL_SCREEN;
	private String Stream_Name;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
	 * still points to that same activity.
	 */
	public static LivePlayerActivity bxPlayerActivity = null;
	
	/**
	 * Shared by both vertical sliders, which are told apart by view id; any change resets the hide
	 * countdown.
	 */
	private SeekBar_Vertical.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar_Vertical.OnSeekBarChangeListener() {

		// 进度条改变时执行
		@Override
		public void onProgressChanged(SeekBar_Vertical VerticalSeekBar,
				int progresValue, boolean fromUser) {
			if (VerticalSeekBar.getId() == R.id.Volume_Bar) {
				// The slider's max is the stream's max volume, so progress is used directly as the
				// volume index. Zero is never saved, so the stored value keeps the last audible
				// level.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progresValue, 0);
				if (progresValue > 0) {
					saveAudio(progresValue);
				}
				if(progresValue == 0){
					Volume_Bar.setProgress(0);
				}
			}
			
			if (VerticalSeekBar.getId() == R.id.Brightness_Bar) {
				// A value below 20 (of 255, about 0.08 window brightness) is pushed back to 20,
				// and the clamped value is both applied and saved.
				if (progresValue >= 20) {
					Brightness_Bar.setProgress(progresValue);
				} else {
					progresValue = 20;
					Brightness_Bar.setProgress(progresValue);
				}
				setBrightness(LivePlayerActivity.this, progresValue);
				savebrightness(progresValue);
			}
			
			hide_timer_count = 1;
		}

		@Override
		public void onStartTrackingTouch(SeekBar_Vertical VerticalSeekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar_Vertical VerticalSeekBar) {
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.live_player);
		bxPlayerActivity = this;
		init();
		// The first hide countdown starts here; later ones are started by restartBarHide once this
		// thread has ended.
		BarHideThread barhide = new BarHideThread();
		barhide.start();
	}
	
	public void setBrightness(Activity act, int value) {
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Maps a 0..255 level to the window's 0..1 brightness override, e.g. 128 gives about 0.50;
		// only this window changes, not the system setting.
		lp.screenBrightness = value * (1f / 255f);
		act.getWindow().setAttributes(lp);
	}

	public int getScreenBrightness(Activity activity) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			// Returns the system brightness setting, or 0 if it can't be read.
			nowBrightnessValue = Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}
	
	@Override
	protected void onDestroy() {
		livePlayer.Stop();
		if (bxPlayerActivity == this) {
			bxPlayerActivity = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Each resume rereads the intent and restarts the stream from scratch, pairing with the
		// Stop in onPause.
		playerSetting();
		super.onResume();
	}
	
	@SuppressWarnings("deprecation")
	public void init(){
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		this.getWindow().setAttributes(params);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		rlMain = (RelativeLayout)findViewById(R.id.rlMain);
		rlMain.setOnClickListener(this);
		// The player is a layout view that implements Sdk_Interface; its handler is set here,
		// before any BeginPlayURL, so progress and error messages reach mHandler.
		livePlayer = (Sdk_Interface)findViewById(R.id.livePlayer);
		livePlayer.setHandler(mHandler);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);   
		progressBar = (ProgressBar)findViewById(R.id.progress);
		LiveBuffing = (TextView)findViewById(R.id.LiveBuffing);
		hidecontainer = (RelativeLayout)findViewById(R.id.hidecontainer);
		TopBar_layout = (RelativeLayout)findViewById(R.id.TopBarlayout);
		TopBar_layout.setOnClickListener(this);
		Play_Seekbar = (SeekBar)findViewById(R.id.Play_Seekbar);
		Play_Seekbar.setEnabled(false);
		Volume = (ImageButton)findViewById(R.id.Volume);
		Volume.setOnClickListener(this);
		Brightness = (ImageButton)findViewById(R.id.Brightness);
		Brightness.setOnClickListener(this);
		tvPlayingtime = (TextView)findViewById(R.id.Playingtime);
		tvBuffering = (TextView)findViewById(R.id.tvBuffering);
		Brightness_Bar = (SeekBar_Vertical)findViewById(R.id.Brightness_Bar);
		ivStretch = (ImageButton)findViewById(R.id.Imagestretch);
		ivStretch.setOnClickListener(this);
		tvStreamName = (TextView)findViewById(R.id.StreamName);
		Speed = (TextView)findViewById(R.id.Speed);
		BottomBar_layout = (RelativeLayout)findViewById(R.id.BottomBarlayout);
		BottomBar_layout.setOnClickListener(this);
		current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxvolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current,AudioManager.FLAG_PLAY_SOUND);
		DisplayMetrics dm = new DisplayMetrics();       
		getWindowManager().getDefaultDisplay().getMetrics(dm);     
		screenWidth = dm.widthPixels; 
		screenHeight = dm.heightPixels;
		// Bar and slider heights are fractions of the screen height, multiplied before dividing to
		// keep integer precision; a 1080-pixel height gives 140, 194 and 667 pixels.
		TopBar_layout.getLayoutParams().height = screenHeight * 13/100;
		BottomBar_layout.getLayoutParams().height = screenHeight * 18/100;
		Brightness_Bar.getLayoutParams().height = screenHeight * 618/1000;
		Brightness_Bar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		int currentscreen = getScreenBrightness(this); 
		Volume_Bar = (SeekBar_Vertical)findViewById(R.id.Volume_Bar);
		Volume_Bar.getLayoutParams().height = screenHeight * 618/1000;
		Volume_Bar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		Volume_Bar.setMax(maxvolume);
		audioSharedPreferences = getSharedPreferences("audio", Context.MODE_PRIVATE);
		int currentAudio = current;
		// Fall back to the default volume when none has been stored
		if (currentAudio < 0) {
			int audio = audioSharedPreferences.getInt("audio", -1);
			if (audio < 0) {
				currentAudio = defaultVolume;
				saveAudio(currentAudio);
			}
		}
		Volume_Bar.setProgress(currentAudio);
		// A brightness saved by the slider wins over the system value, which only seeds the level
		// when nothing is stored yet.
		currentscreen = audioSharedPreferences.getInt("brightness",currentscreen);
		Brightness_Bar.setProgress(currentscreen);
		setBrightness(this, currentscreen);
		sharedScreen = this.getSharedPreferences(FULL_SCREEN, Context.MODE_PRIVATE);
		// Playback always starts in full-screen mode, which also writes true to the stored screen
		// flag.
		setVideoScale(true);
	}
	
	public void saveAudio(int progress){
		// commit writes synchronously, once for each slider change that reaches it.
		SharedPreferences.Editor sharedata1 = audioSharedPreferences.edit();
		sharedata1.putInt("audio",progress);
		sharedata1.commit();
	}
	
	public void savebrightness(int progress){
		SharedPreferences.Editor sharedata1 = audioSharedPreferences.edit();
		sharedata1.putInt("brightness",progress);
		sharedata1.commit();
	}
	
	public void playerSetting(){
		url = this.getIntent().getStringExtra("url");
		currentname = this.getIntent().getStringExtra("currentname");  
		// Without a name the title stays empty rather than showing a bare prefix.
		Stream_Name = !TextUtils.isEmpty(currentname) ? "正在播放:" + currentname : "";
		BottomBar_layout.setVisibility(View.VISIBLE);
		TopBar_layout.setVisibility(View.VISIBLE);
		BeginPlayURL();
	}
	
	@Override
	protected void onPause(){
		// Stopping here means any return to the screen restarts the stream through onResume.
		livePlayer.Stop();
		// The dialog is only dismissed when the activity is finishing, not on a plain pause.
		if(this.isFinishing() && alert != null && alert.isShowing()){
			alert.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event)
	{
		// Back finishes the activity. The volume keys step the music stream by one unit without
		// the system volume panel, mirror the new level on the slider and reveal it. Handled keys
		// return true so they are consumed, and other keys go to the superclass.
		boolean flag = true;
		if(keyCoder == KeyEvent.KEYCODE_BACK){
			finish();
		} else if(keyCoder == KeyEvent.KEYCODE_VOLUME_DOWN){
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 0);
			int voice = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Volume_Bar.setProgress(voice);
			Volume_Bar.setVisibility(View.VISIBLE);
		} else if(keyCoder == KeyEvent.KEYCODE_VOLUME_UP){
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 0);
			int voice = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Volume_Bar.setProgress(voice);
			Volume_Bar.setVisibility(View.VISIBLE);
		}
		else{
			flag = super.onKeyDown(keyCoder, event);
		}
		return flag;
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.rlMain:
			// A tap on the main area shows or hides both bars together; mIsHideBar simply flips on
			// every toggle.
			if(!(TopBar_layout.getVisibility()==View.VISIBLE))
			{
				TopBar_layout.setVisibility(View.VISIBLE);
				BottomBar_layout.setVisibility(View.VISIBLE);
				mIsHideBar = !mIsHideBar ? true :false;
				
				// Showing the bars restarts the countdown, starting a new BarHideThread if the
				// previous one has ended.
				restartBarHide();
			}
			else
			{
				TopBar_layout.setVisibility(View.GONE);
				BottomBar_layout.setVisibility(View.GONE);
				mIsHideBar = !mIsHideBar ? true :false;
				// Open sliders are hidden along with the bars.
				if (Volume_Bar.getVisibility() == View.VISIBLE) {
					Volume_Bar.setVisibility(View.INVISIBLE);
				}
				if (Brightness_Bar.getVisibility() == View.VISIBLE) {
					Brightness_Bar.setVisibility(View.INVISIBLE);
				}
				// The slider buttons go back to their unpressed icons because the sliders are now
				// hidden.
				Volume.setBackgroundDrawable(getResources().getDrawable(R.drawable.volume));
				Brightness.setBackgroundDrawable(getResources().getDrawable(R.drawable.brightness));
				
			}
			break;
		case R.id.Imagestretch:
			// Scale changes are ignored while mIsPlaying is false, that is during loading or
			// buffering.
			if(mIsPlaying)
			{
				setVideoScale(!mIsFullScreen? true : false);
				hide_timer_count = 1;
			}
			break;
		case R.id.Volume:
			// Toggles the volume slider and the button's pressed icon; the timer reset keeps the
			// bars up while it is in use.
			if (Volume_Bar.getVisibility() == View.VISIBLE) {
				Volume_Bar.setVisibility(View.INVISIBLE);
				Volume.setBackgroundResource(R.drawable.volume);
			} else {
				Volume_Bar.setVisibility(View.VISIBLE);
				Volume_Bar.requestLayout();
				Volume.setBackgroundResource(R.drawable.volume_press);
			}
			hide_timer_count = 1;
			break;
		case R.id.Brightness:
			if (Brightness_Bar.getVisibility() == View.VISIBLE) {
				Brightness_Bar.setVisibility(View.INVISIBLE);
				Brightness
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.brightness));
			} else {
				Brightness_Bar.setVisibility(View.VISIBLE);
				Brightness.setBackgroundDrawable(getResources().getDrawable(R.drawable.brightness_press));
				Brightness_Bar.requestLayout();
			}
			hide_timer_count = 1;
			break;
		}
	}
	
	// Hides the bars after about five seconds without interaction
	private void restartBarHide()
	{
		// A count of 6 means the previous thread's loop has ended, so a new thread is needed;
		// otherwise the running thread just counts from 1 again. Example: a tap after 3 idle
		// seconds lowers the count from 4 to 1, giving another five seconds.
		if(hide_timer_count == 6)
		{
			hide_timer_count = 1;
			BarHideThread barhide = new BarHideThread();
			barhide.start();
		}
		else
		{
			hide_timer_count = 1;
		}
	}

	private class BarHideThread extends Thread
	{
		@Override
		public void run()
		{
			// Each pass sleeps a second and then increments, so five passes take the count from 1
			// to 6; at 6 the hide is posted to the UI thread and the loop exits. Resets from the
			// UI thread lower the count and lengthen the loop.
			while(hide_timer_count < 6)
			{
				try {
					sleep(1000);
					hide_timer_count++;
					
					if(hide_timer_count == 6)
					{
						runOnUiThread(new Runnable()
				          {
				            @Override
				            public void run()
				            {
				            	// Visibility is checked on the UI thread because onClick(rlMain)
				            	// toggles, and calling it on hidden bars would show them again.
				            	if(!(TopBar_layout.getVisibility() == View.GONE))
				            	{
				            		onClick(rlMain);
				            	}
				            }
				          });
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}
		
	}
	
	//speed
	public static long getNetworkSpeed() {
        long readBytes = 0;
        BufferedReader bufferedReader = null;
        try {
            Process p;

            // Reads the kernel's per-interface counters; only the first line mentioning wlan0 or
            // eth0 is used.
            String[] arg = { "/system/bin/cat", "/proc/net/dev" };
            ProcessBuilder cmd = new ProcessBuilder(arg);
            p = cmd.start();

            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            int line_count = 0;
            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                line_count += 1;
                if (str.contains("wlan0") || str.contains("eth0")) {
                    String[] delim = str.split(":");
                    if (delim.length >= 2) {
                        // The first field after the colon is the interface's cumulative received
                        // bytes, e.g. "  wlan0: 123456 789 ..." yields 123456. The result is a
                        // running total, not a rate, and stays 0 if no line matches or any step
                        // fails.
                        readBytes = Long.parseLong(delim[1].trim().split(" ")[0].trim());
                        break;
                    }
                }
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return readBytes;
    }
	
	
long beforeNetWorkSpeed;
// Player messages: 1 = play time and buffering, 2 = error, 5 = hide the loading view
public Handler mHandler = new Handler()
{
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
		{	
			// arg1 carries the play time in seconds, shown only while the player reports its state
			// as true.
			if(livePlayer.getPlayerState())
			{
				showPlayTime(msg.arg1);
			}
			
			String buffingvalue = Integer.toString(msg.arg2);
			// arg2 is the buffer fill percentage. Both 0 and 100 count as playing and hide the
			// label, and any other value shows it and clears mIsPlaying; the string comparison
			// equals comparing the ints.
			if(buffingvalue.compareTo("100") == 0 || buffingvalue.compareTo("0") == 0)
			{
				mIsPlaying = true;
				tvBuffering.setVisibility(View.INVISIBLE);
			}
			else
			{
				mIsPlaying = false;
				tvBuffering.setText("缓冲" + buffingvalue + "%");
				tvBuffering.setVisibility(View.VISIBLE);
			}
			
			// The first progress message after BeginPlayURL ends the loading state, sets the title
			// and hides the spinner views.
			if(mIsLoading)
			{
				mIsLoading = false;
				RefreshTitle(Stream_Name);
				progressBar.setVisibility(View.GONE);
				LiveBuffing .setVisibility(View.GONE);
				hidecontainer .setVisibility(View.GONE);
				mIsPlaying = true;
			}
			// For AAC streams the container is shown again right after it was hidden, so it stays
			// up until a type 5 message hides it.
			if(Sdk_Interface.STREAM_TYPE_AAC == livePlayer.getStreamType())
			{
				hidecontainer .setVisibility(View.VISIBLE);
			}
		}

			break;
		case 2:
			// Every error code takes the default branch: an alert whose button finishes the
			// activity.
			switch(msg.arg1)
			{
			default:
				MsgBox.alert("发生了未知错误，需要退出", LivePlayerActivity.this, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						finish();
					}});
			}
			break;
		case 5:
        	hidecontainer.setVisibility(View.GONE);
			break;
		}
	}
};

private void showPlayTime(int nPlayTime){
	// Splits seconds into zero-padded hh:mm:ss, e.g. 3725 gives 1, 2 and 5 and is shown as
	// 01:02:05. Hours of 100 or more print in full, since the padding only adds a leading zero
	// below 10.
	int hour = nPlayTime/3600;
	int minute = nPlayTime/60%60;
	int second = nPlayTime%60;
	String sminute = String.valueOf(minute);
	String ssecond = String.valueOf(second);
	String shour = String.valueOf(hour);
	if(hour>=10){
		if(minute>=10){
			if(second>=10)
				tvPlayingtime.setText(shour+":"+sminute+":"+ssecond);
			else
				tvPlayingtime.setText(shour+":"+sminute+":"+"0"+ssecond);
		}
		else{
			if(second>=10)
				tvPlayingtime.setText(shour+":"+"0"+sminute+":"+ssecond);
			else
				tvPlayingtime.setText(shour+":"+"0"+sminute+":"+"0"+ssecond);
		}
	}
	else{
		if(minute>=10){
			if(second>=10)
				tvPlayingtime.setText("0"+shour+":"+sminute+":"+ssecond);
			else
				tvPlayingtime.setText("0"+shour+":"+sminute+":0"+ssecond);
		}
		else{
			if(second>=10)
				tvPlayingtime.setText("0"+shour+":0"+sminute+":"+ssecond);
			else
				tvPlayingtime.setText("0"+shour+":0"+sminute+":0"+ssecond);
		}
	}
}
	
private void setVideoScale(boolean mIsFullScreen)
{
	// The field is written first so later toggles read the new mode. Full mode uses gap 0 and
	// scaled mode gap 10, and each switch stores the choice under FULL_SCREEN in the preferences
	// file of the same name.
	this.mIsFullScreen = mIsFullScreen;
	if(this.mIsFullScreen)
	{
		livePlayer.setScale(Sdk_Interface.SCREEN_FULL,screenWidth,screenHeight,0);
		ivStretch.setBackgroundDrawable(getResources().getDrawable(R.drawable.imagestretch_full));
		SharedPreferences sharedPrefs = getSharedPreferences(FULL_SCREEN, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata1 = sharedPrefs.edit();
		sharedata1.putBoolean(FULL_SCREEN, true);
		sharedata1.commit();
	}
	else
	{
		livePlayer.setScale(Sdk_Interface.SCREEN_SCALE,screenWidth,screenHeight,10);
		ivStretch.setBackgroundDrawable(getResources().getDrawable(R.drawable.imagestretch_default));
		SharedPreferences sharedPrefs = getSharedPreferences(FULL_SCREEN, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata1 = sharedPrefs.edit();
		sharedata1.putBoolean(FULL_SCREEN, false);
		sharedata1.commit();
	}
}

private void RefreshTitle(String Live_Name)
{
	tvStreamName.setText(Live_Name);
}

private void BeginPlayURL()
{
	if(null != livePlayer)
	{
		// The player always gets a one-entry playlist, and the previous session is stopped before
		// the list is replaced and playback starts at point 0.
		ArrayList<String> playlist = new ArrayList<String>();
		Log.d("cjy","player:"+url);
		playlist.add(url);
		livePlayer.Stop();
		livePlayer.setUrl(playlist);
		livePlayer.StartPlay(0);
		
		// The loading views stay up and mIsLoading stays true until mHandler gets its first type 1
		// message.
		progressBar.setVisibility(View.VISIBLE);
		LiveBuffing .setVisibility(View.VISIBLE);
		hidecontainer .setVisibility(View.VISIBLE);
		mIsLoading = true;
		value = 0;
		mIsPlaying = false;
		// The bars are shown again on resume, so the hide timer starts again.
		restartBarHide();
		tvStreamName.setText(Stream_Name);
	}
}

public void loadProgressDialog(){
	// Builds a failure dialog that can't be cancelled: the positive button closes it and finishes
	// the activity, and the negative one closes it and calls BeginPlayURL again.
	AlertDialog.Builder builder = new AlertDialog.Builder(LivePlayerActivity.this);
	builder.setIcon(R.drawable.icon);
	builder.setTitle("无线江苏");
	builder.setMessage("网络出现异常，视频加载失败")
	       .setCancelable(false)
	       .setPositiveButton("退出",new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	        	   dialog.cancel();
	        	   LivePlayerActivity.this.finish();
	           }
	       })
	       .setNegativeButton("重试",new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	        	   dialog.cancel();
	        	   BeginPlayURL();
	           }
	       });
	alert = builder.create();
	// A failing show is logged instead of thrown. The dialog is kept in alert so onPause can
	// dismiss it.
	try
	{
		alert.show();
	}
	catch (Exception e)
	{
		Log.i("tag", "========Exit show dialog error ");
	}
}
}
