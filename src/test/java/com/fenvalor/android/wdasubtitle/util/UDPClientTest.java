/*
 * Robolectric tests of UDPClient against Host.Udp, a loopback listener that answers when given
 * true and stays silent when given false. The tests expect "V1.0" for GETVER, FALSE when no answer
 * comes or the host cannot be resolved, and that setIpAddress changes where requests go.
 */
package com.fenvalor.android.wdasubtitle.util;

import com.fenvalor.android.wdasubtitle.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.net.InetAddress;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UDPClientTest {

    /**
     * The socket binds port 0 and then closes, which leaves a port free at that moment for
     * Host.Udp to bind.
     */
    private static String freeAddress() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void sendAndReceiveGivesTheAnswer() throws Exception {
        String address = freeAddress();
        try (Host.Udp board = new Host.Udp(address, true)) {
            assertEquals("V1.0", new UDPClient(address).sendAndReceive(ConstantUtil.GETVER));
        }
    }

    @Test
    public void sendAndReceiveGivesFalseWhenNothingAnswers() throws Exception {
        String address = freeAddress();
        try (Host.Udp silent = new Host.Udp(address, false)) {
            assertEquals(ConstantUtil.FALSE, new UDPClient(address).sendAndReceive(ConstantUtil.GETVER));
            // awaitText confirms the request did reach the silent listener, so FALSE came from the
            // missing answer and not from a failed send.
            silent.awaitText(ConstantUtil.GETVER);
        }
        // The .invalid top-level domain is reserved and never resolves.
        assertEquals(ConstantUtil.FALSE, new UDPClient("no-such-host.invalid:9000").sendAndReceive(ConstantUtil.GETVER));
    }

    @Test
    public void aNewAddressSetLaterIsWhereItSends() throws Exception {
        String address = freeAddress();
        try (Host.Udp board = new Host.Udp(address, true)) {
            // The first address points at a second free port with nothing on it, so only the later
            // setIpAddress lets the answer come from board.
            UDPClient client = new UDPClient(freeAddress());
            client.setIpAddress(address);
            assertEquals("V1.0", client.sendAndReceive(ConstantUtil.GETVER));
        }
    }
}
