/*
 * Bitmap helpers that return new bitmaps: one scales with filtering, the other widens an image by
 * padding its right side.
 */
package com.fenvalor.android.wdasubtitle.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * 缩放图片到指定宽高
	 */
	public Bitmap zoomImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 在图片右侧补上指定宽度的黑色
	 */
	public Bitmap joinWidth(Bitmap bitmap, int addWidth) {
		// For example, a width of 100 plus 28 gives 128. Black is drawn first and the source goes
		// on top at (0,0), so only the added strip stays black.
		Bitmap joined = Bitmap.createBitmap(bitmap.getWidth() + addWidth, bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(joined);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return joined;
	}
}
