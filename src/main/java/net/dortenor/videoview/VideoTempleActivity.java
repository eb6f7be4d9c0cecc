/*
 * Launches the player with intent extras and supplies it with sample program lists and callback
 * answers. launcher stores the title in the shared static titleContent and starts this activity
 * for a result. onCreate registers this activity as the listener, reads the extras, and builds
 * teleplay or event entries plus three secondary entries; after 5000 ms the handler calls setList
 * to pass them to the player. A finish callback or a second back press within the time window
 * returns playtime and backposition to the caller.
 */
package net.dortenor.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.dravator.player.entity.DemandProgramListItemEntity;
import net.dortenor.videoview.VideoModule.Video_CallBackActivityStaticListener;
import net.dortenor.videoview.VideoPlayerActivity.IPullMediaDataListener;

import org.evlaro.widget.RequestResultInterface;

/**
 * 该Activity 主要是接收参数提供到VideoPlaerActivity模块中
 * 
 */
// 额外参数
// url:播放的视频地址
// title:视频的标题
// type:视频的类型（直播/点播）
// PgType：列表的类型（0 电视剧 1 活动）
// selectPoaition: 选暂的位置；
public class VideoTempleActivity extends VideoPlayerActivity implements
		Video_CallBackActivityStaticListener, IPullMediaDataListener {

	/**
	 * Message codes that myHandler switches on.
	 */
	private static final int timedelay = 0;
	private static final int paddingdelay = 1;
	private static final int currentTimesRecorddelay = 2;

	private ArrayList<Object> PG_Data = null;
	private ArrayList<Object> H_S_PG_Data = null;
	/**
	 * Zero-based selected index from the launch extra. getPlayID returns it plus one, and
	 * VideoPlayerActivity subtracts the one again.
	 */
	private int selectpoaition = 0;
	private int count = 0;
	private String url = "";
	private String tempulr = "";
	private Toast toast;
	/**
	 * Position reported back to the caller. It starts at selectpoaition and is replaced by each
	 * record_collection call.
	 */
	private int backPosition = 0;

	private long lastBackPressTime;

	/**
	 * Number of sample entries built for event lists.
	 */
	private final int num_more = 15;
	
	/**
	 * mContext must be an Activity, because it is cast to start this activity for a result.
	 * titleContent is static, so getVideo_list names episodes after the title from the last
	 * launch.
	 */
	public static void launcher(String url, String title, Context mContext,
			Boolean mLiveType, int PgType,int mPosition,int selectpoaition,int count) {
		Intent intent = new Intent(mContext, VideoTempleActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		titleContent = title;
		intent.putExtra("mLiveType", mLiveType);
		intent.putExtra("pgType", PgType);
		intent.putExtra("seek_position", mPosition);
		intent.putExtra("selectpoaition",selectpoaition);
		intent.putExtra("count", count);
		((Activity) mContext).startActivityForResult(intent, RequestResultInterface.REQUESTCODE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This registration must happen before the delayed setList, which reads
		// pullMediaDataListener when the content is on demand.
		setBackActivityListener(this);
		selectpoaition = getIntent().getIntExtra("selectpoaition", 0);
		toast = new Toast(this);
		backPosition = selectpoaition;
		// url and count must be set before getVideo_list runs, because it uses both to build
		// teleplay entries.
		url = getIntent().getStringExtra("url");
		count = getIntent().getIntExtra("count", 0);
		PG_Data = (ArrayList<Object>) getVideo_list(mPgType);
		H_S_PG_Data = (ArrayList<Object>) getH_S_list();
		// Posts the type 0 setList call to run 5000 ms later.
		myHandler.sendEmptyMessageDelayed(timedelay, 5000);
	}

	/**
	 * The teleplay type builds count entries that share the launch url, each titled with
	 * titleContent plus a one-based episode number, so count 3 gives episodes 1 to 3. The event
	 * type builds num_more fixed entries. Any other type returns an empty list.
	 */
	public List<Object> getVideo_list(int pgtype) {
		ArrayList<Object> PG_List = new ArrayList<Object>();
		if(pgtype == 0){// 电视剧
			for (int i = 0; i < count; i++) {
				DemandProgramListItemEntity entry = new DemandProgramListItemEntity();
				entry.setVIDEO_URL(url);
				entry.setVOD_TITLE(titleContent+"第"+(i+1)+"集");
				PG_List.add(entry);
			}
			return PG_List;
		}else if(pgtype == 1){// 活动
			for (int i = 0; i < num_more; i++) {
				DemandProgramListItemEntity entry = new DemandProgramListItemEntity();
				entry.setVOD_TITLE("非诚勿扰"+i);
				entry.setPUBLISH_DATE_STR("2013-05-18期"+i);
				entry.setVIDEO_URL("http://203.0.113.10:1935/vod/mp4:vod%5c%5cvcopy%5c2013%5c02%5c28%5c0juli%5c0juli_20130228_1228824_2_HD/playlist.m3u8");
				PG_List.add(entry);
			}
		}
		return PG_List;
	}

	/**
	 * Always builds three entries that carry only a URL, chosen by whether the content is live.
	 */
	public List<Object> getH_S_list() {
		ArrayList<Object> H_S_PG_List = new ArrayList<Object>();
		for (int i = 0; i < 3; i++) {
			DemandProgramListItemEntity entry = new DemandProgramListItemEntity();
			if(mLiveType){
				entry.setVIDEO_URL("http://203.0.113.20:554/live/tv13/playlist.m3u8");			
			}else{
				entry.setVIDEO_URL("http://203.0.113.10:1935/vod/mp4:vod%5c%5cvcopy%5c2013%5c02%5c28%5c0juli%5c0juli_20130228_1228824_2_HD/playlist.m3u8");
			}
			H_S_PG_List.add(entry);
		}
		return H_S_PG_List;
	}

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case timedelay:
				setList(PG_Data, H_S_PG_Data, 0);
				break;

			case paddingdelay:
				setList(PG_Data, H_S_PG_Data, 1);
				break;
			case currentTimesRecorddelay:// 记录当前的播放记录
				getCurrentTime_Record();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void getMediaDataNotice() {
	}

	@Override
	public int getTeleplayShowMode(int mPgType) {
		// Always returns 1, which VideoPlayerActivity stores as its list display mode.
		return 1;
	}

	@Override
	public int getPlayID() {
		return selectpoaition+1;
	}

	@Override
	public void video_callBackActivityStatus(boolean isFull) {

	}

	@Override
	public void video_callbackFinsh(boolean isfinsh) {
		Log.v("PLAYERLOG", "播放器结束了");
		// Only a true flag ends the activity, and the result carries a zero play time instead of
		// the module's current time.
		if (isfinsh) {
			Intent intent = new Intent();
			intent.putExtra("playtime", "00:00:00");
			intent.putExtra("backposition",backPosition);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void video_share(String station) {
		Toast.makeText(this, station, Toast.LENGTH_LONG).show();
	}

	@Override
	public void record_collection(Object obj,int playId) {
		// Keeps the last reported id so that both exit paths return it as backposition.
		backPosition = playId;
	}

	@Override
	public void video_collection(boolean isCollect) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("PLAYERLOG", "按下的按键值"+keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			// A second back press within 5000 ms exits. Otherwise a hint is shown and the window
			// restarts. Since lastBackPressTime starts at 0, the first press always shows the hint.
			if (System.currentTimeMillis() - lastBackPressTime <= 5000) {
				Intent intent = new Intent();
				intent.putExtra("playtime", getCurrentTime_Record());
				intent.putExtra("backposition",backPosition);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(VideoTempleActivity.this, "再按一次退出播放",
						Toast.LENGTH_LONG).show();
				lastBackPressTime = System.currentTimeMillis();
			}
		}

		// Volume keys go to the module instead of the system.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量 减号
			videoModule.volumeOnkeyDown();
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量 加号
			videoModule.volumeOnkeyUp();
		}

		// Returning true consumes every key, so unhandled keys and the back key never reach the
		// default Activity handling.
		return true;
	}
}
