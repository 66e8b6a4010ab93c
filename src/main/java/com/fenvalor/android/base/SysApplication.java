/*
 * Keeps a registry of live activities, keyed by simple class name, and polls network state on
 * their behalf. onCreate builds a handler on the main thread and starts a thread that, every two
 * seconds, checks NetworkUtils and posts 1 (open) or 0 (closed) to that handler. The handler then
 * calls displayNetworkStatus on each registered activity, so activities hear the current state
 * repeatedly, not only when it changes. onTerminate finishes and drops all activities, stops the
 * thread and exits the process.
 */
package com.fenvalor.android.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvalor.android.base.activity.BaseActivity;
import com.fenvalor.android.wdasubtitle.util.NetworkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SysApplication extends Application {

	/**
	 * Keyed by simple class name, so a second instance of the same activity class replaces the
	 * first one's entry.
	 */
	private Map<String, BaseActivity> activityMap = new HashMap<String, BaseActivity>();
	
	// 全局监控网络变化状态信息
	private NetWorkScanHander netWorkScanHander = null;
	private NetWorkScanProc netWorkScanProc = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// 网络监控
		netWorkScanHander = new NetWorkScanHander();
		netWorkScanProc = new NetWorkScanProc();
		// The handler was built just above on this thread, so handleMessage runs here and may
		// touch activity views; it must exist before the thread's first send.
		netWorkScanProc.start();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (activityMap != null && !activityMap.isEmpty()) {
			for(Activity ac : activityMap.values()) {
				if (ac != null) {
					ac.finish();
				}
			}
			activityMap.clear();
			activityMap = null;
		}
		// 关闭网络监控
		if (netWorkScanProc.stopProcess()) {
			netWorkScanProc = null;
		}
		netWorkScanHander = null;
		System.exit(0);
	}

	public void addActivity(String name, BaseActivity ay) {
		activityMap.put(name, ay);
	}

	public void removeActivity(String name, BaseActivity ay) {
		// The two-argument remove drops the entry only while it still maps to this instance, so
		// destroying an older instance leaves a newer one of the same class registered.
		activityMap.remove(name, ay);
	}

	private class NetWorkScanProc extends Thread {
		private volatile boolean running = true;
		private volatile boolean isStop = false;

		@Override
		public void run() {
			while (running) {

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Log.v(SysApplication.this.getClass().getSimpleName(),
							e.getMessage());
				}

				Message msg = new Message();

				if (!NetworkUtils.isOpenNetwork(SysApplication.this)) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}

				netWorkScanHander.sendMessage(msg);
			}
			isStop = true;
		}

		public boolean stopProcess() {
			running = false;
			// Spins on the volatile flag set at the end of run(), which the loop reaches only
			// after its current sleep and send finish.
			while (!isStop) {
			}
			return true;
		}
	}

	@SuppressLint("HandlerLeak")
	private class NetWorkScanHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 网络打开
				if (null != activityMap && !activityMap.isEmpty()) {
					for(BaseActivity act : activityMap.values()) {
						act.displayNetworkStatus(1);
					}
				}
			} else if (msg.what == 0) {
				// 网络关闭
				if (null != activityMap && !activityMap.isEmpty()) {
					for(Iterator<BaseActivity> iterator = activityMap.values().iterator(); iterator.hasNext();){
						BaseActivity activity = iterator.next();
						activity.displayNetworkStatus(0);
					}
				}
			}
		}
	}
}
