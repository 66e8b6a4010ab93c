package com.fenvalor.android.wdasubtitle;

import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: running the main looper while the app's threads work, and a UDP socket of the
 * test's own on an "ip:port" address of ConstantUtil (a board or the remote host).
 */
public final class Host {

    private Host() {
    }

    /** Runs the main looper until done holds, or fails after ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            sleep(20);
        }
    }

    /** Runs the main looper for the given time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static String text(DatagramPacket packet) {
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    /** Collects what arrives at an address; answers GETVER when asked to, as a board does. */
    public static class Udp implements AutoCloseable {
        private final DatagramSocket socket;
        private final BlockingQueue<DatagramPacket> packets = new LinkedBlockingQueue<>();

        public Udp(String address, boolean answerGetver) throws Exception {
            String[] parts = address.split(":");
            socket = new DatagramSocket(Integer.parseInt(parts[1]), InetAddress.getByName(parts[0]));
            Thread thread = new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                        socket.receive(packet);
                        if (answerGetver && "GETVER".equals(text(packet))) {
                            answer(packet, "V1.0");
                        } else {
                            packets.add(packet);
                        }
                    }
                } catch (Exception closed) {
                    // the socket was closed
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        /** The next packet that matches, running the main looper meanwhile; fails after ten seconds. */
        public DatagramPacket await(Predicate<DatagramPacket> match) {
            DatagramPacket packet = within(match, 10000);
            if (packet == null) {
                fail("nothing matching arrived");
            }
            return packet;
        }

        /** The next packet that matches within the given time, or null. */
        public DatagramPacket within(Predicate<DatagramPacket> match, long millis) {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                DatagramPacket packet;
                try {
                    packet = packets.poll(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                if (packet != null && match.test(packet)) {
                    return packet;
                }
            }
            return null;
        }

        /** The next packet whose text starts with prefix. */
        public String awaitText(String prefix) {
            return text(await(p -> text(p).startsWith(prefix)));
        }

        public void answer(DatagramPacket to, String text) throws java.io.IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(bytes, bytes.length, to.getSocketAddress()));
        }

        public void clear() {
            packets.clear();
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
