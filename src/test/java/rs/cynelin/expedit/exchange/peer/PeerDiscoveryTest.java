/*
 * Checks that PeerDiscovery answers a UDP HELLO on its port only when the message's group equals
 * its own. The helper sends the HELLO datagram over loopback and waits for one reply until the
 * socket timeout.
 */
package rs.cynelin.expedit.exchange.peer;

import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PeerDiscoveryTest {

    /**
     * Returns the reply text, or null when none arrives before the socket timeout.
     */
    private static String ask(final DatagramSocket socket, final int port, final int group) throws Exception {
        final byte[] hello = ("EXPEDIT-PEER;HELLO;test;" + group + ";testhost").getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), port));
        // A reply longer than 512 bytes would be cut to fit this buffer.
        final DatagramPacket answer = new DatagramPacket(new byte[512], 512);
        try {
            socket.receive(answer);
            return new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
        } catch (final SocketTimeoutException e) {
            return null;
        }
    }

    @Test
    public void onlyPeersOfTheSameGroupAreAnswered() throws Exception {
        final int port;
        // Binding to port 0 and closing again yields a free port for the discovery service.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        final PeerDiscovery discovery = new PeerDiscovery(0, port, true);
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(2000);
            discovery.setGroup(7);
            String answer = ask(socket, port, 7);
            // The reply must be an ANSWER message carrying group 7.
            assertTrue(answer, answer != null && answer.startsWith("EXPEDIT-PEER;ANSWER;") && answer.contains(";7;"));
            discovery.setGroup(8);
            // No reply is expected now, so a shorter wait keeps the test quick.
            socket.setSoTimeout(500);
            answer = ask(socket, port, 7);
            assertTrue(answer, answer == null);
        } finally {
            // Stops the discovery service even when an assertion fails.
            discovery.disconnect();
        }
    }
}
