/*
 * Runs a first-launch check on a single background thread. While the "first" value in the
 * "firstentityApp" preferences is still the default "0", it is set to "1" and the push status is
 * saved as "1", so push is on by default. Either way the listener's callback then runs, on the
 * executor thread rather than the caller's.
 */
package net.dravator.push;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 启动,开启推送
 * 
 */
public class AsyncPushParam {
	// 线程池
	private ExecutorService executorService;
	// 单例模式
	private static AsyncPushParam instance;

	public AsyncPushParam() {
		// 初始化线程池
		executorService = Executors.newSingleThreadExecutor();
	}

	/* 懒汉式单例，首次使用时才创建 */
	public static AsyncPushParam getInstance() {
		// Created lazily on the first call; later calls share the one executor.
		if (instance == null) {
			instance = new AsyncPushParam();
		}
		return instance;
	}

	/**
	 * 默认第一次进入程序开启推送，完成后回调
	 * **/
	public void submitpushparam(final Context context,
			final ExecuteListener executeListener) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				String fir = context.getSharedPreferences("firstentityApp", Context.MODE_PRIVATE)
						.getString("first", "0");
				if (fir.equals("0")) { // 如果值为0，则是第一次进入，默认开启推送
					context.getSharedPreferences("firstentityApp", Context.MODE_PRIVATE).edit()
							.putString("first", "1").commit();// 把first改为1
					Log.v("STEVEN","第一次进入程序 默认开启推送");
					SharedPreferencesDao.savePushStatus(context, "1");
					executeListener.callback();
				} else {
					executeListener.callback();
				}
			}
		});

	}

	public interface ExecuteListener {
		void callback();
	}

}
