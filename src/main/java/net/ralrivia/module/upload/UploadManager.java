/*
 * Uploads a queue of local files over FTP on a background thread, one file at a time, into a
 * remote folder named after the current date, and builds a JSON array of each file's remote path
 * and pixel size. Callers take the shared instance from getIns, set server, port and callback,
 * then call ftpUpload. A call to onFileUploadComplete disconnects and hands the JSON to the
 * callback. Connection or upload errors send FileUploadActivity.FTP_ERROR to the handler and end
 * the loop.
 */
package net.ralrivia.module.upload;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class UploadManager {
	public static final int UPLOAD_COMPLETE = -1;
	private static UploadManager instance;
	 ContinueFTP myFtp;
	private OnFileUploadComplete onFileUploadComplete;
	private ArrayList<String> filePath;
	private FtpUploadStatus uploadStatus;
	private Handler uploadHandler;
	private boolean stop;
	private String ftpServer;
	private int ftpPort;
	/**
	 * Entries are appended with a leading comma, e.g. ",{a},{b}"; the first comma is cut off on
	 * delivery.
	 */
	private String json = "";

	private UploadManager() {
	}

	public void setFtpServer(String ftpServer) {
		this.ftpServer = ftpServer;
	}

	public void setFtpPort(int ftpPort) {
		this.ftpPort = ftpPort;
	}

	public void setOnFileUploadComplete(OnFileUploadComplete onFileUploadComplete) {
		this.onFileUploadComplete = onFileUploadComplete;
	}
	
	
	
	public void onFileUploadComplete(boolean isSuccessed) {
		try {
			this.myFtp.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no recorded entries the callback is not called at all; otherwise ",{a},{b}" becomes
		// "[{a},{b}]".
		if (!TextUtils.isEmpty(json)) {
			json = json.substring(1);
			Log.d("dbg", "["+json+"]");
			onFileUploadComplete.onFileUploadComplete(isSuccessed,"["+json+"]");
		}
	}
	
	public void stopUpload() {
		if(myFtp != null) {
			myFtp.stopUpload();
		}
	}

	/**
	 * Creates the single instance lazily on first call.
	 */
	public static UploadManager getIns() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/**
	 * Resets json and stop for each batch; the given list is consumed in place, so the caller's
	 * list shrinks as files finish.
	 */
	public void ftpUpload(Handler uploadHandler, ArrayList<String> filePath) {
		json = "";
		stop = false;
		this.filePath = filePath;
		myFtp = new ContinueFTP(uploadHandler);
		this.uploadHandler = uploadHandler;
		new Thread(upLoadTask).start();
	}

	private Runnable upLoadTask = new Runnable() {
		@Override
		public void run() {
			String remotePath;
			// Always works on the head of the list, which is removed only after upload returns, so
			// a failing file stays queued.
			while (filePath.size() > 0 && !stop) {
				Calendar c = Calendar.getInstance();
				String month = "";
				String day = "";
				// Month and day are zero-padded, e.g. month 3 and day 5 give a folder like
				// "YYYY0305/".
				if (c.get(Calendar.MONTH) + 1 < 10) {
					month = "0" + (c.get(Calendar.MONTH) + 1);
				} else {
					month = (c.get(Calendar.MONTH) + 1) + "";
				}
				if(c.get(Calendar.DAY_OF_MONTH) < 10) {
					day = "0" + c.get(Calendar.DAY_OF_MONTH);
				} else {
					day = c.get(Calendar.DAY_OF_MONTH) + "";
				}
				// date folder followed by a generated file name
				remotePath = (c.get(Calendar.YEAR)+"") +month + day +"/"+ createName(filePath.get(0));
				try {
					if(!myFtp.isConnected()) {
						myFtp.connect(ftpServer, ftpPort, "clientUpload", "YOUR_FTP_PASSWORD");
					}
					// inJustDecodeBounds fills outWidth and outHeight from the file header without
					// decoding the pixels.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath.get(0), opts);
					// The entry is added before the upload, so it is present even if the upload
					// then throws.
					json += ",{\"path\":\"" + remotePath + "\",\"fileW\":\"" + opts.outWidth + "\",\"fileH\":\""
					+ opts.outHeight + "\"}";
					uploadStatus = myFtp.upload(filePath.get(0), remotePath);
					filePath.remove(0);
				} catch (Exception e) {
					System.out.println("连接FTP失败：" + e.getMessage());
					uploadHandler.sendEmptyMessage(FileUploadActivity.FTP_ERROR);
					stop = true;
				}
			}
		};
	};

	public String createName(String path) {
		// Extension is the text after the last dot, lowercased; the name is current milliseconds
		// plus six random letters, e.g. "a.JPG" gives "<millis>qwerty.jpg".
		String end = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
		String fileName = System.currentTimeMillis() + "";
		for (int i = 0; i < 6; i++) {
			fileName += (char) (Math.random() * 26 + 'a');
		}
		fileName += "." + end;
		return fileName;
	}
}
