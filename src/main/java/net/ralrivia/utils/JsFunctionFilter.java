package net.ralrivia.utils;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;

import net.ralrivia.module.upload.FileUploadActivity;
import net.ralrivia.module.upload.OnFileUploadComplete;
import net.ralrivia.module.upload.UploadManager;

public class JsFunctionFilter {
	public boolean filt(final WebView view, String url) {
		if (url.startsWith("upload://")) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			url = url.substring("upload://".length());

			String s[] = url.split("\\|");

			for (String p : s) {
				String[] p2 = p.split(":");
				paramMap.put(p2[0], p2[1]);
			}
			// Replaces any callback set earlier on the shared manager.
			UploadManager.getIns().setOnFileUploadComplete(new OnFileUploadComplete() {
				
				@Override
				public void onFileUploadComplete(boolean isSuccessed, String files) {
					view.loadUrl("javascript:getResult('"+files+"')");
				}
			});
			Intent intent = new Intent(view.getContext(), FileUploadActivity.class);
			intent.putExtra("uploadMode", 1);
			intent.putExtra("filetype", paramMap.get("filetype"));
			intent.putExtra("ftppath", paramMap.get("ftppath"));
			intent.putExtra("port", paramMap.get("port"));
			// filenum must be an integer string, or parseInt throws.
			intent.putExtra("maxFileNum", Integer.parseInt(paramMap.get("filenum")));
			view.getContext().startActivity(intent);
			Log.d("dbg","maxFileNum："+s[0]);
			return false;
		}
		return true;
	}
}
