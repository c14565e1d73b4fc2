package rs.cynelin.expedit.common.gui.handlers.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;
import e10.Shipment;
import e10.UserLicence;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.print.PrintPdfJobTest;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import stubs.StandIns;

/**
 * The end of the day numbers and prints the open shipment, prints the day report and sends it to the server (stand-in).
 * With the licence's remote pickup-label mailing, the shipper of pickup shipments gets their labels and report by mail.
 */
public class EOBDJobTest extends AbstractJobTest {

    /**
     * GreenMail listens on a free port and is started and stopped around each test by the rule;
     * only the mailing test reads what it received.
     */
    @Rule
    public final GreenMailRule m_smtp = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());

    @Test
    public void dayIsClosedPrintedAndSent() throws Exception {
        final StandIns standIns = StandIns.start(m_folder.newFolder("store"), 0, 0, 0, 3600000);
        try {
            setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
            AppConfiguration.getInstance().setServerAddress("localhost", standIns.getServerPort());
            // Five numbers from base code 4400, enough for the two parcels of the shipment saved
            // next.
            saveTrackingSerie(4400, 5);
            saveShipment("Day Receiver", 2, "");
            // File names already in the print folder, so that assertPrinted only accepts files
            // added by this run.
            final List<String> before = printedFiles();

            assertTrue(new EOBDHandler().executeCommand(m_data.getDBHandlerShipment(), m_data.getShipments()).isOK());
            final File[] sent = new File(m_folder.getRoot(), "store/reports").listFiles();
            assertEquals(1, sent.length);
            assertTrue(Files.readString(sent[0].toPath()).contains("Day Receiver"));
            m_data.loadHandlersAll(m_user);
            assertEquals(0, m_data.getShipments().size());
            final EndOfTheDayReport report = m_data.getDBHandlerEOBD().getRecords().get(0);
            assertTrue(report.getDeliveredToServer() && report.getServerConfirmed());
            // 2 valid parcels, from the single shipment saved with two parcels.
            assertEquals(2, report.getNumberOfParcelsValid());
            assertPrinted("ExpSticker_", before);
            assertPrinted("ExpReport_", before);
        } finally {
            standIns.stop();
        }
    }

    @Test
    public void vehicleWithoutShipmentsSendsNoReport() throws Exception {
        final StandIns standIns = StandIns.start(m_folder.newFolder("store"), 0, 0, 0, 3600000);
        try {
            setCustomer(ECustomer.B2C_PARTNER_SERBIA, ECountryCode.SERBIA);
            AppConfiguration.getInstance().setServerAddress("localhost", standIns.getServerPort());
            // With vehicle selection on, the shipment is moved to vehicle 2 and saved again;
            // exactly one report file is then expected.
            m_data.getUserProfile().setFeatureVehicleSelection(true);
            saveTrackingSerie(4600, 5);
            final Shipment shipment = saveShipment("Second Van Receiver", 1, "");
            shipment.setVehicleUID(2);
            assertTrue(m_data.getDBHandlerShipment().saveRecord(shipment).isOK());

            assertTrue(new EOBDHandler().executeCommand(m_data.getDBHandlerShipment(), m_data.getShipments()).isOK());
            assertEquals(1, new File(m_folder.getRoot(), "store/reports").list().length);
        } finally {
            standIns.stop();
        }
    }

    @Test
    public void pickupLabelsAndReportAreMailedToTheRemoteShipper() throws Exception {
        final StandIns standIns = StandIns.start(m_folder.newFolder("store"), 0, 0, 0, 3600000);
        final UserLicence licence = m_data.getUserLicence();
        try {
            setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
            licence.setUseRemotePickupLabelsMailing(true);
            AppConfiguration.getInstance().setServerAddress("localhost", standIns.getServerPort());
            m_data.getUserProfile().getWorkspaceConfigurationProfile().setMailSettings(DataTypesFactory.createMailSettings("localhost",
                    m_smtp.getSmtp().getPort(), "", 0, false, false, false, "", "", "office@mail.example", "", "Office"));
            saveTrackingSerie(4500, 5);
            for (final String receiver : new String[] { "Ana Receiver", "Boris Receiver" }) {
                final Shipment shipment = DataTypesFactory.createShipment();
                shipment.getShipper().setName("Remote Shipper");
                shipment.getShipper().setEmail("remote@mail.example");
                shipment.getReceiver().setName(receiver);
                shipment.setNumberOfCollis(1);
                // Both shipments are pickup orders from the same shipper address, so a single mail
                // is expected for the two.
                shipment.addNewShipmentServices().setServiceCode(EServiceCode.PICKUP_ORDER.getName());
                assertTrue(m_data.getDBHandlerShipment().saveRecord(shipment).isOK());
            }

            assertTrue(new EOBDHandler().executeCommand(m_data.getDBHandlerShipment(), m_data.getShipments()).isOK());
            final MimeMessage[] mails = m_smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("remote@mail.example", mails[0].getAllRecipients()[0].toString());
            final Multipart parts = (Multipart) mails[0].getContent();
            assertEquals(3, parts.getCount()); // the text, the labels, the report
            // Parts 1 and 2 are the PDFs, and each must name both receivers; part 0 is the text.
            for (int i = 1; i < 3; i++) {
                final File pdf = m_folder.newFile();
                ((MimeBodyPart) parts.getBodyPart(i)).saveFile(pdf);
                final String text = PrintPdfJobTest.pdfText(pdf);
                assertTrue(text, text.contains("Ana Receiver") && text.contains("Boris Receiver"));
            }
        } finally {
            // The flag was set on the session's licence, so it is cleared even after a failure.
            licence.setUseRemotePickupLabelsMailing(false);
            standIns.stop();
        }
    }
}
