/*
 * Fallback FTP settings used when stored preferences lack a value: preference file name and mode,
 * login, port 2121, the anonymous flag and the home folder.
 */
package org.torvirex;

import android.content.Context;

import com.fenvalor.android.wdasubtitle.activity.OperasActivity;

/**
 * FTP服务的默认设置
 */
public class Defaults {
	protected static String settingsName = "FtpServer";
	protected static int settingsMode = Context.MODE_PRIVATE;
	public static String username = "wda";
	public static String password = "wda";
	public static int portNumber = 2121;
	public static boolean isAnonymous = false;

	public static String getSettingsName() {
		return settingsName;
	}

	public static int getSettingsMode() {
		return settingsMode;
	}

	/**
	 * 上传目录即剧本目录
	 */
	public static String chrootDir(Context context) {
		// Returns OperasActivity.sRoot whatever context is passed.
		return OperasActivity.sRoot;
	}
}
