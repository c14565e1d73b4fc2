/*
 * Reads text from URLs, downloads files and unpacks ZIP archives. Every request goes through
 * openConnection, which sends http and https URLs through the proxy from ProxySettings, sets fixed
 * timeouts and turns caching off; other protocols connect directly. All string readers end in
 * readLines, which can write a request body before reading the response line by line. downloadFile
 * streams to a file and turns the bytes read into progress units.
 */
package rs.cynelin.expedit.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.network.ProxySettings;

/** HTTP reads and downloads through the program's proxy ({@link ProxySettings}). Text is UTF-8 unless given. */
public final class URLUtils {

    /**
     * Up to fifteen seconds to connect, and up to sixty seconds without data while reading, before
     * a timeout exception is thrown.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 60000;

    private URLUtils() {
    }

    /** @return the body's lines joined by "\n", without a line break at the end */
    public static String readURLtoString(final String url) throws IOException {
        return readURLtoString(url, null, "GET", StandardCharsets.UTF_8);
    }

    /**
     * @param body sent as the request body (in {@code charset}) when not null
     * @param method the HTTP method, "GET" if null
     * @return the body's lines joined by "\n", without a line break at the end
     */
    public static String readURLtoString(final String url, final String body, final String method,
            final Charset charset) throws IOException {
        return String.join("\n", readLines(url, body, method, charset));
    }

    public static List<String> readURLtoStrings(final String url) throws IOException {
        return readURLtoStrings(url, StandardCharsets.UTF_8);
    }

    public static List<String> readURLtoStrings(final String url, final Charset charset) throws IOException {
        return readLines(url, null, "GET", charset);
    }

    private static List<String> readLines(final String url, final String body, final String method,
            final Charset charset) throws IOException {
        final Charset cs = (charset == null) ? StandardCharsets.UTF_8 : charset;
        final URLConnection connection = openConnection(url);
        // Only HTTP connections have a method, so other protocols ignore the method argument.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setRequestMethod(method == null ? "GET" : method);
        }
        // The body is written and its stream closed before getInputStream, which sends the request
        // and reads the reply. doOutput must be set before the output stream is requested.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(cs));
            }
        }
        final List<String> lines = new ArrayList<>();
        // readLine drops the line breaks, so "a\nb\n" gives [a, b], and readURLtoString joins
        // these again without a final break.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), cs))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Saves what the URL answers into {@code target}, reporting {@code work} units of progress.
     *
     * @throws InterruptedIOException if the monitor is cancelled
     */
    public static void downloadFile(final String url, final File target, final IProgressMonitor monitor,
            final int work, final String taskName) throws IOException {
        // beginTask runs first and done runs in finally, so the monitor is closed even when the
        // download fails or is cancelled.
        monitor.beginTask(taskName, work);
        try {
            final URLConnection connection = openConnection(url);
            // This is -1 when the server gives no length. Then no progress is reported until the
            // end, and the completeness check is skipped.
            final long length = connection.getContentLengthLong();
            long read = 0;
            int reported = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(target.toPath())) {
                final byte[] buffer = new byte[16384];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    // Cancellation is checked after each read, before that chunk is written.
                    if (monitor.isCanceled()) {
                        throw new InterruptedIOException("Download cancelled: " + url);
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    if (length > 0) {
                        // Progress is cumulative. With work 100 and length 2000, after 500 bytes
                        // done is 25, and only the increase since the last report is passed on.
                        // Math.min caps it at work if more bytes arrive than announced.
                        final int done = (int) Math.min(work, read * work / length);
                        monitor.worked(done - reported);
                        reported = done;
                    }
                }
            }
            // A stream that ends early without an error is detected here by comparing the bytes
            // read with the announced length.
            if (length > 0 && read != length) {
                throw new IOException(String.format("Incomplete download of %s: %d of %d bytes", url, read, length));
            }
            // Reports the remaining units, so the full total is reached even when the length was
            // unknown.
            monitor.worked(work - reported);
        } finally {
            monitor.done();
        }
    }

    /** Extracts the ZIP file into {@code targetDir}; an entry that would land outside it is refused. */
    public static void unpackArchive(final File zip, final File targetDir) throws IOException {
        // The root is made absolute and normalized so that startsWith compares paths of the same
        // form.
        final Path root = targetDir.toPath().toAbsolutePath().normalize();
        try (ZipFile zipFile = new ZipFile(zip)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                // normalize removes ".." segments, so an entry named "../x" resolves outside the
                // root and is refused.
                final Path path = root.resolve(entry.getName()).normalize();
                if (!path.startsWith(root)) {
                    throw new IOException("Archive entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    // A file entry may come before its folder entry or have none, so its parent
                    // folders are created here. Existing files are overwritten.
                    Files.createDirectories(path.getParent());
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    private static URLConnection openConnection(final String url) throws IOException {
        final URL location = new URL(url);
        // startsWith("http") matches both http and https.
        final boolean http = location.getProtocol().startsWith("http");
        final URLConnection connection = http ? location.openConnection(ProxySettings.getInstance().getProxy())
                : location.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }
}
