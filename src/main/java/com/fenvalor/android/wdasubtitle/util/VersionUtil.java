/*
 * Provides one static helper that reads the device's SDK level from Build.VERSION.SDK_INT.
 */
package com.fenvalor.android.wdasubtitle.util;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * 版本判断工具
 * version judgement Util
 */
public class VersionUtil {
	
	@SuppressLint("NewApi")
	public static void switchSysMode() {
       Integer.valueOf(Build.VERSION.SDK_INT);
    }

}
