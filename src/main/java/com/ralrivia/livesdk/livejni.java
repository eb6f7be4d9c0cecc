/*
 * Java declarations for native functions in the livesdk library, which the static block loads when
 * the class is initialized; they cover setup and teardown, session start and stop, and state,
 * error and URL queries.
 */
package com.ralrivia.livesdk;

public class livejni {
	private static final String TAG = "Ralrivia_TV(ni)";

	static {
		try {
			System.loadLibrary("livesdk");
		} catch (Exception E) {
		}
	}

	public static native String getPlayUrl();

	public static native int getCurrentPlayIndex();

	public static native int getStreamType();

	public static native int getState();

	public static native int getLastError();

	public static native void initialize();

	public static native void destroy();

	public static native int startSession(Object surface, int vSource,
			int srcWidth, int srcHeight, int reserve);

	public static native int stopSession(int delay);
}
