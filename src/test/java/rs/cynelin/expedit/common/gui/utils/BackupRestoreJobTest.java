/*
 * Checks the logout backup from start to finish. A session holds one customer and two inactive
 * shipments, and only one of the shipments is printed. The workspace profile is set to back up
 * both addresses and shipments at logout into a temporary folder. BackupHelper then writes the
 * files, which are decrypted and parsed as a restore does. The address records are then saved back
 * and reloaded. The expected counts show that only the printed shipment goes into the shipment
 * backup, and that a restored customer is added beside the existing one rather than merged into
 * it.
 */
package rs.cynelin.expedit.common.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.AbstractRecordType;
import e10.Customer;
import e10.RecordCollection;
import e10.Shipment;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.EEditorFieldsAddressListView;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBackupDataTime;
import rs.cynelin.expedit.datamodel.types.EBackupDataType;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The backup at logout writes the address book and the printed history as .eib files; a restore reads them back. */
public class BackupRestoreJobTest extends AbstractSessionTest {

    /** What the export view's restore reads from a backup file. */
    private static RecordCollection read(final File file) throws Exception {
        // Reads the whole file into memory, decrypts it with CipherUtils and parses the plain XML.
        // Any exception from reading, decrypting or parsing goes up to the test and fails it.
        return RecordCollection.Factory.parse(CipherUtils.decryptFromBytes(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void backupIsWrittenAndRestored() throws Exception {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final Customer customer = DataTypesFactory.createCustomer();
        customer.setName("Zoran Ilic");
        m_data.getDBHandlerCustomer().saveRecord(customer);
        // The two shipments differ only in the printed flag, so the shipment backup can be checked
        // on that flag alone. The expected result is one record, the printed one.
        for (final boolean printed : new boolean[] { true, false }) {
            final Shipment shipment = DataTypesFactory.createShipment();
            shipment.getReceiver().setName(printed ? "Printed" : "Not printed");
            shipment.setPrinted(printed);
            shipment.setActive(false);
            m_data.getDBHandlerShipment().saveRecord(shipment);
        }
        final WorkspaceConfigurationProfile settings = m_user.getWorkspaceConfigurationProfile();
        settings.setBackupAddresses(true);
        settings.setBackupShipments(true);
        settings.setBackupShipmentsMaxDays(30);
        settings.setBackupTime(EBackupDataTime.DAILY_ON_LOGOUT.name());
        // The folder comes from the test's temporary folder rule, so the backup writes exactly
        // where both reads below look.
        settings.setBackupDefaultFolder(m_folder.newFolder("backup").getPath());

        // Creating the default display first makes the test thread the SWT UI thread before any
        // view class is touched.
        Display.getDefault();
        EEditorFieldsAddressListView.values(); // GUI classes load on the UI thread, as they do in the running program
        // The backup finishes before this call returns, so both files exist when the next lines
        // read them.
        new BackupHelper(m_user).performBackup();
        // These are the names the backup gives the current copy. A different name fails inside
        // read with a missing-file exception.
        final RecordCollection addresses = read(new File(settings.getBackupDefaultFolder(), "addressbook_current.eib"));
        final RecordCollection shipments = read(new File(settings.getBackupDefaultFolder(), "shipments_current.eib"));
        // The collection header records what kind of data the file holds and which user wrote it.
        // The expected user name is the one the session's test profile carries.
        assertEquals(EBackupDataType.ADDRESS_BOOK.name(), addresses.getCollectionInfo().getContentType());
        assertEquals("Test user", addresses.getCollectionInfo().getUserName());
        assertEquals(1, shipments.sizeOfRecordArray());
        // Records of a collection come back as the generic AbstractRecordType, so the record is
        // parsed again from its XML text to read it as a Shipment.
        assertEquals("Printed", Shipment.Factory.parse(shipments.getRecordArray(0).xmlText()).getReceiver().getName());

        final List<Customer> restored = new ArrayList<Customer>();
        for (final AbstractRecordType record : addresses.getRecordArray()) {
            final Customer copy = Customer.Factory.parse(record.xmlText());
            // A UID of zero makes the save treat the copy as a new record, which is why the count
            // below is two and not one.
            copy.setUID(0);
            restored.add(copy);
        }
        // Only the first save result is checked, as the backup holds just the one customer.
        assertTrue(m_data.getDBHandlerCustomer().saveRecords(restored, false).get(0).isOK());
        // Reloading reads the customers back from the database, so the count reflects what was
        // stored, not the list built above.
        m_data.loadHandlersAll(m_user);
        assertEquals(2, m_data.getCustomers().size());
        // The original entry and its restored copy carry the same name, so this checks the copy's
        // content, not which entry it is.
        assertEquals("Zoran Ilic", m_data.getCustomers().get(1).getName());
    }
}
