// Stands in for the web servers of the outside parties: the HTTP/1.1 plumbing (one request per connection) the stand-ins share.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class MiniHttp {

    private static final int MAX_HEADER_BYTES = 65536;

    private MiniHttp() {
    }

    /** A request as read from the wire; host is the host asked for (lower case, no port). */
    static final class Request {
        final String m_method;
        final String m_target;
        final Map<String, String> m_headers;
        final byte[] m_body;
        String m_scheme = "http";
        String m_host;
        String m_path;
        final Map<String, String> m_params = new LinkedHashMap<String, String>();

        Request(final String method, final String target, final Map<String, String> headers, final byte[] body) {
            m_method = method;
            m_target = target;
            m_headers = headers;
            m_body = body;
            String pathAndQuery = target;
            if (target.contains("://")) {
                final URI uri = URI.create(target);
                m_host = uri.getHost();
                pathAndQuery = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            } else {
                final String host = header("host");
                m_host = host.isEmpty() ? "" : host.replaceFirst(":\\d+$", "");
            }
            m_host = m_host == null ? "" : m_host.toLowerCase(Locale.ROOT);
            final int query = pathAndQuery.indexOf('?');
            m_path = query < 0 ? pathAndQuery : pathAndQuery.substring(0, query);
            if (m_path.isEmpty()) {
                m_path = "/";
            }
            if (query >= 0) {
                parseParams(pathAndQuery.substring(query + 1));
            }
            if (header("content-type").toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseParams(bodyText());
            }
        }

        String header(final String name) {
            final String value = m_headers.get(name.toLowerCase(Locale.ROOT));
            return value == null ? "" : value;
        }

        /** @return the query or form parameter, "" when absent */
        String param(final String name) {
            final String value = m_params.get(name);
            return value == null ? "" : value.trim();
        }

        String bodyText() {
            return new String(m_body, StandardCharsets.UTF_8);
        }

        private void parseParams(final String text) {
            for (final String pair : text.split("&")) {
                final int eq = pair.indexOf('=');
                final String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!name.isEmpty()) {
                    m_params.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(final String text) {
            try {
                return URLDecoder.decode(text, StandardCharsets.UTF_8);
            } catch (final IllegalArgumentException e) {
                return text;
            }
        }
    }

    static final class Response {
        final int m_status;
        final String m_contentType;
        final byte[] m_body;

        Response(final int status, final String contentType, final byte[] body) {
            m_status = status;
            m_contentType = contentType;
            m_body = body;
        }

        static Response text(final int status, final String text) {
            return new Response(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response html(final String html) {
            return new Response(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** @return the next request, null at the end of the stream */
    static Request read(final InputStream in) throws IOException {
        final String head = readHead(in);
        if (head == null) {
            return null;
        }
        final String[] lines = head.split("\r\n");
        final String[] requestLine = lines[0].split(" ");
        if (requestLine.length < 3) {
            throw new IOException("Bad request line: " + lines[0]);
        }
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            final int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
        }
        final byte[] body;
        // Only a Transfer-Encoding of exactly "chunked" is decoded. HTTP/1.1 also treats a list
        // ending in chunked as chunked, but such a list falls to the Content-Length branch here.
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            body = readChunked(in);
        } else {
            final String length = headers.get("content-length");
            body = in.readNBytes(length == null ? 0 : Integer.parseInt(length.trim()));
        }
        return new Request(requestLine[0].toUpperCase(Locale.ROOT), requestLine[1], headers, body);
    }

    static void write(final OutputStream out, final Response response) throws IOException {
        // Every answer says Connection: close, and answer closes the socket after one request.
        // HTTP/1.1 connections stay open for further requests by default.
        final String head = "HTTP/1.1 " + response.m_status + " " + reason(response.m_status) + "\r\n"
                + "Content-Type: " + response.m_contentType + "\r\nContent-Length: " + response.m_body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.m_body);
        out.flush();
    }

    /** Answers each connection's request with the handler, until the socket is closed. */
    static void serve(final ServerSocket serverSocket, final String name, final Handler handler) {
        final ExecutorService workers = Executors.newCachedThreadPool(daemon(name));
        final Thread acceptor = daemon(name).newThread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    final Socket socket = serverSocket.accept();
                    workers.execute(() -> answer(socket, handler));
                } catch (final IOException e) {
                    if (!serverSocket.isClosed()) {
                        System.err.println(name + ": " + e.getMessage());
                    }
                }
            }
            workers.shutdownNow();
        });
        acceptor.start();
    }

    static ThreadFactory daemon(final String name) {
        return runnable -> {
            final Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    private static void answer(final Socket socket, final Handler handler) {
        try (socket) {
            socket.setSoTimeout(60000);
            final Request request = read(socket.getInputStream());
            if (request != null) {
                write(socket.getOutputStream(), handleSafely(handler, request));
            }
        } catch (final IOException e) {
            System.err.println("HTTP: " + e.getMessage());
        }
    }

    static Response handleSafely(final Handler handler, final Request request) {
        try {
            return handler.handle(request);
        } catch (final Exception e) {
            e.printStackTrace();
            return Response.text(500, "Internal error: " + e);
        }
    }

    private static String readHead(final InputStream in) throws IOException {
        final ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            final int b = in.read();
            if (b < 0) {
                if (head.size() == 0) {
                    return null;
                }
                throw new IOException("Connection closed inside the request head");
            }
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (head.size() > MAX_HEADER_BYTES) {
                throw new IOException("Request head too long");
            }
        }
        final String text = head.toString(StandardCharsets.ISO_8859_1);
        return text.substring(0, text.length() - 4);
    }

    private static byte[] readChunked(final InputStream in) throws IOException {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            final String sizeLine = readLine(in);
            final int size = Integer.parseInt(sizeLine.replaceFirst(";.*", "").trim(), 16);
            if (size == 0) {
                while (!readLine(in).isEmpty()) {
                    // trailer fields are not used
                }
                return body.toByteArray();
            }
            body.write(in.readNBytes(size));
            readLine(in);
        }
    }

    private static String readLine(final InputStream in) throws IOException {
        final StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("Connection closed inside a chunked body");
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static String reason(final int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 502: return "Bad Gateway";
            // A status not listed gets OK below 400 and Error from 400 on, not the standard reason
            // phrase: for example, 302 gives OK and 500 gives Error.
            default: return status < 400 ? "OK" : "Error";
        }
    }
}
