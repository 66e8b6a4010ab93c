/*
 * Logs to Android under a fixed tag; i and the short l both call the three-argument l.
 */
package org.torvirex;

import android.util.Log;

/**
 * 按标签写入系统日志
 */
public class MyLog {
	protected String tag;

	public MyLog(String tag) {
		this.tag = tag;
	}

	public void l(int level, String str, boolean sysOnly) {
		Log.println(level, tag, str);
	}

	public void l(int level, String str) {
		l(level, str, false);
	}

	public void i(String s) {
		l(Log.INFO, s);
	}
}
