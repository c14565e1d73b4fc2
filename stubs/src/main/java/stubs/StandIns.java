// Stands in for every outside party of the program at once: starts the Expedit server, the *.example proxy and the mail server; Ctrl-C stops them.
package stubs;

import e10.MailSettings;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

/**
 * Usage: StandIns [--store DIR] [--server-port 8090] [--proxy-port 3128] [--smtp-port 3025] [--status-step-minutes 60].
 * Port 0 takes a free port. The store defaults to ~/.expedit-standins.
 */
public final class StandIns {

    private final MailStandIn m_mail;
    private final ServerSocket m_serverSocket;
    private final ExampleHostsProxy m_proxy;
    private final File m_store;

    private StandIns(final File store, final int serverPort, final int proxyPort, final int smtpPort, final long statusStepMillis)
            throws IOException, GeneralSecurityException {
        m_store = store;
        Files.createDirectories(store.toPath());
        m_mail = new MailStandIn(smtpPort);
        final MailSettings mailSettings = DataTypesFactory.createMailSettings("localhost", m_mail.getPort(), "", 0, false, false, false,
                "", "", "server@vendor.example", "", "Expedit server");
        final ShipmentTracking tracking = new ShipmentTracking(new File(store, "status.txt"), statusStepMillis);
        final ExpeditServerStandIn server = new ExpeditServerStandIn(store, tracking, mailSettings);
        m_serverSocket = new ServerSocket(serverPort, 50, InetAddress.getLoopbackAddress());
        MiniHttp.serve(m_serverSocket, "server", request -> "/mail".equals(request.m_path)
                ? MiniHttp.Response.text(200, String.join("\n", m_mail.list()) + "\n") : server.handle(request));
        m_proxy = new ExampleHostsProxy(store, proxyPort, new ExampleHostsSite(store, tracking));
    }

    public static StandIns start(final File store, final int serverPort, final int proxyPort, final int smtpPort,
            final long statusStepMillis) throws IOException, GeneralSecurityException {
        return new StandIns(store, serverPort, proxyPort, smtpPort, statusStepMillis);
    }

    public int getServerPort() {
        return m_serverSocket.getLocalPort();
    }

    public int getProxyPort() {
        return m_proxy.getPort();
    }

    public int getSmtpPort() {
        return m_mail.getPort();
    }

    public File getTrustStore() {
        return new File(m_store, "truststore.jks");
    }

    /** @return "from -> to: subject" of each mail received */
    public List<String> getMails() {
        return m_mail.list();
    }

    public void stop() {
        try {
            m_serverSocket.close();
            m_proxy.stop();
        } catch (final IOException e) {
            System.err.println(e.getMessage());
        }
        m_mail.stop();
    }

    public static void main(final String[] args) throws Exception {
        File store = new File(System.getProperty("user.home"), ".expedit-standins");
        int serverPort = 8090;
        int proxyPort = 3128;
        int smtpPort = 3025;
        long stepMinutes = 60;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--store": store = new File(args[i + 1]); break;
                case "--server-port": serverPort = Integer.parseInt(args[i + 1]); break;
                case "--proxy-port": proxyPort = Integer.parseInt(args[i + 1]); break;
                case "--smtp-port": smtpPort = Integer.parseInt(args[i + 1]); break;
                case "--status-step-minutes": stepMinutes = Long.parseLong(args[i + 1]); break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        final StandIns standIns = start(store.getAbsoluteFile(), serverPort, proxyPort, smtpPort, stepMinutes * 60000);
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            standIns.stop();
            stopped.countDown();
        }));
        System.out.println("Expedit server:  http://localhost:" + standIns.getServerPort() + "/expedit (settings server.host=localhost, server.port="
                + standIns.getServerPort() + "); received mail: http://localhost:" + standIns.getServerPort() + "/mail");
        System.out.println("*.example proxy: localhost:" + standIns.getProxyPort() + " (Options: proxy host localhost, port " + standIns.getProxyPort() + ")");
        System.out.println("SMTP:            localhost:" + standIns.getSmtpPort() + " (no TLS, no login)");
        System.out.println("Start the program with -Djavax.net.ssl.trustStore=" + standIns.getTrustStore() + " -Djavax.net.ssl.trustStorePassword="
                + ExampleHostsProxy.TRUSTSTORE_PASSWORD);
        System.out.println("Store: " + store.getAbsolutePath() + ". Ctrl-C stops.");
        stopped.await();
    }
}
