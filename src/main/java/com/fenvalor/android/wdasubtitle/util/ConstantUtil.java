/*
 * Shared constants for the subtitle boards and the control host. They cover addresses, command
 * strings, packet framing and the reply pattern, preference keys and defaults, cache file names,
 * and colour lookup tables filled once at class load.
 */
package com.fenvalor.android.wdasubtitle.util;

import com.fenvalor.android.wdasubtitle.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量：字幕板与中控主机的地址、指令，以及参数的键和默认值
 */
public class ConstantUtil {

	/**
	 * 字幕控制板地址（ip:port）
	 */
	public static final String DEFAULT_SERVER_ADDRESS_VALUE_1 = "127.0.0.1:9001";
	public static final String DEFAULT_SERVER_ADDRESS_VALUE_2 = "127.0.0.1:9002";
	public static final String DEFAULT_SERVER_ADDRESS_VALUE_3 = "127.0.0.1:9003";
	public static final String DEFAULT_SERVER_ADDRESS_VALUE_31 = "127.0.0.1:9031";
	/**
	 * 中控主机地址（ip:port），保存每个剧本的当前行号
	 */
	public static final String DEFAULT_REMOTING_HOST_ADDRESS = "127.0.0.1:9100";

	/**
	 * 字幕板指令
	 */
	public static final String GETVER = "GETVER";
	/**
	 * Command prefixes end in a space so the argument follows directly: SET_LIGHT plus 5 gives
	 * SET_LIGHT 5. BUF_WRITE_SUFFIX has spaces on both sides so it can sit between two values.
	 */
	public static final String SET_LIGHT = "SET_LIGHT ";
	public static final String SET_COLOUR = "SET_COLOUR ";
	public static final String BUF_WRITE = "BUF_WRITE ";
	public static final String BUF_WRITE_SUFFIX = " 400 ";
	/**
	 * 走字指令模板，0000 处填入走字效果编号
	 */
	public static final String DRAMARUN_0000_01_TEMP = "DRAMARUN 0000 01";
	/**
	 * Not final, unlike the template, so it can be reassigned at run time; both fields start with
	 * effect 0001.
	 */
	public static String DRAMARUN_0000_01 = "DRAMARUN 0001 01";
	public static String DRAMARUN_0000_01_VERTICAL = "DRAMARUN 0001 01";
	/**
	 * 字幕屏模式：广告屏、字幕屏
	 */
	public static final String SUB_MODEL_LIST = "subModelList";
	public static final String SUBTITLE_MODEL_AD = "RUN_SEL 1";
	public static final String SUBTITLE_MODEL_CONTEXT = "RUN_SEL 2";
	/**
	 * RUN_SEL_1 and RUN_SEL_2 hold the same strings as the two mode constants above.
	 */
	public static final String RUN_SEL_1 = SUBTITLE_MODEL_AD;
	public static final String RUN_SEL_2 = SUBTITLE_MODEL_CONTEXT;

	/**
	 * 中控主机报文：PK_START + 指令 + ":" + 参数 + PK_END
	 */
	public static final String PK_START = "{";
	public static final String PK_END = "}";
	public static final String SET_ROWNUM = "SET_ROWNUM";
	public static final String GET_ROWNUM = "GET_ROWNUM";
	public static final String OPEN_SERVER = "OPEN_SERVER";
	public static final String CLOSE_SERVER = "CLOSE_SERVER";
	/**
	 * GET_ROWNUM 的应答，如 {ROWNUM:act1.txt:5}，第一组为剧本名，第二组为行号
	 */
	public static final String PACKAGE_PATTERN = "\\{ROWNUM:(.*):(\\d+)\\}";
	/**
	 * 无应答
	 */
	public static final String FALSE = "FALSE";

	/**
	 * 定时任务类型：连接测试
	 */
	public static final int TASK_FLAG_CONN = 1;

	/**
	 * 字幕板类型：单色、双色；当前颜色：红、绿、黄
	 */
	public static final String SUB_COLOR_1 = "1";
	/**
	 * Board type and colour codes overlap, since SUB_COLOR_1 and RED are both 1, so compare
	 * against the constant that fits the context. RED, GREEN and YELLOW equal the codes COLOR_MAP
	 * gives 红色, 绿色 and 黄色.
	 */
	public static final String SUB_COLOR_2 = "2";
	public static final String RED = "1";
	public static final String GREEN = "2";
	public static final String YELLOW = "3";

	public static final String ALIGN_STYPEL_HORIZONTAL = "HORIZONTAL";
	public static final int DEFAULT_TEXT_ROWS = 1;
	/**
	 * 文字绘制偏移（像素）
	 */
	public static final int TEXT_LEFT = 1;
	public static final int TEXT_BOTTOM = 0;

	/**
	 * 字幕尺寸：宽*高
	 */
	public static final String DEFAULT_SUBTITLE_SIZE_KEY1 = "subtitleSize1";
	public static final String DEFAULT_SUBTITLE_SIZE_KEY2 = "subtitleSize2";
	public static final String DEFAULT_SUBTITLE_SIZE_KEY3 = "subtitleSize3";
	public static final String DEFAULT_SUBTITLE_SIZE_VALUE = "128*32";
	/**
	 * Each side must be a positive integer without a leading zero: 128*32 fits, while 0*32, 128x32
	 * and 012*32 do not.
	 */
	public static final String DEFAULT_SUBTITLE_SIZE_VALUE_EL = "[1-9]\\d*\\*[1-9]\\d*";

	/**
	 * 字体颜色
	 */
	public static final String DEFAULT_SUBTITLE_COLOR_KEY = "fontColor";
	/**
	 * Code 1, which COLOR_MAP_VAL maps back to 红色.
	 */
	public static final String DEFAULT_SUBTITLE_COLOR_VALUE = "1";

	/**
	 * 文字转图片的缓存文件
	 */
	public static final String TEXT_TO_PIC_FILE_NAME_1 = "subtitle1.png";
	public static final String TEXT_TO_PIC_FILE_NAME_2 = "subtitle2.png";
	public static final String TEXT_TO_PIC_FILE_NAME_3 = "subtitle3.png";
	public static final String TEXT_TO_PIC_FILE_NAME_31 = "subtitle31.png";

	/**
	 * 颜色名称 -> 保存值
	 */
	public static final Map<String, String> COLOR_MAP = new HashMap<String, String>();
	/**
	 * 保存值 -> 颜色名称
	 */
	public static final Map<String, String> COLOR_MAP_VAL = new HashMap<String, String>();
	/**
	 * 颜色名称 -> 色块资源
	 */
	public static final Map<String, Integer> COLOR_RESID_MAP = new HashMap<String, Integer>();

	static {
		String[] names = {"红色", "绿色", "黄色", "蓝色", "紫色", "青色", "白色"};
		// names and colors are paired by index, so they must keep the same length and order; a
		// shorter colors array would make class initialisation fail.
		int[] colors = {R.color.red, R.color.green, R.color.yellow, R.color.blue, R.color.purple,
				R.color.cyan, R.color.white};
		for (int i = 0; i < names.length; i++) {
			// Each code is the 1-based position as text, so 蓝色 at index 3 gets 4; COLOR_MAP_VAL
			// holds the reverse mapping.
			COLOR_MAP.put(names[i], String.valueOf(i + 1));
			COLOR_MAP_VAL.put(String.valueOf(i + 1), names[i]);
			COLOR_RESID_MAP.put(names[i], colors[i]);
		}
	}
}
