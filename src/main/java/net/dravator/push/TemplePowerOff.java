package net.dravator.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Screen off: stops polling for push messages. */
public class TemplePowerOff extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TempleMessageGet.ConnectStop();
	}
}
