/*
 * Robolectric tests of TCPClient against a ServerSocket on a free port, served on another thread
 * by CompletableFuture. The helper sent drives a fixed exchange. The client sends its request and
 * the server replies with a file name. The client answers "FileSendNow" only if it takes the name,
 * and then the server streams the content and ends its output. The heard field records what the
 * client said. The last test checks send's single reply and its empty result when no server
 * listens.
 */
package com.fenvalor.android.wdasubtitle.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TCPClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the client said to the server, each message after a '|'. */
    private String heard;

    /** TCPClient.sent against a server of the test's own that offers one file. */
    private boolean sent(File folder, String name, String content) throws Exception {
        // Port 0 picks a free port. Closing the server at the end of the try means nothing listens
        // on that port afterwards.
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<String> said = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    // Each message is read in one call of up to 1024 bytes, so every client
                    // message is expected to arrive whole in one read.
                    String asked = readOnce(in);
                    socket.getOutputStream().write(name.getBytes());
                    String answer = readOnce(in);
                    // The file goes out only on "FileSendNow"; otherwise the server moves on to
                    // collect whatever else the client sends.
                    if ("FileSendNow".equals(answer)) {
                        socket.getOutputStream().write(content.getBytes());
                        // Ending the output marks the end of the file for the client's reads.
                        socket.shutdownOutput();
                    }
                    // readAllBytes collects the client's last message and returns once the client
                    // closes its side.
                    return asked + "|" + answer + "|" + new String(in.readAllBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            boolean received = new TCPClient("127.0.0.1:" + server.getLocalPort()).sent("GET " + name, folder.getPath());
            // The timeout turns a stalled exchange into a test failure instead of a hang.
            heard = said.get(10, TimeUnit.SECONDS);
            return received;
        }
    }

    private static String readOnce(InputStream in) throws Exception {
        byte[] buffer = new byte[1024];
        int length = in.read(buffer);
        // A read of -1 at the end of the stream gives "".
        return length < 0 ? "" : new String(buffer, 0, length);
    }

    @Test
    public void sentReceivesTheServersFileIntoTheFolder() throws Exception {
        File folder = tmp.newFolder();

        assertTrue(sent(folder, "act1.txt", "one\ntwo\n"));
        assertEquals("one\ntwo\n", Files.readString(new File(folder, "act1.txt").toPath()));
        // the thanks, "下载成功!", is in the platform charset, as the client writes it
        assertTrue(heard.startsWith("GET act1.txt|FileSendNow|") && heard.endsWith("!"));
    }

    @Test
    public void sentRefusesANameAlreadyInTheFolderOrOutsideIt() throws Exception {
        File folder = tmp.newFolder("scripts");
        File old = new File(folder, "act1.txt");
        Files.writeString(old.toPath(), "old");

        // The name already exists, so the client is expected to refuse it without "FileSendNow",
        // leaving the old content in place.
        assertFalse(sent(folder, "act1.txt", "new"));
        assertFalse(heard.contains("FileSendNow"));
        assertEquals("old", Files.readString(old.toPath()));
        // The name "../act2.txt" resolves outside the scripts folder into the temporary root, and
        // nothing may be written there.
        assertFalse(sent(folder, "../act2.txt", "new"));
        assertFalse(new File(tmp.getRoot(), "act2.txt").exists());
    }

    @Test
    public void sendGivesTheServersReplyAndNothingWithoutAServer() throws Exception {
        int port;
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
            CompletableFuture.runAsync(() -> {
                try (Socket socket = server.accept()) {
                    // readAllBytes returns only at the end of the stream, so this reply needs the
                    // client to end its output after the request.
                    String said = new String(socket.getInputStream().readAllBytes());
                    socket.getOutputStream().write(("OK " + said).getBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertEquals("OK GETVER", new TCPClient("127.0.0.1:" + port).send("GETVER"));
        }
        // The server closed when the try ended, so send is expected to give "" when nothing
        // answers.
        assertEquals("", new TCPClient("127.0.0.1:" + port).send("GETVER"));
    }
}
