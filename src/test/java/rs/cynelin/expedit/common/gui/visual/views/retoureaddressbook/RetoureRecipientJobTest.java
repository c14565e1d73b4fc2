/*
 * Exercises return recipients in a Serbian customer's session. The first test checks the editor's
 * required-field list, saves a recipient and attaches it to a shipment through a
 * RetoureDescriptor. It then saves and reloads that shipment and reads the descriptor back from
 * it. The second test saves two recipients, builds a descriptor for the second one from a
 * shipment, and finishes a RetoureRecipientWizard created from it. The test then checks that the
 * wizard's resulting descriptor still names that recipient and payment mode.
 */
package rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.RetoureRecipient;
import e10.Shipment;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.types.RetoureDescriptor;
import rs.cynelin.expedit.common.gui.wizards.retoureRecipient.ERetourePaymentMode;
import rs.cynelin.expedit.common.gui.wizards.retoureRecipient.RetoureRecipientWizard;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;

/**
 * For RS, a return recipient is checked and saved, chosen for a shipment's return, and read back from the saved shipment;
 * the return wizard opened again for that shipment keeps its choices.
 */
public class RetoureRecipientJobTest extends AbstractSessionTest {

    @Test
    public void recipientIsSavedAndCarriesTheReturnOfAShipment() {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final RetoureRecipient recipient = DataTypesFactory.createRetoureRecipient();
        recipient.setEmail("magacin@");
        // With only an incomplete email set, four fields are reported missing; once name, address,
        // postal code and city are set and the email completed, none remain.
        assertEquals(4, RetoureRecipientEditorView.populateMissingRequiredFieldsList(recipient).size());
        recipient.setName("Magacin Jug");
        recipient.setAddress("Bulevar 12");
        recipient.setPostalCode("21000");
        recipient.setCity("NOVI SAD");
        recipient.setEmail("magacin@example.com");
        assertTrue(RetoureRecipientEditorView.populateMissingRequiredFieldsList(recipient).isEmpty());
        assertTrue(m_data.getRecordDBHandler(recipient).saveRecord(recipient).isOK());
        // Reloading the handlers makes getRetoureRecipients return the saved record rather than
        // the in-memory bean.
        m_data.loadHandlersAll(m_user);

        final RetoureDescriptor chosen = new RetoureDescriptor();
        chosen.setRetoureDefined(true);
        chosen.setRetoureRecipientMode(ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT);
        // Index 0 is the only recipient saved in this test.
        chosen.setRetoureRecipient(m_data.getRetoureRecipients().get(0));
        chosen.setRetourePaymentMode(ERetourePaymentMode.ORIGINAL_SHIPPER);
        final Shipment shipment = DataTypesFactory.createShipment();
        shipment.getReceiver().setName("Kupac");
        // Copies the descriptor's mode, recipient and payment mode into the shipment before it is
        // saved.
        RetoureDescriptor.fillShipmentWithRetoureData(shipment, chosen);
        assertTrue(m_data.getDBHandlerShipment().saveRecord(shipment).isOK());
        m_data.loadHandlersAll(m_user);

        // Reads from the reloaded shipment, so the check covers what was stored, not just the bean
        // in memory.
        final RetoureDescriptor read = RetoureDescriptor.createRetoureDescriptorFromShipment(m_data.getShipments().get(0));
        assertEquals(ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT, read.getRetoureRecipientMode());
        assertEquals("Magacin Jug", read.getRetoureRecipient().getName());
        assertEquals(ERetourePaymentMode.ORIGINAL_SHIPPER, read.getRetourePaymentMode());
        // A return defined this way yields one return parcel on the saved shipment.
        assertEquals(1, m_data.getShipments().get(0).getNumberOfCollisRetoure());

        chosen.setRetoureRecipientMode(ERetoureRecipientMode.NONE);
        // The same unsaved shipment bean is refilled, and mode NONE replaces the earlier
        // selection.
        RetoureDescriptor.fillShipmentWithRetoureData(shipment, chosen);
        assertEquals(ERetoureRecipientMode.NONE, RetoureDescriptor.createRetoureDescriptorFromShipment(shipment).getRetoureRecipientMode());
    }

    @Test
    public void wizardOpenedAgainKeepsTheShipmentsRecipientAndPaymentMode() {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        for (final String name : new String[] { "Magacin Jug", "Magacin Sever" }) {
            final RetoureRecipient recipient = DataTypesFactory.createRetoureRecipient();
            recipient.setName(name);
            assertTrue(m_data.getRecordDBHandler(recipient).saveRecord(recipient).isOK());
        }
        m_data.loadHandlersAll(m_user);
        final RetoureDescriptor chosen = new RetoureDescriptor();
        chosen.setRetoureDefined(true);
        chosen.setRetoureRecipientMode(ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT);
        // Choosing the second recipient means a wizard that fell back to the first entry would
        // fail the name check below.
        chosen.setRetoureRecipient(m_data.getRetoureRecipients().get(1));
        chosen.setRetourePaymentMode(ERetourePaymentMode.ORIGINAL_SHIPPER);
        final Shipment shipment = DataTypesFactory.createShipment();
        RetoureDescriptor.fillShipmentWithRetoureData(shipment, chosen);

        final Shell shell = new Shell(Display.getDefault());
        final RetoureRecipientWizard wizard = new RetoureRecipientWizard(RetoureDescriptor.createRetoureDescriptorFromShipment(shipment));
        // create builds the wizard's pages without opening the dialog, which performFinish needs
        // before it can collect the choices.
        new WizardDialog(shell, wizard).create();
        assertTrue(wizard.performFinish());
        // The shell is disposed before the checks; the wizard's descriptor is still readable
        // afterwards.
        shell.dispose();
        assertEquals(m_data.getRetoureRecipients().get(1).getName(), wizard.getRetoureDescriptor().getRetoureRecipient().getName());
        assertEquals(ERetourePaymentMode.ORIGINAL_SHIPPER, wizard.getRetoureDescriptor().getRetourePaymentMode());
    }
}
