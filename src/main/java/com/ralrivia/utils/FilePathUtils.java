/*
 * Defines the app's storage paths as constants under a WXJS folder on external storage, resolved
 * once when the interface is first initialized.
 */
package com.ralrivia.utils;

import android.os.Environment;

import java.io.File;

/**
 * Any class can read these values by name or by implementing the interface.
 */
public interface FilePathUtils {

	/**
	 * SD卡上应用的根目录
	 */
	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator + "WXJS/";

	/**
	 * SDCARD_ROOT_PATH目录下的download目录
	 * 用于缓存下载的图片
	 */
	public static final String DOWNLOAD_PIC_CACHE = SDCARD_ROOT_PATH + "download/";

	/**
	 * SDCARD_ROOT_PATH目录下的startImage目录，
	 * 用于保存应用程序启动图片
	 */
	public static final String START_IMAGE_DIR = SDCARD_ROOT_PATH + "startImage/";

	/**
	 * SDCARD_ROOT_PATH目录下的crash目录,用于保存应用程序崩溃日志
	 */

	public static final String CRASHHANDLER_DIR	=SDCARD_ROOT_PATH+"crash/";
	
	
	/**
	 * cacheIMG目录用于缓存文件
	 */
	public static final String CACHE_IMG_DIR_NAME = "CacheDir";
	
	/**
	 * Unlike the other directory paths, this one has no trailing separator, so callers must add
	 * one before appending a file name.
	 */
	public static final String CACHE_IMG_DIR = SDCARD_ROOT_PATH + CACHE_IMG_DIR_NAME;
	
	
	/**
	 * txt文本 存放的路径
	 */
	public static final String CRASHHANDLER_TEXTDIR	=	SDCARD_ROOT_PATH + "textfileDir/";
	
	/**
	 * 缓存分享的图片
	 */
	public static final String SHARE_IMG_FILENAME = "share_img.jpg";

}
