/*
 * Exercises address-book sharing in the customer handler for a Slovak session. Two users each save
 * customers, and the duplicate check finds the name both of them saved. Merging gives both users
 * one book shared under the first user's UID. Splitting then gives each user a full copy and
 * clears the shared UID. The steps must run in this order, because each assertion counts the
 * records left by the steps before it.
 */
package rs.cynelin.expedit.common.gui.dialogs;

import static org.junit.Assert.assertEquals;

import e10.Customer;
import e10.UserProfile;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** For SK, the sharing dialog's calls merge the users' address books into one and split it again. */
public class AddressBookSharingJobTest extends AbstractSessionTest {

    private static Customer customer(final String name) {
        final Customer customer = DataTypesFactory.createCustomer();
        customer.setName(name);
        return customer;
    }

    @Test
    public void addressBooksAreMergedAfterTheDuplicateCheckAndSplitAgain() {
        startSession(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final UserProfile other = DataTypesFactory.createUserProfile();
        other.setName("Second user");
        m_data.getDBHandlerUserProfile().saveRecord(other);
        final DBHandlerCustomer customers = m_data.getDBHandlerCustomer();
        customers.saveRecord(customer("Alfa"));
        customers.saveRecord(customer("Beta"));
        // From here on, records are saved for the second user; "Beta" now exists for both users,
        // which is the single duplicate counted below.
        m_data.loadHandlersAll(other);
        customers.saveRecord(customer("Beta"));
        assertEquals(1, customers.getPotentialAddressBooksDuplicities().size());

        customers.saveRecord(customer("Gama"));
        customers.deleteRecord(customers.getRecords().get(0));
        // Neither user shares a book yet, so the split changes nothing, and the duplicate check
        // now finds none.
        customers.splitAddressBooks(); // single-user mode chosen again: nothing to split
        assertEquals(0, customers.getPotentialAddressBooksDuplicities().size());
        m_data.loadHandlersAll(m_user);
        // Merged from the first user's side; 3 records are the first user's two plus the one the
        // second user kept after the deletion.
        customers.mergeAddressBooks();
        m_data.loadHandlersAll(m_data.getUserProfiles().get(0));
        assertEquals(3, customers.getRecords().size());
        assertEquals(m_user.getUID(), m_data.getUserProfile().getAddressBookSharedUID());

        // Delta goes into the shared book before the split, so both users end up with all 4
        // records and a shared UID of 0.
        customers.saveRecord(customer("Delta"));
        customers.splitAddressBooks();
        assertEquals(0, m_data.getUserProfile().getAddressBookSharedUID());
        assertEquals(4, customers.getRecords().size());
        m_data.loadHandlersAll(m_data.getUserProfiles().get(1));
        assertEquals(4, customers.getRecords().size());
        assertEquals(0, m_data.getUserProfile().getAddressBookSharedUID());
    }
}
