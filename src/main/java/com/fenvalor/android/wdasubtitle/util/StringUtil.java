package com.fenvalor.android.wdasubtitle.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 按指定长度补字符"0"，如("5", true, 4)得"0005"
	 *
	 * @param str    字符串
	 * @param isLeft 是否在左侧补齐
	 * @param len    目标长度
	 * @return 补齐后的字符串
	 */
	public String toAssignLen(String str, boolean isLeft, int len) {
		return fill(str, '0', isLeft, len);
	}

	/**
	 * 按指定长度补空格，长度为0时原样返回
	 *
	 * @param str    字符串
	 * @param len    目标长度
	 * @param isLeft 是否在左侧补齐
	 * @return 补齐后的字符串
	 */
	public String toAssignSpace(String str, int len, boolean isLeft) {
		return fill(str, ' ', isLeft, len);
	}

	private String fill(String str, char c, boolean isLeft, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = str.length(); i < len; i++) {
			sb.append(c);
		}
		return isLeft ? sb + str : str + sb;
	}

	/**
	 * 按正则表达式取出各分组的值
	 *
	 * @param str   字符串
	 * @param regex 正则表达式
	 * @return 各分组的值，按顺序
	 */
	public List<String> findByPattern(String str, String regex) {
		List<String> groups = new ArrayList<String>();
		Matcher matcher = Pattern.compile(regex).matcher(str);
		if (matcher.find()) {
			for (int i = 1; i <= matcher.groupCount(); i++) {
				groups.add(matcher.group(i));
			}
		}
		return groups;
	}
}
