/*
 * A RelativeLayout-based player view that wraps a LivePlayer and inflates its own controls. It
 * drives playback, seeking, volume, definition switching, an episode grid and the switch between
 * full screen and portrait. A constructor calls init, which wires the widgets and listeners and
 * opens the first URL through setURl. Player callbacks then feed positions into the seek bars and
 * post messages to myHandler, which enables the controls once the stream is ready and hides the
 * bars after a delay. The hosting activity forwards its lifecycle and volume keys to the public
 * onStop, onResume, onPause, onDestroy and volumeOnkey methods, and gets results back through
 * Video_CallBackActivityStaticListener.
 */
package net.dortenor.videoview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.xhmm.livePlayer.IPlayerListener.IBufferingUpdateListener;
import com.xhmm.livePlayer.IPlayerListener.IErrorListener;
import com.xhmm.livePlayer.IPlayerListener.IInfoListener;
import com.xhmm.livePlayer.IPlayerListener.ITimeUpdateListener;
import com.xhmm.livePlayer.LivePlayer;

import java.util.ArrayList;
import java.util.List;

import net.dravator.player.R;
import net.dravator.player.entity.DemandProgramListItemEntity;

import org.evlaro.widget.GridViewAdapter;
import org.evlaro.widget.IndexEntry;

/**
 * Click handlers, seek bar listeners, player callbacks and myHandler all share this state through
 * fields. The context passed in must be a VideoPlayerActivity, because both constructors cast it
 * to that type and later code reads vp.
 */
public class VideoModule extends RelativeLayout implements OnClickListener {

	private LivePlayer livePlayer;

	/**
	 * Message codes for myHandler: PROGRESS_CHANGED marks the stream as ready, HIDE_CONTROLER
	 * hides the bars and SHOW_CONTROLER shows them.
	 */
	private static final int PROGRESS_CHANGED = 0;

	private static final int HIDE_CONTROLER = 1;

	private static final int SHOW_CONTROLER = 2;

	private static final int HIDE_PROGRESS = 3;

	/**
	 * Delays in milliseconds before the bars hide: TIME follows a HIDE_CONTROLER request and TIME1
	 * follows a SHOW_CONTROLER request, as chosen in hideControllerDelay.
	 */
	private static final int TIME = 2 * 1000;

	private static final int TIME1 = 5 * 1000;

	private Context context = null;

	private static final String video_url = "VIDEO_URL";

	private static final String vod_title = "VOD_TITLE";

	private static final String publish_data = "PUBLISH_DATE";
	
	private static final String publish_data_str = "PUBLISH_DATE_STR"; //类似12月17日

	/**
	 * When true, seeking is refused and the seek bars snap back to 0. Once the stream is ready,
	 * the duration text reads "Live" and the episode drawer and next button are hidden.
	 */
	private boolean mLiveType = true;// 直播

	private boolean isCollect = false;

	private String mUrl;

	private VideoPlayerActivity vp = null;

	Video_CallBackActivityStaticListener backActivityStaticListener = null;

	public interface Video_CallBackActivityStaticListener {

		public void video_collection(boolean isCollect);

		public void record_collection(Object object, int index);

		public void video_callbackFinsh(boolean isFinsh);

		public void video_callBackActivityStatus(boolean isFullScreen);

		public void video_share(String shareUrl);
	}

	CallBackMediaPlayerOverListener backMediaPlayerOverListener = null;

	public interface CallBackMediaPlayerOverListener {
		public void callbackmediaplayover();

		public void callBackbeginplay();
	}

	public void setBackMediaPlayerOverListener(
			CallBackMediaPlayerOverListener backMediaPlayerOverListener) {
		this.backMediaPlayerOverListener = backMediaPlayerOverListener;
	}

	public interface CallBackCollectListener {
		public void callBackIsCollect(Boolean isCollect);
	}

	public void setBackActivityStaticListener(
			Video_CallBackActivityStaticListener backActivityStaticListener) {
		this.backActivityStaticListener = backActivityStaticListener;
	}

	private boolean canback = true;

	public void setCanback(boolean canback) {
		this.canback = canback;
	}

	/**
	 * Read from the player when PROGRESS_CHANGED is handled, and only for non-live streams. Until
	 * then it stays 0, and OnTimeUpdate skips the bar update rather than divide by it.
	 */
	private int totalDuration = 0;

	/**
	 * Start offset passed to init. The first time update of a non-live stream seeks to it and
	 * resets it to 0, so the seek happens once.
	 */
	private int seek_pos = 0;

	/**
	 * Last played position as formatted by formatTime, e.g. "0:01:05". onStop keeps it so that
	 * onResume can reopen the stream at that point.
	 */
	private String iCurrentTimes = null;

	private RelativeLayout rlTopBarlayout;
	private RelativeLayout rlBottomBarlayout;

	private ImageButton ibPlayer = null;

	private ImageButton ibNext_Movie = null;

	/**
	 * Decides whether the end of playback goes through the ibNext_Movie click path to the next
	 * episode, or stops and reports that playback finished.
	 */
	private boolean isContinue = false;

	private CheckBox collectCheckBox;

	/**
	 * Static, so every instance shares it; show sets it to true and hide sets it to false.
	 */
	public static boolean landscape = false;

	private ImageButton Landscape_Stretch = null;

	private TextView h_s_definition_View = null;

	/**
	 * Definition variants. The popup loads index 0, 1 or 2 from this list, so it needs three
	 * entries before those choices are tapped.
	 */
	private ArrayList<Object> Movie_h_s_Item;

	private SeekBar seekBar = null;

	private TextView durationTextView = null;

	private TextView playedTextView = null;

	private LinearLayout drawerLayout = null;

	private GridViewAdapter adapter = null;

	/**
	 * Episode entries shown in the grid. Every read casts them to IndexEntry, and paddData appends
	 * to this list.
	 */
	private ArrayList<Object> Movie_select_Item = null;

	/**
	 * Index in Movie_select_Item of the episode now playing. Grid clicks and the next button move
	 * it and keep the check marks in step with it.
	 */
	private int mPlayId = 0;

	/**
	 * Compared with the teleModel argument and with vp.mListshowMode. In showAllPlayedID mode
	 * every entry up to the current one is checked; in showSelectdID mode only the current one is.
	 */
	private static final int showAllPlayedID = 0;

	private static final int showSelectdID = 1;

	private TextView Movie_Title;

	int current;
	private SlidingDrawer drawer = null;

	private PopupWindow h_s_Window = null;

	/**
	 * Measured height of the popup content, used to place the popup just above the definition
	 * button.
	 */
	private int rootHeight;
	private TextView h_s_view_A = null;
	private TextView h_s_view_S = null;
	private TextView h_s_view_H = null;

	/**
	 * Tracks whether the bars are showing, so that a tap on rlMainLayout toggles them.
	 */
	private boolean isPopWindows = false;

	private GridView movie_select_view;

	AudioManager mAudioManager;
	private SeekBar Volume_Bar;
	private ImageButton shareButton;

	/**
	 * Styles passed to GridViewAdapter. paddValue chooses among them based on the current entry or
	 * the overload used.
	 */
	private static final int grid_Tele_Num_Style = 0; // 根据电视台样式显示。

	private static final int grid_Variety_Style = 1; // 根据综艺样式显示

	private static final int grid_Variety_Style_Pic = 3; // 根据综艺样式显示

	private static final int grid_Variety_Style_NoData = 2; // 根据日期文件无数据时显示

	/**
	 * Set only by the PROGRESS_CHANGED message; playing ignores taps until then.
	 */
	private boolean isPrepare = false;
	private SharedPreferences audioSharedPreferences;
	/**
	 * Written to the music stream at init, and used for the bar when no level can be read or
	 * restored.
	 */
	private int defaultVolume = 5;
	RelativeLayout rllandLayout;
	RelativeLayout rllittPlayView;
	private RelativeLayout rlvideoloadlayout;
	RelativeLayout rlMainLayout;
	/**
	 * Must run after the context field is set, because iniPopupWindow inflates through that field;
	 * both constructors set it first. Near the end, the listeners are attached and seek_pos is
	 * stored before setURl opens the stream, so the first info and time callbacks find them. Any
	 * requested orientation other than portrait starts in full screen and clears canback.
	 */
	public void init(Context context, String url, String title,
			int position) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent and added as this layout's child, so every findViewById
		// below searches that inflated tree.
		addView(mInflater.inflate(R.layout.video_module_activity, null));

		llplayerrightlayout = (LinearLayout) findViewById(R.id.llplayerrightlayout);
		rlplaybottomlayout = (RelativeLayout) findViewById(R.id.rlplaybottomlayout);
		ibtncollection = (ImageButton)findViewById(R.id.ibtncollection);
		ibtnshare = (ImageButton) findViewById(R.id.ibtnshare);
		ibtncollection.setOnClickListener(this);
		ibtnshare.setOnClickListener(this);
		sbplayercurrent = (SeekBar) findViewById(R.id.sbplayercurrent);		
		ibtnpaikeplayicon = (ImageButton) findViewById(R.id.ibtnpaikeplayicon);
		ibtnpaikeplayicon.setOnClickListener(this);
		// The play buttons and seek bars start disabled. PROGRESS_CHANGED enables them, and only
		// for non-live streams.
		ibtnpaikeplayicon.setEnabled(false);
		rllittPlayView = (RelativeLayout) findViewById(R.id.rllittPlayView);
		rllandLayout = (RelativeLayout) findViewById(R.id.rllandLayout);
		rlMainLayout = (RelativeLayout) findViewById(R.id.rlMainLayout);
		rlMainLayout.setOnClickListener(mVisibleListener);
		ibtnpaikeplayscreen = (ImageButton)findViewById(R.id.ibtnpaikeplayscreen);
		ibtnpaikeplayscreen.setOnClickListener(this);
		rlvideoloadlayout = (RelativeLayout) findViewById(R.id.rlvideoloadlayout);
		rlTopBarlayout = (RelativeLayout) findViewById(R.id.rlTopBarlayout);
		rlBottomBarlayout = (RelativeLayout) findViewById(R.id.rlBottomBarlayout);
		loadLayout = (LinearLayout)findViewById(R.id.loadLayout);
		
		mAudioManager = (AudioManager) (((Activity) context)
				.getSystemService(Context.AUDIO_SERVICE));
		// Read before the next call overwrites the stream with defaultVolume, so current holds the
		// level that was set before this view opened.
		current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		maxvolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				defaultVolume, AudioManager.FLAG_PLAY_SOUND);

		Volume_Bar = (SeekBar) findViewById(R.id.Volume_Bar);

		// Any setProgress that changes the bar's value also reaches this listener. So the volume
		// key handlers and the initial setProgress below also write the level to the stream and
		// save it.
		Volume_Bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {

				if (seekbar.getId() == R.id.Volume_Bar) {

					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							progress, 0);

					// Only positive levels are saved, so muting does not overwrite the last
					// audible level in the preferences.
					if (progress > 0) {// 正数，缓存
						saveAudio(progress);
					}
					// Level 0 also switches the ringer to silent, and any other level switches it
					// back to normal.
					if (progress == 0) {

						mAudioManager
								.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					} else {

						mAudioManager
								.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					}
				}
			}
		});

		// The maximum follows the stream's own maximum, so one step of the bar equals one volume
		// step.
		Volume_Bar.setMax(maxvolume);

		audioSharedPreferences = (((Activity) context))
				.getSharedPreferences("audio", Context.MODE_PRIVATE);
		// A negative level falls back to defaultVolume only when no level has been saved yet.
		// Otherwise the bar shows the level read before the overwrite.
		int currentAudio = current;
		if (currentAudio < 0) {
			int audio = audioSharedPreferences.getInt("audio", -1);
			if (audio < 0) {
				currentAudio = defaultVolume;
				saveAudio(currentAudio);
			}
		}
		Volume_Bar.setProgress(currentAudio);

		ibPlayer = (ImageButton) findViewById(R.id.ibPlayer);
		ibPlayer.setOnClickListener(this);
		ibPlayer.setEnabled(false);
		ibNext_Movie = (ImageButton) findViewById(R.id.ibNext_Movie);
		ibNext_Movie.setOnClickListener(this);
		Landscape_Stretch = (ImageButton) findViewById(R.id.Landscape_Stretch);

		Landscape_Stretch.setOnClickListener(this);

		h_s_definition_View = (TextView) findViewById(R.id.h_s_Definition);
		h_s_definition_View.setOnClickListener(this);
		// Hidden and not clickable at first; the setMoive_list overloads make it clickable once a
		// definition list arrives.
		h_s_definition_View.setClickable(false);
		h_s_definition_View.setVisibility(View.INVISIBLE);

		
		iniPopupWindow();

		seekBar = (SeekBar) findViewById(R.id.Play_Seekbar);
		seekBar.setEnabled(false);
		sbplayercurrent.setEnabled(false);
		sbplayercurrent.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

				int progress = arg0.getProgress();

				LivePlayer sp = livePlayer;

				if (sp != null) {
					if (!mLiveType) {
						int totalTime = (int) sp.getDuration();
						// Progress is taken as thousandths of the duration: with a duration of 600
						// and progress 250, the seek goes to 600 × 250 / 1000 = 150.
						int seekTo = totalTime * progress / 1000;
						
						sp.seek(seekTo);
					}else{
						// A live stream cannot seek, so the bar is put back to 0.
						sbplayercurrent.setProgress(0);
					}
				}
				// Passing SHOW_CONTROLER schedules a hide after TIME1, which is 5 s.
				hideControllerDelay(SHOW_CONTROLER);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// Cancels the pending hide while the user drags, so the bars stay up;
				// onStopTrackingTouch then schedules a new hide.
				if (myHandler.hasMessages(HIDE_CONTROLER)) {
					myHandler.removeMessages(HIDE_CONTROLER);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
			}
		});
		
		// Same seek handling as sbplayercurrent. OnTimeUpdate moves both bars together.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

				if (myHandler.hasMessages(HIDE_CONTROLER)) {
					myHandler.removeMessages(HIDE_CONTROLER);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();

				LivePlayer sp = livePlayer;

				if (sp != null) {
					
					if (!mLiveType) {
						int totalTime = (int) sp.getDuration();
						int seekTo = totalTime * progress / 1000;
						
						sp.seek(seekTo);
					}else{
						seekBar.setProgress(0);
					}
				}
				hideControllerDelay(SHOW_CONTROLER);
			}
		});
		durationTextView = (TextView) findViewById(R.id.totaltime);
		playedTextView = (TextView) findViewById(R.id.Playingtime);

		Movie_Title = (TextView)findViewById(R.id.tvPlayerTitle);

		collectCheckBox = (CheckBox) findViewById(R.id.checkBoxCollect);
		// Starts from the isCollected value given to the second constructor; the first constructor
		// leaves it false.
		collectCheckBox.setChecked(isCollect);

		shareButton = (ImageButton) findViewById(R.id.Imageshare);

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (backActivityStaticListener != null) {
					// Shares the current title. playname changes whenever setURl loads another
					// item.
					backActivityStaticListener.video_share(playname);
				}
			}
		});

		drawerLayout = (LinearLayout) findViewById(R.id.drawerLayout);

		drawer = (SlidingDrawer) findViewById(R.id.Sliding_Drawer);

		// Stays locked until an episode list is supplied; the setMoive_list overloads that take
		// one unlock it.
		drawer.lock();

		movie_select_view = (GridView) findViewById(R.id.panelContent);

		playname = title;
		mUrl = url;

		Movie_Title.setText(title);

		livePlayer = (LivePlayer) findViewById(R.id.livePlayer);
		initListener();
		this.seek_pos = position;
		setURl(mUrl, playname);
		
		if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

			show(context);

			setCanback(false);
		} else {
			hide(context);
		}

	}

	/**
	 * Returns null until the first time update arrives.
	 */
	public String getCurrentTime() {
		return iCurrentTimes;
	}

	/**
	 * Used by paddData. The episode list is kept, and the definition list is replaced only when a
	 * non-null one is given.
	 */
	public void setMoive_list(List<Object> h_s_list) {

		// A definition list without an episode list turns off auto-advance at end of playback.
		isContinue = Movie_select_Item != null;

		if (h_s_list != null) {
			Movie_h_s_Item = (ArrayList<Object>) h_s_list;
			h_s_definition_View.setClickable(true);
		}
	}

	/**
	 * Unlocks the drawer and fills the grid through paddValue with the current item checked. It
	 * also adds an AutoLoadListener, so reaching the end of the grid asks for more items. A null
	 * episode list leaves the drawer locked and isContinue unchanged.
	 */
	public void setMoive_list(List<Object> moive_list, List<Object> h_s_list,
			int playId) {
		if (moive_list != null) {

			isContinue = true;

			drawer.unlock();

			Movie_select_Item = (ArrayList<Object>) moive_list;

			paddValue(movie_select_view, Movie_select_Item, playId);
			
			movie_select_view.setOnScrollListener(new AutoLoadListener(this));
		}

		if (h_s_list != null) {
			Movie_h_s_Item = (ArrayList<Object>) h_s_list;
			h_s_definition_View.setClickable(true);
		}
	}

	/**
	 * 用于电视台页面,重载paddValue()
	 * 
	 * @param moive_list
	 * @param h_s_list
	 * @param teleModel
	 *            :是否显示所有选择项
	 * @param playId
	 */
	public void setMoive_list(List<Object> moive_list, List<Object> h_s_list,
			int teleModel, int playId) {
		// Same steps as the three-argument form, except the grid uses three columns and teleModel
		// chooses how the check marks are set.
		if (moive_list != null) {

			isContinue = true;

			drawer.unlock();

			Movie_select_Item = (ArrayList<Object>) moive_list;

			movie_select_view.setNumColumns(3);
			paddValue(movie_select_view, Movie_select_Item, teleModel, playId);

			movie_select_view.setOnScrollListener(new AutoLoadListener(this));
		}

		if (h_s_list != null) {
			Movie_h_s_Item = (ArrayList<Object>) h_s_list;
			h_s_definition_View.setClickable(true);
		}
	}

	// 填充数据源
	public void paddValue(GridView view, List<Object> data, int teleModel,
			int playId) {
		mPlayId = playId;

		// In showAllPlayedID mode every entry from 0 to playId is checked, so playId 2 checks
		// entries 0, 1 and 2; playId must be below data.size(). In showSelectdID mode only the
		// entry at playId is checked. Check marks already on other entries are not cleared here.
		if (teleModel == showAllPlayedID) { // 电视台样式的显示列表

			for (int i = 0; i <= playId; i++) {
				((IndexEntry) (data.get(i))).setCheckstatus(1);
			}

		} else if (teleModel == showSelectdID) { // 综艺样式

			for (int i = 0; i < data.size(); i++) {
				if (i == playId) {
					((IndexEntry) (data.get(i))).setCheckstatus(1);
					break;
				}
			}
		}
		// This overload uses grid_Tele_Num_Style whatever teleModel is.
		adapter = new GridViewAdapter(context, data, true,
				grid_Tele_Num_Style);
		// A transparent selector, so the grid draws no pressed or selected highlight of its own.
		view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		view.setAdapter(adapter);

		view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// On a click the check marks move according to vp.mListshowMode, not the teleModel
				// passed in. In showAllPlayedID mode, moving forward checks every entry from
				// mPlayId to position, and moving back unchecks entries from mPlayId down to
				// position + 1. For example, with mPlayId 4, a tap on 1 unchecks 4, 3 and 2.
				// Tapping the entry already playing only reloads it.
				if (mPlayId != position) {

					if (vp.mListshowMode == showAllPlayedID) {
						// 这里是向上加载数据所要做的操作
						if (position >= mPlayId) {
							for (int n = mPlayId; n <= position; n++)
								((IndexEntry) (Movie_select_Item.get(n)))
										.setCheckstatus(1);
						} else {
							for (int n = mPlayId; n > position; n--)
								((IndexEntry) (Movie_select_Item.get(n)))
										.setCheckstatus(0);
						}
					} else if (vp.mListshowMode == showSelectdID) {

						((IndexEntry) (Movie_select_Item.get(mPlayId)))
								.setCheckstatus(0);
					}

					((IndexEntry) (Movie_select_Item.get(position)))
							.setCheckstatus(1);
					mPlayId = position;

					adapter.notifyDataSetChanged();

					setURl(((IndexEntry) Movie_select_Item.get(position))
							.getSrcUrl(), ((IndexEntry) Movie_select_Item
							.get(position)).getSrcName());
				} else {
					setURl(((IndexEntry) Movie_select_Item.get(position))
							.getSrcUrl(), ((IndexEntry) Movie_select_Item
							.get(position)).getSrcName());
				}

				// Reports the chosen item and its index to the listener, as a
				// DemandProgramListItemEntity carrying its URL and title.
				if (backActivityStaticListener != null) {

					DemandProgramListItemEntity entry = new DemandProgramListItemEntity();

					entry.setVIDEO_URL(((IndexEntry) Movie_select_Item
							.get(position)).getSrcUrl());
					entry.setVOD_TITLE(((IndexEntry) Movie_select_Item
							.get(position)).getSrcName());

					backActivityStaticListener.record_collection(entry,
							position);
				}
			}
		});
	}

	// reset 填充数据源
	/**
	 * @param view
	 * @param data
	 * @param playId
	 */
	public void paddValue(GridView view, List<Object> data, int playId) {
		mPlayId = playId;

		for (int i = 0; i < data.size(); i++) {
			if (i == playId) {
				((IndexEntry) (data.get(i))).setCheckstatus(1);
				break;
			}
		}

		// The adapter style depends only on the current entry: an empty date string selects
		// grid_Variety_Style_NoData, a nonzero drawable id selects grid_Variety_Style_Pic, and
		// anything else selects grid_Variety_Style.
		if (((IndexEntry) (data.get(playId))).getSrcData().length() == 0) {
			adapter = new GridViewAdapter(context, data, true,
					grid_Variety_Style_NoData);
		} else if (((IndexEntry) (data.get(playId))).getsrcDrawableID() != 0) {
			adapter = new GridViewAdapter(context, data, true,
					grid_Variety_Style_Pic);
		} else {
			adapter = new GridViewAdapter(context, data, true,
					grid_Variety_Style);
		}

		view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		view.setAdapter(adapter);

		view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Unchecks the old entry and checks the tapped one, so the check moves with the
				// selection. Tapping the current entry only reloads it.
				if (mPlayId != position) {

					((IndexEntry) (Movie_select_Item.get(mPlayId)))
							.setCheckstatus(0);
					((IndexEntry) (Movie_select_Item.get(position)))
							.setCheckstatus(1);
					mPlayId = position;

					adapter.notifyDataSetChanged();

					setURl(((IndexEntry) Movie_select_Item.get(position))
							.getSrcUrl(), ((IndexEntry) Movie_select_Item
							.get(position)).getSrcName());
				} else {
					setURl(((IndexEntry) Movie_select_Item.get(position))
							.getSrcUrl(), ((IndexEntry) Movie_select_Item
							.get(position)).getSrcName());
				}

				// Unlike the other overload, the reported entry also carries the entry's date
				// string.
				if (backActivityStaticListener != null) {

					DemandProgramListItemEntity entry = new DemandProgramListItemEntity();

					entry.setVIDEO_URL(((IndexEntry) Movie_select_Item
							.get(position)).getSrcUrl());
					entry.setVOD_TITLE(((IndexEntry) Movie_select_Item
							.get(position)).getSrcName());
					entry.setPUBLISH_DATE_STR(((IndexEntry) Movie_select_Item
							.get(position)).getSrcData());
					
					backActivityStaticListener.record_collection(entry,
							position);
				}
			}
		});
	}

	// 初始化PopupWindow
	private void iniPopupWindow() {

		// Builds the definition popup once, from init. Each of the three choices highlights
		// itself, resets the other two, and reloads the stream from Movie_h_s_Item at index 0, 1
		// or 2 through setURl, which opens the stream without a seek offset.
		LayoutInflater lay = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View h_s_View = lay.inflate(R.layout.h_s_popupwindow, null);

		h_s_view_A = (TextView) h_s_View.findViewById(R.id.h_s_Definition_A);

		h_s_view_A.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				view.setBackgroundResource(R.drawable.h_s_definition_backgroud);

				h_s_view_H
						.setBackgroundResource(R.drawable.h_s_backgroud_pic);

				h_s_view_S
						.setBackgroundResource(R.drawable.h_s_backgroud_pic);

				setURl(((IndexEntry) Movie_h_s_Item.get(0)).getSrcUrl(),
						((IndexEntry) Movie_h_s_Item.get(0)).getSrcName());

			}
		});

		h_s_view_H = (TextView) h_s_View.findViewById(R.id.h_s_Definition_H);

		// H is the choice highlighted when the popup is first shown.
		h_s_view_H.setBackgroundResource(R.drawable.h_s_definition_backgroud);

		h_s_view_H.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				view.setBackgroundResource(R.drawable.h_s_definition_backgroud);

				h_s_view_A
						.setBackgroundResource(R.drawable.h_s_backgroud_pic);

				h_s_view_S
						.setBackgroundResource(R.drawable.h_s_backgroud_pic);

				setURl(((IndexEntry) Movie_h_s_Item.get(1)).getSrcUrl(),
						((IndexEntry) Movie_h_s_Item.get(0)).getSrcName());
			}
		});

		h_s_view_S = (TextView) h_s_View.findViewById(R.id.h_s_Definition_S);

		h_s_view_S.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				view.setBackgroundResource(R.drawable.h_s_definition_backgroud);

				h_s_view_H
						.setBackgroundResource(R.drawable.h_s_backgroud_pic);

				h_s_view_A
						.setBackgroundResource(R.drawable.h_s_backgroud_pic);

				setURl(((IndexEntry) Movie_h_s_Item.get(2)).getSrcUrl(),
						((IndexEntry) Movie_h_s_Item.get(0)).getSrcName());

			}
		});

		h_s_Window = new PopupWindow(context);

		// Measured up front, so rootHeight is known before the popup is first shown.
		h_s_View.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		rootHeight = h_s_View.getMeasuredHeight();

		h_s_Window.setWidth(LayoutParams.WRAP_CONTENT);

		h_s_Window.setHeight(LayoutParams.WRAP_CONTENT);

		h_s_Window.setTouchable(true);
		h_s_Window.setFocusable(true);
		h_s_Window.setOutsideTouchable(true);
		h_s_Window.setContentView(h_s_View);
	}

	private void showAsDropDown(View clickView) {
		// Places the popup so that it ends at the clicked view's top. If the button's top is at
		// screen y 900 and the popup measured 120 high, the popup is shown at y 780.
		int[] location = new int[2];
		clickView.getLocationOnScreen(location);
		int y = location[1];
		h_s_Window.showAtLocation(clickView, Gravity.TOP, 0, y - rootHeight);
	}

	/* 显示PopupWindow */
	public void showDropDownPopup(View clickView) {

		// A second tap on the definition button closes the popup that is open.
		if (h_s_Window.isShowing()) {
			h_s_Window.dismiss();
		} else {
			showAsDropDown(clickView);
		}
	}

	/* 设置弹出框消失 */
	public void dimisPopup() {

		// Checked for null so that it can be called whether or not the popup exists.
		if (h_s_Window != null && h_s_Window.isShowing()) {
			h_s_Window.dismiss();
		}
	}

	/**
	 * 延时之后隐藏标题栏 和屏幕下方工具栏
	 */
	private void hideControllerDelay(int No) {
		// Both cases post the same HIDE_CONTROLER message, with a delay of 2 s or 5 s; any other
		// code posts nothing. Hides that are already pending are not removed here, which is why
		// playing and the seek bar listeners remove them first.
		switch (No) {
		case HIDE_CONTROLER:
			// 发送一个延时的消息
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			break;

		case SHOW_CONTROLER:
			// 发送一个延时的消息
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME1);
			break;

		default:
			break;
		}

	}

	protected CharSequence formatTime(long sec) {
		// Splits a count of seconds into h:mm:ss, so 3725 gives 1:02:05. Hours are neither padded
		// nor capped.
		int hour = (int) sec / 3600;
		int minute = (int) ((sec % 3600) / 60);
		int second = (int) sec % 60;

		return String.format("%d:%02d:%02d", hour, minute, second);
	}

	// 显示出相关标题栏
	public void showController() {

		rlTopBarlayout.setVisibility(View.VISIBLE);
		rlBottomBarlayout.setVisibility(View.VISIBLE);
		llplayerrightlayout.setVisibility(View.VISIBLE);
		rlplaybottomlayout.setVisibility(View.VISIBLE);
		// The episode drawer is shown only for non-live streams.
		if (!mLiveType) {
			drawerLayout.setVisibility(View.VISIBLE);
		}

		isPopWindows = true;
	}

	// 隐藏相关标题栏
	public void hideController() {
		llplayerrightlayout.setVisibility(View.GONE);
		rlplaybottomlayout.setVisibility(View.GONE);
		rlTopBarlayout.setVisibility(View.GONE);
		rlBottomBarlayout.setVisibility(View.GONE);
		// Also closes the definition popup and the sliding drawer, so nothing stays open over the
		// video once the bars are gone.
		dimisPopup();
		drawerLayout.setVisibility(View.GONE);
		drawer.close();

		isPopWindows = false;
	}

	/**
	 * Every timed show and hide, and the ready signal, go through this handler, so they run one at
	 * a time on its thread.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case PROGRESS_CHANGED:

				System.out.println("-----------------------------------");

				{
					// Marks the stream as ready. For on-demand streams it reads the duration once,
					// shows it, and enables seeking and the play buttons. For live streams it
					// shows "Live" and hides the drawer and the next button. In both cases the
					// icons switch to pause and a hide is scheduled for 5 s later.
					isPrepare = true;
					
					if (!mLiveType) {
						totalDuration = (int) livePlayer.getDuration();
						durationTextView.setText(formatTime(totalDuration));
						ibPlayer.setEnabled(true);
						seekBar.setEnabled(true);
						sbplayercurrent.setEnabled(true);
						ibtnpaikeplayicon.setEnabled(true);
				}else {
					
						durationTextView.setText("Live");
						// 直播
						drawerLayout.setVisibility(View.GONE);
						ibNext_Movie.setVisibility(View.INVISIBLE);
				}
				
					ibPlayer.setImageResource(R.drawable.media_pause);
					ibtnpaikeplayicon.setBackgroundResource(R.xml.paikepause_click);
					
				}
				hideControllerDelay(SHOW_CONTROLER);
				break;
			case HIDE_CONTROLER:
				hideController();

				break;
			case SHOW_CONTROLER:
				showController();
				// 确保只显示一次
				if (myHandler.hasMessages(SHOW_CONTROLER)) {
					// 移除之前的相关消息
					myHandler.removeMessages(SHOW_CONTROLER);
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private boolean scaleMode = false;

	// 点击画面切换标题栏的显示与隐藏
	View.OnClickListener mVisibleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the bars on each tap on the main layout.
			if (isPopWindows) {
				hideController();
			} else {
				isPopWindows = true;
				showController();
			}
		}
	};
	private int maxvolume;
	ImageButton ibtnpaikeplayscreen = null;
	ImageButton ibtnpaikeplayicon = null;
	SeekBar sbplayercurrent = null;
	ImageButton ibtncollection = null;
	ImageButton ibtnshare = null;
	LinearLayout llplayerrightlayout = null;
	RelativeLayout rlplaybottomlayout = null;
	LinearLayout loadLayout = null;

	/**
	 * Cancels a pending ready message, keeps the last formatted position in playTime, and stops
	 * the player; onResume(false) later reopens the stream at that position.
	 */
	public void onStop() {
		Log.v("SDL", "onPause()");
		if (myHandler.hasMessages(PROGRESS_CHANGED)) {
			myHandler.removeMessages(PROGRESS_CHANGED);
		}
		playTime=getCurrentTime();
		livePlayer.stop();
	}

	/**
	 * Shows the bars once when the activity restarts, unless a show is already queued.
	 */
	public void onRestart() {
		Log.v("SDL", "onRestart()");
		if (!myHandler.hasMessages(SHOW_CONTROLER)) {
			myHandler.sendEmptyMessage(SHOW_CONTROLER);
		}
	}
	private String playTime;
	public void onStart() {
		Log.v("SDL", "onStart()");	
	}

	/**
	 * With isPause false, the saved h:mm:ss is parsed back into seconds and the stream is reopened
	 * there: "1:02:05" gives 3600 + 120 + 5 = 3725. A malformed string, or no saved time, reopens
	 * from the start. With isPause true, nothing is reloaded.
	 */
	public void onResume(boolean isPause) {
		Log.v("SDL", "onResume()");	
		if (isPause) {
			Log.v("MARTIN", "暂定的播放开始");
			
		}else {
			String []spiltTime;
			if (playTime!=null) {
				spiltTime = playTime.split(":");
				int currTime = 0;
				try {
					currTime += Integer.valueOf(spiltTime[0]) * 60 * 60;
					currTime += Integer.valueOf(spiltTime[1]) * 60;
					currTime += Integer.valueOf(spiltTime[2]);
					setURl(mUrl, playname, currTime);
				} catch (Exception e) {
					Log.v("MARTIN", "时间转换出错了");
					setURl(mUrl, playname);
				}
			}else {
				setURl(mUrl, playname);
			}
		}
	}

	/**
	 * Removes every pending handler message so that none fires after teardown, and clears the
	 * adapter if one was made.
	 */
	public void onDestroy() {
		Log.v("SDL", "onDestroy()");		
		if (myHandler.hasMessages(PROGRESS_CHANGED)) {
			myHandler.removeMessages(PROGRESS_CHANGED);
		}
		if (myHandler.hasMessages(SHOW_CONTROLER)) {
			myHandler.removeMessages(SHOW_CONTROLER);
		}
		if (myHandler.hasMessages(HIDE_CONTROLER)) {
			myHandler.removeMessages(HIDE_CONTROLER);
		}

		if (adapter != null) 
			adapter.clear();
	}

	/**
	 * Lowers the music stream by one step and syncs the bar. The bar's listener then writes the
	 * level back, and saves it when it is positive.
	 */
	public void volumeOnkeyDown() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, 0);

		Volume_Bar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

	}

	/**
	 * Same as volumeOnkeyDown, but raising the volume.
	 */
	public void volumeOnkeyUp() {

		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE, 0);

		Volume_Bar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

	}


	/**
	 * Returns 0 when the system setting cannot be read.
	 */
	public int getScreenBrightness(Activity activity) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	
	/**
	 * Does nothing while audioSharedPreferences is null; init assigns it only after attaching the
	 * volume bar listener. commit writes synchronously.
	 */
	public void saveAudio(int audio) {
		if (audioSharedPreferences != null) {
			Editor ed = audioSharedPreferences.edit();
			ed.putInt("audio", audio);
			ed.commit();
		}
	}

	/**
	 * Constructor with attributes; isCollect stays false. The cast below requires the context to
	 * be a VideoPlayerActivity.
	 */
	public VideoModule(Context context, AttributeSet attrs, String playUrl,
			String playTitle, boolean isLive, int playTime) {
		super(context, attrs);
		this.context = context;
		vp = (VideoPlayerActivity) context;
		this.mLiveType = isLive;
		init(context, playUrl, playTitle, playTime);
	}

	/**
	 * Also takes the initial collected state, which init applies to the check box.
	 */
	public VideoModule(Context context, String playUrl, String playTitle, boolean isLive,
			int playTime,boolean isCollected) {
		super(context);
		this.context = context;
		vp = (VideoPlayerActivity) context;
		this.mLiveType = isLive;
		this.isCollect = isCollected;
		init(context, playUrl, playTitle, playTime);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtnpaikeplayscreen) {
			initPlayerInfo();
			
		}else if (v.getId() == R.id.ibtnpaikeplayicon) {
			playing();
		}else if (v.getId() == R.id.ibtncollection) {
			
		}else if (v.getId() == R.id.ibtnshare) {
			if (backActivityStaticListener != null) {
				backActivityStaticListener.video_share(playname);
			}
		}else if (v.getId() == R.id.ibPlayer) {
			
			playing();
		}
		else if (v.getId() == R.id.ibNext_Movie) {

			// Advances only when an episode list exists and the current item is not the last one;
			// otherwise the tap does nothing. For vp.mPgType 0 in showAllPlayedID mode the old
			// entry stays checked, so the checked run grows; in the other cases handled here the
			// old check is removed. The next entry is then checked, loaded and reported to the
			// listener.
			if (Movie_select_Item != null
					&& mPlayId < Movie_select_Item.size() - 1) {

				if (vp.mPgType == 0) {

					if (vp.mListshowMode == showAllPlayedID) {
						// 这里是向上加载数据所要做的操作

					} else if (vp.mListshowMode == showSelectdID) {

						((IndexEntry) Movie_select_Item.get(mPlayId))
								.setCheckstatus(0);// 栏目子项除去状态
					}

				} else if (vp.mPgType == 1) {

					((IndexEntry) Movie_select_Item.get(mPlayId))
							.setCheckstatus(0);// 点播子项除去状态
				}

				((IndexEntry) Movie_select_Item.get(mPlayId + 1))
						.setCheckstatus(1);// 按钮点击，选中播放的子项

				mPlayId++;

				adapter.notifyDataSetChanged();

				setURl(((IndexEntry) Movie_select_Item.get(mPlayId))
						.getSrcUrl(), ((IndexEntry) Movie_select_Item
						.get(mPlayId)).getSrcName());

				if (backActivityStaticListener != null) {
					DemandProgramListItemEntity entry = new DemandProgramListItemEntity();

					// For vp.mPgType 1, the reported entry also carries the date string.
					if (vp.mPgType == 0) {

						entry.setVIDEO_URL(((IndexEntry) Movie_select_Item
								.get(mPlayId)).getSrcUrl());
						entry.setVOD_TITLE(((IndexEntry) Movie_select_Item
								.get(mPlayId)).getSrcName());

					} else if (vp.mPgType == 1) {

						entry.setVIDEO_URL(((IndexEntry) Movie_select_Item
								.get(mPlayId)).getSrcUrl());
						entry.setVOD_TITLE(((IndexEntry) Movie_select_Item
								.get(mPlayId)).getSrcName());
						entry.setPUBLISH_DATE_STR(((IndexEntry) Movie_select_Item
								.get(mPlayId)).getSrcData());
					}

					backActivityStaticListener.record_collection(entry, mPlayId);

				}

			}
		} else if (v.getId() == R.id.Landscape_Stretch) {

			// Each tap flips scaleMode. doFullScreen receives 1 as its first argument when
			// switching on and 0 when switching off, and the icon changes to match.
			if (scaleMode) {
				Landscape_Stretch.setBackgroundResource(R.drawable.paikeplay_fullscreen_default_landscape);
				livePlayer.doFullScreen(0, 0, 0, 0);
			} else {
				Landscape_Stretch.setBackgroundResource(R.drawable.paikeplay_fullscreen_pressed_landscape);
				livePlayer.doFullScreen(1, 0, 0, 0);

			}
			scaleMode = !scaleMode;
		} else if (v.getId() == R.id.h_s_Definition) {

			showDropDownPopup(h_s_definition_View);

		}
	}

	/**
	 * 初始化播放信息：大屏、小屏切换
	 */
	public void initPlayerInfo() {
		// Any requested orientation other than landscape, including unspecified, switches to full
		// screen.
		if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			show(context);
		} else {
			hide(context);
		}
	}

	public void show(Context mContext) { // 全屏播放视频
		// Notifies the listener first. Then it makes the main layout, the small player container
		// and the player fill their parents, requests landscape, hides rllittPlayView, shows
		// rllandLayout and sets the window to full screen.
		if (backActivityStaticListener != null)
			backActivityStaticListener.video_callBackActivityStatus(true);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMainLayout
				.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
		layoutParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
		rlMainLayout.setLayoutParams(layoutParams);
		
		
		RelativeLayout.LayoutParams rllittPlayViewParams = (RelativeLayout.LayoutParams) rllittPlayView
				.getLayoutParams();
		rllittPlayViewParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
		rllittPlayViewParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
		rllittPlayView.setLayoutParams(rllittPlayViewParams);
		
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) livePlayer
				.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.FILL_PARENT;
		params.height = RelativeLayout.LayoutParams.FILL_PARENT;
		livePlayer.setLayoutParams(params);
		
		// 是否能旋转取决于activiyt是否横向显示
		((Activity) mContext)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// 设置layout的状态
		rllittPlayView.setVisibility(View.GONE);		

		rllandLayout.setVisibility(View.VISIBLE);		

		((Activity) mContext).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		landscape = true;
		
	}

	public void hide(Context mContext) { // 缩小播放视频
		
		// The portrait height comes from a dimension resource and is applied to both rlMainLayout
		// and rllittPlayView.
		int deimen = (int) getResources().getDimension(R.dimen.paike_video_height);
		
		if (backActivityStaticListener != null)
			backActivityStaticListener.video_callBackActivityStatus(false);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMainLayout
				.getLayoutParams();
		
		layoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
		layoutParams.height = deimen;
		rlMainLayout.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams rllittPlayViewParams = (RelativeLayout.LayoutParams) rllittPlayView
				.getLayoutParams();
		rllittPlayViewParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rllittPlayViewParams.height = deimen;
		rllittPlayView.setLayoutParams(rllittPlayViewParams);

		((Activity) mContext)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		rllittPlayView.setVisibility(View.VISIBLE);		
		rllandLayout.setVisibility(View.GONE);		
		landscape = false;
	}

	private void initListener() {
		// The buffering and error callbacks only return true.
		livePlayer.setOnBufferingUpdateListener(new IBufferingUpdateListener() {

			@Override
			public boolean OnBufferingUpdate(int iBufferingPercent) {
				return true;
			}
		});
		livePlayer.setOnTimeUpdateListener(new ITimeUpdateListener() {

			@Override
			public boolean OnTimeUpdate(int iCurPos, int iDuration) {

				{
					// The pending start offset is applied on the first time update, once the
					// stream is running. That update returns early, so the position text and the
					// loading overlay are only updated from the next update on.
					if (!mLiveType && seek_pos != 0) {
						// 如果不是直播执行，否则就不执行
						livePlayer.seek(seek_pos);
						seek_pos = 0;
						return true;
					}
					iCurrentTimes = (String) formatTime(iCurPos);
					playedTextView.setText(iCurrentTimes);
					// Hides the loading overlay and background that setURl showed.
					rlvideoloadlayout.setVisibility(View.GONE);
					livePlayer.setBackgroundResource(R.drawable.transparent);

					if (!mLiveType) {
						// Progress is thousandths of the duration: position 150 of 600 sets both
						// bars to 250. While totalDuration is still 0, this returns false without
						// touching the bars.
						if (totalDuration == 0) {
							return false;
						}
						int pos = 1000 * iCurPos / totalDuration;
						seekBar.setProgress(pos);
						sbplayercurrent.setProgress(pos);
					}

				}
				return true;
			}
		});
		livePlayer.setOnInfoListener(new IInfoListener() {

			@Override
			public boolean OnInfo(int iInfoCode, String errorString) {
				// Code 1 posts PROGRESS_CHANGED; a repeated code 1 while one is still queued adds
				// no second message.
				if (iInfoCode == 1) {
					{
						// 先加载数据结束，在发送消息开始
						if (!myHandler.hasMessages(PROGRESS_CHANGED)) {
							myHandler.sendEmptyMessage(PROGRESS_CHANGED);
						}
					}
				}
				if (iInfoCode == 2) {// 播放结束
					{
						// On the last episode, isContinue is cleared until a setMoive_list call
						// sets it again, so ending there stops the player and tells the listener
						// it finished. Otherwise the ibNext_Movie click path loads the next item.
						if (Movie_select_Item != null
								&& mPlayId == Movie_select_Item.size() - 1) {
							isContinue = false;
						}
						if (isContinue) {
							onClick(ibNext_Movie);
						} else {
							livePlayer.stop();
							if (backActivityStaticListener != null) {
								Log.v("MARTIN", "张三+播放完了");
								backActivityStaticListener.video_callbackFinsh(true);
							}
							return true;

						}
					}
				}
				return true;
			}

		});
		livePlayer.setOnErrorListener(new IErrorListener() {

			@Override
			public boolean OnError(int iErrorCode, String errorString) {

				return true;
			}
		});

	}

	String playname;

	/**
	 * Same as the two-argument form, plus a seek to position right after openUrl. onResume passes
	 * a position in seconds, counted the same way as the time updates.
	 */
	private void setURl(String url, String title, int position) {
		livePlayer.stop();
		rlvideoloadlayout.setVisibility(View.VISIBLE);
		livePlayer.setBackgroundResource(R.drawable.loading);

		mUrl = url;
		playname = title;
		livePlayer.openUrl(url, 0);
		Log.v("MARTIN", "后台后断点续播");
		livePlayer.seek(position);
		Movie_Title.setText(title);
		livePlayer.doFullScreen(0, 0, 0, 0);
	}

	/**
	 * Stops the current stream, shows the loading overlay until the first time update hides it,
	 * records the URL and title for sharing and resuming, then opens the URL.
	 */
	private void setURl(String url, String title) {
		livePlayer.stop();
		rlvideoloadlayout.setVisibility(View.VISIBLE);
		livePlayer.setBackgroundResource(R.drawable.loading);

		mUrl = url;
		playname = title;
		livePlayer.openUrl(url, 0);
		Movie_Title.setText(title);
		livePlayer.doFullScreen(0, 0, 0, 0);
	}

	public void playing() {
		
		// Taps before the stream is ready are ignored.
		if (!isPrepare) {
			return ;
		}
		
		// Restarts the auto-hide timer, so the bars stay up for 5 s after each tap.
		if (myHandler.hasMessages(HIDE_CONTROLER)) {
			myHandler.removeMessages(HIDE_CONTROLER);
		}
		hideControllerDelay(SHOW_CONTROLER);

		LivePlayer sp = livePlayer;
		if (sp != null) {
			if (sp.isPlaying()) {// 按下按钮应该先判断是否处于播放状态
				ibPlayer.setImageResource(R.drawable.media_play);
				ibtnpaikeplayicon.setBackgroundResource(R.xml.paikeplay_click);
				sp.pause();
			} else {
				ibPlayer.setImageResource(R.drawable.media_pause);
				ibtnpaikeplayicon.setBackgroundResource(R.xml.paikepause_click);
				sp.play();
			}

		}
	}
	
	/**
	 * Pauses only a stream that is playing and switches the icons to play, so a later call to
	 * playing resumes it.
	 */
	public void onPause() {
		if (livePlayer.isPlaying()) {
			ibPlayer.setImageResource(R.drawable.media_play);
			ibtnpaikeplayicon.setBackgroundResource(R.xml.paikeplay_click);
			livePlayer.pause();
		}
	} 

	public CheckBox getCollectCheckBox() {
		return collectCheckBox;
	}

	/**
	 * 二次请求网络数据填充
	 * 
	 * @param vm
	 * @param pull_Data_list
	 * @param h_s_list
	 */
	public void paddData(VideoModule vm, List<Object> pull_Data_list, List<Object> h_s_list) {

		// Appends a page of pulled items to both the adapter's list and Movie_select_Item, then
		// refreshes the adapter. Both lists must already exist, so an episode list must have been
		// set through setMoive_list first.
		ArrayList<Object> h_s_pullDataList = (ArrayList<Object>) h_s_list;
		
		if (h_s_pullDataList == null) {

			System.out.print("Warning: there is no more paddingdata");

		} else {

			setMoive_list(h_s_pullDataList);
		}
		
		ArrayList<Object> pullDataList = (ArrayList<Object>) pull_Data_list;
		if (pullDataList == null) {

			System.out.print("Warning: there is no more paddingdata");
		} else {

			int listCount = pullDataList.size();

			if (vm.vp.mPgType == 0) {

				// Items of mPgType 0 get only a URL and a running number. With vm.vp.count_Padding
				// at 20 and five new items, they are numbered 21 to 25, and count_Padding becomes
				// 25 afterwards.
				for (int n = 0; n < listCount; n++) {

					String url = ((DemandProgramListItemEntity) pullDataList
							.get(n)).getVIDEO_URL();
					
					IndexEntry entry = new IndexEntry();
					entry.setSrcUrl(url);
					entry.setSrcNum(String.valueOf(n + 1 + vm.vp.count_Padding));
					
					vm.adapter.alObjects.add(entry);
					Movie_select_Item.add(entry);
				}
			} else if (vm.vp.mPgType == 1) {

				for (int n = 0; n < listCount; n++) {// 跟整体加载数据过程一样

					String url = ((DemandProgramListItemEntity) pullDataList
							.get(n)).getVIDEO_URL();
					String title = ((DemandProgramListItemEntity) pullDataList
							.get(n)).getVOD_TITLE();
					
					// Items of mPgType 1 carry a URL, a title and a date instead of a number.
					String date = ((DemandProgramListItemEntity)pullDataList.get(n)).getPUBLISH_DATE_STR();

					IndexEntry entry = new IndexEntry();
					entry.setSrcUrl(url);
					entry.setSrcData(date);
					entry.setSrcName(title);
					
					vm.adapter.alObjects.add(entry);
					Movie_select_Item.add(entry);
				}
			}

			vm.vp.count_Padding += listCount;
			vm.adapter.flushList(true);
		}
	}

	/**
	 * Asks vm.vp.pullMediaDataListener for more items when scrolling stops with the grid's last
	 * item in view.
	 */
	public class AutoLoadListener implements OnScrollListener {

		/**
		 * Position and screen y of the last item when more data was last requested. A new request
		 * is made only when both differ from these values.
		 */
		private int lastVisiblePosition = 0, lastVisiblePositionY = 0;

		private VideoModule vm = null;

		public AutoLoadListener(VideoModule con) {

			vm = con;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:

				// With 30 items, this is true only when getLastVisiblePosition returns 29.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {

					View v = view.getChildAt(view.getChildCount() - 1);

					int[] location = new int[2];

					v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标

					int x = location[0];// view的绝对左上角横坐标

					int y = location[1];// view的绝对左上角

					Log.e("x" + x, "y" + y);

					if (view.getLastVisiblePosition() != lastVisiblePosition
							&& lastVisiblePositionY != y) {
						lastVisiblePosition = view.getLastVisiblePosition();

						lastVisiblePositionY = y;

						vm.vp.pullMediaDataListener.getMediaDataNotice();

						return;

					} else if (view.getLastVisiblePosition() == lastVisiblePosition) {
					}
				}

				// Any other idle stop, including a second stop at the same end, resets both values
				// to 0, so the next arrival at the end makes a new request.
				lastVisiblePosition = 0;
				lastVisiblePositionY = 0;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}
	}
}
