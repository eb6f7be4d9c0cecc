/*
 * Starts the push polling service only when the saved push status is "1"; any other value, null
 * included, starts nothing.
 */
package net.dravator.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 共用方法
 * 
 *
 */
public class TrunOnUnits {

	/**
	 * 开启本地消息推送
	 * **/
	public static void trunOnPush(Context context)
	{
		// 判断是否开启消息推送
		if("1".equals(SharedPreferencesDao.getPushStatus(context)))
		{
		   context.startService(new Intent(context, TempleMessageGetService.class));
		   Log.v("STEVEN", "本地开启了推送");
		}
	}
	
}
