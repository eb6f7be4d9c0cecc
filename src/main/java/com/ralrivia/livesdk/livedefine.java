/*
 * Engine state and error code numbers matching those in Sdk_Interface, held as static int fields.
 */
package com.ralrivia.livesdk;

public class livedefine {
	public static int ENGINE_IDLE = 0;
	public static int ENGINE_READY = 1;
	public static int ENGINE_ERROR = 2;
	public static int ENGINE_INFO_BITRATE = 3;

	public static int ERROR_NONE = 0;
	public static int ERROR_MEM_LOW = 1;
	public static int ERROR_NET = 2;
	public static int ERROR_DATA_ERROR = 3;
	public static int ERROR_UNKNOWN = 4;
}
