package net.dravator.push;

import java.net.URLEncoder;

/** Appends the device and app parameters to a push (or update) server address. */
public class PushOrUpdateUrlUnits {

	public static String getLastUrl(String path, ParamEntity param) {
		return path + (path.contains("?") ? "&" : "?") + "imei=" + encode(param.imei)
				+ "&imsi=" + encode(param.imsi) + "&sys=" + encode(param.sys)
				+ "&os=" + encode(param.os) + "&verCode=" + param.verCode
				+ "&verName=" + encode(param.verName);
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value);
	}
}
