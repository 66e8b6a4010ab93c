/*
 * Lists the readable subfolders and .txt files of a folder on external storage and returns the
 * path of the tapped one to the calling activity. The folder comes from the "sRoot" preference, or
 * sRoot if that is unset, and is scanned by ObtainOperasTask on each resume. The task's result
 * replaces the contents of operaList, the list behind the SimpleAdapter. A tapped row's path goes
 * into the result Intent under OPERA_PATH with result code OPERA_CODE before going back, and the
 * FTP button opens FTPServerCtrlActivity. Folders are listed before files.
 */
package com.fenvalor.android.wdasubtitle.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalor.android.base.activity.BaseActivity;
import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.application.ExitApplication;
import com.fenvalor.android.wdasubtitle.util.SDCardUtil;
import com.fenvalor.android.wdasubtitle.util.VersionUtil;
import com.fenvalor.android.wdasubtitle.widget.URLSpanAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.torvirex.FTPServerCtrlActivity;

public class OperasActivity extends BaseActivity {
	
	// 文件根目录
	public static final String sRoot = SDCardUtil.createPath("/0000wd");
	/**
	 * Used as the fallback icon key and as the suffix of a name that has no dot.
	 */
	public static final String sEmpty = "";
	public static final String sParent = "..";
	/**
	 * Serves as the folder icon key and as the leading dot when a suffix is matched against the
	 * suffix list.
	 */
	public static final String sFolder = ".";
	public static final String sOnErrorMsg = "没有访问权限！";

	public static final String OPERA_PATH = "OPERA_PATH";
	/**
	 * Passed to setResult as the result code, so the caller has to test for this value rather than
	 * RESULT_OK.
	 */
	public static final int OPERA_CODE = 0x9900; // 剧本选择返回值
	
	// 允许的文件类型
	public static final String suffix = ".txt;";
	
	private ImageButton backBtn = null;		// 返回主界面按钮
	private Button ftpBtn = null;		// FTP按钮
	private SharedPreferences prefs = null;
	// 图标数组
	Map<String, Integer> imgMap = new HashMap<String, Integer>();
	// 剧本数组
	private List<Map<String, Object>> operaList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter operaAdapter = null;
	private ListView operaListView = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		VersionUtil.switchSysMode();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operas);
		// 设置抬头链接
		this.buildURLView((TextView) this.findViewById(R.id.mbTitle));
		this.buildURLView((TextView) this.findViewById(R.id.infoLink));
		
		backBtn = (ImageButton)this.findViewById(R.id.back);
		backBtn.setOnClickListener(bakcListener);
		
		ftpBtn = (Button) this.findViewById(R.id.ftpBtn);
		ftpBtn.setOnClickListener(ftpListener);
		
        // 检索参数对象
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
		initImgMap();
		operaListView = (ListView) findViewById(R.id.operaList);
		// The "img", "name" and "path" values of each row map go to the three views in the same
		// order.
		operaAdapter = new SimpleAdapter(this, operaList, R.layout.filedialogitem, new String[] { "img", "name", "path" },
				new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name, R.id.filedialogitem_path });
		operaListView.setAdapter(operaAdapter);
		operaListView.setOnItemClickListener(itemClickLister);
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	private void initImgMap() {
		imgMap.put(sRoot, R.drawable.filedialog_root);
		imgMap.put(sParent, R.drawable.filedialog_folder_up);
		imgMap.put(sFolder, R.drawable.filedialog_folder);
		imgMap.put("wav", R.drawable.filedialog_wavfile);
		imgMap.put("txt", R.drawable.filedialog_file);
		imgMap.put(sEmpty, R.drawable.filedialog_root);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 搜索剧本文件夹
		String filePath = prefs.getString("sRoot", sRoot);
		new ObtainOperasTask().execute(filePath);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void buildURLView(TextView tv) {
		CharSequence source = tv.getText();
		SpannableString text = new SpannableString(source);
		text.setSpan(new URLSpanAdapter(getText(R.string.cn_info_comp_link).toString()), 0,
				source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(text);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 检索剧本选择列表
	 * 
	 * @param path
	 * @return
	 */
	public List<Map<String, Object>> findOperaList(String path) {
		// 创建新的临时返回值数组
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// 读取当前文件夹内文件列表
		File[] files = null;
		try {
			File openPath = new File(path);
			// A path that does not exist falls back to the default root folder.
			if (!openPath.exists()) {
				openPath = new File(sRoot);
			}
			// listFiles returns null when the path is not a readable directory; an exception also
			// leaves files null.
			files = openPath.listFiles();
		} catch (Exception e) {
		}
		
		// With no listing, the user sees a toast and the method returns an empty list.
		if (files == null) {
			// 可能在后台线程中调用,提示需在UI线程中显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shown through runOnUiThread because this method runs inside doInBackground.
					Toast.makeText(OperasActivity.this, sOnErrorMsg, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// 创建新的文件列表数组
			ArrayList<Map<String, Object>> lfolders = new ArrayList<Map<String, Object>>();
			ArrayList<Map<String, Object>> lfiles = new ArrayList<Map<String, Object>>();
			// 当前目录不是根目录时生成根目录链接项
			if (!path.equals(sRoot)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", sRoot);
				map.put("path", sRoot);
				map.put("img", getImageId(sRoot));
				// 生成上一层目录的链接项
				map = new HashMap<String, Object>();
				map.put("name", sParent);
				map.put("path", path);
				map.put("img", getImageId(sParent));
			}
			// 生成包含当前目录内的文件和文件夹的列表
			for (File file : files) {
				// 判断是否能够读取当前文件
				if (file.isDirectory() && file.listFiles() != null) {
					// 建立文件夹列表项
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", file.getName());
					map.put("path", file.getPath());
					map.put("img", getImageId(sFolder));
					lfolders.add(map);
				} else if (file.isFile()) {
					// 建立文件列表项
					String sf = this.getSuffix(file.getName()).toLowerCase();
					if (null == suffix || suffix.length() == 0 || sf.length() > 0
							&& suffix.indexOf(sFolder + sf + ";") >= 0) {
						//文件列表
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", file.getName());						
						map.put("path", file.getPath());
						// The icon is picked by extension, so a kept .txt file gets the "txt"
						// icon.
						map.put("img", getImageId(sf));
						lfiles.add(map);
					}
				}
			}
			
			// 将列表项加入返回值队列
			list.addAll(lfolders);
			list.addAll(lfiles);
		}
		
		return list;
	}
	
	/**
	 * 取文件名的后缀名
	 * 
	 * @param filename
	 * @return
	 */
	private String getSuffix(String filename) {
		// 检索后缀名分隔符的位置
		int dix = filename.lastIndexOf('.');
		// 返回后缀名
		return (dix < 0) ? sEmpty : filename.substring(dix + 1);
	}
	
	/**
	 * 根据后缀名取图片ID
	 * 
	 * @param s
	 * @return
	 */
	private int getImageId(String s) {
		// 根据后缀名判断是文件夹还是文件并给予相应的图标
		if (imgMap != null) {
			// An unknown key falls back to the sEmpty icon; 0 is returned only if neither key is
			// present.
			if (imgMap.containsKey(s)) {
				return imgMap.get(s);
			} else if (imgMap.containsKey(sEmpty)) {
				return imgMap.get(sEmpty);
			}
		}
		return 0;
	}
	
	/**
	 * 返回事件监听器
	 */
	private View.OnClickListener bakcListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * FTP服务事件监听器
	 */
	private View.OnClickListener ftpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OperasActivity.this, FTPServerCtrlActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		}
	};
	
	/**
	 * 选中剧本事件监听器
	 */
	private AdapterView.OnItemClickListener itemClickLister = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// 检索选中的剧本文件路径
			String path = (String) operaList.get(position).get("path");
			String fn = (String) operaList.get(position).get("name");
			Toast.makeText(OperasActivity.this, "您选择的剧本：" + fn, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			// 设置返回值
			intent.putExtra(OPERA_PATH, path);
			setResult(OPERA_CODE, intent);
			// 返回父画面
			onBackPressed();
		}
	};
	
	/**
	 * 异步搜索剧本文件的类
	 */
	private class ObtainOperasTask extends AsyncTask<String, Object, List<Map<String, Object>>> {
		
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Runs off the main thread, so findOperaList must not touch views directly.
			List<Map<String, Object>> list = findOperaList(params[0]);			
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// Runs on the main thread, where the shared list can be changed safely before the
			// adapter is told.
			operaList.clear();				
			operaList.addAll(result);		
			operaAdapter.notifyDataSetChanged();
			// Closes the waiting dialog opened in onPreExecute.
			dismissWattingDialog();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hands this task to BaseActivity before the waiting dialog is shown.
			setCurrentTask(this);
			showWattingDialog();
		}
	}
}
