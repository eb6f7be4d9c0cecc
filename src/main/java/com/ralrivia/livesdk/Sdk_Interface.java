/*
 * Contract between the player activity and the player view: the activity sets a handler and a URL
 * list, starts and stops playback, and picks a scale mode. The constants name engine states, error
 * codes, the two scale modes passed to setScale, and the stream types that getStreamType reports.
 */
package com.ralrivia.livesdk;

import android.os.Handler;

import java.util.ArrayList;

public interface Sdk_Interface {
	public static final int ENGINE_IDLE  = 0 ;
	public static final int ENGINE_READY  = 1 ;
	public static final int ENGINE_ERROR  = 2 ;
	public static final int ENGINE_INFO_BITRATE  = 3 ;

	public static final int ERROR_NONE  = 0;
	public static final int ERROR_MEM_LOW  = 1;
	public static final int ERROR_NET  = 2;
	public static final int ERROR_DATA_ERROR  = 3;
	public static final  int ERROR_UNKNOWN  = 4;
	public static final  int ERROR_PLYAERSTOP_RECONNECT  = 5;
	
	public static final  int SCREEN_FULL  = 0;
	public static final int SCREEN_SCALE  = 1;
	
	public static final int STREAM_TYPE_TS  = 0;
	public static final  int STREAM_TYPE_AAC  = 1;
	
	boolean getPlayerState();
	int getStreamType();
    void setHandler(Handler hnadler);
	void setUrl(ArrayList<String> list);
	void Stop();
	void Play();
	void StartPlay(int point);
	void setScale(int flag, int screenWidth, int screenHeight, int gap);
	void  pauseSession();
}
