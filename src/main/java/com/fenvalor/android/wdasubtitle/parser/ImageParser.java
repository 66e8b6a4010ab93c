/*
 * Turns images into the block format written to the subtitle board. pixels2byte decodes a bitmap
 * file and packs its pixels one bit each, first pixel in the highest bit. pixels2byteClear yields
 * the same number of bytes but all zero, for a blank screen of the given size. hexString2dataBlock
 * then takes either byte list, pads it to a multiple of 1024, reverses each group of 4 bytes, and
 * cuts it into 1024-byte blocks. Each block is prefixed with an ASCII header holding its byte
 * offset in hex.
 */
package com.fenvalor.android.wdasubtitle.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.fenvalor.android.wdasubtitle.util.ArrayUtil;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;
import com.fenvalor.android.wdasubtitle.util.NumberUtil;
import com.fenvalor.android.wdasubtitle.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageParser {

    private StringUtil strUtil = new StringUtil();
    private ArrayUtil arrayUtil = new ArrayUtil();
    private NumberUtil numberUtil = new NumberUtil();

    /**
     * 获取像素点数据，并转换为二进制。
     *
     * @param srcPath 图片路径。
     * @return 返回写字板可发送的像素点的二进制数据。
     */
    public List<Byte> pixels2byte(String srcPath) {
        List<Byte> decimals = new ArrayList<>();
        Bitmap bm = BitmapFactory.decodeFile(srcPath);
        // Rounding up to a multiple of 8 lets the loop read whole groups, e.g. 10x3 = 30 pixels,
        // remainder 6, so length becomes 32; getPixels fills only 30 slots, so the last two stay 0
        // and become 0 bits.
        int length = bm.getWidth() * bm.getHeight();
        int remainder = length % 8;
        if (remainder != 0) {
            length += (8 - remainder);
        }
        int[] pixels = new int[length];

        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        //每8个像素合成一个字节，非黑色像素记为1
        for (int i = 0; i < length; i += 8) {
            int decimal = 0;
            for (int j = 0; j < 8; j++) {
                // Opaque black and the value 0 (fully transparent black) both count as off; any
                // other colour, such as the red text TextParser draws, counts as on.
                if (Color.BLACK == pixels[i + j] || pixels[i + j] == 0) {
                    pixels[i + j] = 0;
                } else {
                    pixels[i + j] = 1;
                }
                // The first pixel of a group lands in bit 7, e.g. bits 1,0,1,0,0,0,0,1 give
                // 128+32+1 = 161, which the byte cast stores as -95.
                decimal += pixels[i + j] << (8 - j - 1);
            }
            decimals.add((byte) decimal);
        }
        Log.d("WDa", "十进制字节长度：" + decimals.size());
        return decimals;
    }

    /**
     * 获取像素点数据，并转换为二进制。（清屏图片）
     *
     * @param srcWidth  图片宽度。
     * @param srcHeight 图片高度。
     * @return 返回写字板可发送的像素点的二进制数据。
     */
    public List<Byte> pixels2byteClear(int srcWidth, int srcHeight) {
        List<Byte> decimals = new ArrayList<>();
        int length = srcWidth * srcHeight;
        int remainder = length % 8;
        if (remainder != 0) {
            length += (8 - remainder);
        }
        // A new byte array is all zeros, so every pixel is off; 10x3 gives 32 bits and therefore 4
        // zero bytes.
        byte[] pixels = new byte[length / 8];

        for (byte pixel : pixels) {
            decimals.add(pixel);
        }
        Log.d("WDa", "十进制字节长度：" + decimals.size());
        return decimals;
    }

    /**
     * 将字节数据转换为可发送给写字板的数组格式。
     *
     * @param decimals 字节数据。
     * @return 返回写字板可发送的二进制数据集合。
     */
    public List<byte[]> hexString2dataBlock(List<Byte> decimals) {
        List<byte[]> bytes = new ArrayList<>();
        int blockLen = 1024;
        // For example, 2500 bytes give 2 full blocks with 452 left over, so 572 zero bytes are
        // padded and sendlen becomes 3, for 3072 bytes in total.
        int sendlen = decimals.size() / blockLen;
        int patchLen = decimals.size() % blockLen;

        if (patchLen > 0) {
            patchLen = blockLen - patchLen;
            sendlen++;
        }

        List<Byte> patchList = new ArrayList<>();
        for (int i = 0; i < patchLen; i++) {
            patchList.add((byte) 0x00);
        }
        // Padding is appended to the caller's own list, which is also reordered in place by the
        // swaps below.
        decimals.addAll(patchList);

        int dataLength = decimals.size();

        //每4个字节倒序
        for (int i = 0; i < dataLength; i += 4) {
            // The size is now a multiple of 1024 and so of 4, so i+3 never runs past the end; the
            // two swaps turn b0 b1 b2 b3 into b3 b2 b1 b0.
            numberUtil.swap(decimals, i, i + 3);
            numberUtil.swap(decimals, i + 1, i + 2);
        }

        for (int i = 0; i < sendlen; i++) {
            int head = i * blockLen;
            int tail = head + blockLen;

            // The header carries the block's start offset in hex, passed through toAssignLen with
            // length 6; the third block, for example, has head 2048, which is "800" in hex.
            byte[] buf = (ConstantUtil.BUF_WRITE + strUtil.toAssignLen(Integer.toHexString(head), true, 6) + ConstantUtil.BUF_WRITE_SUFFIX).getBytes();
            Byte[] content = new Byte[blockLen];
            // subList is exactly blockLen long, so toArray fills the preallocated content array
            // instead of allocating a new one.
            decimals.subList(head, tail).toArray(content);

            byte[] bufContent = arrayUtil.join(buf, arrayUtil.Bytes2bytes(content));
            bytes.add(bufContent);
        }
        Log.d("WDa", "数据块长度：" + bytes.size());

        return bytes;
    }
}
