/*
 * Reads the device ID and subscriber ID from the system TelephonyManager, each static method
 * fetching the service again from the Context it is given.
 */
package com.player.versionupdate;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 类名: PhoneIMEI 
 * 功能： 返回手机的IMEI和IMSI号码
 */
public class PhoneIMEI {

	/**
	 * Both methods share this field and replace it on every call.
	 */
	static TelephonyManager telephonyManager;

	public static String getPhoneIMEI(Context mContext) {

		telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager.getDeviceId();

	}
	
	
	public static String getPhoneIMSI(Context mContext) {

		telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager.getSubscriberId();

	}

}
