/*
 * Tests DBHandlerShipment on the new database and user from AbstractDatabaseTest. Each newHandler
 * call builds a handler that loads the user's records, so a second handler shows what was really
 * stored while m_handler keeps its own in-memory state. The tests cover saving, reloading, cloning
 * and deleting; a printed shipment that stays reachable after deletion; and history search by date
 * range and receiver text.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import e10.Shipment;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;

public class DBHandlerShipmentTest extends AbstractDatabaseTest {

    private DBHandlerShipment m_handler;

    @Before
    public void loadHandler() {
        m_handler = newHandler();
    }

    /**
     * load must run before getRecords is read; each handler gets its own DBHandlerTRKSeries.
     */
    private DBHandlerShipment newHandler() {
        final DBHandlerShipment handler = new DBHandlerShipment(new DBHandlerTRKSeries());
        handler.load(m_user);
        return handler;
    }

    /**
     * Adds a single packet carrying the given tracking code; unprinted shipments here pass "".
     */
    private static Shipment newShipment(final String receiver, final String trackingCode, final GregorianCalendar created) {
        final Shipment shipment = Shipment.Factory.newInstance();
        shipment.addNewReceiver().setName(receiver);
        shipment.setNumberOfCollis(1);
        shipment.setActive(true);
        shipment.setDateCreated(created);
        shipment.addNewPackets().setTrackingCodeComplete(trackingCode);
        return shipment;
    }

    @Test
    public void shipmentIsSavedLoadedClonedAndDeleted() throws Exception {
        final DBResponse saved = m_handler.saveRecord(newShipment("Alpha", "", new GregorianCalendar()));
        assertTrue(saved.isOK());

        final DBHandlerShipment reloaded = newHandler();
        assertEquals(1, reloaded.getRecords().size());
        final Shipment loaded = reloaded.getRecords().get(0);
        // The UID in the save response is the UID the record has after reloading.
        assertEquals(saved.getRecordUID().intValue(), loaded.getUID());
        assertEquals("Alpha", loaded.getReceiver().getName());

        // With true, the clone comes back with UID 0 and no packets. Saving it adds a second
        // record with its own UID.
        final Shipment clone = reloaded.cloneRecord(loaded, true);
        assertEquals(0, clone.getUID());
        assertEquals(0, clone.getPacketsArray().length);
        final int cloneUID = reloaded.saveRecord(clone).getRecordUID().intValue();
        assertEquals(2, reloaded.getRecords().size());

        // Deleting the original leaves only the clone, as seen from fresh handlers.
        assertTrue(reloaded.deleteRecord(loaded).isOK());
        assertEquals(1, newHandler().getRecords().size());
        assertEquals(cloneUID, newHandler().getRecords().get(0).getUID());
    }

    @Test
    public void deletedPrintedShipmentStaysForTheDayReport() {
        final Shipment shipment = newShipment("Beta", "", new GregorianCalendar());
        shipment.setPrinted(true);
        m_handler.saveRecord(shipment);
        // After deletion the shipment is gone from a reloaded handler's records, but m_handler
        // still lists it among the active printed invalidated shipments.
        assertTrue(m_handler.deleteRecord(m_handler.getRecords().get(0)).isOK());
        assertEquals(0, newHandler().getRecords().size());
        assertEquals(1, m_handler.getAllActivePrintedInvalidatedShipments().size());
    }

    @Test
    public void historySearchFiltersByDateAndText() {
        // GregorianCalendar months count from 0, so 2 is March. The three printed shipments fall
        // on 1 March, 5 March at 23:59, and 9 March.
        for (final Shipment shipment : new Shipment[] { newShipment("Gamma", "381101000001", new GregorianCalendar(2024, 2, 1, 10, 0)),
                newShipment("Delta", "381101000002", new GregorianCalendar(2024, 2, 5, 23, 59)),
                newShipment("Gamma", "381101000003", new GregorianCalendar(2024, 2, 9, 8, 0)) }) {
            shipment.setPrinted(true);
            m_handler.saveRecord(shipment);
        }
        // An unprinted Gamma with no tracking code, inside the searched range.
        m_handler.saveRecord(newShipment("Gamma", "", new GregorianCalendar(2024, 2, 5, 12, 0)));

        // For 1–5 March with "gamma", only the 1 March Gamma comes back. The text matches
        // regardless of case, and the unprinted 5 March Gamma is not returned.
        assertTrue(m_handler.executeSearch(m_user.getUID(), new GregorianCalendar(2024, 2, 1), new GregorianCalendar(2024, 2, 5), "gamma").isOK());
        assertEquals(1, m_handler.getSearchResults().size());
        assertEquals("381101000001", m_handler.getSearchParcelResults().get(0).getTrackingCodeComplete());
        // The parent lookup returns the very same object held in the search results.
        assertSame(m_handler.getSearchResults().get(0), m_handler.getSearchParcelParentShipment(m_handler.getSearchParcelResults().get(0)));

        // With no start date and no text, the 1 March Gamma and the 5 March 23:59 Delta match. The
        // end date therefore covers its whole day.
        m_handler.executeSearch(m_user.getUID(), null, new GregorianCalendar(2024, 2, 5), null);
        assertEquals(2, m_handler.getSearchResults().size());
    }
}
