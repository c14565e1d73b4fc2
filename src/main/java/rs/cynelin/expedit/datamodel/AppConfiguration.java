package rs.cynelin.expedit.datamodel;

import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.types.EGUIFormat;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Program settings. They come from the file expedit.properties: the copy shipped in the program, then the one in
 * the program folder, then the one in the workspace, each over the previous. The customer and the default country
 * are not settings: they are set at run time from the licence.
 */
public class AppConfiguration {

    public static final String SETTINGS_FILE = "expedit.properties"; //$NON-NLS-1$

    public static final int FEATURE_SHIPMENT_VEHICLE_MAX_VEHICLES = 10;

    private static AppConfiguration INSTANCE;

    private final ExpeditPropertiesConfiguration m_settings = new ExpeditPropertiesConfiguration();
    private final ClientAppConfiguration m_clientAppConfiguration = new ClientAppConfiguration();
    private boolean m_loadedFromFile = false;
    private String m_serverHost;
    private int m_serverPort;
    private ECustomer m_customer = ECustomer._UNDEFINED;
    private ECountryCode m_defaultCountryCode = ECountryCode._UNDEFINED;

    public static synchronized AppConfiguration getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppConfiguration(WorkspaceUtils.getProgramFolder(), getWorkspaceFolder());
        }
        return INSTANCE;
    }

    /** Reads the shipped settings, then the settings file of each folder that has one. */
    AppConfiguration(final File... folders) {
        load(AppConfiguration.class.getResource(SETTINGS_FILE));
        for (final File folder : folders) {
            final File file = folder == null ? null : new File(folder, SETTINGS_FILE);
            if (file != null && file.isFile()) {
                AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AppConfiguration_0, file.getAbsolutePath()), true); //$NON-NLS-1$
                try {
                    m_loadedFromFile |= load(file.toURI().toURL());
                } catch (MalformedURLException e) {
                    AppUtils.getLogger().logException(e);
                }
            }
        }
        m_serverHost = m_settings.getString("server.host", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
        m_serverPort = m_settings.getInt("server.port", 0); //$NON-NLS-1$
    }

    private boolean load(final URL url) {
        try {
            m_settings.load(url);
            return true;
        } catch (IOException e) {
            AppUtils.getLogger().logException(e);
            return false;
        }
    }

    private static File getWorkspaceFolder() {
        try {
            return new File(WorkspaceUtils.getWorkspaceRootFolder());
        } catch (ExpeditException e) {
            return null;
        }
    }

    public boolean isConfigurationLoadedFromFile() {
        return m_loadedFromFile;
    }

    public boolean isDebugMode() {
        return m_settings.getBoolean("debug.mode", false); //$NON-NLS-1$
    }

    public boolean isDebugModeSkipProxy() {
        return m_settings.getBoolean("debug.skipProxy", false); //$NON-NLS-1$
    }

    public boolean isNetworkMode() {
        return m_settings.getBoolean("network.mode", false); //$NON-NLS-1$
    }

    /** Port of the Derby network server that holds the shared database in network mode. */
    public int getDatabasePort() {
        return m_settings.getInt("network.databasePort", 1527); //$NON-NLS-1$
    }

    /** Whether the status line watches the connection to the server. */
    public boolean checkNetworkAvailability() {
        return m_settings.getBoolean("network.checkAvailability", true); //$NON-NLS-1$
    }

    public String getServerAddress() {
        return m_serverHost;
    }

    public int getServerPort() {
        return m_serverPort;
    }

    public void setServerAddress(final String host, final int port) {
        m_serverHost = host;
        m_serverPort = port;
    }

    public EGUIFormat getGuiFormat() {
        final String name = m_settings.getString("gui.format", ""); //$NON-NLS-1$ //$NON-NLS-2$
        for (final EGUIFormat format : EGUIFormat.values()) {
            if (format.name().equalsIgnoreCase(name)) {
                return format;
            }
        }
        return EGUIFormat.NORMAL;
    }

    public boolean isResellerAuthOverrideAllowed() {
        return m_settings.getBoolean("reseller.authOverrideAllowed", false); //$NON-NLS-1$
    }

    public boolean isSetCIFExcludeInvalidatedShipments() {
        return m_settings.getBoolean("cif.excludeInvalidatedShipments", true); //$NON-NLS-1$
    }

    public boolean skipAllPrinting() {
        return m_settings.getBoolean("printing.skipAll", false); //$NON-NLS-1$
    }

    public boolean isStickersPrintingEnabled() {
        return m_settings.getBoolean("printing.stickers", true); //$NON-NLS-1$
    }

    public boolean isReportPrintingEnabled() {
        return m_settings.getBoolean("printing.report", true); //$NON-NLS-1$
    }

    public boolean isDeliveryListPrintingEnabled() {
        return m_settings.getBoolean("printing.deliveryList", true); //$NON-NLS-1$
    }

    public int getPrintReportCopies() {
        return m_settings.getInt("printing.reportCopies", 1); //$NON-NLS-1$
    }

    public int getPrintDeliveryListCopies() {
        return m_settings.getInt("printing.deliveryListCopies", 1); //$NON-NLS-1$
    }

    public ClientAppConfiguration getClientAppConfiguration() {
        return m_clientAppConfiguration;
    }

    public ECustomer getCustomer() {
        return m_customer;
    }

    public void setCustomer(final ECustomer customer) {
        m_customer = customer;
    }

    public ECountryCode getDefaultCountryCode() {
        return m_defaultCountryCode;
    }

    public void setDefaultCountryCode(final ECountryCode defaultCountryCode) {
        m_defaultCountryCode = defaultCountryCode;
    }

    /**
     * Licences in use per shipping mandate: confirmed, unblocked user profiles that sent a report in the last days.
     */
    public Map<EMandatsShipping, Integer> getLicensesUsageInfo(final int days) {
        final Map<EMandatsShipping, Integer> usage = new EnumMap<EMandatsShipping, Integer>(EMandatsShipping.class);
        for (final EMandatsShipping mandat : EMandatsShipping.values()) {
            usage.put(mandat, 0);
        }
        final Calendar since = Calendar.getInstance();
        since.add(Calendar.DAY_OF_MONTH, -days);
        for (final UserProfile profile : DataProvider.getInstance().getUserProfiles()) {
            final Calendar lastReport = profile.getStatsLastReportSent();
            final EMandatsShipping mandat = EMandatsShipping.getValueByCode(profile.getBillingCenter());
            if (profile.getConfirmed() && !profile.getBlocked() && !profile.getSystem()
                    && lastReport != null && !lastReport.before(since)) {
                usage.put(mandat, usage.get(mandat) + 1);
            }
        }
        return usage;
    }

    /** Licences allowed per shipping mandate; 0 means no limit is set. */
    public Map<EMandatsShipping, Integer> getLicensesMaximum() {
        final Map<EMandatsShipping, Integer> maximum = new EnumMap<EMandatsShipping, Integer>(EMandatsShipping.class);
        for (final EMandatsShipping mandat : EMandatsShipping.values()) {
            maximum.put(mandat, m_settings.getInt("licences.max." + mandat.name(), 0)); //$NON-NLS-1$
        }
        return maximum;
    }

    /** Settings of the client application. */
    public class ClientAppConfiguration {

        /** Highest cash-on-delivery value (KM) of a Bosnian shipment. */
        public double getSdsLimit() {
            return m_settings.getDouble("client.sdsLimit", 5000d); //$NON-NLS-1$
        }

        /** Weight (kg) per parcel given to imported shipments that carry none. */
        public int getAutoImportDefaultWeight() {
            return m_settings.getInt("client.autoImport.defaultWeight", 1); //$NON-NLS-1$
        }

        public int getAutoImportCheckFileCreationIntervalMS() {
            return m_settings.getInt("client.autoImport.checkFileCreationIntervalMS", 2000); //$NON-NLS-1$
        }

        /** Folder watched by the automatic import; empty means the one in the user's settings. */
        public String getAutoImportFolder() {
            return m_settings.getString("client.autoImport.folder", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        public boolean getEditorCheckBillingValue() {
            return m_settings.getBoolean("client.editor.checkBillingValue", true); //$NON-NLS-1$
        }

        public boolean getScanAndPrintShipmentsEnabled() {
            return m_settings.getBoolean("client.scanAndPrintShipmentsEnabled", false); //$NON-NLS-1$
        }
    }
}
