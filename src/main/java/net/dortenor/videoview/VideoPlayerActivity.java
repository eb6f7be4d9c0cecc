/*
 * Hosts a full-screen VideoModule player and turns program lists into IndexEntry lists for it.
 * onCreate reads the launch intent extras, builds the module and adds it to the layout container.
 * The lifecycle callbacks are forwarded to the module, and isPause tells onResume whether the
 * activity was only paused. A subclass must call setBackActivityListener with a context that
 * implements both callback interfaces before setList runs with type 0 for on-demand content,
 * because that branch asks pullMediaDataListener for the display mode and the selected item.
 */
package net.dortenor.videoview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import java.util.ArrayList;
import java.util.List;

import net.dravator.player.R;
import net.dravator.player.entity.DemandProgramListItemEntity;
import net.dortenor.videoview.VideoModule.Video_CallBackActivityStaticListener;

import org.evlaro.widget.IndexEntry;

//双 epg需要在此Activity添加监听事件
public class VideoPlayerActivity extends Activity {

	/**
	 * Built in onCreate and then used without a null check by every lifecycle override below.
	 */
	protected VideoModule videoModule = null;

	public int mPgType = 0;
	public boolean mLiveType = true;

	public IPullMediaDataListener pullMediaDataListener;

	/**
	 * Episode or event entries for the selection list. They are rebuilt on each type 0 setList
	 * call for on-demand content and cleared in onDestroy.
	 */
	private ArrayList<Object> Movie_select_Item = null;
	private ArrayList<Object> Movie_h_s_Item = null;
	/**
	 * Size of the last on-demand program list passed to setList.
	 */
	public int count_Padding = 0;

	public int mListshowMode = 0;// 电视剧的列表风格 1 对应图片缩略图

	/**
	 * Zero-based index of the selected item: the listener's getPlayID minus one.
	 */
	private int mPlayID = 0;// 选择的播放器的ID

	protected static String titleContent;
	
	/**
	 * True between onPause and onStop, so onResume gets true only after a pause that was not
	 * followed by a stop. The first resume, or a resume after a stop, gets false.
	 */
	private boolean isPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_player_layout);
		FrameLayout frameContainer = (FrameLayout) findViewById(R.id.framecontainer);
		// When the extras are absent, the content defaults to live and the list type defaults to
		// 0.
		mLiveType = getIntent().getBooleanExtra("mLiveType", true);
		mPgType = getIntent().getIntExtra("pgType", 0);
		videoModule = new VideoModule(this,
				getIntent().getStringExtra("url"), getIntent()
						.getStringExtra("title"), mLiveType, getIntent()
						.getIntExtra("seek_position", 0),getIntent().getBooleanExtra("isCollect", false));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		videoModule.setLayoutParams(params);
		frameContainer.addView(videoModule);
	}

	/**
	 * The context is cast to both callback interfaces, so a context that does not implement them
	 * throws ClassCastException. Nothing is registered while videoModule is null.
	 */
	public void setBackActivityListener(Context mContext) {
		if (videoModule != null) {
			videoModule
					.setBackActivityStaticListener((Video_CallBackActivityStaticListener) mContext);
			pullMediaDataListener = (IPullMediaDataListener) mContext;
		}
	}

	// 获取PG数组信息

	@SuppressWarnings({ "unchecked", "unused" })
	public void setList(List<Object> pgData, List<Object> h_s_pgData, int type) {
		// Type 0 converts the entity lists into IndexEntry lists and hands them to the module.
		// Type 1 passes the raw lists to paddData, and any other type does nothing.
		if (type == 0) {// remote 0 存储数据
			ArrayList<Object> pullDataList = (ArrayList<Object>) pgData;
			ArrayList<Object> h_s_pullDataList = (ArrayList<Object>) h_s_pgData;
			// Without a second list, Movie_h_s_Item keeps its previous value, which is null on the
			// first call.
			if (h_s_pullDataList == null) {
				System.out.println("Warning:No video h_s_PG list");
			} else {// 有值
				int listCount = h_s_pullDataList.size();
				Movie_h_s_Item = new ArrayList<Object>();
				for (int n = 0; n < listCount; n++) {
					String mUrl = ((DemandProgramListItemEntity) h_s_pullDataList
							.get(n)).getVIDEO_URL();
					String title = ((DemandProgramListItemEntity) h_s_pullDataList
							.get(n)).getVOD_TITLE();
					IndexEntry entry = new IndexEntry();
					entry.setSrcUrl(mUrl);
					entry.setSrcName(title);
					Movie_h_s_Item.add(entry);
				}
			}
			if (!mLiveType) {// 电视剧\活动
				if (pullDataList == null) {
					System.out.println("Warning:No video PG list");
				} else {// 存在第2个列表
					int listCount = pullDataList.size();
					count_Padding = listCount;
					Movie_select_Item = new ArrayList<Object>();
					// An mPgType other than 0 or 1 leaves the selection list empty and mPlayID
					// unchanged, and both still go to the three-argument setMoive_list below.
					if (mPgType == 0) {// 电视剧
						for (int n = 0; n < listCount; n++) {
							String title = ((DemandProgramListItemEntity) pullDataList
									.get(n)).getVOD_TITLE();
							String url = ((DemandProgramListItemEntity) pullDataList
									.get(n)).getVIDEO_URL();
							IndexEntry entry = new IndexEntry();
							entry.setSrcUrl(url);
							entry.setSrcName(title);
							// Episode numbers are one-based, so the entry at index 0 gets "1".
							entry.setSrcNum(String.valueOf(n + 1));
							Movie_select_Item.add(entry);
						}
						// 判断mType的类型，是图片还是文本===1 图片
						mListshowMode = pullMediaDataListener
								.getTeleplayShowMode(mPgType);
						// For example, a getPlayID of 3 gives mPlayID 2.
						mPlayID = pullMediaDataListener.getPlayID() - 1;
					} else if (mPgType == 1) {// 活动
						for (int n = 0; n < listCount; n++) {
							String url = ((DemandProgramListItemEntity) pullDataList
									.get(n)).getVIDEO_URL();
							String title = ((DemandProgramListItemEntity) pullDataList
									.get(n)).getVOD_TITLE();
							String date = ((DemandProgramListItemEntity) pullDataList
									.get(n)).getPUBLISH_DATE_STR();
							IndexEntry entry = new IndexEntry();
							entry.setSrcUrl(url);
							entry.setSrcData(date);
							entry.setSrcName(title);
							Movie_select_Item.add(entry);
						}
						mPlayID = pullMediaDataListener.getPlayID()-1;
					}
				}
			}

			if (!mLiveType) {// 点播
				if (pullDataList != null) {
					// Only the teleplay branch passes the display mode. With no program list, only
					// the second list is shown, the same as for live content.
					if (mPgType == 0) {
						videoModule.setMoive_list(Movie_select_Item,
								Movie_h_s_Item, mListshowMode, mPlayID);
					} else {
						videoModule.setMoive_list(Movie_select_Item,
								Movie_h_s_Item,mPlayID);
					}
				} else {// 电影
					videoModule.setMoive_list(Movie_h_s_Item);
				}
			} else {// 直播
				videoModule.setMoive_list(Movie_h_s_Item);
			}

		}else if(type == 1){// Padding 1存储 数据
			if(videoModule != null){
				videoModule.paddData(videoModule,pgData,h_s_pgData);
			}
		}
	}

	/**
	 * Returns null when no module exists.
	 */
	public String getCurrentTime_Record(){
		if(videoModule != null){
			return videoModule.getCurrentTime();
		}else{
			return null;
		}
	}
	
	@Override
	protected void onRestart() {
		videoModule.onRestart();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		videoModule.onStart();
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.v("PLAYERLOG", "播放继续了");
		videoModule.onResume(isPause);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.v("PLAYERLOG", "播放暂停了");
		videoModule.onPause();
		isPause = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.v("PLAYERLOG", "播放停止了");
		videoModule.onStop();
		isPause = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.v("PLAYERLOG", "播放销毁了");
		videoModule.onDestroy();
		// The lists are cleared after the module is torn down. Either one may be null if setList
		// never ran with type 0.
		if (Movie_select_Item != null) {
			Movie_select_Item.clear();
		}
		if (Movie_h_s_Item != null) {
			Movie_h_s_Item.clear();
		}
		super.onDestroy();
	}

	public interface IPullMediaDataListener {
		public void getMediaDataNotice();

		public int getTeleplayShowMode(int mPgType);

		public int getPlayID();
	}
}
