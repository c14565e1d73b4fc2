package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;
import e10.TrackingSerie;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractDatabaseTest;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;

/** A report that asks for numbers gets a range, delivered as an answer file that the client stores. */
public class TrackingSerieDeliveryTest extends AbstractDatabaseTest {

    private StandIns m_standIns;

    @Before
    public void startStandIns() throws Exception {
        m_standIns = StandIns.start(m_folder.newFolder("store"), 0, 0, 0, 3600000);
        ExpeditServerStandInTest.useServer(m_standIns);
    }

    @After
    public void stopStandIns() {
        m_standIns.stop();
    }

    @Test
    public void seriesOfTheAskingReportIsStoredByTheClient() throws Exception {
        final EndOfTheDayReport report = ExpeditServerStandInTest.report("U-1", "688010000001", true);
        assertTrue(CommunicationUtils.isResponseOK(ExpeditServerStandInTest.send(ECommunicationActionCode.EOBD, report)));
        final File[] delivered = new File(m_folder.getRoot(), "store/delivery/U-1").listFiles();
        assertEquals(1, delivered.length);

        final TrackingSerie serie = (TrackingSerie) CommunicationUtils.manageManualResponse(delivered[0].getPath());
        final DBHandlerTRKSeries handler = new DBHandlerTRKSeries();
        handler.load(m_user);
        assertTrue(handler.saveRecord(serie).isOK());
        assertArrayEquals(new int[] { ExpeditServerStandIn.RANGE_SIZE, 0 }, handler.getAvailableNumbersCount());
        assertEquals(10, handler.getNumbersLookup(1).get(0).getServiceCenter());

        assertTrue(m_standIns.getMails().toString().contains("u-1@mail.example"));
    }
}
