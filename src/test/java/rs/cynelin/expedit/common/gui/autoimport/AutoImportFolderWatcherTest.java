/*
 * Checks the automatic import of shipment files from a watched folder. The test logs in a user
 * whose profile turns on CIF auto-import for a temporary folder, then opens the auto-import
 * shipment editor on the test shell. A file in that folder whose first line is VERSION=7 is
 * expected to be moved into the watcher's REJECTED subfolder, and the test polls for that move. A
 * VERSION=10 file kept outside the folder is parsed directly through AutoImportShipment to check
 * the receiver, reference, parcel count, weight and imported flag.
 */
package rs.cynelin.expedit.common.gui.autoimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.Shipment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.datamodel.types.EAutoImportShipmentMethod;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The watched folder is read while the automatic import perspective is open; a file with no valid shipment is set aside. */
public class AutoImportFolderWatcherTest extends AbstractGuiSessionTest {

    @Test
    public void filesOfTheWatchedFolderAreTakenIn() throws Exception {
        final File folder = m_folder.newFolder("auto");
        // Set on the profile before logIn, so the session that logIn starts already has
        // auto-import on and pointed at this folder.
        m_user.setFeatureAutoimport(true);
        m_user.setAutoImportShipmentMethod(EAutoImportShipmentMethod.CIF.name());
        m_user.setAutoImportShipmentFolder(folder.getPath());
        logIn(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        m_session.setAutoImportPerspectiveActive(true);
        final File wrong = new File(folder, "a.txt");
        Files.write(wrong.toPath(), List.of("VERSION=7", "x"));
        // The good file is created outside the watched folder, so the watcher never takes it and
        // it can still be parsed below.
        final File order = m_folder.newFile("b.txt");
        Files.write(order.toPath(), List.of("VERSION=10",
                "ORD-1;2;;;3.5;;;;;;;;;Receiver Ltd;Knez Mihailova 5;11000;Beograd;011 000 000;;;;0;;;;;;0;----"));

        final ShipmentEditorView_AutoImport editor = new ShipmentEditorView_AutoImport();
        final StatusLineManager statusLine = new StatusLineManager();
        editor.init(stub(IViewSite.class, Map.of("getShell", m_shell, "getActionBars", stub(IActionBars.class, Map.of("getStatusLineManager", statusLine)),
                "getId", ShipmentEditorView_AutoImport.ID)));
        m_shell.setLayout(new FillLayout());
        editor.createPartControl(m_shell);
        m_shell.open();
        editor.handleUserLoginEvent();
        editor.loadDefaultRecord(false);
        try {
            // Polls at most 100 times at 100 ms each, about 10 s, and stops as soon as the wrong
            // file has left the folder.
            for (int i = 0; i < 100 && wrong.exists(); i++) {
                spin(100);
            }
            assertTrue(new File(folder, AutoImportFolderWatcher.REJECTED + "/a.txt").isFile());
            // what the editor loads from a good file (its dirty state needs the workbench)
            final Shipment shipment = new AutoImportShipment(order, editor).createShipment();
            // The city is expected in capitals, so "Beograd" from the file comes back as
            // "BEOGRAD".
            assertEquals("Receiver Ltd, Knez Mihailova 5, 11000 BEOGRAD", String.join(", ", shipment.getReceiver().getName(),
                    shipment.getReceiver().getAddress(), shipment.getReceiver().getPostalCode() + " " + shipment.getReceiver().getCity()));
            assertEquals("ORD-1 2 3.5 true", shipment.getReference1() + " " + shipment.getNumberOfCollis() + " " + shipment.getTotalWeight() + " "
                    + shipment.getImported());
        } finally {
            // Disposed in finally, so a failed assertion still releases the editor's widgets on
            // the shared shell.
            editor.dispose();
        }
    }
}
