/*
 * Saves two shipments for a Bosnian user at postal code 71000, one carrying the PICKUP_ORDER
 * service and one without, and runs PickupDeadlineJob once through executeNow. Afterwards only the
 * shipment without the service is left in the day's shipments. The first end-of-day record's
 * stored copy holds just the pickup shipment, marked as delivered and confirmed. Exactly one file
 * appears in the "reports" store.
 */
package rs.cynelin.expedit.common.gui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;
import e10.Shipment;

import java.util.Map;

import org.eclipse.ui.IWorkbenchPart;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/** For BA, open pickup orders go to the server at once, in a report of their own that keeps the server's confirmation. */
public class PickupDeadlineJobTest extends AbstractGuiSessionTest {

    @Test
    public void pickupOrdersAreSentInAReportOfTheirOwn() throws Exception {
        m_user.setPostalCode("71000");
        m_user.setCity("Sarajevo");
        logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        final DataProvider data = DataProvider.getInstance();
        // The pickup shipment is saved first (true), then the plain one; the receiver names
        // "Pickup" and "Label" let the assertions tell them apart.
        for (final boolean pickup : new boolean[] { true, false }) {
            final Shipment shipment = DataTypesFactory.createShipment();
            shipment.getReceiver().setName(pickup ? "Pickup" : "Label");
            if (pickup) {
                shipment.addNewShipmentServices().setServiceCode(EServiceCode.PICKUP_ORDER.getName());
            }
            assertTrue(data.getDBHandlerShipment().saveRecord(shipment).isOK());
        }
        // the part that the workbench reports active: no shipment editor
        PartManager.getInstance().partActivated(stub(IWorkbenchPart.class, Map.of()));

        // The assertions follow with no wait, so executeNow must have finished the whole send by
        // the time it returns.
        new PickupDeadlineJob("").executeNow(null);

        // The pickup shipment has left the day's list; the one without the service stays.
        assertEquals(1, data.getShipments().size());
        assertEquals("Label", data.getShipments().get(0).getReceiver().getName());
        // get(0) takes the first end-of-day record, the one the job made, and loads its stored
        // copy by UID.
        final EndOfTheDayReport report = DBHandlerEOBD.getStoredCopyReport(data.getDBHandlerEOBD().getRecords().get(0).getUID());
        assertEquals("Pickup", report.getShipmentArray(0).getReceiver().getName());
        assertEquals(1, report.sizeOfShipmentArray());
        assertTrue(report.getDeliveredToServer() && report.getServerConfirmed());
        assertEquals(1, store("reports").list().length);
    }
}
