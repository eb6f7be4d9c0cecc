package net.dravator.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Screen on: polls for push messages again, while push is on. */
public class TemplePowerOn extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("1".equals(SharedPreferencesDao.getPushStatus(context))) {
			TempleMessageGet.ConnectStart();
		}
	}
}
