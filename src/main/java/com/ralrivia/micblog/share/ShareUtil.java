/*
 * Starts shares from the app. shareWX and shareWXCircle send a "title url" text with an explicit
 * ACTION_SEND to fixed activities of the package com.tencent.mm. shareSinaWeibo opens
 * SendWeiboActivity with the content and picture, and share opens the system chooser. getStance
 * returns one shared instance and stores the caller's context in it, and every method starts its
 * intent from the last context stored.
 */
package com.ralrivia.micblog.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.ralrivia.micblog.activity.SendWeiboActivity;

/**
 * 门户页面 share:// 链接的分享：微信好友、微信朋友圈、新浪微博和话题分享。
 * 微信通过系统的发送意图交给微信客户端，新浪微博通过 SendWeiboActivity，话题分享交给系统的分享选择框。
 */
public class ShareUtil {

	private static ShareUtil shareUtil;
	private Context context;

	public static ShareUtil getStance(Context context) {
		if (shareUtil == null) {
			shareUtil = new ShareUtil();
		}
		// Every call overwrites the context, even the first one. The intents are started without
		// FLAG_ACTIVITY_NEW_TASK, so this context should be an Activity.
		shareUtil.context = context;
		return shareUtil;
	}

	/** 分享给微信好友 */
	public void shareWX(String title, String url, String img) {
		// Title and url are joined by one space, so "A" and "B" give "A B". sendToWeixin puts this
		// text both in EXTRA_TEXT and in the Kdescription extra.
		sendToWeixin("com.tencent.mm.ui.tools.ShareImgUI", title + " " + url);
	}

	/** 分享到微信朋友圈 */
	public void shareWXCircle(String title, String url, String img) {
		sendToWeixin("com.tencent.mm.ui.tools.ShareToTimeLineUI", title + " " + url);
	}

	private void sendToWeixin(String activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName("com.tencent.mm", activity));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra("Kdescription", text);
		try {
			// getPackageInfo throws NameNotFoundException when com.tencent.mm is not installed, so
			// the toast is shown and startActivity is not reached.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			context.startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(context, "没有安装微信，无法分享", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 分享到新浪微博。content 已经带有链接，所以 url 传空，SendWeiboActivity 不再把链接接到内容后面。
	 */
	public void shareSinaWeibo(String content, String url, String img) {
		Intent intent = new Intent(context, SendWeiboActivity.class);
		intent.putExtra("type", "sina");
		intent.putExtra("content", content);
		intent.putExtra("url", "");
		intent.putExtra("img", img);
		context.startActivity(intent);
	}

	/** 话题分享：标题和内容交给系统的分享选择框 */
	public void share(String title, String content, String url, String img) {
		// Only the title and content go into the intent. The chooser lists the apps that accept
		// text/plain.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}
}
