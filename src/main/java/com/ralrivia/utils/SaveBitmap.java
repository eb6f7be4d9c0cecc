/*
 * Writes a Bitmap at full quality to a named file in the picture cache folder and returns its
 * path, or null when writing fails. isSdKar tells whether external storage is mounted.
 */
package com.ralrivia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把分享的图片保存到存储卡上，返回保存的路径，供微博上传图片使用。
 */
public class SaveBitmap {

	Context context;

	public SaveBitmap(Context context) {
		this.context = context;
	}

	/** 存储卡是否可用 */
	public static boolean isSdKar() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把图片保存到 FilePathUtils.DOWNLOAD_PIC_CACHE 下名为 name 的文件（png 名字存为 png，其余存为 jpg）。
	 * 
	 * @return 保存的路径，保存失败时为 null
	 */
	public String savePic(Bitmap bitmap, String name) {
		File file = new File(FilePathUtils.DOWNLOAD_PIC_CACHE, name);
		// Creates the cache folder and any missing parents; does nothing when the folder already
		// exists.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// A name ending in ".png" in any case, such as "a.PNG", is written as PNG. Any other
			// name, such as "a.gif", gets JPEG data under that name.
			bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
