/*
 * Wraps Collections.swap; an index outside the list throws IndexOutOfBoundsException.
 */
package com.fenvalor.android.wdasubtitle.util;

import java.util.Collections;
import java.util.List;

/**
 * 数值工具
 */
public class NumberUtil {

	/**
	 * 交换列表中两个位置的值
	 */
	public <T> void swap(List<T> list, int i, int j) {
		Collections.swap(list, i, j);
	}
}
