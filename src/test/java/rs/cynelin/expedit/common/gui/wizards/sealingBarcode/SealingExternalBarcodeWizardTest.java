/*
 * Checks sealing with a scanned bag barcode and cancelling the seal. Three cash-on-delivery
 * shipments are saved, two of them for the same receiver name. The wizard is opened on the second
 * shipment and fed a barcode, then the shipments are reloaded and their barcode, sealed and master
 * values compared as one string. A table viewer then selects the second shipment, a Yes answer is
 * queued for the confirmation, and the cancel action runs. All three shipments must end up
 * unsealed.
 */
package rs.cynelin.expedit.common.gui.wizards.sealingBarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e10.Shipment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.visual.views.shipment.MenuAction_SEALCancel;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The scanned bag barcode seals every open shipment to the receiver, with one master; cancelling unseals the group. */
public class SealingExternalBarcodeWizardTest extends AbstractGuiSessionTest {

    @Test
    public void shipmentsToTheReceiverAreSealedUnderTheBagAndCancelledTogether() throws Exception {
        // Seal permission is granted before logIn.
        m_user.setCanPerformSeal(true);
        logIn(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final List<Shipment> shipments = new ArrayList<Shipment>();
        for (final String receiver : new String[] { "Ana", "Ana", "Boris" }) {
            final Shipment shipment = DataTypesFactory.createShipment();
            shipment.getReceiver().setName(receiver);
            shipment.setCashOnDeliveryValue(100);
            assertTrue(DataProvider.getInstance().getDBHandlerShipment().saveRecord(shipment).isOK());
            shipments.add(DataProvider.getInstance().getDBHandlerShipment().getLastSavedRecord());
        }
        final SealingExternalBarcodeWizard wizard = new SealingExternalBarcodeWizard(shipments.get(1));
        wizard.init(null, null);
        final WizardDialog dialog = new SealingExternalBarcodeWizardDialog(m_shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // Finishing is blocked until a barcode is entered.
        assertFalse(wizard.canFinish());
        // The surrounding spaces are trimmed: the stored barcode is 4401234.
        find(dialog.getShell(), Text.class, 0).setText(" 4401234 ");
        assertTrue(wizard.performFinish());
        dialog.close();

        final List<Shipment> stored = reload();
        // The first shipment to the shared name becomes master, and the second is sealed without
        // being master. The third, for another receiver, keeps an empty barcode and both flags
        // false.
        assertEquals("4401234 true true|4401234 true false| false false", state(stored));

        final TableViewer viewer = new TableViewer(m_shell);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(DataProvider.getInstance().getShipments());
        viewer.setSelection(new StructuredSelection(DataProvider.getInstance().getShipments().get(1)));
        // Queued before the action runs, so its confirmation dialog is answered Yes.
        answerDialogs(IDialogConstants.YES_LABEL);
        new MenuAction_SEALCancel(viewer).run();
        // Cancelling from the non-master shipment clears the barcode and both flags on both sealed
        // shipments.
        assertEquals(" false false| false false| false false", state(reload()));
    }

    /**
     * A new handler loaded from the database for the current profile, so the states come from
     * storage.
     */
    private List<Shipment> reload() {
        final DBHandlerShipment handler = new DBHandlerShipment(new DBHandlerTRKSeries());
        handler.load(DataProvider.getInstance().getUserProfile());
        return handler.getRecords();
    }

    /**
     * One entry per shipment, made of barcode, sealed flag and master flag separated by spaces;
     * entries are joined by '|'.
     */
    private static String state(final List<Shipment> shipments) {
        final List<String> states = new ArrayList<String>();
        for (final Shipment s : shipments) {
            states.add(s.getSealExternalBarcode() + " " + s.getSealed() + " " + s.getSealMaster());
        }
        return String.join("|", states);
    }
}
