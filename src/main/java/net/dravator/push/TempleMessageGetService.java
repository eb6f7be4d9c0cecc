/*
 * Background service that keeps the push poll running and turns its results into status-bar
 * notifications. onCreate registers a receiver for the action TempleMessageGet broadcasts, plus
 * screen-off and screen-on receivers. It then builds the TempleMessageGet that owns the poll loop.
 * Starting the service reaches onStart, which begins polling, and each broadcast received calls
 * notification. onDestroy stops the loop, unregisters all three receivers and starts the service
 * again while the saved push status is "1".
 */
package net.dravator.push;

import Bon.player.LoadActivity;
import Bon.player.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.Calendar;

public class TempleMessageGetService extends Service {

	/**
	 * Shared with TempleMessageGet as the broadcast action; both sides must use the same value for
	 * messages to arrive.
	 */
	static String action = "wxjs_v1.7";
	String temp = "";
	updateReceiver update;
	TemplePowerOff mScreenOffReceiver;
	TemplePowerOn mScreenOnReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		update = new updateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		registerReceiver(update, filter);

		IntentFilter filter_off = new IntentFilter(Intent.ACTION_SCREEN_OFF);  
        mScreenOffReceiver = new TemplePowerOff();  
        registerReceiver(mScreenOffReceiver, filter_off); 
        
        IntentFilter filter_on = new IntentFilter(Intent.ACTION_SCREEN_ON);  
        mScreenOnReceiver = new TemplePowerOn();  
        registerReceiver(mScreenOnReceiver, filter_on); 
		new TempleMessageGet(
				"http://push.example/wapadmin/push/webPushData.aspx?action=getPushData",
				this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart, which starts the poll, and returns a sticky
		// result.
		return super.onStartCommand(intent, 1, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		TempleMessageGet.ConnectStop();
		unregisterReceiver(update);
		unregisterReceiver(mScreenOffReceiver);
		unregisterReceiver(mScreenOnReceiver);
		
		// 推送仍开启时重新启动服务
		if("1".equals(SharedPreferencesDao.getPushStatus(this))){
			Intent intent = new Intent();
			intent.setClass(this, TempleMessageGetService.class);
			startService(intent);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		TempleMessageGet.ConnectStart();

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static NotificationManager myNotificationManager = null;
	public static Notification myNotification;

	public void notification(String progid, String attribute, String hasprog,
			String content) {
		// 获取通知服务
		myNotificationManager = TempleNotificationManagerUnits
				.getNotificationManager(this);

		Intent intentsub = new Intent();
		intentsub.setClass(this, LoadActivity.class);
		intentsub.setAction(Intent.ACTION_VIEW);
		intentsub.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		String s = "0";
		int notifyId = 0;
		// An empty or non-numeric progid gives id 0 and extra "0". "42" gives id 42, so a later
		// message for the same program replaces its notification and, through FLAG_UPDATE_CURRENT,
		// the pending intent's extras.
		if (!TextUtils.isEmpty(progid)) {
			try {
				notifyId = Integer.parseInt(progid);
				s = progid;
			} catch (NumberFormatException e) {
				// 非数字节目编号按 0 处理
				notifyId = 0;
				s = "0";
			}
		}
		intentsub.putExtra("status", "push");
		intentsub.putExtra("progId", s);
		intentsub.putExtra("attribute", attribute);
		intentsub.putExtra("hasprog", hasprog);
		intentsub.putExtra("content", content);

		// notifyId doubles as the request code, so programs with different ids get separate
		// pending intents.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				notifyId, intentsub,
				PendingIntent.FLAG_UPDATE_CURRENT);

		myNotification = new Notification();
		myNotification.icon = R.drawable.icon;
		myNotification.flags = Notification.FLAG_AUTO_CANCEL;
		myNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.notification_message);
		myNotification.defaults = Notification.DEFAULT_SOUND;

		myNotification.contentView.setTextViewText(R.id.notification_title,
				getResources().getString(R.string.app_name));
		myNotification.contentView.setTextViewText(R.id.notification_time,
				getSystemTime());
		// Body text comes from the static ParseMessageXML.content, set by the most recent poll.
		myNotification.contentView.setTextViewText(R.id.notification_content,
				ParseMessageXML.content);
		myNotification.contentIntent = pendingIntent;
		myNotificationManager.notify(notifyId, myNotification);
	}

	public String getSystemTime() {
		String time = "";
		Calendar c = Calendar.getInstance();

		// Pads only the minute: 9:05 gives "9:05", 14:30 gives "14:30".
		if (c.get(Calendar.MINUTE) >= 10) {
			time = String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":"
					+ String.valueOf(c.get(Calendar.MINUTE));
		} else {
			time = String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":0"
					+ String.valueOf(c.get(Calendar.MINUTE));
		}

		return time;
	}

	class updateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the four extras put by TempleMessageGet's poll; a missing extra, or one not
			// stored as a String, arrives as null.
			String progid = intent.getStringExtra("progid");
			String attribute = intent.getStringExtra("attribute");
			String hasprog = intent.getStringExtra("hasprog");
			String content = intent.getStringExtra("content");

			notification(progid, attribute, hasprog, content);

		}

	}

}
