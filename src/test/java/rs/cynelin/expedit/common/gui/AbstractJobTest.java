package rs.cynelin.expedit.common.gui;

import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.TrackingSerie;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.After;
import org.junit.Before;

import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import stubs.StandIns;

/**
 * The session as the program starts it, without a workbench: the source provider that plugin.xml would register,
 * the session data on the test database, then the test's user logged in. The customer is set on AppConfiguration.
 */
public abstract class AbstractJobTest extends AbstractSessionTest {

    /**
     * Without a workbench nothing creates the source provider. It is set once through its private
     * static field, and later tests in the same JVM reuse the one already there.
     */
    @Before
    public void startSession() throws Exception {
        final Field provider = ExpeditSourceProvider.class.getDeclaredField("INSTANCE");
        provider.setAccessible(true);
        if (provider.get(null) == null) {
            provider.set(null, new ExpeditSourceProvider());
        }
        // Loads every handler for the test's user, so m_data holds that user's records before the
        // test body runs.
        m_data = SessionDataProvider.getInstance().getDataProvider();
        m_data.loadHandlersAll(m_user);
    }

    /**
     * The HTTPS default socket factory from before startStandIns replaced it. It is static because
     * startStandIns is static, and null when nothing was replaced.
     */
    private static SSLSocketFactory s_previousTls;

    @After
    public void noProxy() {
        ProxySettings.getInstance().setProxy(null, null, null, null);
        if (s_previousTls != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(s_previousTls);
            s_previousTls = null;
        }
    }

    /**
     * Customer and country are global on AppConfiguration. setDefaultSender comes last so it runs
     * with both already in place.
     */
    protected void setCustomer(final ECustomer customer, final ECountryCode country) {
        AppConfiguration.getInstance().setCustomer(customer);
        AppConfiguration.getInstance().setDefaultCountryCode(country);
        m_data.setDefaultSender();
    }

    /** A range of tracking numbers of the test user, as the server delivers it (land 688, centre 110). */
    protected void saveTrackingSerie(final int baseCode, final int count) {
        final TrackingSerie serie = TrackingSerie.Factory.newInstance();
        serie.setUID(baseCode);
        serie.setUserUniqueServerUID(m_user.getUniqueServerUID());
        serie.setLandNumber(688);
        serie.setServiceCenter(110);
        serie.setBaseCode(baseCode);
        serie.setNumbersCount(count);
        assertTrue(m_data.getDBHandlerTrackingSeries().saveRecord(serie).isOK());
    }

    /** @return a saved shipment of today, not printed yet */
    protected Shipment saveShipment(final String receiver, final int parcels, final String reference) {
        final Shipment shipment = DataTypesFactory.createShipment();
        shipment.getReceiver().setName(receiver);
        shipment.setShipper(m_data.getDefaultSender());
        // The weight is 1.5 per parcel: 2 parcels give 3.0.
        shipment.setNumberOfCollis(parcels);
        shipment.setTotalWeight(parcels * 1.5);
        shipment.setBillBaseType(m_data.getDefaultBillingOption().getName());
        shipment.setReference1(reference);
        assertTrue(m_data.getDBHandlerShipment().saveRecord(shipment).isOK());
        // Returns the record as the handler stored it, not the local object.
        return m_data.getDBHandlerShipment().getLastSavedRecord();
    }

    /** A printed shipment with one parcel, closed by a day report saved as the end of the day saves it. */
    protected EndOfTheDayReport reportShipment(final String receiver, final String trackingCode) {
        final Shipment shipment = DataTypesFactory.createShipment();
        shipment.getReceiver().setName(receiver);
        shipment.setShipper(m_data.getDefaultSender());
        shipment.setNumberOfCollis(1);
        shipment.setTotalWeight(2.5);
        shipment.setPrinted(true);
        final Packet packet = DataTypesFactory.createPacket();
        packet.setOrdinalNr(1);
        packet.setTrackingCodeComplete(trackingCode);
        // Characters 3 to 5 are the centre and the rest is the base, so the code needs at least 6
        // characters or substring throws. For example, "6881104400" gives centre "110" and base
        // "4400".
        packet.setTrackingCodeCenter(trackingCode.substring(3, 6));
        packet.setTrackingCodeBase(trackingCode.substring(6));
        shipment.setPacketsArray(new Packet[] { packet });
        assertTrue(m_data.getDBHandlerShipment().saveRecord(shipment).isOK());
        final EndOfTheDayReport report = DataTypesFactory.createEndOfTheDayReport();
        report.setUserProfile(m_data.getUserProfile());
        report.setPrintTimestamp(new GregorianCalendar());
        // The report holds the stored record from getLastSavedRecord, not the local shipment.
        report.setShipmentArray(new Shipment[] { m_data.getDBHandlerShipment().getLastSavedRecord() });
        assertTrue(m_data.getDBHandlerEOBD().saveRecord(report).isOK());
        return report;
    }

    /** Starts the stand-ins; the program's proxy setting points at them and their certificate is trusted. */
    protected static StandIns startStandIns(final File store) throws Exception {
        final StandIns standIns = StandIns.start(store, 0, 0, 0, 3600000);
        final KeyStore trust = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(standIns.getTrustStore())) {
            trust.load(in, "changeit".toCharArray()); // the stand-in's truststore password
        }
        final TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        // The current default is kept before it is replaced, so noProxy can put it back.
        s_previousTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        ProxySettings.getInstance().setProxy("localhost", Integer.toString(standIns.getProxyPort()), null, null);
        return standIns;
    }

    /** @return the files that the printer of this machine (a CUPS queue writing PDF files into ~/PDF) holds */
    protected static List<String> printedFiles() {
        // File.list returns null when ~/PDF is missing or unreadable. That case gives an empty
        // list, so callers never get null.
        final String[] names = new File(System.getProperty("user.home"), "PDF").list();
        return Arrays.asList(names == null ? new String[0] : names);
    }

    /** Waits up to 30 s for a print job of that name (the program names jobs "ExpSticker_...", "ExpReport_"...). */
    protected static void assertPrinted(final String jobName, final List<String> before) throws InterruptedException {
        // 150 rounds of 200 ms make 30 s. Only names absent from before count, so files left by
        // earlier prints never match.
        for (int i = 0; i < 150; i++) {
            for (final String name : printedFiles()) {
                if (name.startsWith(jobName) && !before.contains(name)) {
                    return;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("nothing printed as " + jobName);
    }

    /** @return the site a view on this shell gets from the workbench: the shell, action bars with a status line */
    protected static IViewSite viewSite(final Shell shell) {
        final IActionBars bars = AbstractGuiSessionTest.stub(IActionBars.class, Map.of("getStatusLineManager", new StatusLineManager()));
        return AbstractGuiSessionTest.stub(IViewSite.class, Map.of("getShell", shell, "getActionBars", bars));
    }

    /** @return the first control of that type in the tree of controls, depth first */
    protected static <T extends Control> T find(final Control control, final Class<T> type) {
        // The root itself is checked first. Null comes back when no control in the tree has the
        // type.
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        for (final Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            final T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the display's events until the condition holds, for at most 30 s. */
    protected static void waitUntil(final String what, final BooleanSupplier condition) {
        final Display display = Display.getDefault();
        // The deadline is 30000 ms. The assertion fails only once it has passed while the
        // condition is still false.
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("not in time: " + what, System.currentTimeMillis() < end);
            // When no event was waiting, a 50 ms timer wakes sleep, so the condition is checked
            // again even if no other event arrives.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /** @return the number of rows the SELECT COUNT(*) finds */
    protected static int count(final String sql, final Object... parameters) throws SQLException {
        try (Connection connection = DataSourceManager.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            AbstractRecordDBHandler.setParameters(statement, parameters);
            try (ResultSet rs = statement.executeQuery()) {
                // COUNT(*) always returns one row, so the result of next is not checked.
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
