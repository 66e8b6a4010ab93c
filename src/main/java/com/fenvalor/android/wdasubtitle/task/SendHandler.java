/*
 * Receives a reply on its Looper's thread, marks the SubTitle connected or not, and colours its
 * status view green or red to match.
 */
package com.fenvalor.android.wdasubtitle.task;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.fenvalor.android.wdasubtitle.model.SubTitle;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;

/**
 * 在UI线程中按字幕板的应答显示其连接状态
 */
public class SendHandler extends Handler {

    private SubTitle subTitle;

    public SendHandler(SubTitle subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any obj other than the string FALSE counts as connected, null included.
        boolean connected = !ConstantUtil.FALSE.equals(msg.obj);
        subTitle.setConnected(connected);
        subTitle.getConnStatusView().setTextColor(connected ? Color.GREEN : Color.RED);
    }
}
