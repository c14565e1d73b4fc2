package rs.cynelin.expedit.common;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.logger.ExpeditLogger;

/** Application-wide facts and the program's logs. */
public final class AppUtils {

    public static final String APPLICATION_TITLE = "Expedit";

    /**
     * Program events and administrative actions go to two separate log files.
     */
    private static final ExpeditLogger LOGGER = new ExpeditLogger("expedit.log");
    private static final ExpeditLogger ADMIN_LOGGER = new ExpeditLogger("expedit-admin.log");

    private AppUtils() {
    }

    /** @return the program's log */
    public static ExpeditLogger getLogger() {
        return LOGGER;
    }

    /** @return the log of user sessions and administrative actions */
    public static ExpeditLogger getAdminLogger() {
        return ADMIN_LOGGER;
    }

    /*
     * This plug-in runs as the client application. The back-office (server GUI) and the
     * Expedit server are programs of their own.
     */
    public static boolean isClient() {
        // isServer and isServerGUIApllication always return false here, so this is always true.
        return !isServer() && !isServerGUIApllication();
    }

    public static boolean isServer() {
        return false;
    }

    public static boolean isServerGUIApllication() {
        return false;
    }

    /** @return the version of this plug-in's bundle; 0.0.0 when it runs outside OSGi */
    public static Version getVersion() {
        final Bundle bundle = FrameworkUtil.getBundle(AppUtils.class);
        return (bundle == null) ? Version.emptyVersion : bundle.getVersion();
    }

    /**
     * @param withQualifier append the version's qualifier (build stamp)
     * @param withTitle put {@link #APPLICATION_TITLE} in front
     */
    public static String getVersionAsString(final boolean withQualifier, final boolean withTitle) {
        final Version version = getVersion();
        // Example: version 1.2.3.b42 gives "1.2.3", "1.2.3.b42" with the qualifier, and "Expedit
        // 1.2.3.b42" with the title as well.
        String text = String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro());
        // An empty qualifier adds nothing, so no trailing dot appears.
        if (withQualifier && !version.getQualifier().isEmpty()) {
            text += "." + version.getQualifier();
        }
        return withTitle ? APPLICATION_TITLE + " " + text : text;
    }
}
