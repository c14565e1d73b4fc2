/*
 * Runs the program's own network code against the local servers that StandIns starts.
 * ProxySettings points at the StandIns proxy, and the JVM trusts that proxy's truststore for
 * https. Class setup changes global state, namely the proxy, two system properties and the default
 * https socket factory. It saves what it replaces so teardown can put it back. The tests cover a
 * page, the update checksum, the parcel-shop search, routing and a SOAP tracking call made through
 * the same proxy.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.namespace.QName;

import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rs.cynelin.expedit.common.gui.trackandtrace.ParcelStatusHistory;
import rs.cynelin.expedit.common.gui.trackandtrace.ShipmentStatus;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.routing.ERouteCourierType;
import rs.cynelin.expedit.common.routing.ERouteLevelType;
import rs.cynelin.expedit.common.routing.Route;
import rs.cynelin.expedit.common.routing.RoutePerAddressDescriptor;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.exchange.parcelShop.ParcelShop;
import rs.cynelin.expedit.exchange.parcelShop.ParcelShopWithDistanceWrapper;
import rs.cynelin.expedit.routing.web.routes.RoutingTableWebRoutes;

/** The *.example hosts through the program's proxy setting, over https with the stand-in's truststore. */
public class ExampleHostsProxyTest {

    /**
     * Root folder handed to StandIns; files written under it, such as the update archive below,
     * are served by the matching host.
     */
    @ClassRule
    public static final TemporaryFolder STORE = new TemporaryFolder();

    /**
     * System properties saved before the tests and restored after them.
     */
    private static final String[] TRUSTSTORE_PROPERTIES = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword" };
    /**
     * Saved values, where an empty string marks a property that was not set.
     */
    private static final Properties PREVIOUS = new Properties();

    private static StandIns s_standIns;
    private static SSLSocketFactory s_previousTls;

    @BeforeClass
    public static void startStandIns() throws Exception {
        s_standIns = StandIns.start(STORE.getRoot(), 0, 0, 0, 3600000);
        // The program's connections go through localhost on the StandIns proxy port.
        ProxySettings.getInstance().setProxy("localhost", Integer.toString(s_standIns.getProxyPort()), null, null);
        for (final String name : TRUSTSTORE_PROPERTIES) {
            PREVIOUS.setProperty(name, System.getProperty(name, ""));
        }
        // Points the standard truststore properties at the truststore StandIns wrote, for SSL set
        // up after this point.
        System.setProperty("javax.net.ssl.trustStore", s_standIns.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", ExampleHostsProxy.TRUSTSTORE_PASSWORD);
        // the JVM may have read the default truststore before this class ran
        final KeyStore trust = KeyStore.getInstance("JKS");
        // Loads that truststore with its password and builds a TLS context that trusts its
        // certificates.
        try (FileInputStream in = new FileInputStream(s_standIns.getTrustStore())) {
            trust.load(in, ExampleHostsProxy.TRUSTSTORE_PASSWORD.toCharArray());
        }
        final TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        // The previous default factory is kept for stopStandIns to restore.
        s_previousTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @AfterClass
    public static void stopStandIns() {
        // Restores the https factory first, then each property, then the proxy, and only then
        // stops the servers.
        HttpsURLConnection.setDefaultSSLSocketFactory(s_previousTls);
        for (final String name : TRUSTSTORE_PROPERTIES) {
            // A property that was empty or unset before is cleared rather than set to an empty
            // string.
            if (PREVIOUS.getProperty(name).isEmpty()) {
                System.clearProperty(name);
            } else {
                System.setProperty(name, PREVIOUS.getProperty(name));
            }
        }
        ProxySettings.getInstance().setProxy(null, null, null, null);
        s_standIns.stop();
    }

    @Test
    public void pageOfAnExampleHostIsServedThroughTheProxy() throws Exception {
        // The answer names the requested host, showing that the https request reached it through
        // the proxy.
        assertTrue(URLUtils.readURLtoString("https://www.vendor.example/").contains("www.vendor.example"));
    }

    @Test
    public void updateChecksumIsTheSha256OfTheUpdateArchive() throws Exception {
        // The archive goes under www, then the host name, then the URL path, in the StandIns root,
        // so that host serves it.
        final File zip = new File(STORE.getRoot(), "www/update.example/expedit/client64/update.zip");
        Files.createDirectories(zip.getParentFile().toPath());
        // The content is fixed so both checksums come from the same bytes.
        Files.write(zip.toPath(), new byte[] { 80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        // FileUtils.getChecksum on the local file must equal the checksum text served from the
        // same folder.
        assertEquals(FileUtils.getChecksum(zip), URLUtils.readURLtoString("https://update.example/expedit/client64/checksum.txt?tm=1"));
    }

    @Test
    public void parcelShopsNearThePostalCodesCityAreFound() {
        // Searches within 1000 around the address and expects exactly one shop.
        final List<ParcelShopWithDistanceWrapper> shops = ParcelShop.getNearestParcelShops(
                new Address("Knez Mihailova", "5", "11000", "11000", "Beograd", ECountryCode.SERBIA), 1000);
        assertEquals(1, shops.size());
        assertEquals("Trafika Centar", shops.get(0).getParcelShop().getCompany());
    }

    @Test
    public void routeOfTheStreetComesFromTheRoutingService() {
        final RoutingTableWebRoutes routes = RoutingTableWebRoutes.getInstance();
        // The routing service is enabled only for this test and disabled in finally, because
        // RoutingTableWebRoutes is a single shared instance.
        routes.enableService();
        try {
            final Route route = routes.getRoute(new RoutePerAddressDescriptor("Knez Mihailova 5", 11000, "Beograd", false, false, "BG", 1, 7),
                    ERouteCourierType.WALK);
            // The street of the address resolves to route 501 at street level.
            assertEquals(501, route.getRouteNumber());
            assertEquals(ERouteLevelType.STREET, route.getRouteLevelType());
        } finally {
            routes.disableService();
        }
    }

    /** The SOAP exchange as TrackAndTraceFeed makes it (here over http) and reads it. */
    @Test
    public void trackingServiceAnswersTheStatusOfAParcel() throws Exception {
        // Points the program at the StandIns server and reports parcel 703010000999 for C-9, so
        // the tracking service has a parcel to answer about.
        ExpeditServerStandInTest.useServer(s_standIns);
        ExpeditServerStandInTest.send(ECommunicationActionCode.EOBD, ExpeditServerStandInTest.report("C-9", "703010000999", false));
        final RPCServiceClient client = new RPCServiceClient(null, new URL("http://tt.courier.example/service_soap.php?wsdl"),
                new QName("urn:Shipments", "Webtrace"), "WebtracePort");
        final Options options = client.getOptions();
        // Turns off chunked transfer encoding for the Axis2 request.
        options.setProperty("__CHUNKED__", false);
        // The SOAP client gets the StandIns proxy through its own options.
        final HttpTransportProperties.ProxyProperties proxy = new HttpTransportProperties.ProxyProperties();
        proxy.setProxyName("localhost");
        proxy.setProxyPort(s_standIns.getProxyPort());
        options.setProperty("PROXY", proxy);
        // 703, 010 and 000999 are the parts of the reported tracking code 703010000999.
        final Object[] args = { 703, "010", "000999", "SK", "010", "000001", "" };
        final ShipmentStatus shipment = ShipmentStatus.toShipmentStatus(
                client.invokeBlocking(new QName("urn:Shipments", "getShipmentDet"), args).toString());
        // The parcel just reported reads as ENTY, both in the shipment details and as the last
        // entry of the parcel history.
        assertEquals(ETTShipmentStatusCode.ENTY.getNumericStatus(), shipment.getStatusCode());
        final ParcelStatusHistory history = new ParcelStatusHistory();
        history.parse(client.invokeBlocking(new QName("urn:Shipments", "getParcelStatusDet"), args).toString());
        assertEquals(ETTShipmentStatusCode.ENTY.getDescription(), history.getLastParcelStatus().getStatusDescription());
    }
}
