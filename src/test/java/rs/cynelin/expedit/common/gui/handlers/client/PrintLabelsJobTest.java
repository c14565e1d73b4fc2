/*
 * Prints the label of one saved shipment through PrintSelectedShipmentsHandler for a Serbian
 * session, then checks the database and the printer. The shipment must be marked printed, and its
 * first packet must carry a tracking code from the serie saved beforehand. One printed
 * TrackingSerieEntry row must point at the shipment, and a sticker file must appear in the print
 * folder.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.Shipment;

import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The selected shipment gets its tracking number, is marked printed, and its label goes to the default printer. */
public class PrintLabelsJobTest extends AbstractJobTest {

    @Test
    public void selectedShipmentIsNumberedAndPrinted() throws Exception {
        setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        saveTrackingSerie(4300, 5);
        final Shipment shipment = saveShipment("Jovan Labelled", 1, "");
        final List<String> before = printedFiles();

        assertTrue(new PrintSelectedShipmentsHandler(false).executeCommand(m_data.getDBHandlerShipment(), List.of(shipment)).isOK());
        // Read back from the database, so the checks see what the handler saved, not the object
        // passed in.
        final Shipment saved = m_data.getDBHandlerShipment().query("SELECT * FROM Shipment WHERE UID = ?", Integer.valueOf(shipment.getUID())).get(0);
        assertTrue(saved.getPrinted());
        // Land 688 and centre 110 from saveTrackingSerie, then base code 4300 padded to eight
        // digits: 688, 110, 00004300.
        assertTrue(saved.getPacketsArray(0).getTrackingCodeComplete().startsWith("68811000004300"));
        assertEquals(1, count("SELECT COUNT(*) FROM TrackingSerieEntry WHERE shipment_UID = ? AND printed = true", Integer.valueOf(shipment.getUID())));
        assertPrinted("ExpSticker_", before);
    }
}
