package rs.cynelin.expedit.common.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

public final class NetworkUtils {

    private static Boolean s_httpsSupported;

    private NetworkUtils() {
    }

    /** @return "https" if this runtime speaks TLS 1.2 or later, else "http" */
    public static String getHttpProtocol() {
        return isHttpsSupported() ? "https" : "http";
    }

    public static synchronized boolean isHttpsSupported() {
        if (s_httpsSupported == null) {
            boolean supported;
            try {
                final List<String> protocols = Arrays.asList(
                        SSLContext.getDefault().getSupportedSSLParameters().getProtocols());
                supported = protocols.contains("TLSv1.2") || protocols.contains("TLSv1.3");
            } catch (final NoSuchAlgorithmException e) {
                supported = false;
            }
            s_httpsSupported = supported;
        }
        return s_httpsSupported;
    }

    /**
     * @param host a host name or address, also "host:port" or a URL
     * @return whether the host names this machine (a loopback or wildcard address, or one of its interfaces);
     *         null if the host is empty or cannot be resolved
     */
    public static Boolean isThisMyIpAddress(final String host) {
        try {
            String name = (host == null) ? "" : host.trim();
            if (name.contains("://")) {
                name = URI.create(name).getHost();
            } else if (name.indexOf(':') > 0 && name.indexOf(':') == name.lastIndexOf(':')) {
                name = name.substring(0, name.indexOf(':'));
            }
            if (name == null || name.isEmpty()) {
                return null;
            }
            for (final InetAddress address : InetAddress.getAllByName(name)) {
                if (address.isAnyLocalAddress() || address.isLoopbackAddress()
                        || NetworkInterface.getByInetAddress(address) != null) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        } catch (final UnknownHostException | SocketException | IllegalArgumentException e) {
            return null;
        }
    }
}
