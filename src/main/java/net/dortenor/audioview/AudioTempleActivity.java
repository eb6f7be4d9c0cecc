/*
 * Plays a radio stream through AudioPlayerActivity and fills its program list with five generated
 * entries. launcher passes the stream address and the station name as the "url" and "radiostation"
 * extras. onCreate registers the activity as the player's callback listener and builds the list.
 * It then posts a message that myHandler turns into setList three seconds later. onDestroy removes
 * that pending message so it cannot reach a finished activity.
 */
package net.dortenor.audioview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dravator.player.entity.LiveProgramEntity;

public class AudioTempleActivity extends AudioPlayerActivity implements AudioModule.Audio_CallBackActivityStaticListener {
	/**
	 * url 地址
	 * radiostation 电台
	 * */
	public static void launcher(String url, String radiostation, Context mContext) {
		Intent intent = new Intent(mContext, AudioTempleActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("radiostation", radiostation);
		mContext.startActivity(intent);
	}
	private ArrayList<Object> PG_Data = null;
	/**
	 * Used as the handler's message code, not as a delay; the actual delay is the 3000 ms passed
	 * in onCreate.
	 */
	private static final int timedelay = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackActivityListener(this);
		
		//填充节目单
		PG_Data = (java.util.ArrayList<Object>) getRaido_list();
		myHandler.sendEmptyMessageDelayed(timedelay, 3000);
		
	}

	@Override
	protected void onDestroy() {
		myHandler.removeMessages(timedelay);
		super.onDestroy();
	}
	
	/**
	 * 模拟产生当前电台节目单
	 * @return
	 */
	public List<Object> getRaido_list()
	{
		Calendar mDate = Calendar.getInstance();
		int hour = mDate.get(Calendar.HOUR_OF_DAY);
		// Starts two minutes before now, and each pass then adds i, so the offsets grow 0, 1, 3,
		// 6, 10: at 14:30 the entries read 14:28, 14:29, 14:31, 14:34, 14:38.
		int minute = mDate.get(Calendar.MINUTE)-2;
		ArrayList<Object> PG_List = new ArrayList<Object>();
		for (int i = 0; i < 5; i++) {
			LiveProgramEntity entry = new LiveProgramEntity();
			entry.setBILL_TITLE("阳光资讯快递");
			String mHour;
			// Pads hours below 10 to two digits, e.g. 9 becomes "09"; the hour is the same for all
			// five entries.
			if(hour <10)
			{
				mHour = "0"+hour;
			}else{
				mHour = String.valueOf(hour);
			}
			String mMinute;
			minute = minute +i;
			if(minute <10)
			{
				mMinute = "0"+minute;
			}else{
				mMinute = String.valueOf(minute);
			}
			entry.setBILL_START_TIME(mHour+":"+mMinute);
			PG_List.add(entry);
		}
		return PG_List;
	}
	
	/**
	 * 分享
	 */
	@Override
	public void audio_share(String radio_station, String pg_name) {
		Toast.makeText(this, radio_station +" "+pg_name, Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * 返回
	 */
	@Override
	public void audio_callbackFinsh(boolean isfinsh) {
		// Closes the activity only when the player reports true; false leaves it open.
		if(isfinsh){
			finish();
		}
	}

	/**
	 * 滑动监听
	 */
	@Override
	public void audio_callBackActivityStatus(boolean isFull) {
		
	}
	
	/**
	 * 收藏监听
	 */
	@Override
	public void audio_collection() {
		
	}
	
	/**
	 * 更新当前正在播放列表
	 */	
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			// Only message code 0 is handled; any other code goes straight to the base handler.
			case timedelay:
				setList(PG_Data);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
