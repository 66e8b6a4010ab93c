/*
 * Builds a dialog that browses external storage one folder at a time and returns a picked file.
 * FileSelectView keeps the current folder in path and rebuilds its shared row list on each move.
 * When a file row is clicked, it passes that file's path and name to the CallbackBundle and
 * dismisses the dialog.
 */
package com.fenvalor.android.base.filedialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenvalor.android.wdasubtitle.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打开文件对话框：浏览文件夹，选中指定类型的文件后通过CallbackBundle返回其path和name
 */
public class OpenFileDialog {

	// 根目录
	public static final String sRoot = Environment.getExternalStorageDirectory().getPath();
	public static final String sParent = "..";
	public static final String sFolder = ".";
	public static final String sEmpty = "";

	/**
	 * @param id       对话框ID
	 * @param context  上下文
	 * @param title    标题
	 * @param callback 选中文件后的回调
	 * @param suffix   允许的文件类型，如".txt;.wav;"，为空时显示全部文件
	 * @param images   图标：sRoot、".."、"."、后缀名、""（其他）
	 * @return Dialog
	 */
	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback,
			String suffix, Map<String, Integer> images) {
		FileSelectView view = new FileSelectView(context, callback, suffix, images);
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();
		// Set after create so the view can dismiss the dialog once a file is picked.
		view.dialog = dialog;
		return dialog;
	}

	static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {

		private Dialog dialog;
		private CallbackBundle callback;
		private String suffix;
		private Map<String, Integer> imagemap;
		private String path = sRoot;
		/**
		 * The adapter holds this same list, so refreshes must clear and refill it rather than
		 * replace it.
		 */
		private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		public FileSelectView(Context context, CallbackBundle callback, String suffix,
				Map<String, Integer> images) {
			super(context);
			this.callback = callback;
			this.suffix = suffix == null ? "" : suffix.toLowerCase();
			this.imagemap = images;
			setAdapter(new SimpleAdapter(context, list, R.layout.filedialogitem,
					new String[] { "img", "name", "path" },
					new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name, R.id.filedialogitem_path }));
			setOnItemClickListener(this);
			refreshFileList();
		}

		private String getSuffix(String filename) {
			int dix = filename.lastIndexOf('.');
			// Returns the text after the last dot: archive.tar.gz gives gz, and a name without a
			// dot gives sEmpty.
			return dix < 0 ? sEmpty : filename.substring(dix + 1);
		}

		private int getImageId(String s) {
			if (imagemap.containsKey(s)) {
				return imagemap.get(s);
			}
			// Falls back to the sEmpty icon, then to 0; images must not be null.
			return imagemap.containsKey(sEmpty) ? imagemap.get(sEmpty) : 0;
		}

		private Map<String, Object> item(String name, String path, String img) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("path", path);
			map.put("img", getImageId(img));
			return map;
		}

		private void refreshFileList() {
			File[] files = new File(path).listFiles();
			list.clear();
			// Away from the root, the first two rows jump to the root and go up. The up row
			// carries the current path, and onItemClick takes its parent.
			if (!path.equals(sRoot)) {
				list.add(item(sRoot, sRoot, sRoot));
				list.add(item(sParent, path, sParent));
			}
			List<Map<String, Object>> lfiles = new ArrayList<Map<String, Object>>();
			// listFiles returns null for an unreadable folder, which leaves only the navigation
			// rows.
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						list.add(item(file.getName(), file.getPath(), sFolder));
					} else if (file.isFile()) {
						String sf = getSuffix(file.getName()).toLowerCase();
						// A file shows when the filter is empty or contains dot, extension and
						// semicolon. With .txt;.wav; a file ACT1.TXT gives .txt; and shows, while
						// a file with no extension does not.
						if (suffix.length() == 0 || sf.length() > 0 && suffix.indexOf(sFolder + sf + ";") >= 0) {
							lfiles.add(item(file.getName(), file.getPath(), sf));
						}
					}
				}
			}
			// Files go after all folders, and each group keeps listFiles order.
			list.addAll(lfiles);
			((SimpleAdapter) getAdapter()).notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String pt = (String) list.get(position).get("path");
			String fn = (String) list.get(position).get("name");
			File fl = new File(pt);
			if (fn.equals(sRoot) || fn.equals(sParent)) {
				// 根目录或上一层
				String ppt = fl.getParent();
				// getParent is null at the top of the file system, so that case also falls back to
				// the root.
				path = fn.equals(sRoot) || ppt == null ? sRoot : ppt;
			} else if (fl.isFile()) {
				Bundle bundle = new Bundle();
				bundle.putString("path", pt);
				bundle.putString("name", fn);
				callback.callback(bundle);
				dialog.dismiss();
				return;
			} else if (fl.isDirectory()) {
				path = pt;
			}
			refreshFileList();
		}
	}
}
