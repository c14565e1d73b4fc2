/*
 * Drives OptionsEditorView without a workbench: its controls are built into a bare shell before
 * each test, and the shell is disposed after. The round-trip test fills a user profile and pushes
 * it into the widgets with updateInterfaceFromRecord. It then reads the widgets into a blanked
 * copy with updateRecordFromInterface, saves that copy and checks a freshly loaded handler. The
 * other tests set one widget or flag and check the record or the list of missing required fields.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView.EApplicableType;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.widgets.IntegerTextWrapper;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EAutoImportShipmentMethod;
import rs.cynelin.expedit.datamodel.types.EBackupDataTime;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The options editor shows the user's settings and writes them back, and the saved profile keeps them. */
public class OptionsJobTest extends AbstractJobTest {

    private Shell m_shell;
    private OptionsEditorView m_view;

    @Before
    public void openEditor() throws Exception {
        setCustomer(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        m_shell = new Shell(Display.getDefault());
        m_view = new OptionsEditorView();
        m_view.createPartControlContent(m_shell, new FormToolkitHelper(Display.getDefault()));
    }

    @After
    public void closeEditor() {
        m_shell.dispose();
    }

    @Test
    public void settingsShownAreSavedUnchanged() throws Exception {
        final UserProfile profile = m_data.getUserProfile();
        final WorkspaceConfigurationProfile settings = profile.getWorkspaceConfigurationProfile();
        settings.setEditorShipmentSaveOpensNew(true);
        settings.setEditorCustomerSaveOpensNew(true);
        settings.setPrintStickersRotate180(true);
        settings.setFilesAskUserAlways(false);
        settings.setFilesDefaultFolder("/data/eit");
        settings.setBackupShipments(true);
        settings.setBackupShipmentsMaxDays(30);
        settings.setBackupTime(EBackupDataTime.DAILY_ON_LOGOUT.name());
        settings.setMailSettings(DataTypesFactory.createMailSettings("smtp.mail.example", 2525, "imap.mail.example", 1143, false, true, true,
                "user", "secret", "sender@mail.example", "", "Sender"));
        profile.setAutoImportShipmentMethod(EAutoImportShipmentMethod.PROFILE.name());
        profile.setAutoImportShipmentFolder("/data/import");
        profile.setEditAddresspassword("book");
        // From here on the values set above live only in the widgets, and the profile is not read
        // again.
        m_view.updateInterfaceFromRecord(profile, EApplicableType.MAIN_TYPE);

        // The copy gets an empty workspace profile and blank mail settings, so each value asserted
        // below can only have come back from the widgets.
        final UserProfile edited = m_data.getDBHandlerUserProfile().cloneRecord(profile, false);
        edited.setWorkspaceConfigurationProfile(WorkspaceConfigurationProfile.Factory.newInstance());
        edited.getWorkspaceConfigurationProfile().setMailSettings(DataTypesFactory.createMailSettings("", 0, "", 0, false, false, false, "", "", "", "", ""));
        m_view.updateRecordFromInterface(edited);
        assertTrue(m_data.getDBHandlerUserProfile().saveRecord(edited).isOK());

        // A separate handler reads the stored records, apart from m_data's handler, so the asserts
        // see what was saved.
        final DBHandlerUserProfile stored = new DBHandlerUserProfile();
        stored.load(null);
        // get() throws NoSuchElementException if no stored profile has this UID.
        final UserProfile saved = stored.getRecords().stream().filter(p -> p.getUID() == profile.getUID()).findFirst().get();
        final WorkspaceConfigurationProfile result = saved.getWorkspaceConfigurationProfile();
        assertTrue(result.getEditorShipmentSaveOpensNew() && result.getEditorCustomerSaveOpensNew() && result.getPrintStickersRotate180());
        // Address backup was never set, so false is the value that must survive.
        assertTrue(!result.getFilesAskUserAlways() && result.getBackupShipments() && !result.getBackupAddresses());
        assertEquals("/data/eit", result.getFilesDefaultFolder());
        assertEquals(30, result.getBackupShipmentsMaxDays());
        assertEquals(EBackupDataTime.DAILY_ON_LOGOUT.name(), result.getBackupTime());
        assertEquals(EAutoImportShipmentMethod.PROFILE.name(), saved.getAutoImportShipmentMethod());
        assertEquals("/data/import", saved.getAutoImportShipmentFolder());
        assertEquals("book", saved.getEditAddresspassword());
        // Setting a password leaves the address book not editable.
        assertTrue(!saved.getCanEditAddressBook());
        assertEquals("smtp.mail.example", result.getMailSettings().getSmtpHost());
        assertEquals(1143, result.getMailSettings().getImapPort());
        assertEquals("sender@mail.example", result.getMailSettings().getSmtpReplyTo());
    }

    @Test
    public void portPastedWithATrailingSpaceIsSaved() {
        final UserProfile profile = m_data.getUserProfile();
        // Blank mail settings make the port 0 first, so 587 can only come from the text field.
        profile.getWorkspaceConfigurationProfile().setMailSettings(DataTypesFactory.createMailSettings("", 0, "", 0, false, false, false, "", "", "", "", ""));
        // pasted through the field's menu, which no key check sees
        ((Text) find(m_shell, IntegerTextWrapper.class).getChildren()[0]).setText("587 ");
        m_view.updateRecordFromInterface(profile);
        // The trailing space is dropped instead of making the value unreadable; the first
        // IntegerTextWrapper found is the one that feeds the SMTP port.
        assertEquals(587, profile.getWorkspaceConfigurationProfile().getMailSettings().getSmtpPort());
    }

    @Test
    public void logoThatIsToBePrintedNeedsAnImage() {
        final UserProfile profile = m_data.getUserProfile();
        profile.getWorkspaceConfigurationProfile().setPrintShipperLogo(true);
        // With the logo set to be printed and no image given, OptionsEditorView_55 is the first
        // missing required field.
        assertEquals(Messages.OptionsEditorView_55, m_view._internalPopulateMissingRequiredFieldsList(profile).get(0));
    }
}
