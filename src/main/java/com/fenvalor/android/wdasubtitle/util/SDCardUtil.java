/*
 * Makes a folder under external storage and returns its full path.
 */
package com.fenvalor.android.wdasubtitle.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储卡工具
 */
public class SDCardUtil {

	/**
	 * 在存储卡下创建目录（已存在时不变），返回其路径
	 */
	public static String createPath(String path) {
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		// The path is returned whatever mkdirs reports.
		dir.mkdirs();
		return dir.getPath();
	}
}
