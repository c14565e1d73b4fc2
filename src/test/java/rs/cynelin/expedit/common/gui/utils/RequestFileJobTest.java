/*
 * Exercises the offline path of a day report and its later delivery. saveOffline turns the
 * connection flag off, so manageRequest stores the prepared request as an .eit file in the user's
 * files folder instead of sending it. Each test then points the server address somewhere and hands
 * the file to manageRequestFile. One StandIns server runs for the whole class on a shared
 * temporary store, where delivered reports are counted. The @After hook turns the connection flag
 * back on, so a failing test leaves no offline state to the next one.
 */
package rs.cynelin.expedit.common.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.ServerMessage;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import stubs.StandIns;

/** A day report made offline is stored in an .eit file in the user's folder; the file is sent to the server later. */
public class RequestFileJobTest extends AbstractJobTest {

    /**
     * A class rule, so the store lives as long as the server that is started once for all tests
     * and keeps writing to it.
     */
    @ClassRule
    public static final TemporaryFolder STORE = new TemporaryFolder();

    /**
     * Shared by every test of the class: started before the first test and stopped after the last.
     */
    private static StandIns s_standIns;

    @BeforeClass
    public static void startServer() throws Exception {
        // The numeric arguments are passed as they stand. The port the server actually listens on
        // is read later through getServerPort.
        s_standIns = StandIns.start(STORE.getRoot(), 0, 0, 0, 3600000);
    }

    @AfterClass
    public static void stopServer() {
        s_standIns.stop();
    }

    @After
    public void online() {
        // ProxySettings is a shared instance, so the flag has to be restored even when a test
        // stops halfway.
        ProxySettings.getInstance().setHasInternetConnection(true);
    }

    private File saveOffline() throws Exception {
        final File folder = m_folder.newFolder("files");
        // A default folder with asking turned off makes the file land in this folder, where the
        // method later looks for it.
        m_user.getWorkspaceConfigurationProfile().setFilesDefaultFolder(folder.getPath());
        m_user.getWorkspaceConfigurationProfile().setFilesAskUserAlways(false);
        // With the flag off, manageRequest does not send anything. It saves the request under the
        // given name, and the result still counts as OK.
        ProxySettings.getInstance().setHasInternetConnection(false);
        final String request = CommunicationDataManager.prepareRequest(ECommunicationActionCode.EOBD, reportShipment("Alpha", "688110000555"));
        assertTrue(CommunicationUtils.isResponseOK(CommunicationUtils.manageRequest(request, "exp-1.eit", null)));
        // The flag is switched back at once, so the delivery in the calling test goes online.
        ProxySettings.getInstance().setHasInternetConnection(true);
        return new File(folder, "exp-1.eit");
    }

    @Test
    public void storedRequestFileIsDeliveredToTheServer() throws Exception {
        final File file = saveOffline();
        AppConfiguration.getInstance().setServerAddress("localhost", s_standIns.getServerPort());
        // The cast fails the test if anything other than a ServerMessage comes back.
        final ServerMessage answer = (ServerMessage) CommunicationUtils.manageRequestFile(file.getPath(), null);
        assertEquals(ECommunicationActionCode.DELIVERY_CONFIRMED.name(), answer.getCode());
        // One entry in the store's reports folder means the server stored the report exactly once.
        assertEquals(1, new File(STORE.getRoot(), "reports").list().length);
    }

    /** A server that does not answer gives an error with the reason; a file that cannot be read is no action. */
    @Test
    public void unreachableServerAndMissingFileAreReported() throws Exception {
        final File file = saveOffline();
        // Port 1 on localhost gets no answer here, which takes the error path.
        AppConfiguration.getInstance().setServerAddress("localhost", 1);
        final ServerMessage answer = (ServerMessage) CommunicationUtils.manageRequestFile(file.getPath(), null);
        assertEquals(ECommunicationActionCode.ERROR.name(), answer.getCode());
        // The error carries exactly one message, the reason.
        assertEquals(1, answer.getMessageArray().length);
        // A file name that does not exist in the folder gives NO_ACTION rather than an error.
        assertEquals(ECommunicationActionCode.NO_ACTION.name(),
                ((ServerMessage) CommunicationUtils.manageRequestFile(new File(file.getParent(), "none.eit").getPath(), null)).getCode());
    }
}
