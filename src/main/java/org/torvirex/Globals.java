/*
 * Holds one static Context set through setContext; getContext returns null until then.
 */
package org.torvirex;

import android.content.Context;

/**
 * 全局保存的应用上下文
 */
public class Globals {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		Globals.context = context;
	}
}
