/*
 * Polls a push URL on a repeating timer and rebroadcasts any message it finds. The constructor
 * resolves the request URL from a base path and the app's ParamEntity, stores the context, and
 * creates the shared Runnable once. Each run downloads XML and parses it through ParseMessageXML
 * into that class's static fields. It broadcasts non-empty content under
 * TempleMessageGetService.action and reposts itself after _time milliseconds. ConnectStart and
 * ConnectStop schedule and cancel that loop, so the constructor must run before ConnectStart.
 */
package net.dravator.push;

import Bon.player.ParseXML;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Timer;
import java.util.TimerTask;

import net.ralrivia.BApp;

import org.xml.sax.InputSource;

public class TempleMessageGet {

	TelephonyManager tm;
	static ParseXML parse = null;
	static InputStream input = null;

	/**
	 * Takes effect at the next repost; a run already scheduled keeps its old delay.
	 */
	public static void set_time(int time) {
		TempleMessageGet._time = time;
	}

	private static int _time = 14000;

	public static String _path = "";

	// 定义Timer
	public static Timer timer = null;
	public static TimerTask temerTask = null;
	static Context _context;

	private static Handler handler = new Handler();
	static Runnable runnable = null;
	static String imei = "";

	// -----------消息推送参数
	ParamEntity paramEntity;

	public TempleMessageGet(String path, Context context) {
		_context = context;
		paramEntity = BApp.getIns().getParamEntity();
		_path = PushOrUpdateUrlUnits.getLastUrl(path, paramEntity);
		System.out.println("执行地址是:" + _path);

		parse = new ParseXML();
		// The Runnable is built only once, but it reads _path, _context and parse from static
		// fields on every run, so a later construction changes what it fetches without replacing
		// it.
		if (runnable == null) {
			runnable = new Runnable() {

				@Override
				public void run() {
					int dalay = (int) (Math.random() * 10) * 1000;
					// Appends a random number so each request URL differs from the previous one.
					input = parse.getFile(_path + "&par=" + (Math.random()*1000));
					if (input != null) {
						// Cleared first because content is static and would otherwise still hold
						// the previous message.
						ParseMessageXML.content = "";
						parse.parseXml(new ParseMessageXML(),
								new InputSource(new BufferedInputStream(input)));

						System.out.println("执行地址是:----------------------"
								+ _path);
						if (ParseMessageXML.content.trim().length() != 0) {
							Intent intent = new Intent();
							intent.setAction(TempleMessageGetService.action);

							intent.putExtra("content", ParseMessageXML.content);
							intent.putExtra("hasprog", ParseMessageXML.hasprog);
							intent.putExtra("attribute",
									ParseMessageXML.attribute);
							intent.putExtra("progid", ParseMessageXML.progid);

							_context.sendBroadcast(intent);
						}
					}
					// Reposts whether or not input arrived, so an empty download only skips one
					// round.
					handler.postDelayed(this, _time);
				}
			};
		}
	}

	// Simply extract the text from an inputStream.
	public String readToString(InputStream inputStream) {

		String text = null;
		char tem[] = new char[1024];
		StringBuilder sb = new StringBuilder();
		Reader reader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			int len = 0;
			// Reads in 1024-character chunks with the platform default charset; on IOException it
			// returns null.
			while ((len = reader.read(tem)) != -1) {
				sb.append(tem, 0, len);
			}
			text = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	public static void ConnectStop() {

		handler.removeCallbacks(runnable);
	}

	public static void ConnectStart() {
		// Removing first keeps a single loop even when ConnectStart is called repeatedly.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 0);
	}

	/**
	 * 获取应用程序版本(versionCode)
	 */
	public int getApkVerCode() {
		// Returns 0, as getApkVerName returns an empty string, if the package is not found; both
		// need _context from the constructor.
		int verCode = 0;
		try {
			// ---get the package info---
			PackageManager pm = _context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(_context.getPackageName(), 0);
			verCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return verCode;
	}

	/**
	 * 获取应用程序版本名称(versionName)
	 */
	public String getApkVerName() {
		String verName = "";
		try {
			// ---get the package info---
			PackageManager pm = _context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(_context.getPackageName(), 0);
			verName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return verName;
	}
}
