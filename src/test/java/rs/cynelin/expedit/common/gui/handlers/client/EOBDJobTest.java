package rs.cynelin.expedit.common.gui.handlers.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import stubs.StandIns;

/** C8: the end of the day numbers and prints the open shipment, prints the day report and sends it to the server (stand-in). */
public class EOBDJobTest extends AbstractJobTest {

    @Test
    public void dayIsClosedPrintedAndSent() throws Exception {
        final StandIns standIns = StandIns.start(m_folder.newFolder("store"), 0, 0, 0, 3600000);
        try {
            setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
            AppConfiguration.getInstance().setServerAddress("localhost", standIns.getServerPort());
            saveTrackingSerie(4400, 5);
            saveShipment("Day Receiver", 2, "");
            final List<String> before = printedFiles();

            assertTrue(new EOBDHandler().executeCommand(m_data.getDBHandlerShipment(), m_data.getShipments()).isOK());
            final File[] sent = new File(m_folder.getRoot(), "store/reports").listFiles();
            assertEquals(1, sent.length);
            assertTrue(Files.readString(sent[0].toPath()).contains("Day Receiver"));
            m_data.loadHandlersAll(m_user);
            assertEquals(0, m_data.getShipments().size());
            final EndOfTheDayReport report = m_data.getDBHandlerEOBD().getRecords().get(0);
            assertTrue(report.getDeliveredToServer() && report.getServerConfirmed());
            assertEquals(2, report.getNumberOfParcelsValid());
            assertPrinted("ExpSticker_", before);
            assertPrinted("ExpReport_", before);
        } finally {
            standIns.stop();
        }
    }
}
