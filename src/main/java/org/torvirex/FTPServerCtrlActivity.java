/*
 * Screen that starts and stops FTPServerService, shows its state and sends its URL to a remote
 * host over UDP. On each resume it rewrites the stored settings from Defaults and registers
 * handler with UiUpdater and a Wi-Fi state receiver; onPause undoes both registrations. updateUi
 * redraws the views from the service's running flag and Wi-Fi address and refills ftpMap. Handler
 * message 0 starts SendFtpTask, which calls updateUi first and then sends an open or close command
 * built from ftpMap on a separate thread. Going back or destroying the screen stops the service.
 */
package org.torvirex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalor.android.base.activity.BaseActivity;
import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;
import com.fenvalor.android.wdasubtitle.util.UDPClient;
import com.fenvalor.android.wdasubtitle.widget.URLSpanAdapter;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/*
 * Activity for FTPServer
 * 
 */
@SuppressLint("HandlerLeak")
public class FTPServerCtrlActivity extends BaseActivity {
	/**
	 * Toast text that SendFtpTask shows when ftpMap has no status or URL to send, which happens
	 * when no Wi-Fi address was found.
	 */
	private final String wifiTitle = "服务未启动，请先连接WIFI！";

	private TextView _status_TextView = null;
	private ImageView _ftpStatus_imageView = null;
	private TextView _title_TextView = null;
	private TextView _ip_TextView = null;
	private Button _startStop_Button = null;
	private ImageButton backBtn = null;
	protected MyLog myLog = new MyLog(getClass().getName());
	protected Context activityContext = this;

	/**
	 * Shared between updateUi, which clears and refills it on the UI thread, and SendFtpTask,
	 * which reads it; it holds "FTP_STATUS" as a Boolean and "FTP_URL" as a String, or nothing
	 * when no address is known.
	 */
	private Map<String, Object> ftpMap = new HashMap<String, Object>();

	public FTPServerCtrlActivity() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seeds Globals with the application context when it holds none; if the application
		// context is also null, creation ends with a NullPointerException.
		Context myContext = Globals.getContext();
		if (myContext == null) {
			myContext = getApplicationContext();
			if (myContext == null) {
				throw new NullPointerException(
						"Null context!?!?!?");
			}
			Globals.setContext(myContext);
		}
		setContentView(R.layout.ftpserver_control_activity);

		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(bakcListener);

		_title_TextView = (TextView) findViewById(R.id.open_title);
		_status_TextView = (TextView) findViewById(R.id.wifi_status);
		_ip_TextView = (TextView) findViewById(R.id.ip_address);
		_ftpStatus_imageView = (ImageView) findViewById(R.id.ftp_status);

		_startStop_Button = (Button) findViewById(R.id.start_stop_button);
		_startStop_Button.setOnClickListener(startStopListener);

		// 添加链接
		buildURLView((TextView) findViewById(R.id.mbTitle));

		buildURLView((TextView) findViewById(R.id.infoLink));
	}

	public void onStart() {
		super.onStart();
		// Registered here and again in onResume, since onPause, onStop and onDestroy all unregister
		// it; it receives updates between onResume and the next onPause.
		UiUpdater.registerClient(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UiUpdater.registerClient(handler);
		// Overwrites every stored setting with the Defaults values on each resume, so the check
		// below fails only when Defaults gives a null username or password, because putString with
		// null removes the key.
		configSetting();
		if (!requiredSettingsDefined()) {
			launchSetup();
		}
		myLog.l(Log.DEBUG,
				"Registered for wifi updates");
		// Wi-Fi state broadcasts call updateUi. This registration is paired with the unregister in
		// onPause, because unregistering a receiver that is not registered throws.
		registerReceiver(wifiReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		UiUpdater.unregisterClient(handler);
		myLog.l(Log.DEBUG,
				"Unregistered for wifi updates");
		unregisterReceiver(wifiReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UiUpdater.unregisterClient(handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the screen stops the FTP service that switchFtpServer started.
		stopFtpServer();
		UiUpdater.unregisterClient(handler);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back also stops the service. The slide animation pair is applied after
		// super.onBackPressed has finished the activity.
		stopFtpServer();
		UiUpdater.unregisterClient(handler);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For what 0, any further queued 0 messages are dropped, so a burst of messages leads
			// to one SendFtpTask run; what 1 only clears queued 1 messages.
			switch (msg.what) {
			case 0: {
				removeMessages(0);
				new SendFtpTask().execute();
				break;
			}
			case 1: {
				removeMessages(1);
				break;
			}
			}
		}
	};

	private View.OnClickListener bakcListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	View.OnClickListener startStopListener = new View.OnClickListener() {
		public void onClick(View v) {
			switchFtpServer();
		}
	};

	View.OnClickListener addUserListener = new View.OnClickListener() {
		public void onClick(View v) {
			myLog.l(Log.INFO, "Add user stub");
		}
	};

	View.OnClickListener manageUsersListener = new View.OnClickListener() {
		public void onClick(View v) {
			myLog.l(Log.INFO, "Manage users stub");
		}
	};

	View.OnClickListener serverOptionsListener = new View.OnClickListener() {
		public void onClick(View v) {
			myLog.l(Log.INFO, "Server options stub");
		}
	};

	DialogInterface.OnClickListener ignoreDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	View.OnClickListener setupListener = new View.OnClickListener() {
		public void onClick(View v) {
			launchSetup();
		}
	};

	View.OnClickListener sessionMonitorCheckBoxListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Both checkbox listeners only ask UiUpdater to notify its clients, and handler is one
			// of them while it is registered.
			UiUpdater.updateClients();
		}
	};

	View.OnClickListener serverLogCheckBoxListener = new View.OnClickListener() {
		public void onClick(View v) {
			UiUpdater.updateClients();
		}
	};

	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent intent) {
			myLog.l(Log.DEBUG,
					"Wifi status broadcast received");
			updateUi();
		}
	};

	/**
	 * Wraps the view's whole current text in one URLSpanAdapter built from the cn_info_comp_link
	 * string, and LinkMovementMethod makes the span respond to taps. For text of length 12 the
	 * span covers 0 to 12, exclusive at both ends.
	 */
	private void buildURLView(TextView view) {
		CharSequence oriText = view.getText();
		SpannableString s = new SpannableString(oriText);
		s.setSpan(
				new URLSpanAdapter(getText(R.string.cn_info_comp_link)
						.toString()), 0, oriText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(s);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void configSetting() {
		SharedPreferences settings = getSharedPreferences(
				Defaults.getSettingsName(), Defaults.getSettingsMode());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ConfigKeys.USERNAME, Defaults.username);
		editor.putString(ConfigKeys.PASSWORD, Defaults.password);
		editor.putInt(ConfigKeys.PORTNUM, Defaults.portNumber);
		editor.putString(ConfigKeys.CHROOTDIR, Defaults.chrootDir(this));
		editor.putBoolean(ConfigKeys.ACCEPT_WIFI, true);
		editor.putBoolean(ConfigKeys.ACCEPT_NET, false);
		editor.putBoolean(ConfigKeys.STAY_AWAKE, false);
		editor.putBoolean(ConfigKeys.IS_ANONYMOUS, Defaults.isAnonymous);
		// commit writes synchronously, so requiredSettingsDefined, called right after in onResume,
		// reads these values.
		editor.commit();
	}

	public void updateUi() {
		myLog.l(Log.DEBUG, "Updating UI", true);
		ftpMap.clear();
		if (FTPServerService.isRunning()) {
			myLog.l(Log.DEBUG,
					"updateUi: server is running", true);
			// Running
			_startStop_Button.setText(R.string.stop_server);
			_title_TextView.setVisibility(TextView.VISIBLE);
			// The ftpMap entries are written only when an address is known; with no address they
			// stay cleared, so nothing stale is sent.
			InetAddress address = FTPServerService.getWifiIp();
			if (address != null) {
				_status_TextView.setText(getResources().getString(
						R.string.wifi_status)
						+ address.getHostName());
				_ftpStatus_imageView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.remote_icon_wifion));
				_ip_TextView.setText("ftp://" + address.getHostAddress() + ":"
						+ FTPServerService.getPort() + "/");
				ftpMap.put("FTP_STATUS", true);
				ftpMap.put(
						"FTP_URL",
						"ftp://" + address.getHostAddress() + ":"
								+ FTPServerService.getPort() + "/");
			} else {
				myLog.l(Log.VERBOSE,
						"Null address from getServerAddress()", true);
				_status_TextView.setText(R.string.wifi_status_unconn);
				_ftpStatus_imageView.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.remote_icon_wifioff));
				_title_TextView.setVisibility(TextView.GONE);
				_ip_TextView.setText(R.string.cant_get_url);
			}
		} else {
			myLog.l(Log.DEBUG,
					"updateUi: server is not running", true);
			// Not running
			_status_TextView.setText(R.string.wifi_status_unconn);
			InetAddress address = FTPServerService.getWifiIp();
			if (address != null) {
				_status_TextView.setText(getResources().getString(
						R.string.wifi_status)
						+ address.getHostName());
				ftpMap.put("FTP_STATUS", false);
				ftpMap.put(
						"FTP_URL",
						"ftp://" + address.getHostAddress() + ":"
								+ FTPServerService.getPort() + "/");
			}
			// In this branch the Wi-Fi-off icon, the hidden title and the plain title text are
			// shown even when an address was found.
			_ftpStatus_imageView.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.remote_icon_wifioff));
			_title_TextView.setVisibility(TextView.GONE);
			_ip_TextView.setText(R.string.ftp_title);
			_startStop_Button.setText(R.string.start_server);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// Switch on or off the FtpServerService, based on current UI state
	private void switchFtpServer() {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, FTPServerService.class);
		String startString = getString(R.string.start_server);
		String stopString = getString(R.string.stop_server);
		String buttonText = _startStop_Button.getText().toString();
		// The action follows the label that updateUi last wrote. The start path also checks
		// isRunning, so a service that already runs is not started again, and the storage warning
		// comes before the start.
		if (buttonText.equals(startString)) {
			if (!FTPServerService.isRunning()) {
				warnIfNoExternalStorage();
				context.startService(intent);
			}
		} else if (buttonText.equals(stopString)) {
			context.stopService(intent);
		} else {
			myLog.l(Log.ERROR,
					"Unrecognized start/stop text");
		}
	}

	/**
	 * 停止服务
	 */
	private void stopFtpServer() {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, FTPServerService.class);
		context.stopService(intent);
	}

	// 开关服务
	private void openOrClose(final boolean b, final String url) {
		// The UDP send runs on its own thread, so doInBackground returns without waiting for it.
		// The packet is PK_START, then OPEN_SERVER or CLOSE_SERVER, ":", the URL, then PK_END.
		new Thread() {
			public void run() {
				if (b) {
					new UDPClient(ConstantUtil.DEFAULT_REMOTING_HOST_ADDRESS)
							.send(ConstantUtil.PK_START
									+ ConstantUtil.OPEN_SERVER + ":" + url
									+ ConstantUtil.PK_END);
				} else {
					new UDPClient(ConstantUtil.DEFAULT_REMOTING_HOST_ADDRESS)
							.send(ConstantUtil.PK_START
									+ ConstantUtil.CLOSE_SERVER + ":" + url
									+ ConstantUtil.PK_END);
				}
			}
		}.start();
	}

	/**
	 * Runs once per handler message 0. onPreExecute runs on the UI thread and calls updateUi, so
	 * ftpMap is refilled before doInBackground reads it. IS_READY false makes onPostExecute show
	 * wifiTitle after closing the waiting dialog.
	 */
	private class SendFtpTask extends
			AsyncTask<String, Integer, Map<String, Boolean>> {

		@Override
		protected Map<String, Boolean> doInBackground(String... params) {
			Map<String, Boolean> ftpResult = new HashMap<String, Boolean>();
			ftpResult.put("IS_READY", true);
			// updateUi writes both keys together or neither, so this branch is taken exactly when
			// no Wi-Fi address was found.
			if (ftpMap.get("FTP_STATUS") == null
					|| "".equals(ftpMap.get("FTP_STATUS").toString())
					|| ftpMap.get("FTP_URL") == null
					|| "".equals(ftpMap.get("FTP_URL").toString())) {
				ftpResult.put("IS_READY", false);
			} else {
				openOrClose((Boolean) ftpMap.get("FTP_STATUS"),
						(String) ftpMap.get("FTP_URL"));
			}
			return ftpResult;
		}

		@Override
		protected void onPostExecute(Map<String, Boolean> result) {
			super.onPostExecute(result);
			dismissWattingDialog();
			if (!result.get("IS_READY")) {
				Toast.makeText(FTPServerCtrlActivity.this, wifiTitle,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updateUi();
			setCurrentTask(this);
			// The waiting dialog shown here is dismissed in onPostExecute whether or not a send
			// was attempted.
			showWattingDialog();
		}
	};

	/**
	 * If we don't have external storage then show a warning. The FTP server
	 * will still start, but the user will probably want to know about the
	 * missing SD card.
	 */
	private void warnIfNoExternalStorage() {
		String storageState = Environment.getExternalStorageState();
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			myLog.i("Warning due to storage state " + storageState);
			Toast toast = Toast.makeText(this, R.string.storage_warning,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Opens the setup dialog. Warns the user if required settings are not yet
	 * defined.
	 */
	void launchSetup() {
		// The toast only warns; the setup screen is started either way.
		if (!requiredSettingsDefined()) {
			Toast toast = Toast.makeText(this, R.string.must_config,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		Intent i = new Intent(activityContext, ConfigKeys.class);
		startActivity(i);
	}

	/**
	 * Returns true if the necessary preferences (such as username) have been
	 * defined yet
	 */
	boolean requiredSettingsDefined() {
		SharedPreferences settings = getSharedPreferences(
				Defaults.getSettingsName(), Defaults.getSettingsMode());
		String username = settings.getString(ConfigKeys.USERNAME, null);
		String password = settings.getString(ConfigKeys.PASSWORD, null);
		// Only presence is checked, so empty strings count as defined.
		if (username == null || password == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Wrapper for getSettings() on the FTPServerService class
	 */
	SharedPreferences getSettings() {
		// Prefers the settings held by FTPServerService and falls back to this activity's private
		// preferences when the service returns null.
		SharedPreferences settings = FTPServerService.getSettings();
		if (settings == null) {
			settings = getPreferences(MODE_PRIVATE);
		}
		return settings;
	}

}
