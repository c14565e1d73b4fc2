package rs.cynelin.expedit.common.gui.handlers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import stubs.StandIns;

/** Stored day reports are sent again to the server (the stand-in) and deleted from the archive (SK). */
public class EOBDArchiveJobTest extends AbstractJobTest {

    @ClassRule
    public static final TemporaryFolder STORE = new TemporaryFolder();

    private static StandIns s_standIns;

    @BeforeClass
    public static void startServer() throws Exception {
        s_standIns = StandIns.start(STORE.getRoot(), 0, 0, 0, 3600000);
    }

    @AfterClass
    public static void stopServer() {
        s_standIns.stop();
    }

    @Test
    public void unconfirmedReportIsResentThenReportsAreDeleted() {
        setCustomer(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        AppConfiguration.getInstance().setServerAddress("localhost", s_standIns.getServerPort());
        // Left unconfirmed, so it is the report the send handler has to deliver.
        reportShipment("Alpha", "703010000111");
        final EndOfTheDayReport confirmed = reportShipment("Beta", "703010000222");
        confirmed.setDeliveredToServer(true);
        confirmed.setServerConfirmed(true);
        final DBHandlerEOBD reports = m_data.getDBHandlerEOBD();
        // Saved so that the handler reads these flags from the store.
        reports.saveRecord(confirmed);

        assertTrue(new SendSelectedEOBDReportsHandler().executeCommand(reports, new ArrayList<EndOfTheDayReport>(reports.getRecords())).isOK());
        // After the resend the test expects exactly one file in the reports folder.
        assertEquals(1, new File(STORE.getRoot(), "reports").list().length);
        // Reloads the handlers from storage, so the flags checked below are the stored ones and
        // not the objects in memory.
        m_data.loadHandlersAll(m_user);
        for (final EndOfTheDayReport report : reports.getRecords()) {
            assertTrue(report.getDeliveredToServer() && report.getServerConfirmed());
        }
        assertEquals(1, DBHandlerEOBD.getStoredCopyReport(reports.getRecords().get(0).getUID()).getShipmentArray().length);

        assertTrue(new DeleteSelectedRecordsHandler().executeCommand(reports, new ArrayList<EndOfTheDayReport>(reports.getRecords())).isOK());
        m_data.loadHandlersAll(m_user);
        assertEquals(0, reports.getRecords().size());
        assertTrue(m_data.getDBHandlerShipment().executeSearch(m_user.getUID(), null, null, null).isOK());
        // Deleting the reports keeps both shipments, which are still found in the history.
        assertEquals(2, m_data.getDBHandlerShipment().getSearchResults().size());
    }

    @Test
    public void reportsThatAreAllConfirmedAreNotResent() {
        final EndOfTheDayReport report = reportShipment("Gamma", "703010000333");
        report.setDeliveredToServer(true);
        report.setServerConfirmed(true);
        // viewerPreProcessAction returns false when every report in the selection is already
        // delivered and confirmed.
        assertFalse(new SendSelectedEOBDReportsHandler().viewerPreProcessAction(null, Collections.singletonList(report)));
    }
}
