/*
 * Sends single UDP datagrams to a host and port parsed from "ip:port". The two sendAndReceive
 * overloads send one packet, wait up to 2 seconds for one reply of at most 1024 bytes, and return
 * it as a string, or ConstantUtil.FALSE when the host can't be resolved or no reply arrives. The
 * two send overloads only transmit. Each call resolves the host, opens a fresh DatagramSocket in
 * the shared dSocket field and closes it; synchronized keeps calls on one instance from
 * overlapping on that field.
 */
package com.fenvalor.android.wdasubtitle.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * UDP client for Client
 */
public class UDPClient {
	
	private String ipAddress = "";
	
	/**
	 * Placeholder until setIpAddress runs; the only constructor calls it, so a built instance
	 * always holds a parsed port.
	 */
	private int serverPort = -9999;
	private String serverIp = "";//默认是本机

	/**
	 * Reassigned by every call and closed before the call returns.
	 */
	private DatagramSocket dSocket = null;
	
	public UDPClient(String ipAddress) {
		setIpAddress(ipAddress);
	}

    /**
     * A send IOException is only logged and the receive still runs, so a lost send usually ends as
     * FALSE after the timeout.
     */
    public synchronized String sendAndReceive(byte[] msg) {
		InetAddress local = null;
		try {
			local = InetAddress.getByName(serverIp);
			Log.d("WDa", "已找到服务器,连接中...");
		// getByName得到的ip地址,其一：对于某些未注册的名字或未知的主机将产生异常
	    // 其二：本地可用回环测试地址（127.0.0.1 / localhost）但总有解析成功的时刻
		}catch (UnknownHostException e) {
			Log.e("WDa", "未找到服务器.");
			e.printStackTrace();
			return ConstantUtil.FALSE;
		}
		try {
			Log.d("WDa", "正在连接服务器...");
			dSocket = new DatagramSocket();
			/** 首先创建一发送的 Packet,然后使用前文所述的数据包套接字将其发送 */
			DatagramPacket dPacket = new DatagramPacket(msg, msg != null ? msg.length : 0, local, serverPort);
			dSocket.send(dPacket);
			Log.d("WDa", "消息发送成功!");
		}catch (SocketException e) {
			Log.e("WDa", "服务器连接失败.");
			e.printStackTrace();
		}catch (IOException e1) {//发送异常
			e1.printStackTrace();
		}
		/** 接收服务器端的响应,创建对应的 Packet 并使用此数据报套接字将其接收 */
		Log.d("WDa", "开始接收服务器返回值…");
		// Longer replies are cut to 1024 bytes; getLength gives the bytes actually received, so a
		// 5-byte reply decodes bytes 0 to 4 only.
		byte[] backbuf = new byte[1024];
		DatagramPacket backPacket = new DatagramPacket(backbuf,backbuf.length);
		String backMsg;
		try {
			// Set before receive so a silent server makes receive throw SocketTimeoutException, an
			// IOException, after 2000 ms instead of blocking.
			dSocket.setSoTimeout(2000);
			dSocket.receive(backPacket);
			Log.d("WDa", "消息接收成功!");
			// Returning inside try still runs finally, so the socket is closed on success too.
			return new String(backbuf, 0, backPacket.getLength());
		}catch (SocketException e) {
			backMsg = ConstantUtil.FALSE;
			e.printStackTrace();
		}catch (IOException e) {
			backMsg = ConstantUtil.FALSE;
			e.printStackTrace();
			Log.e("WDa", "消息接收失败.");
		}finally{
			dSocket.close();
		}
		Log.e("WDa", backMsg);
		return backMsg;
	}
    
    /**
     * Same exchange as the byte[] overload, with msg encoded in the platform default charset and
     * less logging.
     */
    public synchronized String sendAndReceive(String msg) {
		InetAddress local = null;
		try {
			local = InetAddress.getByName(serverIp);
		}catch (UnknownHostException e) {
			Log.e("WDa", "未找到服务器.");
			e.printStackTrace();
			return ConstantUtil.FALSE;
		}
		try {
			dSocket = new DatagramSocket();
			/** 首先创建一发送的 Packet,然后使用前文所述的数据包套接字将其发送 */
			DatagramPacket dPacket = new DatagramPacket(msg.getBytes(), msg != null ? msg.getBytes().length : 0, local, serverPort);
			dSocket.send(dPacket);
		}catch (SocketException e) {
			Log.e("WDa", "服务器连接失败.");
			e.printStackTrace();
		}catch (IOException e1) {//发送异常
			e1.printStackTrace();
		}
		/** 接收服务器端的响应,创建对应的 Packet 并使用此数据报套接字将其接收 */
		byte[] backbuf = new byte[1024];
		DatagramPacket backPacket = new DatagramPacket(backbuf,backbuf.length);
		String backMsg;
		try {
			dSocket.setSoTimeout(2000);
			dSocket.receive(backPacket);
			return new String(backbuf, 0, backPacket.getLength());
		}catch (SocketException e) {
			backMsg = ConstantUtil.FALSE;
			e.printStackTrace();
		}catch (IOException e) {
			backMsg = ConstantUtil.FALSE;
			Log.e("WDa", "从 " + ipAddress + "接收消息失败.");
		}finally{
			dSocket.close();
		}
		Log.e("WDa", backMsg);
		return backMsg;
	}

    /**
     * No reply is read, and failures are printed and swallowed, so the caller cannot tell whether
     * the packet left.
     */
    public synchronized void send(String msg) {
		InetAddress local = null;
		try {
			local = InetAddress.getByName(serverIp);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return;
		}
		try {
			dSocket = new DatagramSocket();
			/** 首先创建一发送的 Packet,然后使用前文所述的数据包套接字将其发送 */
			DatagramPacket dPacket = new DatagramPacket(msg.getBytes(), msg==null?0:msg.getBytes().length, local, serverPort);
			dSocket.setSoTimeout(2000);
			dSocket.send(dPacket);
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		} catch(IOException e1){
			e1.printStackTrace();
			return;
		} finally {
			dSocket.close();
		}
	}
    
    /**
     * Byte-array counterpart of send(String), with progress logging.
     */
    public synchronized void send(byte[] msg) {
		InetAddress local = null;
		try {
			local = InetAddress.getByName(serverIp);
			Log.d("WDa", "已找到服务器,连接中...");
		} catch (UnknownHostException e) {
			Log.e("WDa", "未找到服务器.");
			e.printStackTrace();
			return;
		}
		try {
			Log.d("WDa", "正在连接服务器...");
			dSocket = new DatagramSocket();
			/** 首先创建一发送的 Packet,然后使用前文所述的数据包套接字将其发送 */
			DatagramPacket dPacket = new DatagramPacket(msg, msg==null?0:msg.length, local, serverPort);
			dSocket.setSoTimeout(2000);
			dSocket.send(dPacket);
			Log.d("WDa", "消息发送成功!");
		} catch (SocketException e) {
			Log.e("WDa", "服务器连接失败.");
			e.printStackTrace();
			return;
		} catch(IOException e1){
			e1.printStackTrace();
			return;
		} finally {
			dSocket.close();
		}
	}
    
    public static void main(String[] args) {
    	UDPClient client = new UDPClient("127.0.0.1:1001");
        client.send("阿弥陀佛");
    }
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Same "host:port" parsing as TCPClient, with the same exceptions for a missing colon or a
     * non-numeric port.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        this.serverIp = ipAddress.split(":")[0];
        this.serverPort = Integer.valueOf(ipAddress.split(":")[1]);
    }

}
