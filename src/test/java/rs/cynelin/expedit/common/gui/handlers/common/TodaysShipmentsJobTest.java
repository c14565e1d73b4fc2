/*
 * Checks merging and deleting of today's shipments. The list view's action permits decide whether
 * a selection may be merged or deleted, and the merge and delete handlers then change the stored
 * records. Shipments come from shipment(), which saves each one and returns the handler's last
 * saved record. After each handler call the data is reloaded, so the assertions read stored state.
 * The second test switches customer partway through to compare the Slovak and Serbian rules.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e10.Shipment;
import e10.TrackingSerie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentsListViewStandalone;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** Today's shipments are checked for merging and deleting by the list view, then merged and deleted by the handlers. */
public class TodaysShipmentsJobTest extends AbstractJobTest {

    /**
     * The view is only asked for action permits; its controls are never created here.
     */
    private final ShipmentsListViewStandalone m_view = new ShipmentsListViewStandalone();

    /**
     * Saves a shipment from the default sender with a weight of 1.5 per parcel, so 2 parcels weigh
     * 3.0. It returns the record as the handler last saved it.
     */
    private Shipment shipment(final String receiver, final String reference, final int parcels) {
        final Shipment s = DataTypesFactory.createShipment();
        s.getReceiver().setName(receiver);
        s.setShipper(m_data.getDefaultSender());
        s.setReference1(reference);
        s.setNumberOfCollis(parcels);
        s.setTotalWeight(parcels * 1.5);
        assertTrue(m_data.getDBHandlerShipment().saveRecord(s).isOK());
        return m_data.getDBHandlerShipment().getLastSavedRecord();
    }

    @Test
    public void shipmentsToOneReceiverAreMergedThenDeleted() {
        setCustomer(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final Shipment first = shipment("Alpha", "R1", 1);
        final Shipment second = shipment("Alpha", "R2", 2);
        final Shipment other = shipment("Beta", "R3", 1);
        // Different receivers refuse the merge, and the error text names the recipient field.
        final ActionPermit refused = m_view.setActionPermitParams(ActionPermit.TYPE.MERGE, Arrays.asList(first, other));
        assertFalse(refused.isActionPermitted());
        assertTrue(refused.getErrorMessagesFormatted().contains(Messages._MERGE_FIELD_DIFFERS_RECIPIENT));
        assertTrue(m_view.setActionPermitParams(ActionPermit.TYPE.MERGE, Arrays.asList(first, second)).isActionPermitted());

        assertTrue(new MergeSelectedRecordsHandler().executeCommand(handler(), Arrays.asList(first, second)).isOK());
        m_data.loadHandlersAll(m_user);
        // Two shipments remain, the merged Alpha one and Beta, and the test expects the merged one
        // first.
        assertEquals(2, m_data.getShipments().size());
        final Shipment merged = m_data.getShipments().get(0);
        // The parcel counts 1 + 2 add up to 3, and the weights 1.5 + 3.0 add up to 4.5.
        assertEquals(3, merged.getNumberOfCollis());
        assertEquals(4.5, merged.getTotalWeight(), 0.001);
        // The references are joined with a comma, in selection order.
        assertEquals("R1,R2", merged.getReference1());
        assertEquals("R1#@%R2#@%R2", merged.getReference1Cache());

        // Shipments that are not printed may all be deleted.
        assertTrue(m_view.setActionPermitParams(ActionPermit.TYPE.DELETE, m_data.getShipments()).isActionPermitted());
        assertTrue(new DeleteSelectedRecordsHandler().executeCommand(handler(), new ArrayList<Shipment>(m_data.getShipments())).isOK());
        m_data.loadHandlersAll(m_user);
        assertEquals(0, m_data.getShipments().size());
    }

    /** SK forbids deleting a printed shipment; RS merges printed shipments, parcels and numbers go to the first. */
    @Test
    public void printedShipmentsAreKeptBySlovakiaAndMergedBySerbia() throws Exception {
        setCustomer(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final Shipment printed = shipment("Gamma", "", 1);
        printed.setPrinted(true);
        // Once printed, a Slovak shipment may not be deleted.
        assertFalse(m_view.setActionPermitParams(ActionPermit.TYPE.DELETE, Arrays.asList(printed)).isActionPermitted());

        setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        // A tracking serie for the current user is saved before createParcels gives either
        // shipment its parcels.
        final TrackingSerie serie = TrackingSerie.Factory.newInstance();
        serie.setUID(5);
        serie.setUserUniqueServerUID(m_user.getUniqueServerUID());
        serie.setLandNumber(688);
        serie.setServiceCenter(110);
        serie.setBaseCode(100);
        serie.setNumbersCount(10);
        m_data.getDBHandlerTrackingSeries().saveRecord(serie);
        final DBHandlerShipment shipments = m_data.getDBHandlerShipment();
        final Shipment first = shipment("Delta", "", 1);
        final Shipment second = shipment("Delta", "", 2);
        assertTrue(shipments.createParcels(first).isOK() && shipments.createParcels(second).isOK());
        final List<Shipment> both = Arrays.asList(first, second);
        assertTrue(m_view.setActionPermitParams(ActionPermit.TYPE.MERGE, both).isActionPermitted());
        assertTrue(new MergeSelectedRecordsHandler().executeCommand(handler(), both).isOK());

        // Read straight from the table by UID, so the result does not depend on the handler's
        // loaded lists.
        final Shipment merged = shipments.query("SELECT * FROM Shipment WHERE UID = ?", Integer.valueOf(first.getUID())).get(0);
        // The first shipment keeps its UID and takes all three parcels, and the third is numbered
        // 3, after its own one.
        assertEquals(3, merged.getPacketsArray().length);
        assertEquals(3, merged.getPacketsArray(2).getOrdinalNr());
        assertEquals(0, shipments.query("SELECT * FROM Shipment WHERE UID = ?", Integer.valueOf(second.getUID())).size());
        // Three tracking entries of the first shipment are marked printed.
        assertEquals(3, count("SELECT COUNT(*) FROM TrackingSerieEntry WHERE shipment_UID = ? AND printed = true", Integer.valueOf(first.getUID())));
    }

    private DBHandlerShipment handler() {
        return m_data.getDBHandlerShipment();
    }
}
