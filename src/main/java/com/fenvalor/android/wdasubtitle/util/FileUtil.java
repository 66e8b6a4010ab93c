/*
 * Reads a UTF-8 script into one row per line, with the line number under title and the text under
 * info.
 */
package com.fenvalor.android.wdasubtitle.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 按行读取剧本，每行一项：title为行号，info为内容；读取失败时返回空列表
	 */
	public static List<Map<String, Object>> readFileByLines(String path) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The size before adding gives the 1-based number, so the third line gets 3.
				map.put("title", list.size() + 1);
				map.put("info", line);
				list.add(map);
			}
		} catch (IOException e) {
			// Rows read before a failure are kept, so the result may be partial; a missing file
			// gives an empty list.
			e.printStackTrace();
		}
		return list;
	}
}
