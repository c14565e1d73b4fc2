// Stands in for the internet behind the program's proxy setting: an HTTP proxy that answers the *.example hosts itself (https by CONNECT with its own certificate) and passes the rest on.
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * At its first start it makes, with the JDK's keytool, a self-signed certificate for every host of
 * {@link ExampleHostsSite#HOSTS} (standin-tls.p12), and writes truststore.jks (the JDK's trusted certificates
 * and this one, password {@link #TRUSTSTORE_PASSWORD}) and standin-tls.pem for other programs.
 */
final class ExampleHostsProxy {

    static final String TRUSTSTORE_PASSWORD = "changeit";
    private static final String KEYSTORE_PASSWORD = "standin";
    private static final String ALIAS = "expedit-standin";

    private final ServerSocket m_serverSocket;
    private final MiniHttp.Handler m_site;
    private final SSLSocketFactory m_tls;
    private final ExecutorService m_workers = Executors.newCachedThreadPool(MiniHttp.daemon("proxy"));

    ExampleHostsProxy(final File store, final int port, final MiniHttp.Handler site) throws IOException, GeneralSecurityException {
        m_site = site;
        m_tls = createTls(store);
        m_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final Thread acceptor = MiniHttp.daemon("proxy").newThread(this::accept);
        acceptor.start();
    }

    int getPort() {
        return m_serverSocket.getLocalPort();
    }

    void stop() throws IOException {
        m_serverSocket.close();
        m_workers.shutdownNow();
    }

    private void accept() {
        while (!m_serverSocket.isClosed()) {
            try {
                final Socket socket = m_serverSocket.accept();
                m_workers.execute(() -> serve(socket));
            } catch (final IOException e) {
                if (!m_serverSocket.isClosed()) {
                    System.err.println("proxy: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Each client connection carries a single request: after one answer, or one request inside a
     * CONNECT tunnel to a *.example host, the socket is closed, whereas HTTP/1.1 connections,
     * proxied ones included, stay open by default for further requests.
     */
    private void serve(final Socket client) {
        try (client) {
            client.setSoTimeout(120000);
            final MiniHttp.Request request = MiniHttp.read(client.getInputStream());
            if (request == null) {
                return;
            }
            if ("CONNECT".equals(request.m_method)) {
                final String host = request.m_target.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                final int port = request.m_target.matches(".*:\\d+$") ? Integer.parseInt(request.m_target.replaceFirst(".*:", "")) : 443;
                if (host.endsWith(".example")) {
                    established(client.getOutputStream());
                    try (SSLSocket tls = (SSLSocket) m_tls.createSocket(client, host, port, false)) {
                        tls.setUseClientMode(false);
                        final MiniHttp.Request inner = MiniHttp.read(tls.getInputStream());
                        if (inner != null) {
                            inner.m_scheme = "https";
                            inner.m_host = host;
                            MiniHttp.write(tls.getOutputStream(), MiniHttp.handleSafely(m_site, inner));
                        }
                    }
                } else {
                    tunnel(client, host, port);
                }
            } else if (request.m_host.endsWith(".example")) {
                MiniHttp.write(client.getOutputStream(), MiniHttp.handleSafely(m_site, request));
            } else {
                forward(client, request);
            }
        } catch (final IOException e) {
            System.err.println("proxy: " + e.getMessage());
        }
    }

    private static void established(final OutputStream out) throws IOException {
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private void tunnel(final Socket client, final String host, final int port) throws IOException {
        try (Socket origin = new Socket(host, port)) {
            established(client.getOutputStream());
            m_workers.execute(() -> copy(client, origin));
            copy(origin, client);
        }
    }

    /** Passes a plain http request on to its origin server (the Expedit server among others) and its answer back. */
    private static void forward(final Socket client, final MiniHttp.Request request) throws IOException {
        final URI uri = URI.create(request.m_target);
        if (uri.getHost() == null) {
            MiniHttp.write(client.getOutputStream(), MiniHttp.Response.text(400, "Not a proxy request: " + request.m_target + "\n"));
            return;
        }
        try (Socket origin = new Socket(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 80)) {
            final StringBuilder head = new StringBuilder(request.m_method).append(' ')
                    .append(uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                    .append(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()).append(" HTTP/1.1\r\n");
            for (final Map.Entry<String, String> header : request.m_headers.entrySet()) {
                if (!header.getKey().startsWith("proxy-") && !header.getKey().equals("connection")
                        && !header.getKey().equals("transfer-encoding") && !header.getKey().equals("content-length")) {
                    head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
                }
            }
            head.append("Content-Length: ").append(request.m_body.length).append("\r\nConnection: close\r\n\r\n");
            final OutputStream out = origin.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(request.m_body);
            out.flush();
            origin.getInputStream().transferTo(client.getOutputStream());
        } catch (final IOException e) {
            MiniHttp.write(client.getOutputStream(), MiniHttp.Response.text(502, "Cannot reach " + uri.getHost() + ": " + e.getMessage() + "\n"));
        }
    }

    private static void copy(final Socket from, final Socket to) {
        try {
            final InputStream in = from.getInputStream();
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (final IOException e) {
            // one side closed
        }
    }

    private static SSLSocketFactory createTls(final File store) throws IOException, GeneralSecurityException {
        final File keyStoreFile = new File(store, "standin-tls.p12");
        if (!keyStoreFile.isFile()) {
            final StringBuilder names = new StringBuilder("SAN=");
            for (final String host : ExampleHostsSite.HOSTS) {
                names.append(names.length() > 4 ? "," : "").append("dns:").append(host);
            }
            keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=Expedit stand-in, O=Expedit", "-ext", names.toString(), "-keystore", keyStoreFile.getPath(),
                    "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD);
            Files.deleteIfExists(new File(store, "truststore.jks").toPath());
        }
        final KeyStore keyStore = KeyStore.getInstance(keyStoreFile, KEYSTORE_PASSWORD.toCharArray());
        final File trustStoreFile = new File(store, "truststore.jks");
        if (!trustStoreFile.isFile()) {
            writeTrustStore(keyStore.getCertificate(ALIAS), trustStoreFile, new File(store, "standin-tls.pem"));
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    private static void writeTrustStore(final Certificate certificate, final File trustStoreFile, final File pemFile)
            throws IOException, GeneralSecurityException {
        final KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        final File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            final KeyStore jdk = KeyStore.getInstance(cacerts, TRUSTSTORE_PASSWORD.toCharArray());
            for (final String alias : Collections.list(jdk.aliases())) {
                if (jdk.isCertificateEntry(alias)) {
                    trust.setCertificateEntry(alias, jdk.getCertificate(alias));
                }
            }
        }
        trust.setCertificateEntry(ALIAS, certificate);
        try (FileOutputStream out = new FileOutputStream(trustStoreFile)) {
            trust.store(out, TRUSTSTORE_PASSWORD.toCharArray());
        }
        Files.writeString(pemFile.toPath(), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n", StandardCharsets.US_ASCII);
    }

    private static void keytool(final String... args) throws IOException {
        final String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted", e);
        }
    }
}
