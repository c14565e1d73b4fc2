package rs.cynelin.expedit.common.gui.visual.views.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.Customer;
import e10.Shipment;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/**
 * Address book rules for new profiles and for receivers saved from a shipment.
 */
public class AddressBookRulesTest extends AbstractSessionTest {

    /** A new profile has no address-book password, so its user edits the address book (and saves receivers) freely. */
    @Test
    public void newProfileEditsTheAddressBookWithoutPassword() {
        assertTrue(DataTypesFactory.createUserProfile().getCanEditAddressBook());
    }

    /** SAVE_RECEIVER: SK keeps the receiver's UID and so updates its address book entry; the others add a new entry. */
    @Test
    public void receiverOfAShipmentUpdatesItsEntryOrBecomesANewOne() throws Exception {
        startSession(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final DBHandlerCustomer customers = m_data.getDBHandlerCustomer();
        final Customer entry = DataTypesFactory.createCustomer();
        entry.setName("Jana");
        customers.saveRecord(entry);
        final Shipment shipment = DataTypesFactory.createShipment();
        // The receiver starts as the stored entry, then gets a new name.
        shipment.setReceiver(customers.getRecords().get(0));
        shipment.getReceiver().setName("Jana Kovac");

        // A clone with false keeps the entry's UID, so saving updates it and the count stays at 1.
        assertTrue(customers.saveRecord(customers.cloneRecord(shipment.getReceiver(), false)).isOK());
        assertEquals(1, customers.getRecords().size());
        // A clone with true becomes a new entry, so the count reaches 2 after the reload.
        assertTrue(customers.saveRecord(customers.cloneRecord(shipment.getReceiver(), true)).isOK());
        m_data.loadHandlersAll(m_user);
        assertEquals(2, customers.getRecords().size());
        // The first entry is the updated original, now named "Jana Kovac".
        assertEquals("Jana Kovac", customers.getRecords().get(0).getName());
    }
}
