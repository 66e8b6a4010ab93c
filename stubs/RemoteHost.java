/*
 * Replacement for the remote host (a server that can't be had): a UDP listener on
 * DEFAULT_REMOTING_HOST_ADDRESS of ConstantUtil (127.0.0.1:9100). It keeps the row that
 * {SET_ROWNUM:script:row} reports for each script, answers {GET_ROWNUM:script} with
 * {ROWNUM:script:row} (the form PACKAGE_PATTERN reads) when it knows the script, and prints
 * {OPEN_SERVER:url} and {CLOSE_SERVER:url} with their address.
 * Run: java stubs/RemoteHost.java
 */

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RemoteHost {

    public static void main(String[] args) throws Exception {
        DatagramSocket socket = new DatagramSocket(9100, InetAddress.getByName("127.0.0.1"));
        System.out.println("remote host on 127.0.0.1:9100");
        Map<String, String> rows = new HashMap<>();
        byte[] buf = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            String msg = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
            System.out.println("received " + msg);
            if (!msg.startsWith("{") || !msg.endsWith("}")) {
                continue;
            }
            String[] parts = msg.substring(1, msg.length() - 1).split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "SET_ROWNUM": {
                    int cut = arg.lastIndexOf(':');
                    rows.put(arg.substring(0, cut).toLowerCase(), arg.substring(cut + 1));
                    System.out.println("row of " + arg.substring(0, cut) + " is " + arg.substring(cut + 1));
                    break;
                }
                case "GET_ROWNUM": {
                    String row = rows.get(arg.toLowerCase());
                    if (row != null) {
                        byte[] answer = ("{ROWNUM:" + arg + ":" + row + "}").getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        System.out.println("answered row " + row + " of " + arg);
                    }
                    break;
                }
                case "OPEN_SERVER":
                    System.out.println("FTP server opened at " + arg);
                    break;
                case "CLOSE_SERVER":
                    System.out.println("FTP server closed at " + arg);
                    break;
                default:
                    break;
            }
        }
    }
}
