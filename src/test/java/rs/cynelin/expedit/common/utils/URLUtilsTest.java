/*
 * Before each test, starts a JDK HttpServer on a free loopback port, and stops it after. It has
 * contexts for a text file, a price service that echoes the Host header and the query, a zip
 * archive, and a 404 fallback. The tests check four things: readURLtoString drops the final line
 * break, a missing resource throws FileNotFoundException, requests follow ProxySettings, and
 * downloadFile with unpackArchive restores an archive's entries.
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import rs.cynelin.expedit.common.network.ProxySettings;

public class URLUtilsTest {

    private HttpServer m_server;
    private String m_base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the operating system pick a free port, which is read back for m_base. A
        // backlog of 0 means the system default.
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/checksum.txt", ex -> answer(ex, 200, "abc\n".getBytes(StandardCharsets.UTF_8)));
        // Echoing Host and the query lets the proxy test see which host the client asked for,
        // although the request reached this server.
        m_server.createContext("/websvc/getShippingPrice", ex -> answer(ex, 200,
                (ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8)));
        m_server.createContext("/update.zip", ex -> answer(ex, 200, zip("update/version.txt", "1.2.3")));
        // HttpServer picks the longest matching context path, so "/" answers 404 only for paths
        // not matched above.
        m_server.createContext("/", ex -> answer(ex, 404, new byte[0]));
        m_server.start();
        m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        m_server.stop(0);
    }

    @Test
    public void readsTheBodyWithoutItsLastLineBreak() throws IOException {
        // Contexts match on the path, so the "?tm=1" query still reaches the checksum context.
        assertEquals("abc", URLUtils.readURLtoString(m_base + "/checksum.txt?tm=1"));
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingFileThrows() throws IOException {
        // "/repositories.txt" falls through to the 404 context.
        URLUtils.readURLtoStrings(m_base + "/repositories.txt");
    }

    @Test
    public void fixedHostsAreReachedThroughTheProgramsProxy() throws IOException {
        final ProxySettings proxy = ProxySettings.getInstance();
        // Points the shared proxy at the local server. A proxied request keeps the target host in
        // its Host header, so the echo shows pricing.service.example.
        proxy.setProxy("127.0.0.1", Integer.toString(m_server.getAddress().getPort()), null, null);
        try {
            assertEquals("pricing.service.example weight=1.00", URLUtils.readURLtoString(
                    "http://pricing.service.example/websvc/getShippingPrice?weight=1.00", null, "GET", StandardCharsets.UTF_8));
        } finally {
            // ProxySettings is a single shared instance, so the proxy is cleared in finally to
            // keep it from reaching later tests.
            proxy.setProxy(null, null, null, null);
        }
    }

    @Test
    public void downloadedArchiveUnpacks() throws IOException {
        final File zip = File.createTempFile("update", ".zip");
        final File dir = Files.createTempDirectory("expeditUpdate").toFile();
        try {
            // NullProgressMonitor discards progress reports.
            URLUtils.downloadFile(m_base + "/update.zip", zip, new NullProgressMonitor(), 99, "download");
            URLUtils.unpackArchive(zip, dir);
            assertEquals("1.2.3", Files.readString(new File(dir, "update/version.txt").toPath()));
        } finally {
            // deleteQuietly removes the whole directory tree, which File.delete cannot do for a
            // non-empty directory.
            org.apache.commons.io.FileUtils.deleteQuietly(dir);
            zip.delete();
        }
    }

    private static void answer(final HttpExchange exchange, final int status, final byte[] body) throws IOException {
        // For sendResponseHeaders, -1 means no body, while 0 would mean a chunked body of unknown
        // length. An empty body is therefore sent as -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] zip(final String name, final String content) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory. It must happen
        // before toByteArray, or the bytes would not form a complete archive.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
