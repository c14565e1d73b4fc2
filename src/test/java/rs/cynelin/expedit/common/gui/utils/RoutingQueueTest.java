/*
 * Checks that the routing done at login leaves answers the label can use later without the web
 * service. A shipment with a Belgrade street address is saved. The user then logs out and in
 * again, so the login-time routing sees an open shipment. The test waits about ten seconds at most
 * for the routing table to report ready. getBestWebRoute must then return the expected route
 * number from what was already fetched.
 */
package rs.cynelin.expedit.common.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.Shipment;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.routing.ERouteCourierType;
import rs.cynelin.expedit.common.routing.Route;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.routing.web.routes.RoutingTableWebRoutes;

/** For RS, at login the receivers of the open shipments are routed in the background; the label then has the street's route. */
public class RoutingQueueTest extends AbstractGuiSessionTest {

    @Test
    public void openShipmentsAreRoutedAtLogin() throws Exception {
        useExampleHosts();
        // Routing through the web service is turned on in the profile before the first login, so
        // it is in force at each login.
        m_user.setEnableRoutingWebService(true);
        logIn(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final Shipment shipment = DataTypesFactory.createShipment();
        shipment.getReceiver().setAddress("Knez Mihailova 5");
        shipment.getReceiver().setPostalCode("11000");
        shipment.getReceiver().setCity("Beograd");
        assertTrue(DataProvider.getInstance().getDBHandlerShipment().saveRecord(shipment).isOK());
        // The first login ran before the shipment existed, so only this second login can route it.
        m_session.setLoggedIn(false, m_user);
        logIn(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);

        final RoutingTableWebRoutes routes = RoutingTableWebRoutes.getInstance();
        // Polls every 100 ms, at most 100 times. If the table is still not ready, the test goes on
        // regardless and the route check decides the outcome.
        for (int i = 0; i < 100 && !routes.isReady(); i++) {
            Thread.sleep(100);
        }
        // what the label asks when printing, with the service out of reach: the queue has the answer
        ProxySettings.getInstance().setProxy(null, null, null, null);
        // The service center and route number from the postal code table are passed along with the
        // street address.
        final PostalCode code = PostalCode.getPostalCode("11000", "Beograd");
        final Route route = RoutingUtils.getBestWebRoute("Knez Mihailova 5", 11000, "Beograd", false, false, code.getServiceCenter(),
                code.getRouteNr(), ERouteCourierType.WALK);
        assertEquals(501, route.getRouteNumber());
        // Stops the background service so that none of its work carries over into later tests.
        routes.disableService();
    }
}
