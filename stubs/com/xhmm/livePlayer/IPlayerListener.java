// Stand-in for the video player SDK's listener types (com.xhmm.livePlayer), which cannot be had:
// the callbacks LivePlayer reports to, as its callers implement them. Times are in seconds.
package com.xhmm.livePlayer;

public interface IPlayerListener {

	public interface IBufferingUpdateListener {
		boolean OnBufferingUpdate(int iBufferingPercent);
	}

	public interface ITimeUpdateListener {
		boolean OnTimeUpdate(int iCurPos, int iDuration);
	}

	/** Info 1: the source is prepared and playing; info 2: playback reached the end. */
	public interface IInfoListener {
		boolean OnInfo(int iInfoCode, String errorString);
	}

	public interface IErrorListener {
		boolean OnError(int iErrorCode, String errorString);
	}
}
