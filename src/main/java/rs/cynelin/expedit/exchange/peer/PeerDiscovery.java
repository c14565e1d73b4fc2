package rs.cynelin.expedit.exchange.peer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rs.cynelin.expedit.common.AppUtils;

/**
 * Finds the other workstations of one network installation on the LAN over UDP. Each instance listens on the
 * port, announces itself by broadcast ("EXPEDIT-PEER;HELLO;instanceID;group;host", UTF-8) on start, when its
 * group changes and every {@value #ANNOUNCE_SECONDS} s, and answers a HELLO of another instance in the same group
 * with "EXPEDIT-PEER;ANSWER;instanceID;group;host" sent back to the sender. The group is the logged-in user's UID
 * (0: nobody); a workstation newly seen in the same user's group is logged.
 */
public class PeerDiscovery {

    private static final String PROTOCOL = "EXPEDIT-PEER";
    private static final String HELLO = "HELLO";
    private static final String ANSWER = "ANSWER";
    private static final int ANNOUNCE_SECONDS = 30;

    private final String m_instanceID = UUID.randomUUID().toString();
    private final String m_hostName;
    private final int m_port;
    private final boolean m_loopbackOnly;
    private final DatagramSocket m_socket;
    private final ScheduledExecutorService m_announcer;
    private final Map<String, Long> m_peersSeen = new ConcurrentHashMap<String, Long>();
    private volatile int m_group;

    /**
     * @param port the UDP port of all instances (19541)
     * @param loopbackOnly announce on this machine only (127.0.0.1), not on the LAN
     * @throws SocketException if the port cannot be opened
     */
    public PeerDiscovery(final int group, final int port, final boolean loopbackOnly) throws SocketException {
        m_group = group;
        m_port = port;
        m_loopbackOnly = loopbackOnly;
        m_hostName = hostName();
        m_socket = new DatagramSocket(null);
        m_socket.setReuseAddress(true);
        m_socket.setBroadcast(true);
        m_socket.bind(new InetSocketAddress(port));
        final Thread listener = new Thread(this::listen, "Expedit peer discovery");
        listener.setDaemon(true);
        listener.start();
        m_announcer = Executors.newSingleThreadScheduledExecutor(r -> {
            final Thread thread = new Thread(r, "Expedit peer announcer");
            thread.setDaemon(true);
            return thread;
        });
        m_announcer.scheduleWithFixedDelay(this::announce, 0, ANNOUNCE_SECONDS, TimeUnit.SECONDS);
    }

    /** Joins the group (the logged-in user's UID, 0 when nobody is logged in) and announces it. */
    public void setGroup(final int group) {
        if (m_group != group) {
            m_group = group;
            m_peersSeen.clear();
            if (!m_announcer.isShutdown()) {
                m_announcer.execute(this::announce);
            }
        }
    }

    public void disconnect() {
        m_announcer.shutdownNow();
        m_socket.close();
    }

    private void announce() {
        final byte[] data = message(HELLO, m_group);
        for (final InetAddress target : targets()) {
            try {
                m_socket.send(new DatagramPacket(data, data.length, target, m_port));
            } catch (final IOException e) {
                if (m_socket.isClosed()) {
                    return;
                }
                AppUtils.getLogger().logWarning("[PD001] " + target + ": " + e.getMessage());
            }
        }
    }

    private void listen() {
        final byte[] buffer = new byte[512];
        while (!m_socket.isClosed()) {
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                m_socket.receive(packet);
                final int group = m_group;
                final String[] f = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split(";", -1);
                if (f.length != 5 || !PROTOCOL.equals(f[0]) || m_instanceID.equals(f[2])
                        || !Integer.toString(group).equals(f[3])) {
                    continue;
                }
                if (HELLO.equals(f[1])) {
                    final byte[] answer = message(ANSWER, group);
                    m_socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
                if (group != 0 && m_peersSeen.put(f[2], System.currentTimeMillis()) == null) {
                    AppUtils.getLogger().logInfo(String.format("Workstation %s (%s) is in the same user's group %d.",
                            f[4], packet.getAddress().getHostAddress(), group));
                }
            } catch (final IOException e) {
                if (!m_socket.isClosed()) {
                    AppUtils.getLogger().logWarning("[PD002] " + e.getMessage());
                }
            }
        }
    }

    private byte[] message(final String kind, final int group) {
        return String.join(";", PROTOCOL, kind, m_instanceID, Integer.toString(group), m_hostName)
                .getBytes(StandardCharsets.UTF_8);
    }

    /** The broadcast address of every network the machine is in (or the loopback address). */
    private List<InetAddress> targets() {
        final List<InetAddress> targets = new ArrayList<InetAddress>();
        if (m_loopbackOnly) {
            targets.add(InetAddress.getLoopbackAddress());
            return targets;
        }
        try {
            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    for (final InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                        if (address.getBroadcast() != null) {
                            targets.add(address.getBroadcast());
                        }
                    }
                }
            }
        } catch (final SocketException e) {
            AppUtils.getLogger().logWarning("[PD003] " + e.getMessage());
        }
        if (targets.isEmpty()) {
            targets.add(new InetSocketAddress("255.255.255.255", 0).getAddress());
        }
        return targets;
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName().replace(';', ',');
        } catch (final IOException e) {
            return "?";
        }
    }
}
