package rs.cynelin.expedit.datamodel.utils;

import e10.UserProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.FrameworkUtil;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.ECustomer;

public class WorkspaceUtils {

    private static final String BACKUPS_FOLDER = "backups"; //$NON-NLS-1$

    /** Country variants that have their own editor and print templates. */
    private static final String[] COUNTRY_VARIANTS = { "RS", "SK", "BA", "ME", "HU" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    private WorkspaceUtils() {
    }

    /**
     * Whether the program runs for the given customer, as set from the licence.
     *
     * @param configuration the configuration to ask; null for the program's own
     */
    public static boolean isConfiguredFor(final AppConfiguration configuration, final ECustomer customer) {
        return (configuration == null ? AppConfiguration.getInstance() : configuration).getCustomer() == customer;
    }

    /**
     * Code of the customer's variant: RS, SK, BA, ME or B2CS. A demo or unknown customer is DEMO, or, when asked for
     * a country variant, the variant of the default country (RS when that country has none).
     */
    public static String getCustomerShortCode(final boolean countryVariantForDemo) {
        final AppConfiguration configuration = AppConfiguration.getInstance();
        switch (configuration.getCustomer()) {
            case CITY_EXPRESS_SERBIA:
                return "RS"; //$NON-NLS-1$
            case SPS_SLOVAKIA:
                return "SK"; //$NON-NLS-1$
            case EXPRESS_ONE_BOSNIA:
                return "BA"; //$NON-NLS-1$
            case EXPRESS_ONE_MONTENEGRO:
                return "ME"; //$NON-NLS-1$
            case B2C_PARTNER_SERBIA:
                return "B2CS"; //$NON-NLS-1$
            default:
                if (!countryVariantForDemo) {
                    return "DEMO"; //$NON-NLS-1$
                }
                final String country = configuration.getDefaultCountryCode().getCountryCodeAbbrev();
                return Arrays.asList(COUNTRY_VARIANTS).contains(country) ? country : COUNTRY_VARIANTS[0];
        }
    }

    /** The folder the program is installed in; the current folder when it runs outside the platform. */
    public static File getProgramFolder() {
        final Location location = isPlatformRunning() ? Platform.getInstallLocation() : null;
        return location == null ? new File(System.getProperty("user.dir")) : new File(location.getURL().getPath()); //$NON-NLS-1$
    }

    public static String getWorkspaceRootFolder() throws ExpeditException {
        final Location location = isPlatformRunning() ? Platform.getInstanceLocation() : null;
        if (location == null || location.getURL() == null) {
            throw new ExpeditException("Workspace location is not set."); //$NON-NLS-1$
        }
        return new File(location.getURL().getPath()).getAbsolutePath();
    }

    private static boolean isPlatformRunning() {
        return FrameworkUtil.getBundle(WorkspaceUtils.class) != null && Platform.isRunning();
    }

    public static File getBackupsFolder() throws ExpeditException {
        final File folder = new File(getWorkspaceRootFolder(), BACKUPS_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ExpeditException("Cannot create folder " + folder.getAbsolutePath()); //$NON-NLS-1$
        }
        return folder;
    }

    /** The folder that the operating system shares among all its users. */
    public static File getAllUsersDataFolder() {
        for (final String variable : new String[] { "PROGRAMDATA", "ALLUSERSPROFILE" }) { //$NON-NLS-1$ //$NON-NLS-2$
            final String path = System.getenv(variable);
            if (path != null && new File(path).isDirectory()) {
                return new File(path);
            }
        }
        return new File(System.getProperty("user.home")); //$NON-NLS-1$
    }

    /** A resource of the program, e.g. "/resources/googlemap/map.html". */
    public static InputStream getCommonResourceStream(final String path) throws FileNotFoundException {
        final InputStream stream = WorkspaceUtils.class.getResourceAsStream(path);
        if (stream == null) {
            throw new FileNotFoundException(path);
        }
        return stream;
    }

    /** Stores the user's workspace layout, which the user profile carries. */
    public static void saveWorkspaceConfigurationProfile(final UserProfile userProfile) {
        if (userProfile == null || userProfile.getWorkspaceConfigurationProfile() == null) {
            return;
        }
        final DBResponse response = DataProvider.getInstance().getDBHandlerUserProfile().saveRecord(userProfile);
        if (!response.isOK()) {
            AppUtils.getLogger().logError(response.getMessage());
        }
    }
}
