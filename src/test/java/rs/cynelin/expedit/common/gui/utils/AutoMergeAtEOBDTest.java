/*
 * Saves three printed shipments, two to "Ana" and one to "Boris", each with one parcel, weight 2
 * and its own tracking code. The test then calls the private static doInternalMergeShipmentsJob by
 * reflection. The result is read through a new DBHandlerShipment loaded for the user, so the
 * assertion sees what was stored, not an object in memory.
 */
package rs.cynelin.expedit.common.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.Packet;
import e10.Shipment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** For BA, with "merge shipments" on, the printed shipments of the day to one receiver become one shipment with all parcels. */
public class AutoMergeAtEOBDTest extends AbstractGuiSessionTest {

    @Test
    public void printedShipmentsToOneReceiverAreMerged() throws Exception {
        m_user.getWorkspaceConfigurationProfile().setAutoMergeShipments(true);
        logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        int number = 0;
        for (final String receiver : new String[] { "Ana", "Boris", "Ana" }) {
            final Shipment shipment = DataTypesFactory.createShipment();
            shipment.getReceiver().setName(receiver);
            shipment.setNumberOfCollis(1);
            shipment.setTotalWeight(2);
            shipment.setPrinted(true);
            final Packet packet = shipment.addNewPackets();
            packet.setOrdinalNr(1);
            // Prefix increment: the codes end in 1, 2 and 3, for Ana, Boris and Ana in that order.
            packet.setTrackingCodeComplete("07071000000" + ++number);
            assertTrue(DataProvider.getInstance().getDBHandlerShipment().saveRecord(shipment).isOK());
        }
        // The method is private and takes no arguments; setAccessible allows the call, and
        // invoke(null) works because it is static.
        final Method merge = PrintUtils.class.getDeclaredMethod("doInternalMergeShipmentsJob");
        merge.setAccessible(true);
        merge.invoke(null);

        final DBHandlerShipment stored = new DBHandlerShipment(new DBHandlerTRKSeries());
        stored.load(DataProvider.getInstance().getUserProfile());
        final List<String> shipments = new ArrayList<String>();
        for (final Shipment s : stored.getRecords()) {
            final List<String> parcels = new ArrayList<String>();
            for (final Packet p : s.getPacketsArray()) {
                parcels.add(p.getOrdinalNr() + ":" + p.getTrackingCodeComplete());
            }
            // Each shipment becomes "receiver collis weight [ordinal:code, ...]" so that one
            // string comparison covers all the stored records.
            shipments.add(s.getReceiver().getName() + " " + s.getNumberOfCollis() + " " + s.getTotalWeight() + " " + parcels);
        }
        // Ana's shipments become one with 1+1 = 2 collis and weight 2+2 = 4.0. Their parcels are
        // numbered 1 and 2 and keep codes ...1 and ...3. Boris stays as saved.
        assertEquals("[Ana 2 4.0 [1:070710000001, 2:070710000003], Boris 1 2.0 [1:070710000002]]", shipments.toString());
    }
}
