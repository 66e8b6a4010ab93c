/*
 * Timer job that, for TASK_FLAG_CONN, sends context through the UDPClient and posts the reply to
 * the handler as a message whose what is the flag; other flags do nothing. Set all four fields
 * before scheduling, since run reads them on the Timer thread.
 */
package com.fenvalor.android.wdasubtitle.task;

import android.os.Handler;
import android.os.Message;

import com.fenvalor.android.wdasubtitle.util.ConstantUtil;
import com.fenvalor.android.wdasubtitle.util.UDPClient;

import java.util.TimerTask;

/**
 * 定时向字幕板发送指令，并把应答交给Handler
 */
public class SendTask extends TimerTask {

    private UDPClient udpClient;
    private int flag;
    private String context;
    private Handler handler;

    @Override
    public void run() {
        if (flag == ConstantUtil.TASK_FLAG_CONN) {
            String rt = udpClient.sendAndReceive(context);
            handler.sendMessage(Message.obtain(handler, flag, rt));
        }
    }

    public void setUdpClient(UDPClient udpClient) {
        this.udpClient = udpClient;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
