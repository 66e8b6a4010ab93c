/*
 * Base for the app's activities. Each one registers itself with SysApplication on create and
 * unregisters on destroy, so it receives displayNetworkStatus calls from the network poller, which
 * subclasses can override. Static fields make the waiting dialog, the cancelable task and a
 * key-value cache shared by every activity in the process. onStart and onRestart record the latest
 * started activity as the owner of that dialog. Helpers pack a map into Serializable extras for
 * result-based navigation and show alert, confirm and toast messages.
 */
package com.fenvalor.android.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.fenvalor.android.base.SysApplication;
import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.widget.CustomDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication)getApplicationContext()).addActivity(getClass().getSimpleName(), this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((SysApplication)getApplicationContext()).removeActivity(getClass().getSimpleName(), this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// onStart runs right after onRestart and sets the same static, so the waiting dialog is
		// shown on whichever activity started last, not necessarily this one.
		curActivity = this;
	}

	@Override
	public void onStart() {
		super.onStart();
		curActivity = this;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 网络状态改变时触发动作(1:网络打开, 0:网络关闭)
	 */
	public void displayNetworkStatus(int status) {
		
	}	

	public void showWattingDialog() {
		showWattingDialog(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back cancels the registered task with interruption and closes the dialog;
				// returning false leaves the key to the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (null != currentTask) {
						currentTask.cancel(true);
						currentTask = null;
					}
					dialog.dismiss();
				}
				return false;
			}
		});
	}

	public void showWattingDialog(DialogInterface.OnKeyListener listen) {
		// Only one waiting dialog exists at a time: a call while one is showing does nothing, and
		// nothing is shown before any activity has started.
		if (curActivity != null && (waittingDialog == null || !waittingDialog.isShowing())) {
			waittingDialog = ProgressDialog.show(curActivity, null, curActivity.getText(R.string.promt_waiting), true);
			if (listen != null) {
				waittingDialog.setOnKeyListener(listen);
			}
		}
	}

	public void dismissWattingDialog() {
		if (waittingDialog != null && waittingDialog.isShowing()) {
			waittingDialog.dismiss();
			waittingDialog = null;
		}
	}

	/**
	 * The task that the default back-key listener cancels; it stays set until that listener runs
	 * or another task replaces it.
	 */
	public void setCurrentTask(AsyncTask task) {
		currentTask = task;
	}

	/**
	 * @param from
	 *            来源上下文环境
	 * @param to
	 *            目的跳转到的Activity
	 */
	public void startActivityForResult(Map<String, Serializable> params, int requestCode, Context from, Class<?> to) {
		// A null source or target makes this a no-op. Each map entry becomes a Serializable extra
		// under the same key, e.g. {"id": 5} gives getSerializableExtra("id") == 5 in the target.
		if (from != null && to != null) {
			Intent intent = new Intent();
			intent.setClass(from, to);
			if (params != null && !params.isEmpty()) {
				Bundle bundle = new Bundle();
				for (String name : params.keySet()) {
					bundle.putSerializable(name, params.get(name));
				}
				intent.putExtras(bundle);
			}
			this.startActivityForResult(intent, requestCode);
			
			this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);// Activity跳转的动画效果
		}
	}

	/*
	 * 返回到前面的activity时需要带返回的参数时放回上一个intent用
	 */
	public void setResult(Map<String, Serializable> params, int resultCode, Context from, Class<?> to) {
		if (from != null && to != null) {
			Intent intent = new Intent();
			intent.setClass(from, to);
			if (params != null && !params.isEmpty()) {
				Bundle bundle = new Bundle();
				for (String name : params.keySet()) {
					bundle.putSerializable(name, params.get(name));
				}
				intent.putExtras(bundle);
			}
			// Hands the packed intent back as result data for the caller's onActivityResult.
			this.setResult(resultCode, intent);
		}
	}

	public void alert(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		}).show();
	}

	public void alert(String msg, View view) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		}).show();
	}

	public void confirm(String msg, DialogInterface.OnClickListener listener) {
		new CustomDialog.Builder(this).setTitle("提示").setMessage(msg).setPositiveButton("确定", listener).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	public void alertBack(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// After dismissing, onBackPressed leaves this screen as the Back key would.
				dialog.dismiss();
				// 返回后退动作
				onBackPressed();
			}
		}).show();
	}

	public void toastShow(String msg) {
		Toast toast = Toast.makeText(BaseActivity.this, msg, 1000);
		toast.show();
	}
	
	public void toastShow(int resId) {
		Toast toast = Toast.makeText(BaseActivity.this, resId, 1000);
		toast.show();
	
	}

	/**
	 * 添加系统全局参数至缓存
	 * @param name
	 * @param val
	 */
	public void addParam(String name, Object val) {
		// The cache is static, so values are visible to every activity, and an existing name is
		// overwritten.
		sysCache.put(name, val);
	}
	
	/**
	 * 根据名称从缓存中取值
	 * @param name
	 * @return
	 */
	public Object getVal(String name) {
		// Returns null when the name was never added or has been removed.
		return sysCache.get(name);
	}

	/**
	 * 从缓存中删除
	 * @param name
	 * @return
	 */
	public Object removeVal(String name) {
		return sysCache.remove(name);
	}

	private static ProgressDialog waittingDialog = null;
	
	private static Context curActivity = null;
	
	private static Map<String, Object> sysCache = new HashMap<String, Object>();
	
	private static AsyncTask currentTask = null;
}
