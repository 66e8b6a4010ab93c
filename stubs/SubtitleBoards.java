/*
 * Stand-in for the LED subtitle boards (a device): one UDP listener on each board address of
 * ConstantUtil (127.0.0.1:9001, 9002, 9003 and 9031). It answers GETVER with its version and
 * prints what arrives: commands as text, data blocks by their offset, and a run command closing
 * the frame the blocks made up.
 * Run: java stubs/SubtitleBoards.java
 */

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class SubtitleBoards {

    static final int[] PORTS = {9001, 9002, 9003, 9031};
    static final String BUF_WRITE = "BUF_WRITE ";

    public static void main(String[] args) throws Exception {
        for (int port : PORTS) {
            DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
            new Thread(() -> serve(socket, port)).start();
            System.out.println("board on 127.0.0.1:" + port);
        }
    }

    static void serve(DatagramSocket socket, int port) {
        byte[] buf = new byte[2048];
        int blocks = 0;
        int lit = 0;
        int frames = 0;
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                int len = packet.getLength();
                String text = new String(buf, 0, Math.min(len, 32), StandardCharsets.ISO_8859_1);
                String board = "board " + port + ": ";
                if (text.startsWith(BUF_WRITE)) {
                    // header: BUF_WRITE, six hex digits of the offset, " 400 ", then the data
                    String offset = text.substring(BUF_WRITE.length(), BUF_WRITE.length() + 6);
                    int header = BUF_WRITE.length() + 11;
                    int on = 0;
                    for (int i = header; i < len; i++) {
                        on += Integer.bitCount(buf[i] & 0xFF);
                    }
                    blocks++;
                    lit += on;
                    System.out.println(board + "block at 0x" + offset + ", " + (len - header)
                            + " bytes, " + on + " pixels lit");
                } else if (text.startsWith("DRAMARUN")) {
                    frames++;
                    System.out.println(board + "frame " + frames + " shown (" + blocks + " blocks, "
                            + lit + " pixels lit) with " + new String(buf, 0, len, StandardCharsets.UTF_8));
                    blocks = 0;
                    lit = 0;
                } else {
                    String command = new String(buf, 0, len, StandardCharsets.UTF_8);
                    System.out.println(board + "command " + command);
                    if (command.equals("GETVER")) {
                        byte[] answer = ("WDA BOARD " + port + " V1.0").getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                }
            } catch (Exception e) {
                System.out.println("board " + port + ": " + e);
            }
        }
    }
}
