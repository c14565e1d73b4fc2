package rs.cynelin.expedit.exchange.communicator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * HTTP exchange with the Expedit server: the encrypted request (Base64 text) is POSTed to
 * http://host:port/expedit (host and port from {@link AppConfiguration}; a host given as a URL is used as it is),
 * through the program's proxy. The server answers with its message encrypted the same way (HTTP 200).
 */
public final class HttpCommunication {

    public static final String SERVICE_PATH = "/expedit";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 120000;

    private HttpCommunication() {
    }

    /**
     * @param encryptedRequest a message of {@link CommunicationDataManager}, encrypted by {@link CipherUtils}
     * @return the server's answer, decrypted: a message for {@link CommunicationDataManager#CommunicationDataManager(String)}
     * @throws IOException on a transport fault or an HTTP status other than 200
     * @throws ExpeditException if the answer cannot be decrypted
     */
    public static String sendAndReceive(final String encryptedRequest, final IProgressMonitor monitor,
            final String subTaskLabel) throws IOException, ExpeditException {
        if (monitor != null && subTaskLabel != null && !subTaskLabel.isEmpty()) {
            monitor.subTask(subTaskLabel);
        }
        final URL url = getServerURL();
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection(ProxySettings.getInstance().getProxy());
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=US-ASCII");
            final byte[] body = encryptedRequest.getBytes(StandardCharsets.US_ASCII);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            final int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.format("The server %s answered HTTP %d %s", url, status,
                        connection.getResponseMessage()));
            }
            final ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(answer);
            }
            if (monitor != null && monitor.isCanceled()) {
                throw new InterruptedIOException("Cancelled.");
            }
            return CipherUtils.decrypt(answer.toString(StandardCharsets.US_ASCII));
        } finally {
            connection.disconnect();
        }
    }

    private static URL getServerURL() throws IOException {
        final AppConfiguration configuration = AppConfiguration.getInstance();
        final String host = (configuration.getServerAddress() == null) ? "" : configuration.getServerAddress().trim();
        if (host.contains("://")) {
            return new URL(host);
        }
        if (host.isEmpty()) {
            throw new IOException("No server address is set.");
        }
        final int port = configuration.getServerPort();
        return new URL("http", host, (port > 0) ? port : -1, SERVICE_PATH);
    }
}
