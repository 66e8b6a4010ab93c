/*
 * Holds the settings and prepared payload for one subtitle board: connection flag, mode, board
 * address, UDP client, colour choices, text size, bold flag, compression type, row count, layout,
 * effect picture name and a status TextView, plus the byte data lists ready to send. The address
 * and the UDP client are kept in step in both directions. The constructor and setAddress build a
 * new UDPClient from the address string, while setUdpClient copies the address back from the
 * client it is given. Every other member is a plain getter or setter that stores or returns the
 * value as is.
 */
package com.fenvalor.android.wdasubtitle.model;

import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.util.UDPClient;

import java.util.List;

public class SubTitle {
    private boolean isConnected = false;
    private String titleMode = ""; //字幕模式
    private String address = ""; //控制板地址
    private List<Byte> singleClearData; //清屏图片灭灯数据
    private List<byte[]> byteText;  //文本和图片转成的可发送至字幕板的data数据集
    private List<byte[]> byteTextClear;  //清屏操作的可发送至字幕板的data数据集
    /**
     * Always built from the current address, so it is replaced rather than updated whenever the
     * address changes through setAddress.
     */
    private UDPClient udpClient;
    private String subColorList = ""; //默认选择颜色
    private String curColorList = "";//当前选择颜色
    private String titleSize = "";
    private boolean isBold = false; //是否加粗
    /**
     * The only field the constructor leaves alone, so it stays null until setCompressType is
     * called, unlike the string fields that start as "".
     */
    private String compressType;  //压缩类型
    /**
     * The default of 1 and the "" defaults above only matter to field order, since the constructor
     * overwrites each of them with its arguments.
     */
    private int rows = 1;
    private String layout = "";//横向布局，纵向布局
    private String effectPicName = "";
    private TextView connStatusView;

    public SubTitle(boolean isConnected, String titleMode, String address, String titleSize, boolean isBold,
                    String subColorList, String curColorList, int rows, String layout, String effectPicName,
                    TextView connStatusView) {
        this.isConnected = isConnected;
        this.titleMode = titleMode;
        this.address = address;
        // Creating the client from the same address string makes the address and client agree from
        // the start.
        this.udpClient = new UDPClient(address);
        this.titleSize = titleSize;
        this.isBold = isBold;
        this.subColorList = subColorList;
        this.curColorList = curColorList;
        this.rows = rows;
        this.layout = layout;
        this.effectPicName = effectPicName;
        this.connStatusView = connStatusView;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getTitleMode() {
        return titleMode;
    }

    public void setTitleMode(String titleMode) {
        this.titleMode = titleMode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        // Setting an address discards the old client and creates a new one, so any UDPClient
        // reference obtained earlier from getUdpClient still points at the old address.
        this.udpClient = new UDPClient(address);
    }

    public UDPClient getUdpClient() {
        return udpClient;
    }

    public void setUdpClient(UDPClient udpClient) {
        this.udpClient = udpClient;
        // Works in the opposite direction to setAddress: the address is taken from the client, so
        // the pair stays consistent; passing null fails here with a NullPointerException.
        this.address = udpClient.getIpAddress();
    }

    public String getSubColorList() {
        return subColorList;
    }

    public void setSubColorList(String subColorList) {
        this.subColorList = subColorList;
    }

    public String getCurColorList() {
        return curColorList;
    }

    public void setCurColorList(String curColorList) {
        this.curColorList = curColorList;
    }

    public String getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(String titleSize) {
        this.titleSize = titleSize;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public String getCompressType() {
        return compressType;
    }

    public void setCompressType(String compressType) {
        this.compressType = compressType;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getEffectPicName() {
        return effectPicName;
    }

    public void setEffectPicName(String effectPicName) {
        this.effectPicName = effectPicName;
    }

    public List<byte[]> getByteText() {
        return byteText;
    }

    public void setByteText(List<byte[]> byteText) {
        // The list is stored by reference, so later changes the caller makes to it are seen
        // through getByteText; the same holds for the other list setters.
        this.byteText = byteText;
    }

    public List<byte[]> getByteTextClear() {
        return byteTextClear;
    }

    public void setByteTextClear(List<byte[]> byteTextClear) {
        this.byteTextClear = byteTextClear;
    }

    public List<Byte> getSingleClearData() {
        return singleClearData;
    }

    public void setSingleClearData(List<Byte> singleClearData) {
        this.singleClearData = singleClearData;
    }

    public TextView getConnStatusView() {
        return connStatusView;
    }

    public void setConnStatusView(TextView connStatusView) {
        // The model keeps a reference to a UI view, so it shares that view's lifetime and should
        // only be used to touch it from the UI thread.
        this.connStatusView = connStatusView;
    }
}
