/*
 * Two tests of the address book. The first runs a receiver through the editor's required-field
 * check and saves it and a clone through the customer record handler. It then filters the
 * customers with the list view's active filter, deletes the original and reloads. The second
 * builds the editor in a shell for the Slovak setup and passes a six-digit ID out of a record and
 * back through the fields. Each loadHandlersAll call refreshes the customer list in m_data, which
 * both the filter and the assertions read.
 */
package rs.cynelin.expedit.common.gui.visual.views.addressbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.Customer;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView.EApplicableType;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The address book editor checks a receiver, the record handlers save, clone and delete it, the list finds it. */
public class AddressBookJobTest extends AbstractJobTest {

    @Test
    public void receiverIsCheckedSavedClonedFoundAndDeleted() throws Exception {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final Customer customer = DataTypesFactory.createCustomer();
        // A fresh customer reports three missing or invalid fields. With the address fields
        // filled, two remain while the email and the account number are still refused.
        assertEquals(3, AddressEditorView.populateMissingRequiredFieldsList(customer).size());
        customer.setName("Zoran Ilic");
        customer.setAddress("Bulevar 12");
        customer.setPostalCode("11000");
        customer.setCity("BEOGRAD");
        customer.setEmail("zoran@example");
        // This account number differs from the accepted one below only in its last digit.
        customer.setBankAccoutID("160-0000000012345-96");
        assertEquals(2, AddressEditorView.populateMissingRequiredFieldsList(customer).size());
        customer.setEmail("zoran@example.com");
        customer.setBankAccoutID("160-0000000012345-95");
        // Once the email has a domain and the account number its other ending, nothing is missing.
        assertTrue(AddressEditorView.populateMissingRequiredFieldsList(customer).isEmpty());

        // The handler is picked by the record's type. For a Customer, its saves show up at once in
        // the customer list of m_data, which the next line reads before any reload.
        final AbstractRecordDBHandler<?> handler = m_data.getRecordDBHandler(customer);
        assertTrue(handler.saveRecord(customer).isOK());
        // With true, the clone saves as a second entry, as the count of two after the reload
        // shows.
        final Customer clone = (Customer) handler.cloneRecord(m_data.getCustomers().get(0), true);
        clone.setName("Ana Ilic");
        assertTrue(handler.saveRecord(clone).isOK());
        m_data.loadHandlersAll(m_user);
        assertEquals(2, m_data.getCustomers().size());

        // The display is created on this thread before any view object is made.
        Display.getDefault();
        // Overrides getLabelProvider to create a provider on each call, because the view's
        // controls are never built in this test.
        final AddressListView list = new AddressListView() {
            @Override
            public StyledCellLabelProvider getLabelProvider() {
                return createLabelProvider();
            }
        };
        // The columns are loaded from the view's field list, then the filters are created. The
        // active filter is the one the search text goes to.
        list.loadColumnLabels(list.getFieldsList());
        list.createFilters();
        final AbstractViewFilter filter = list.getActiveFilter();
        // Ignoring case, only the clone's name contains this text with its trailing space.
        filter.setSearchText("ana ");
        final Object[] found = filter.filter(null, (Object) null, m_data.getCustomers().toArray());
        // Index 1 is the clone, after the original at index 0.
        assertArrayEquals(new Object[] { m_data.getCustomers().get(1) }, found);

        // Deletes the original. After the reload, the clone is the only entry and moves to index
        // 0.
        assertTrue(handler.deleteRecord(m_data.getCustomers().get(0)).isOK());
        m_data.loadHandlersAll(m_user);
        assertEquals("Ana Ilic", m_data.getCustomers().get(0).getName());
    }

    /** SK: the editor shows a receiver's CargoNet ID in its six-digit field and takes it back unchanged. */
    @Test
    public void cargoNetIdIsKeptByTheEditor() throws Exception {
        startSession(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final Shell shell = new Shell(Display.getDefault());
        try {
            final AddressEditorView view = new AddressEditorView();
            view.createPartControlContent(shell, new FormToolkitHelper(Display.getDefault()));
            final Customer customer = DataTypesFactory.createCustomer();
            customer.setCargoNetID(123456);
            // The value enters the interface from one record and is read back into a separate new
            // record, so the assertion sees only what passed through the field.
            view.updateInterfaceFromRecord(customer, EApplicableType.MAIN_TYPE);
            final Customer edited = DataTypesFactory.createCustomer();
            view.updateRecordFromInterface(edited);
            assertEquals(123456, edited.getCargoNetID());
        } finally {
            shell.dispose();
        }
    }
}
