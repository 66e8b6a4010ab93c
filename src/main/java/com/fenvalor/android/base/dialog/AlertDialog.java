/*
 * Re-exposes the platform AlertDialog.Builder under this package and adds no behaviour of its own.
 */
package com.fenvalor.android.base.dialog;

import android.content.Context;

/**
 * 系统样式的提示对话框
 */
public class AlertDialog {

	public static class Builder extends android.app.AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
