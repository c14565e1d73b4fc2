package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;
import e10.TrackingSerie;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractDatabaseTest;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.types.EConnectivityType;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;

/** Tracking-number ranges reach the client: by HTTP when it asks the server, by answer file (mail) when it works offline. */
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
    public void firstRangeComesOnTheFirstRequestAndOnlyOnce() {
        m_user.setCountryCode("SERBIA");
        m_user.setServiceCenter(10);
        final DBHandlerTRKSeries handler = new DBHandlerTRKSeries();
        handler.load(m_user);
        assertEquals(ExpeditServerStandIn.RANGE_SIZE, handler.getAvailableNumbersCount()[0]);
        final List<TrackingSerieEntry> numbers = handler.getNumberReservations(0, 2);
        assertEquals(2, numbers.size());
        assertEquals(CargoNetUtils.getTrackingCodeComplete(688, 10, ExpeditServerStandIn.FIRST_TRACKING_NUMBER),
                CargoNetUtils.getTrackingCodeComplete(numbers.get(0).getLandNumber(), numbers.get(0).getServiceCenter(), numbers.get(0).getNumberCode()));

        final DBHandlerTRKSeries again = new DBHandlerTRKSeries();
        again.load(m_user);
        assertArrayEquals(new int[] { ExpeditServerStandIn.RANGE_SIZE - 2, 2 }, again.getAvailableNumbersCount());
        assertEquals(1, again.getRecords().size());
    }

    @Test
    public void offlineClientGetsItsRangeAsMailedAnswerFile() throws Exception {
        final EndOfTheDayReport report = ExpeditServerStandInTest.report("U-1", "688010000001", true);
        report.getUserProfile().addNewWorkspaceConfigurationProfile().setConnectionMode(EConnectivityType.NONE.name());
        assertTrue(CommunicationUtils.isResponseOK(ExpeditServerStandInTest.send(ECommunicationActionCode.EOBD, report)));
        final File[] delivered = new File(m_folder.getRoot(), "store/delivery/U-1").listFiles();
        assertEquals(1, delivered.length);

        final TrackingSerie serie = (TrackingSerie) CommunicationUtils.manageManualResponse(delivered[0].getPath());
        final DBHandlerTRKSeries handler = new DBHandlerTRKSeries();
        handler.load(m_user);
        assertTrue(handler.saveRecord(serie).isOK());
        assertArrayEquals(new int[] { ExpeditServerStandIn.RANGE_SIZE, 0 }, handler.getAvailableNumbersCount());
        assertTrue(m_standIns.getMails().toString().contains("u-1@mail.example"));
    }
}
