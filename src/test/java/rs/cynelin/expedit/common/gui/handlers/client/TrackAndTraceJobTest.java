package rs.cynelin.expedit.common.gui.handlers.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;
import e10.Shipment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import stubs.StandIns;

/** Statuses of sent shipments come from the server (TTEDSREQ) or, for SK, from the tracking SOAP service behind the proxy. */
public class TrackAndTraceJobTest extends AbstractJobTest {

    @ClassRule
    public static final TemporaryFolder STORE = new TemporaryFolder();

    private static StandIns s_standIns;
    /**
     * The default SSL context in place before the class started; stopStandIns restores it.
     */
    private static SSLContext s_previousContext;

    @BeforeClass
    public static void startStandIns() throws Exception {
        s_standIns = StandIns.start(STORE.getRoot(), 0, 0, 0, 3600000);
        final KeyStore trust = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(s_standIns.getTrustStore())) {
            trust.load(in, "changeit".toCharArray()); // the stand-in's truststore password
        }
        final TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        final SSLContext context = SSLContext.getInstance("TLS");
        // A null key-manager array means the client presents no certificate. Trust comes only from
        // the loaded truststore, and the null randomness source leaves the default one.
        context.init(null, trustManagers.getTrustManagers(), null);
        // Saved before setDefault replaces it, so it can be restored afterwards.
        s_previousContext = SSLContext.getDefault();
        SSLContext.setDefault(context);
        // HttpsURLConnection keeps its own default socket factory, separate from SSLContext's
        // default, so both have to be replaced.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @AfterClass
    public static void stopStandIns() {
        SSLContext.setDefault(s_previousContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(s_previousContext.getSocketFactory());
        s_standIns.stop();
    }

    @After
    public void noProxy() {
        ProxySettings.getInstance().setProxy(null, null, null, null);
    }

    /** The report reaches the server as the end of the day sends it; the server then holds the parcel's status. */
    private void sendAndDeliver(final String receiver, final String trackingCode) throws Exception {
        AppConfiguration.getInstance().setServerAddress("localhost", s_standIns.getServerPort());
        final EndOfTheDayReport report = reportShipment(receiver, trackingCode);
        assertTrue(CommunicationUtils.isResponseOK(CommunicationUtils.manageRequestQuiet(
                CommunicationDataManager.prepareRequest(ECommunicationActionCode.EOBD, report))));
        try (InputStream in = new URL("http://localhost:" + s_standIns.getServerPort() + "/admin/status?tracking=" + trackingCode
                + "&status=DELY").openStream()) {
            in.readAllBytes();
        }
        // The returned shipment is dropped because the call is made for its search. It leaves the
        // sent shipment in the handler's search results, which the tests read next.
        stored();
    }

    /** @return the first shipment of the history as stored */
    private Shipment stored() {
        final DBHandlerShipment shipments = m_data.getDBHandlerShipment();
        // Null dates and fields search the current user's whole history. get(0) fails if the
        // search finds nothing.
        assertTrue(shipments.executeSearch(m_user.getUID(), null, null, null).isOK());
        return shipments.getSearchResults().get(0);
    }

    @Test
    public void statusOfSentShipmentsComesFromTheServer() throws Exception {
        setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        sendAndDeliver("Alpha", "688110000777");
        final DBHandlerShipment shipments = m_data.getDBHandlerShipment();
        // Sending the report has marked the shipment expedited. The handler below gets a copy of
        // the search results as its selection.
        assertTrue(shipments.getSearchResults().get(0).getExpedited());
        assertTrue(new TTCheckShipmentsStatusHandler().executeCommand(shipments, new ArrayList<Shipment>(shipments.getSearchResults())).isOK());
        final Shipment shipment = stored();
        assertEquals(ETTShipmentStatusCode.DELY.name(), shipment.getTtStatusCode());
        assertEquals(2.5, shipment.getTtWeight(), 0.001);
        assertTrue(shipment.isSetTtDelyDate());
    }

    @Test
    public void slovakParcelStatusComesFromTheTrackingServiceThroughTheProxy() throws Exception {
        setCustomer(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        // The proxy is set for this test only, with null username and password, and the @After
        // method clears it again.
        ProxySettings.getInstance().setProxy("localhost", Integer.toString(s_standIns.getProxyPort()), null, null);
        sendAndDeliver("Beta", "703010000888");
        final DBHandlerShipment shipments = m_data.getDBHandlerShipment();
        // This handler is given the parcels found by the search rather than the shipments. The
        // test then expects the status on both the shipment and its first packet.
        assertTrue(new TTCheckParcelsStatusDirectServiceHandler().executeCommand(shipments, new ArrayList<>(shipments.getSearchParcelResults())).isOK());
        final Shipment shipment = stored();
        assertEquals(ETTShipmentStatusCode.DELY.name(), shipment.getTtStatusCode());
        assertEquals("Beta", shipment.getTtRecipientName());
        assertEquals(ETTShipmentStatusCode.DELY.name(), shipment.getPacketsArray(0).getTtStatusCode());
    }
}
