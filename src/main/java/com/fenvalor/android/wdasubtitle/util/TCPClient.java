/*
 * Makes short-lived TCP exchanges with a server given as "ip:port". send writes a message,
 * half-closes its output, and joins every reply line into one string. sent writes a request, reads
 * a file name from the reply, creates that file under a local directory and streams the rest of
 * the connection into it. Both open a new Socket into the shared client field and close it in
 * finally, and both are synchronized so an instance runs one exchange at a time. findFileName
 * writes through that same field, so it relies on being called from sent after the socket is
 * opened.
 */
package com.fenvalor.android.wdasubtitle.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * tcp client for Client
 */
public class TCPClient {
	
	/**
	 * Holds the "ip:port" text; the no-arg constructor builds it from the two defaults below.
	 */
	private String ipAddress = "";
	
	private int serverPort = 8906;
	private String serverIp = "192.168.1.108";//default
	
	/**
	 * Replaced by send and sent on each call and closed in their finally blocks.
	 */
	private Socket client = null;
	
	public TCPClient() {
		this.ipAddress = this.serverIp + ":" + this.serverPort;
	}
	public TCPClient(String ipAddress){
		setIpAddress(ipAddress);
	}

    /**
     * Line breaks are lost because readLine strips them and lines are appended directly; any
     * exception, such as a refused connection, yields "".
     */
    public synchronized String send(String msg) {
		StringBuffer sb = new StringBuffer();
		try {
			client = new Socket(serverIp,serverPort);
			writeOutInfo(client,msg);
			// Half-closing marks the end of the request so the server can reply; the read loop
			// ends only when the server closes its side and readLine returns null.
			client.shutdownOutput();
			BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
			while (true) {
				String line = br.readLine();
				if (line == null) break;
				sb.append(line);
			}
			br.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (client != null) {
					client.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
    /**
     * Returns true only when a name was accepted, the file was created and the stream reached
     * end-of-file.
     */
    public synchronized boolean sent(String msg,String path) {
		try {
			client = new Socket(serverIp,serverPort);
			writeOutInfo(client,msg);
			InputStream is = client.getInputStream();
			// The same stream is then read for the file body, so name and body must arrive in
			// separate reads: body bytes caught by the first read become part of the name.
			File file = findFileName(is,path);
			if(file == null){
				writeOutInfo(client,"存在同名文件或获取文件失败,服务端断开连接!");
				client.close();
				return false;
			}
		    FileOutputStream fos = new FileOutputStream(file);
		    byte[] buffer = new byte[1024*1024];
		    int len;
		    while ((len = is.read(buffer)) != -1) {
		    	fos.write(buffer, 0, len);
		    }
		    writeOutInfo(client,"下载成功!");
		    TcpLog.log("文件接收成功!"+System.getProperty("line.separator"));
		    fos.close();
		    is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (client != null) {
					client.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
    
    /**
     * The name is whatever the first read returns, at most 1024 bytes, decoded with the platform
     * charset; null if the server closes the stream first. path must be an existing directory, or
     * listFiles returns null and the loop throws.
     */
    public File findFileName(InputStream sockIn,String path) throws Exception{
    	    //读取服务端发来的文件名
	        byte[] bufName = new byte[1024];
	        int lenInfo = sockIn.read(bufName);
	        if(lenInfo == -1){
	        	return null;
	        }
	        String fileName = new String(bufName,0,lenInfo);
	        File dir = new File(path);
	        File[] files = dir.listFiles();
	        // Only plain files are compared; a directory with that name is not matched here, but
	        // createNewFile then fails on it and null is returned.
	        for (File f : files) {
	            if(f.isDirectory()){
	                //ignored
	            }else{
	                String name = f.getName();
	                if(name.equals(fileName)){
	                    TcpLog.log(f.getName()+"文件已存在,断开该ip连接."+System.getProperty("line.separator"));
	                    writeOutInfo(client,"客户端已存在同名文件!");
	                    return null;
	                }
	            }
	        }
	        TcpLog.log("将客户端发来的文件( " + fileName + " )存到" + dir.getAbsolutePath());
	        File file = new File(dir, fileName);
	        // Rejects names that resolve outside dir, e.g. "../x" under /data/sub becomes /data/x,
	        // which does not start with "/data/sub/".
	        if(!isInsideDir(dir, file)){
	        	return null;
	        }
	        // createNewFile is false if the file appeared after the listing, so null also covers
	        // that case; on success the server is told to start sending.
	        if(file.createNewFile()){//不存在同名文件
	            TcpLog.log("成功创建文件(" + fileName + " )准备写入数据" );
	            writeOutInfo(client,"FileSendNow");
	        }else
	        	 return null;	
		return file;
    }
    
    /**
     * Adding the separator keeps a sibling such as "/data/subX" from counting as inside
     * "/data/sub".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
    	String base = dir.getCanonicalPath();
    	if (!base.endsWith(File.separator)) {
    		base += File.separator;
    	}
    	return file.getCanonicalPath().startsWith(base);
    }
    
    /**
     * Encodes with the platform default charset and adds no terminator or length prefix.
     */
    public void writeOutInfo(Socket sock,String infoStr) throws Exception{
    	OutputStream sockOut = sock.getOutputStream();
        sockOut.write((infoStr).getBytes());
        sockOut.flush();
    }
    
    public static void main(String[] args) {
    	TCPClient client = new TCPClient("127.0.0.1:8906");
        client.send("阿弥陀佛");
    }
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        this.serverIp = ipAddress.split(":")[0];
        this.serverPort = Integer.valueOf(ipAddress.split(":")[1]);
    }
   
    /**
     * Every message goes to the Android log at error level under tag "WDa".
     */
    static class TcpLog{
    	public static void log(Object message) {
	   		Log.e("WDa", message.toString());	  		
	   	}
    }
}
