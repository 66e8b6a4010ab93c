/*
 * Runs an embedded Apache FtpServer with one user whose name, password, port and home folder come
 * from shared preferences, falling back to Defaults. The server, port and settings are static so
 * other classes can read them. Each start attempt and each destroy notifies UiUpdater clients.
 */
package org.torvirex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * 启动时按设置的端口、用户、密码和目录运行FTP服务，停止时关闭；两者都通知UiUpdater
 */
public class FTPServerService extends Service {
	protected static MyLog myLog = new MyLog(FTPServerService.class.getName());
	private static FtpServer server = null;
	private static int port = Defaults.portNumber;
	private static SharedPreferences settings = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can be started but not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start while the server runs leaves it as it is; START_STICKY asks the system
		// to restart the service after it is killed.
		if (!isRunning()) {
			startServer();
		}
		return START_STICKY;
	}

	private void startServer() {
		settings = getSharedPreferences(Defaults.getSettingsName(), Defaults.getSettingsMode());
		port = settings.getInt(ConfigKeys.PORTNUM, Defaults.portNumber);
		BaseUser user = new BaseUser();
		user.setName(settings.getString(ConfigKeys.USERNAME, Defaults.username));
		user.setPassword(settings.getString(ConfigKeys.PASSWORD, Defaults.password));
		// Creates one user with write permission, rooted at the script folder unless preferences
		// name another folder.
		user.setHomeDirectory(settings.getString(ConfigKeys.CHROOTDIR, Defaults.chrootDir(this)));
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setPort(port);
		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.addListener("default", listenerFactory.createListener());
		try {
			// On FtpException, server is set back to null so isRunning reports false, and clients
			// are still notified.
			serverFactory.getUserManager().save(user);
			server = serverFactory.createServer();
			server.start();
			myLog.l(Log.INFO, "FTP server started on port " + port);
		} catch (FtpException e) {
			myLog.l(Log.ERROR, "FTP server failed to start: " + e.getMessage());
			server = null;
		}
		UiUpdater.updateClients();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (server != null) {
			server.stop();
			server = null;
			myLog.l(Log.INFO, "FTP server stopped");
		}
		UiUpdater.updateClients();
	}

	public static boolean isRunning() {
		return server != null && !server.isStopped();
	}

	/**
	 * Returns the last configured port, which keeps its value after the server stops.
	 */
	public static int getPort() {
		return port;
	}

	/**
	 * WIFI地址，未连接时为null
	 */
	public static InetAddress getWifiIp() {
		WifiManager wifiMgr = (WifiManager) Globals.getContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiMgr.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return null;
		}
		try {
			return InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8),
					(byte) (ip >> 16), (byte) (ip >> 24) });
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * null until startServer first runs.
	 */
	public static SharedPreferences getSettings() {
		return settings;
	}
}
