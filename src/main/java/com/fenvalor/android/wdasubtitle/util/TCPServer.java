/*
 * Runs a one-connection test server on port 8906 that accepts a single client and prints each
 * received line until the line "bye" or end of stream.
 */
package com.fenvalor.android.wdasubtitle.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPServer {

    public static void main(String[] args) throws Exception {
    	System.out.println("server start...");
    	ServerSocket ss = new ServerSocket(8906);
    	Socket s = ss.accept();
    	//读通道和写通道
       	BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
    	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
		while(true){
			String receiveDataStr = br.readLine();
			// A TCPClient message without a newline arrives as one line, read once the client
			// half-closes.
			if(receiveDataStr == null || receiveDataStr.equals("bye"))
				break;
			System.out.println("receive data:" + receiveDataStr);
		}
    }
}
