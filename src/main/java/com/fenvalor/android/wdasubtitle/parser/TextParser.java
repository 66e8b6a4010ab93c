/*
 * Renders lines of text as red glyphs on a black bitmap and writes it to a PNG file. The longer of
 * the two given sides becomes the width and the shorter the height. The height is divided evenly
 * among the lines to set the font size. The horizontal variant draws each line left to right,
 * while the vertical variant rotates the canvas and draws each string one character at a time. If
 * the drawing came out wider than the target, it is scaled back to width x height. The result is
 * then padded so its width is a multiple of 32.
 */
package com.fenvalor.android.wdasubtitle.parser;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.fenvalor.android.wdasubtitle.util.BitmapUtil;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextParser {

    private BitmapUtil bitmapUtil = new BitmapUtil();

    /**
     * 按照文字长度重置图片的宽度。（横向字幕）
     *
     * @param strings   文字数组。
     * @param titleSize 字体大小。
     * @param width     图片宽度。
     * @return 重置好的源图片宽度。
     */
    private int resetWidth(String[] strings, int titleSize, int width) {
        // A fresh Paint with only the text size set measures each line, and the result never drops
        // below width, e.g. width 256 and a longest line of 300.5 px give 300.
        Paint textPaint = new Paint();
        textPaint.setTextSize(titleSize);

        float tmp = width;
        for (String str : strings) {
            tmp = Math.max(tmp, textPaint.measureText(str));
        }
        return (int) tmp;
    }

    /**
     * 按照文字个数重置图片的宽度。（纵向字幕）
     *
     * @param strings   文字数组。
     * @param titleSize 字体大小。
     * @param width     图片宽度。
     * @return 重置好的源图片宽度。
     */
    private int resetWidthFromHeight(String[] strings, int titleSize, int width) {
        float tmp = width;
        for (String str : strings) {
            // Each character is counted as a square cell of titleSize, e.g. 10 characters at size
            // 16 give 160, which is then compared with width.
            tmp = Math.max(tmp, (str.length()) * titleSize);
        }
        return (int) tmp;
    }

    /**
     * 计算将图片宽度补齐为32的倍数所需的像素。
     *
     * @param width 图片宽度
     * @return 要补齐的宽度像素
     */
    private int addWidth(int width) {
        // For example, width 100 leaves 4, so 28 pixels are added; width 128 leaves 0, so nothing
        // is added.
        int addWidth = width % 32;
        if (addWidth != 0) {
            addWidth = 32 - addWidth;
        }
        return addWidth;
    }


    /**
     * 将输入的字符串（可多行）按照标准样式转换为固定大小的图片，字符横放。
     *
     * @param str        输入的字符串（可多行）。
     * @param destPath   生成的图片路径。
     * @param oldWidth   图片宽度。
     * @param oldHeight  图片高度。
     * @param isBold     是否加粗。
     * @param mAssetMngr
     * @throws IOException 写入图片文件失败时抛出
     */
    public void str2ImageHorizontal(String[] str, String destPath, int oldWidth, int oldHeight, boolean isBold, AssetManager mAssetMngr)
            throws IOException {
        // 重新计算图片宽度与高度
        int width = Math.max(oldWidth, oldHeight);
        // Taking max and min makes the result independent of argument order: 32x128 and 128x32
        // both give width 128 and height 32.
        int height = Math.min(oldWidth, oldHeight);

        //按32的倍数扩宽图片
        int addWidth = addWidth(width);

        //计算多行文字，重置标准文字大小
        int rows = str.length;
        // Integer division splits the height among the lines, e.g. height 32 with 3 rows gives
        // size 10; an empty array divides by zero and throws ArithmeticException.
        int titleSize = height / rows;

        //如果行高产生差值，则计算上侧标距，文字居中。
        int colMarginTop = (height - (titleSize * rows)) / rows / 2;
        // With height 32 and 3 rows the margin is (32-30)/3/2 = 0 after integer division, so the 2
        // spare pixels stay at the bottom; a single row is shifted up by TEXT_LEFT twice.
        int locationY = titleSize + colMarginTop;
        locationY -= ConstantUtil.TEXT_LEFT;
        if (rows == 1) {
            locationY -= ConstantUtil.TEXT_LEFT;
        }
        int destWidth = resetWidth(str, titleSize, width);

        // The canvas uses destWidth so a line longer than the target is drawn in full before any
        // scaling, not clipped.
        Bitmap bitmap = Bitmap.createBitmap(destWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint textPaint = new Paint();
        textPaint.setTextSize(titleSize);
        textPaint.setColor(Color.RED);
        //是否加粗
        textPaint.setFakeBoldText(isBold);

        //逐行绘制文字
        for (int i = 0; i < str.length; i++, locationY += titleSize) {
            // y is the text baseline, so each later line moves down by exactly one font size.
            canvas.drawText(str[i], ConstantUtil.TEXT_BOTTOM, locationY, textPaint);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
        canvas.restore();// 恢复

        Log.d("目标图片文件路径", destPath);
        FileOutputStream fos = new FileOutputStream(new File(destPath));
        // Scaling only ever shrinks, back to width; the padding was computed from width rather
        // than destWidth, so it matches that size.
        if (destWidth > width) {
            bitmap = bitmapUtil.zoomImage(bitmap, width, height);
        }
        if (addWidth != 0) {
            bitmap = bitmapUtil.joinWidth(bitmap, addWidth);
        }

        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 将Bitmap形式的图片写到指定的图片流中
        fos.flush();
        fos.close();
    }

    /**
     * 将输入的字符串（可多行）按照标准样式转换为固定大小的图片，字符竖放。
     *
     * @param str        输入的字符串（可多行）。
     * @param destPath   生成的图片路径。
     * @param oldWidth   图片宽度。
     * @param oldHeight  图片高度。
     * @param isBold     是否加粗。
     * @param mAssetMngr
     * @throws IOException 写入图片文件失败时抛出
     */
    public void str2ImageVertical(String[] str, String destPath, int oldWidth, int oldHeight, boolean isBold, AssetManager mAssetMngr)
            throws IOException {
        // 重新计算图片宽度与高度
        int width = Math.max(oldWidth, oldHeight);
        int height = Math.min(oldWidth, oldHeight);

        //按32的倍数扩宽图片
        int addWidth = addWidth(width);

        //计算多行文字，重置标准文字大小
        int rows = str.length;
        // Same row split as the horizontal variant, with the same divide-by-zero on an empty
        // array.
        int titleSize = height / rows;

        //底部标距，行高产生的差值
        int bottomMarginTop = (height - (titleSize * rows)) / rows / 2;
        //X轴初始值
        int originX = 0;
        // After the rotation below, this y value runs along the bitmap's long side, so it is where
        // the first character of each string starts.
        int originY = titleSize + bottomMarginTop;
        originY -= ConstantUtil.TEXT_LEFT;
        if (rows == 1) {
            originY -= ConstantUtil.TEXT_LEFT;
        }
        // The start position is saved so that every string restarts from the same offset.
        int removeY=originY;
        //按行高产生的差值设置X轴初始偏移。
        if (bottomMarginTop != 0) {
            // The leftover row space is applied as an offset before the first string instead of
            // after the last one.
            originX += bottomMarginTop;
        }
        // Characters are drawn one cell apart, so the needed length is estimated from the
        // character count rather than a measured width.
        int destWidth = resetWidthFromHeight(str, titleSize, width);

        Bitmap bitmap = Bitmap.createBitmap(destWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint textPaint = new Paint();
        textPaint.setTextSize(titleSize);
        textPaint.setColor(Color.RED);
        //是否加粗
        textPaint.setFakeBoldText(isBold);
        //旋转坐标系，再绘制文字。
        canvas.rotate(-90, height / 2, height / 2);
        //每行文字逐字绘制
        for (String column : str) {
            originY=removeY;
            //在这里拆分每个文字。
            for (char c : column.toCharArray()) {
                // Rotating -90 about (height/2, height/2) maps drawing x=0 to the bottom edge, so
                // each string runs along the width with one glyph per titleSize step.
                canvas.drawText(c + "", originX, originY, textPaint);
                originY += titleSize;
            }
            // The next string moves up the bitmap by one font size, since rising drawing x means a
            // smaller screen y after the rotation.
            originX += titleSize;
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
        canvas.restore();// 恢复

        Log.d("目标图片文件路径", destPath);
        FileOutputStream fos = new FileOutputStream(new File(destPath));
        // Shrinks the drawing back to width when the character-count estimate exceeded it, before
        // padding to a multiple of 32.
        if (destWidth > width) {
            bitmap = bitmapUtil.zoomImage(bitmap, width, height);
        }
        if (addWidth != 0) {
            bitmap = bitmapUtil.joinWidth(bitmap, addWidth);
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 将Bitmap形式的图片写到指定的图片流中
        fos.flush();
        fos.close();
    }
}
