/*
 * Checks that entering a reference into the scan-and-print view marks as printed only the stored
 * shipment that carries it. Two shipments are saved under one tracking series, and the view is
 * built on a temporary shell and activated through the part manager. The reference is typed into
 * its first text field, then the part is closed and the shell disposed. Every handler is then
 * reloaded, so the printed flags are read back from storage.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e10.Shipment;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** A scanned reference that matches one of today's shipments prints that shipment at once, and only that one. */
public class ScanAndPrintJobTest extends AbstractJobTest {

    @Test
    public void scannedReferencePrintsTheOneShipment() throws Exception {
        setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        saveTrackingSerie(4500, 5);
        saveShipment("Scanned Receiver", 1, "REF-4711");
        saveShipment("Other Receiver", 1, "REF-4712");
        final Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        try {
            final ShipmentsListViewScanAndPrint view = new ShipmentsListViewScanAndPrint();
            view.init(viewSite(shell));
            view.createPartControl(shell);
            PartManager.getInstance().partActivated(view);
            find(shell, Text.class).setText("REF-4711");
            PartManager.getInstance().partClosed(view);
        } finally {
            shell.dispose();
        }
        m_data.loadHandlersAll(m_user);
        for (final Shipment s : m_data.getShipments()) {
            // Printed must be true exactly for the receiver whose name starts with "Scanned" and
            // false for the other one; the receiver name is also the failure message.
            assertTrue(s.getReceiver().getName(), s.getPrinted() == s.getReceiver().getName().startsWith("Scanned"));
        }
        // Without this check, an empty reload would let the loop above pass without checking
        // anything.
        assertFalse(m_data.getShipments().isEmpty());
    }
}
