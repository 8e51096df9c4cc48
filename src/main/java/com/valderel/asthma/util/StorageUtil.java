/*
 * Returns the absolute path of the external storage root with a trailing separator, so callers can
 * append a name directly.
 */
package com.valderel.asthma.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
	/**
	 * 获取外部存储根目录路径
	 */
	public static String getStoragePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

}
