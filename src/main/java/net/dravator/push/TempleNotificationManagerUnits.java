package net.dravator.push;

import android.app.NotificationManager;
import android.content.Context;

/** The notification service that push messages are posted to. */
public class TempleNotificationManagerUnits {

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
