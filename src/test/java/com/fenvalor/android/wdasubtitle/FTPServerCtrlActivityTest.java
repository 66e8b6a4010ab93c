/*
 * Runs the FTP control screen against a shadowed Wi-Fi address and a real FTP client. A UDP socket
 * of the test's own on the remote host address receives the OPEN_SERVER and CLOSE_SERVER messages.
 * Robolectric records service starts and stops without running them, so start() builds
 * FTPServerService by hand from the recorded intent. stopAll ends the screen and any service still
 * running. One test uploads into OperasActivity.sRoot and stops the server with the button. The
 * other has no Wi-Fi address and leaves through the back button.
 */
package com.fenvalor.android.wdasubtitle;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.activity.OperasActivity;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.torvirex.FTPServerCtrlActivity;
import org.torvirex.FTPServerService;
import org.torvirex.Globals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.InetAddress;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FTPServerCtrlActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FTPServerCtrlActivity> screen;
    private ServiceController<FTPServerService> service;

    @Before
    public void setUp() {
        // Globals keeps the first application it is given; the host makes a new one per test.
        Globals.setContext(null);
        // Removes an upload from an earlier run, so the later read can only see this test's bytes.
        new File(OperasActivity.sRoot, "act9.txt").delete();
        new File(OperasActivity.sRoot).mkdirs();
    }

    @After
    public void stopAll() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The service is destroyed only while it still reports running, so one left by a failed
        // test does not last into the next test.
        if (FTPServerService.isRunning()) {
            service.destroy();
        }
    }

    @Test
    public void startServesTheScriptsFolderAndStopEndsIt() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The loopback address given to the Wi-Fi shadow is the one the screen and the OPEN_SERVER
        // message show, with port 2121.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        OperasActivity operas = Robolectric.buildActivity(OperasActivity.class).setup().get();
        operas.findViewById(R.id.ftpBtn).performClick();
        // The click only records the intent; the screen is built from it so that it gets the same
        // extras.
        Intent intent = shadowOf(operas).getNextStartedActivity();
        assertEquals(FTPServerCtrlActivity.class.getName(), intent.getComponent().getClassName());

        // The socket is bound before the server starts, so the OPEN_SERVER message cannot arrive
        // before anything is listening.
        try (Host.Udp remote = new Host.Udp(ConstantUtil.DEFAULT_REMOTING_HOST_ADDRESS, false)) {
            screen = Robolectric.buildActivity(FTPServerCtrlActivity.class, intent).setup();
            start();
            assertEquals("{OPEN_SERVER:ftp://127.0.0.1:2121/}", remote.awaitText("{OPEN_SERVER"));
            TextView address = screen.get().findViewById(R.id.ip_address);
            assertEquals("ftp://127.0.0.1:2121/", address.getText().toString());

            FTPClient ftp = new FTPClient();
            ftp.connect("127.0.0.1", 2121);
            assertTrue(ftp.login("wda", "wda"));
            // Binary type keeps the UTF-8 bytes unchanged, and passive mode has the client open
            // the data connection.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            assertTrue(ftp.storeFile("act9.txt", new ByteArrayInputStream("第一幕\n".getBytes(UTF_8))));
            ftp.logout();
            ftp.disconnect();
            File uploaded = new File(OperasActivity.sRoot, "act9.txt");
            // The uploaded file lands in sRoot under the name it was stored with.
            assertEquals("第一幕\n", new String(Files.readAllBytes(uploaded.toPath()), UTF_8));

            Button button = screen.get().findViewById(R.id.start_stop_button);
            // While the server runs, the button offers to stop it.
            assertEquals(app.getString(R.string.stop_server), button.getText().toString());
            button.performClick();
            assertStopped();
            // The click only records the stop, so the service is destroyed by hand; CLOSE_SERVER
            // is awaited only after that.
            service.destroy();
            assertEquals("{CLOSE_SERVER:ftp://127.0.0.1:2121/}", remote.awaitText("{CLOSE_SERVER"));
            assertEquals(app.getString(R.string.start_server), button.getText().toString());
        }
    }

    @Test
    public void withoutWifiAddressTheScreenSaysSoAndBackStopsTheServer() {
        screen = Robolectric.buildActivity(FTPServerCtrlActivity.class).setup();
        start();
        // The toast comes from work done on the main looper, so the test idles until it appears.
        Host.idleUntil(() -> "服务未启动，请先连接WIFI！".equals(ShadowToast.getTextOfLatestToast()));
        TextView address = screen.get().findViewById(R.id.ip_address);
        assertEquals(app.getString(R.string.cant_get_url), address.getText().toString());

        screen.get().findViewById(R.id.back).performClick();
        assertTrue(screen.get().isFinishing());
        // Leaving the screen through back records a stop of FTPServerService as well.
        assertStopped();
    }

    /**
     * Needs screen to be built first: the button click records a startService intent, which is
     * then run through create and one startCommand with flags 0 and start id 1.
     */
    private void start() {
        screen.get().findViewById(R.id.start_stop_button).performClick();
        service = Robolectric.buildService(FTPServerService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /**
     * getNextStoppedService consumes the recorded stop; if none was recorded, or it names another
     * service, the test fails.
     */
    private void assertStopped() {
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FTPServerService.class.getName(), stopped.getComponent().getClassName());
    }
}
