package rs.cynelin.expedit.common.network;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

/**
 * The program's online flag and HTTP proxy (SYSVARS HAS_NET_CONNECTION and PROXY_*, loaded at session start).
 * Every change is applied to the JVM at once, so plain URL connections use the proxy as well.
 */
public final class ProxySettings {

    private static final ProxySettings INSTANCE = new ProxySettings();

    private boolean m_initialized;
    private boolean m_hasInternetConnection = true;
    private boolean m_proxyEnabledByConfig = true;
    private String m_proxyHost;
    private int m_proxyPort = -1;
    private String m_proxyUsername;
    private String m_proxyPassword;
    private Authenticator m_authenticator;

    private ProxySettings() {
    }

    public static ProxySettings getInstance() {
        return INSTANCE;
    }

    /** @return true once the proxy was set */
    public synchronized boolean isInitialized() {
        return m_initialized;
    }

    /** @return the configured online mode; it is not a probe of the network */
    public synchronized boolean hasInternetConnection() {
        return m_hasInternetConnection;
    }

    public synchronized void setHasInternetConnection(final boolean hasInternetConnection) {
        m_hasInternetConnection = hasInternetConnection;
    }

    /** A blank host or a port that is no number in 1..65535 means no proxy. */
    public synchronized void setProxy(final String host, final String port, final String username,
            final String password) {
        m_proxyHost = (host == null || host.isBlank()) ? null : host.trim();
        int portNr = -1;
        try {
            portNr = (port == null) ? -1 : Integer.parseInt(port.trim());
        } catch (final NumberFormatException e) {
            portNr = -1;
        }
        m_proxyPort = (portNr > 0 && portNr <= 65535) ? portNr : -1;
        m_proxyUsername = (username == null || username.isEmpty()) ? null : username;
        m_proxyPassword = password;
        m_initialized = true;
        enableProxyOnSystem();
    }

    public synchronized boolean isProxyEnabled() {
        return m_proxyEnabledByConfig && m_proxyHost != null && m_proxyPort > 0;
    }

    public synchronized void setProxyEnabledByConfig(final boolean enabled) {
        m_proxyEnabledByConfig = enabled;
        enableProxyOnSystem();
    }

    public synchronized String getProxyHost() {
        return m_proxyHost;
    }

    public synchronized int getProxyPort() {
        return m_proxyPort;
    }

    /** @return the proxy user, "" when the proxy takes no credentials */
    public synchronized String getProxyUsername() {
        return m_proxyUsername == null ? "" : m_proxyUsername;
    }

    public synchronized String getProxyPassword() {
        return m_proxyPassword == null ? "" : m_proxyPassword;
    }

    /** @return the proxy for a URL connection, {@link Proxy#NO_PROXY} when none is enabled */
    public synchronized Proxy getProxy() {
        return isProxyEnabled() ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(m_proxyHost, m_proxyPort))
                : Proxy.NO_PROXY;
    }

    /** Sets (or clears) the JVM's http(s).proxyHost/Port and the proxy's credentials. */
    public synchronized void enableProxyOnSystem() {
        final boolean enabled = isProxyEnabled();
        for (final String scheme : new String[] {"http", "https"}) {
            if (enabled) {
                System.setProperty(scheme + ".proxyHost", m_proxyHost);
                System.setProperty(scheme + ".proxyPort", Integer.toString(m_proxyPort));
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
        if (enabled && m_proxyUsername != null) {
            // allow Basic proxy authentication for HTTPS tunnels as well
            System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
            final String username = m_proxyUsername;
            final char[] password = (m_proxyPassword == null) ? new char[0] : m_proxyPassword.toCharArray();
            m_authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(username, password)
                            : null;
                }
            };
            Authenticator.setDefault(m_authenticator);
        } else if (m_authenticator != null && Authenticator.getDefault() == m_authenticator) {
            Authenticator.setDefault(null);
            m_authenticator = null;
        }
    }
}
