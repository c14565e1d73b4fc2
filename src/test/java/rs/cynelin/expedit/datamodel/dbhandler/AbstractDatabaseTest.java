package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertTrue;

import e10.UserProfile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/** Each test works on a new embedded database in a temporary folder, with one saved user profile. */
public abstract class AbstractDatabaseTest {

    @Rule
    public final TemporaryFolder m_folder = new TemporaryFolder();

    protected UserProfile m_user;

    @Before
    public void createDatabase() throws Exception {
        // Each test gets a new folder, so no records carry over between tests.
        DataSourceManager.setDatabaseFolder(m_folder.newFolder("database"));
        m_user = UserProfile.Factory.newInstance();
        m_user.setName("Test user");
        // "U-1" is the server UID the tracking series in the series tests belong to; series of
        // other UIDs are not handed out.
        m_user.setUniqueServerUID("U-1");
        m_user.addNewWorkspaceConfigurationProfile();
        assertTrue(new DBHandlerUserProfile().saveRecord(m_user).isOK());
    }
}
