/*
 * Static list of Handlers that each get an empty message 0 whenever updateClients runs.
 */
package org.torvirex;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务状态变化时通知已注册的界面（消息0）
 */
public class UiUpdater {
	protected static List<Handler> clients = new ArrayList<Handler>();

	public static void registerClient(Handler client) {
		// contains keeps a Handler from being listed twice, so it gets one message per update.
		if (!clients.contains(client)) {
			clients.add(client);
		}
	}

	public static void unregisterClient(Handler client) {
		clients.remove(client);
	}

	public static void updateClients() {
		for (Handler client : clients) {
			client.sendEmptyMessage(0);
		}
	}
}
