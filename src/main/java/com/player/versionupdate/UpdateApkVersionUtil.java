/*
 * Checks a remote server for a newer build of this app, shows a prompt whose buttons depend on the
 * returned update status, downloads the APK to external storage with a progress bar and hands it
 * to the system installer. Control runs from checkUpate or startUpdate into UpdateAsynTask, which
 * fetches and parses the version XML into the static ParseVerXML.apkUpdateinfo that every later
 * step reads. A positive choice starts UploadTask, then openFile. The tasks share the fields
 * IsBegin, updateCanOrMust, yesorno and isinto, plus the "count" and "ignoredVersion" preferences
 * in the "index" file.
 */
package com.player.versionupdate;

import Bon.player.ParseXML;
import Bon.player.R;
import Bon.player.bxplayer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;

public class UpdateApkVersionUtil {
	private Context mContext = null;
	private ProgressDialog mydialog;
	private String mobileSystemNo;
	private String mPhoneType;
	/**
	 * Content length reported by the download connection, used as the denominator when computing
	 * percent progress.
	 */
	private int alllength = 0;
	/**
	 * Status string from the server: empty until a check succeeds, "1" means the update is forced
	 * (no "later" button, app exits afterwards), "2" means it is optional and can be ignored.
	 */
	private String updateCanOrMust = "";
	private String yesorno = "";
	private ProgressDialog progressUpdata;
	/**
	 * True while no download is running; set false when UploadTask starts and back to true in its
	 * onPostExecute, so a check made during a download skips the network fetch and offers to show
	 * progress instead.
	 */
	private boolean IsBegin = true;
	private SharedPreferences sharedPreferences = null;
	private AlertDialog alertUpdate;
	private boolean isinto = true;// 手动检测还是自动检测
	private LinearLayout layoutState;
	private boolean ischecked;
	private CheckBox ckState;
	/**
	 * Prefixes the system number with "android" for the os query parameter and builds both dialogs
	 * up front, so the context must be able to host dialogs.
	 */
	public UpdateApkVersionUtil(Context context, String systemNo,
			String phoneType) {
		mContext = context;
		mobileSystemNo = "android" + systemNo;
		mPhoneType = phoneType;
		createUpdateDialog();
	}

	public void createUpdateDialog() {
		mydialog = new ProgressDialog(mContext);
		mydialog.setTitle("无线江苏");
		mydialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mydialog.setMax(100);
		mydialog.setMessage("请稍等...正在下载最新版本!");

		progressUpdata = new ProgressDialog(mContext);
		progressUpdata.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressUpdata.setMessage("正在检查请稍候...");

		sharedPreferences = mContext.getSharedPreferences("index", Context.MODE_PRIVATE);

	}

	/**
	 * Runs only once per reset of the "count" preference: 0 means a check is due, and it is set to
	 * 1 before starting. cancel, a failed download and the forced-exit task set it back to 0 so
	 * the next call checks again.
	 */
	public void checkUpate() {
		if (NetWorkConnectionUtil.connectionNetWork(mContext)) {
			int iFirst = sharedPreferences.getInt("count", 0);
			if (iFirst == 0) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("count", 1);
				editor.commit();
				startUpdate();
			}
		}
	}

	public void startUpdate() {
		String url = "http://update.example/clientxml/GetAndroidXML.aspx?" + appendUrl();
		UpdateAsynTask updateAsynTask = new UpdateAsynTask(url);
		updateAsynTask.execute();
	}

	/**
	 * Builds the query string for the version request. If getApkVerCode returns null, the version
	 * name is sent empty and verCode as 0. The IMSI is encoded only when present, otherwise the
	 * imsi parameter is left empty.
	 */
	public String appendUrl() {
		String versionFlag = "";
		int verCode = 0;
		PackageInfo info = getApkVerCode();
		if (info != null) {
			verCode = info.versionCode;
			versionFlag = info.versionName;
		}
		String imei = PhoneIMEI.getPhoneIMEI(mContext);
		String imsi = PhoneIMEI.getPhoneIMSI(mContext);
		String edIMSI = "";
		if (imsi != null && !"".equals(imsi)) {
			edIMSI = URLEncoder.encode(imsi);
		}
		String query = "sys=" + URLEncoder.encode(mPhoneType) + "&os="
				+ URLEncoder.encode(mobileSystemNo) + "&uid=" + "" + "&imei="
				+ URLEncoder.encode(imei) + "&imsi=" + edIMSI + "&currVer="
				+ URLEncoder.encode(versionFlag) + "&verCode=" + verCode
				+ "&verName=" + URLEncoder.encode(versionFlag) + "&sid="
				+ "wxjs";
		Log.v("STEVEN", "JSON字符串:" + query);
		return query;
	}

	/**
	 * Fetches and parses the version XML off the UI thread, then decides on the UI thread which
	 * dialog, if any, to show.
	 */
	public class UpdateAsynTask extends AsyncTask<String, Integer, String> {
		String url = "";

		public UpdateAsynTask(String path) {
			url = path;
		}

		/**
		 * When a download is already running (IsBegin false), nothing is fetched and
		 * updateCanOrMust keeps the value from the earlier check.
		 */
		protected String doInBackground(String... params) {
			if (IsBegin) {
				InputStream is = updateVerSubmit(url);
				if (is != null) {
					ParseXML pxml = new ParseXML();
					pxml.parseXml(new ParseVerXML(), new InputSource(
							new BufferedInputStream(is)));
					// If updateVerSubmit returned null, this line is skipped, so on a first check
					// updateCanOrMust stays empty and onPostExecute returns early.
					updateCanOrMust = ParseVerXML.apkUpdateinfo.getUpdatestatus();
				}
			}
			return "";
		}

		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A non-empty yesorno marks a manual check, the only case in which the spinner was
				// shown in onPreExecute.
				if (!TextUtils.isEmpty(yesorno)) {
					if (progressUpdata != null) {
						progressUpdata.hide();
					}
				}
				if (TextUtils.isEmpty(updateCanOrMust)) {
					return;
				}
			} catch (Exception e) {
				Log.v("STEVEN", "升级捕获了异常");
				e.printStackTrace();
			}

			final String verNo = ParseVerXML.apkUpdateinfo.getVerNo();
			// 没有版本号或多段版本号（如1.1.2）时读不成数字，记为NaN：不会被当作已忽略的版本
			float parsedVersion = Float.NaN;
			try {
				parsedVersion = Float.parseFloat(verNo);
			} catch (Exception e) {
			}
			final float currentVersion = parsedVersion;
			// Reads 0 when nothing was ignored yet, the same value saveNoAlert writes to clear it.
			final Float ignoredVersion = sharedPreferences.getFloat(
					"ignoredVersion", 0F);
			// Example: ignoredVersion 2.1 and server returns verNo "2.1" with status 2 on an
			// automatic check (isinto true), so nothing is shown. The same reply with status 1, or
			// any reply on a manual check, still shows the prompt.
			final int updateCan = Integer.parseInt(updateCanOrMust);
			// 判断版本是否更新 没有更新不弹出alert提示窗口 当手动检测时 总是弹出alert提示窗口
			if (updateCan > 0) {
				// 手动检测，或有未被忽略的后续版本时弹出提示
				if (!isinto || verNo != null
						&& (updateCan != 2
								|| ignoredVersion != currentVersion)) {
					LayoutInflater factory = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View DialogView = factory.inflate(
							R.layout.my_dialog, null);

					// 判断是点击现在更新还是查看更新 进度条
					String strbtntext;
					if (IsBegin) {
						strbtntext = "现在升级";
					} else {
						strbtntext = "查看下载进度";
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setView(DialogView)
							.setTitle(ParseVerXML.apkUpdateinfo.getTitle())
							.setCancelable(false)
							.setPositiveButton(strbtntext,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {

											// The APK is written under /sdcard, so without mounted
											// external storage the download is not attempted.
											if (!Environment
													.getExternalStorageState()
													.equals(Environment.MEDIA_MOUNTED)) {
												Toast.makeText(mContext,
														"请检查sdCard是否安装", Toast.LENGTH_SHORT)
														.show();
												// 更新失败 强制删除sharedPreferen中的相关信息
												if (alertUpdate != null) {
													alertUpdate.hide();
												}
												// For a forced update that cannot be installed, the
												// app is shut down after a delay by
												// UpdateFailedExitTask.
												if (!TextUtils
														.isEmpty(updateCanOrMust)
														&& updateCanOrMust
																.equals("1")) {
													UpdateFailedExitTask failedtask = new UpdateFailedExitTask();
													failedtask.execute();
												}

											} else {
												// The first press starts the download. Pressing
												// again while it runs only reopens the progress
												// dialog.
												if (IsBegin) {
													IsBegin = false;
													UploadTask task = new UploadTask(
															mContext);
													task.execute(ParseVerXML.apkUpdateinfo
															.getApkUrl());
												} else {
													if (mydialog != null) {
														mydialog.show();
													}
												}
											}

										}
									});
					layoutState = (LinearLayout) DialogView
							.findViewById(R.id.layoutState);

					final TextView tvtext = (TextView) DialogView
							.findViewById(R.id.tvUpdateTitle);

					// Only optional updates get the "ignore this version" checkbox and a negative
					// button. Forced updates leave the dialog with a single button and
					// setCancelable(false).
					if (!TextUtils.isEmpty(updateCanOrMust)
							&& updateCanOrMust.equals("2")) {

						layoutState.setVisibility(View.VISIBLE);
						tvtext.setText(ParseVerXML.apkUpdateinfo
								.getContent());

						ckState = (CheckBox) DialogView
								.findViewById(R.id.ckState);
						// Pre-checks the box when the offered version equals the stored ignored
						// one, which only happens here on a manual check.
						if (ignoredVersion != currentVersion) {
							ckState.setChecked(false);
						} else {
							ckState.setChecked(true);
						}
						ischecked = ckState.isChecked();

						ckState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								ischecked = isChecked;
							}
						});// 记录忽略的版本号

						builder.setNegativeButton("以后再说",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// Checked stores the offered version so automatic checks
										// skip it; unchecked writes 0 so no version stays ignored.
										if (ischecked) {
											saveNoAlert(currentVersion);
										} else {

											// 点击以后再说 将状态清空
											saveNoAlert(0F);
										}
										dialog.cancel();
									}
								});
					} else {
						// layoutState is a field, so it may still point at the view from an
						// earlier dialog. Hiding it and tvUpdateAlert keeps ignore-related views
						// out of a forced-update prompt.
						if (layoutState != null) {
							layoutState.setVisibility(View.GONE);
						} // 清空
						tvtext.setText(ParseVerXML.apkUpdateinfo
								.getContent());
						TextView tv04 = (TextView) DialogView
								.findViewById(R.id.tvUpdateAlert);
						tv04.setVisibility(View.GONE);
					}
					alertUpdate = builder.create();
					alertUpdate.show();
				}
			} else {
				// Status 0 or below reports "already latest" only on a manual check. Automatic
				// checks stay silent.
				if (!TextUtils.isEmpty(yesorno)) {
					if (layoutState != null) {
						layoutState.setVisibility(View.GONE);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(
							Html.fromHtml("您已是最新版本.<br/>当前版本号："
									+ getApkVerCode().versionName)
									+ "("
									+ getApkVerCode().versionCode + ")")
							.setTitle("版本更新")
							.setCancelable(false)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}


		}

		@Override
		protected void onPreExecute() {
			// 手动检测时显示检查进度框
			if (!TextUtils.isEmpty(yesorno)) {
				progressUpdata.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}
	/**
	 * Hands the downloaded file to the package installer. FLAG_ACTIVITY_NEW_TASK is added because
	 * mContext may not be an Activity.
	 */
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
		// 强制升级是 立即退出程序
		if (!TextUtils.isEmpty(updateCanOrMust)
				&& updateCanOrMust.equals("1")) {
			// For a forced update the main activity is finished right after the installer is
			// launched.
			bxplayer.activity.finish();
		}
		
	}

	public void setYesorno(String yesorno) {
		this.yesorno = yesorno;
	}
	/**
	 * Downloads the APK named in the parsed XML. boo records success and decides in onPostExecute
	 * between a failure toast and opening the installer.
	 */
	class UploadTask extends AsyncTask<String, Integer, String> {
		boolean boo = true;
		File file = null;
		Context context = null;

		public UploadTask(Context _context) {
			context = _context;
		}

		protected String doInBackground(String... params) {

			// The file name uses the installed version name, not the server's, and any older file
			// of that name is deleted first.
			File file_tmp = new File("/sdcard/wxjs");
			if (!file_tmp.exists()) {
				file_tmp.mkdir();
			}
			file = new File(file_tmp, "wxjs_v" + getApkVerCode().versionName
					+ ".apk");
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				String url = params[0];
				
				// A URL not ending in "apk" is treated as a failure: no request is made and
				// "count" is reset so the next automatic check runs again.
				if (!url.endsWith("apk")) {
					boo = false;
					if (file.exists()) {
						file.delete();
					}
					if (sharedPreferences != null) {
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						editor.putInt("count", 0);
						editor.commit();
					}
				} else {
					URL apkUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) apkUrl
							.openConnection();
					alllength = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					ByteArrayBuffer baf = new ByteArrayBuffer(1000000);
					int current = 0;
					byte[] buffer = new byte[256];
					conn.connect();
					double progress = 0;
					// The body is read only for status codes below 400. Otherwise an empty file is
					// left, which still exists when onPostExecute runs.
					if (conn.getResponseCode() < 400) {
						while (progress <= 100 && is != null) {
							int len = is.read(buffer);
							if (len > 0) {
								baf.append(buffer, 0, len);
							} else {
								break;
							}
							current = baf.length();

							// Progress in percent of the reported length, e.g. 5000 of 20000 bytes
							// gives 25, matching the dialog maximum of 100.
							publishProgress((int) ((float) current / (float) alllength * 100));

						}
						// The whole APK is buffered in memory and written to the file in one call
						// after the read loop ends.
						fos.write(baf.toByteArray());
					}
					conn.disconnect();
					fos.close();
					is.close();
				}

			} catch (Exception e) {
				// Any error in the request or write deletes the partial file and resets "count" so
				// a later automatic check retries.
				boo = false;
				if (file.exists()) {
					file.delete();
				}
				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("count", 0);
					editor.commit();
				}
				Log.i("tag", "======UpdateApkVersionUtil-->UploadTask-->url format exception ");
			}
			return "";
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread after every attempt: resets and hides the progress dialog and sets
		 * IsBegin back to true, so a new download can start.
		 */
		protected void onPostExecute(String result) {
			mydialog.setProgress(0);
			mydialog.hide();
			IsBegin = true;
			if (!file.exists() || !boo) {
				boo = false;
				Toast.makeText(mContext, "升级失败", Toast.LENGTH_SHORT).show();
				return;
			}
			openFile(file);
		}

		@Override
		protected void onPreExecute() {
			// boo starts true, so the progress dialog is always shown when the task begins.
			if (boo) {
				mydialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mydialog.setProgress(values[0]);
		}

	}

	/**
	 * Used only when a forced update cannot proceed. Waits two seconds so the storage toast can be
	 * seen, resets "count", then kills the app's own process.
	 */
	class UpdateFailedExitTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("count", 0);
				editor.commit();
			}
			// 将当前进程移除
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

	/**
	 * Returns the response body only for HTTP 200. A null URL, a non-200 status, a malformed URL
	 * or an I/O error all yield null. Reads time out after 6 seconds.
	 */
	public InputStream updateVerSubmit(String url) {
		InputStream inStream = null;
		if (url == null) {
			return inStream;
		}
		try {
			HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			httpURLConnection.setReadTimeout(1000 * 6);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Referer", url);
			httpURLConnection.connect();
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = (InputStream) httpURLConnection.getContent();
			} else {
				Log.i("tag", "xxxxxxx UpdateApkVersionUtil.updateVerSubmit() submit error xxxxxxx");
			}
		} catch (MalformedURLException e) {
			Log.i("tag", "xxxxxxx UpdateApkVersionUtil.updateVerSubmit() url error xxxxxxx");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inStream;
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	public PackageInfo getApkVerCode() {
		PackageInfo pi = null;
		try {
			PackageManager pm = mContext.getPackageManager();
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * Resets "count" so the next checkUpate call performs a check again.
	 */
	public void cancel() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("count", 0);
			editor.commit();
		}
	}

	/**
	 * Stores the version number that automatic checks should not prompt for. Passing 0 clears it,
	 * since that is also the default read in UpdateAsynTask.
	 */
	public void saveNoAlert(Float version) {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putFloat("ignoredVersion", version);
			editor.commit();
		}
	}

	/**
	 * True (the default) marks an automatic check. False forces the prompt to appear even for an
	 * ignored version.
	 */
	public void setIsinto(boolean isinto) {
		this.isinto = isinto;
	}
}
