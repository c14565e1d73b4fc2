/*
 * Checks that after a shipment is saved, the B2CS editor's postRecordSaved step stores a shipping
 * price for it. The test sets the customer and country, starts the StandIns services on a fresh
 * store folder and builds the editor on a shell. It saves a two-parcel shipment, marks it as the
 * standard B2C type, hands it to postRecordSaved and rereads the row by UID. The finally block
 * disposes the shell and stops the services even when an assertion fails.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import static org.junit.Assert.assertEquals;

import e10.Shipment;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.datamodel.types.EB2CShipmentType;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import stubs.StandIns;

/** For B2CS, after the editor saves a shipment, its shipping price comes from the pricing service (stand-in, via the proxy). */
public class ShippingPriceJobTest extends AbstractJobTest {

    @Test
    public void savedShipmentGetsItsPrice() throws Exception {
        setCustomer(ECustomer.B2C_PARTNER_SERBIA, ECountryCode.SERBIA);
        final StandIns standIns = startStandIns(m_folder.newFolder("store"));
        m_data.getUserProfile().setGsmTel("");
        m_data.getUserProfile().setEmail("");
        final Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        try {
            final ShipmentEditorView_B2CS editor = new ShipmentEditorView_B2CS();
            editor.init(viewSite(shell));
            editor.createPartControl(shell);
            shell.open();
            editor.loadDefaultRecord(false);
            final Shipment shipment = saveShipment("Priced Receiver", 2, "");
            // Set only on the in-memory shipment after saving; postRecordSaved receives this
            // object.
            shipment.setExShipmentType(EB2CShipmentType.STANDARD.name());
            editor.postRecordSaved(shipment);
            // Queried by UID from the database, so the checked price is the stored one; 300.0 is
            // expected, within 0.001.
            final Shipment stored = m_data.getDBHandlerShipment().query("SELECT * FROM Shipment WHERE UID = ?", Integer.valueOf(shipment.getUID())).get(0);
            assertEquals(300.0, stored.getExShippingPrice(), 0.001);
        } finally {
            shell.dispose();
            standIns.stop();
        }
    }
}
