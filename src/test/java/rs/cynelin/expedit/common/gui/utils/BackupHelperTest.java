/*
 * Turns on the address book backup, daily at logout, with the files folder in the test folder. One
 * customer is saved, then performBackup runs twice. The backup folder must then hold exactly a
 * current and a previous address book file. All profiles are reloaded from the store to check that
 * the chosen backup folder was written into this user's profile.
 */
package rs.cynelin.expedit.common.gui.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import e10.Customer;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBackupDataTime;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** Without a backup folder the backup at logout goes to "backup" in the files folder, the last one kept as previous. */
public class BackupHelperTest extends AbstractGuiSessionTest {

    @Test
    public void backupGoesToTheFilesFolderAndKeepsThePreviousOne() throws Exception {
        final WorkspaceConfigurationProfile settings = m_user.getWorkspaceConfigurationProfile();
        settings.setBackupAddresses(true);
        settings.setBackupTime(EBackupDataTime.DAILY_ON_LOGOUT.name());
        settings.setBackupDefaultFolder("");
        settings.setFilesDefaultFolder(m_folder.newFolder("files").getPath());
        logIn(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final Customer customer = DataTypesFactory.createCustomer();
        customer.setName("Zoran Ilic");
        // Saves one address book entry before the backups run.
        DataProvider.getInstance().getDBHandlerCustomer().saveRecord(customer);

        new BackupHelper(DataProvider.getInstance().getUserProfile()).performBackup();
        // A second run is made so the folder holds both files afterwards.
        new BackupHelper(DataProvider.getInstance().getUserProfile()).performBackup();

        final File folder = new File(settings.getFilesDefaultFolder(), "backup");
        final String[] files = folder.list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(files);
        assertArrayEquals(new String[] { "addressbook_current.eib", "addressbook_previous.eib" }, files);
        // A new handler reads the stored profiles, so the check sees what was saved rather than
        // m_user in memory.
        final DBHandlerUserProfile profiles = new DBHandlerUserProfile();
        profiles.load(null);
        // The profile must now name the folder the backup used as its backup folder.
        assertEquals(folder.getPath(), profiles.getRecords().stream().filter(p -> p.getUID() == m_user.getUID()).findFirst().get()
                .getWorkspaceConfigurationProfile().getBackupDefaultFolder());
    }
}
