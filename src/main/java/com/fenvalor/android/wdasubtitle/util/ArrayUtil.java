/*
 * Byte array helpers; join copies a and then b into one new array, so [1,2] and [3] give [1,2,3].
 */
package com.fenvalor.android.wdasubtitle.util;

/**
 * 数组工具
 */
public class ArrayUtil {

	/**
	 * 拼接两个字节数组，a在前，b在后
	 */
	public byte[] join(byte[] a, byte[] b) {
		byte[] joined = new byte[a.length + b.length];
		System.arraycopy(a, 0, joined, 0, a.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}

	/**
	 * Byte[] 转为 byte[]
	 */
	public byte[] Bytes2bytes(Byte[] bytes) {
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Unboxing throws NullPointerException on a null element.
			result[i] = bytes[i];
		}
		return result;
	}
}
