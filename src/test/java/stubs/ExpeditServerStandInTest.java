/*
 * Drives the StandIns server through the program's client code. Requests are built with
 * CommunicationDataManager.prepareRequest and sent with CommunicationUtils. Tests check the
 * answers or the files the server writes under the class's temporary folder. The server and that
 * folder live for the whole class, so files such as pickups.txt gather data from every test; each
 * test therefore uses its own customer and tracking code. useServer, send and report are
 * package-level helpers that ExampleHostsProxyTest also calls.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.Shipment;
import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

/** The server stand-in through the program's own client code. */
public class ExpeditServerStandInTest {

    /**
     * Server data folder shared by every test of the class; the reports folder, pickups.txt and
     * support-calls.txt are read from it.
     */
    @ClassRule
    public static final TemporaryFolder STORE = new TemporaryFolder();

    private static StandIns s_standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Starts the servers once for the class and points AppConfiguration at their server port.
        s_standIns = StandIns.start(STORE.getRoot(), 0, 0, 0, 3600000);
        useServer(s_standIns);
    }

    @AfterClass
    public static void stopStandIns() {
        s_standIns.stop();
    }

    /**
     * Sets the address on the shared AppConfiguration, so every later client call goes to this
     * server.
     */
    static void useServer(final StandIns standIns) {
        AppConfiguration.getInstance().setServerAddress("localhost", standIns.getServerPort());
    }

    /**
     * Builds the request text for the action and record, and returns the answer record that
     * CommunicationUtils.manageRequestQuiet gives back.
     */
    static AbstractRecordType send(final ECommunicationActionCode action, final AbstractRecordType record) {
        return CommunicationUtils.manageRequestQuiet(CommunicationDataManager.prepareRequest(action, record));
    }

    /**
     * A ServerMessage of the given code, with each line added in order as one message.
     */
    static ServerMessage message(final ECommunicationActionCode code, final String... lines) {
        final ServerMessage message = DataTypesFactory.createServerMessage(code);
        for (final String line : lines) {
            message.addMessage(line);
        }
        return message;
    }

    /** A report of the customer with one shipment of one parcel; it asks for numbers if told to. */
    static EndOfTheDayReport report(final String customer, final String trackingCode, final boolean asksForNumbers) {
        final EndOfTheDayReport report = DataTypesFactory.createEndOfTheDayReport();
        final UserProfile profile = report.addNewUserProfile();
        profile.setUniqueServerUID(customer);
        profile.setCountryCode("SERBIA");
        profile.setServiceCenter(10);
        profile.setEmail(customer.toLowerCase() + "@mail.example");
        report.setPrintTimestamp(new GregorianCalendar(2026, 2, 3, 17, 0));
        // Asking for numbers means only 10 available numbers against a warning level of 200, with
        // the reached flag set; otherwise 900 remain.
        report.setRangeAvailableNumbers(asksForNumbers ? 10 : 900);
        report.setTotalWarningLevel(200);
        report.setRangeWarningLevelReached(asksForNumbers);
        final Shipment shipment = report.addNewShipment();
        shipment.setTotalWeight(2.5);
        shipment.setNumberOfCollis(1);
        // The eobd test looks for this parcel's code in pickups.txt.
        shipment.addNewShipmentServices().setServiceCode(EServiceCode.PICKUP_ORDER.getName());
        final Packet packet = shipment.addNewPackets();
        packet.setTrackingCodeComplete(trackingCode);
        // The base is the code without its first six characters, so 688010000111 gives 000111; a
        // code shorter than six characters throws.
        packet.setTrackingCodeBase(trackingCode.substring(6));
        return report;
    }

    @Test
    public void serverIsAlive() {
        assertTrue(CommunicationUtils.isServerAlive());
    }

    @Test
    public void eobdSentTwiceIsStoredOnce() throws Exception {
        final EndOfTheDayReport report = report("C-1", "688010000111", false);
        assertTrue(CommunicationUtils.isResponseOK(send(ECommunicationActionCode.EOBD, report)));
        // Counted after the first send, because earlier tests may already have stored reports in
        // the shared folder.
        final int stored = new File(STORE.getRoot(), "reports").list().length;
        assertTrue(CommunicationUtils.isResponseOK(send(ECommunicationActionCode.EOBD, report)));
        assertEquals(stored, new File(STORE.getRoot(), "reports").list().length);
        // The repeat also adds no second pickup line for the parcel.
        assertEquals(1, lines("pickups.txt").stream().filter(line -> line.contains("688010000111")).count());
    }

    @Test
    public void ttedsreqAnswersTheStatusHeldForTheShipment() throws Exception {
        send(ECommunicationActionCode.EOBD, report("C-2", "688010000222", false));
        // The admin URL sets the status held for the parcel to DELY; the body is read fully so the
        // request completes before the query.
        final String request = "http://localhost:" + s_standIns.getServerPort() + "/admin/status?tracking=688010000222&status=DELY";
        try (InputStream in = new URL(request).openStream()) {
            in.readAllBytes();
        }
        // Each line is an id and a tracking code; the second code was never reported, and the
        // answer holds no line for it.
        final ServerMessage answer = (ServerMessage) send(ECommunicationActionCode.TTEDSREQ,
                message(ECommunicationActionCode.TTEDSREQ, "7;688010000222", "8;688999999999"));
        assertEquals(1, answer.getMessageArray().length);
        final List<String> fields = StringUtils.splitAsList(answer.getMessageArray(0), ";", false, true);
        assertEquals("7", fields.get(0));
        assertEquals(ETTShipmentStatusCode.DELY.getDescription(), fields.get(1));
        // Throws, and so fails the test, unless the third field is a date in the internal format.
        DateTimeUtils.DATE_FORMAT_INTERNAL.parse(fields.get(2));
        // The shipment's weight of 2.5 comes back with two decimals.
        assertEquals("2.50", fields.get(3));
    }

    @Test
    public void pickupOrderIsRegisteredWithinWorkingHoursOnly() throws Exception {
        // A window of 14:00 to 16:00 lies within the hours 08:00 to 17:00 and is accepted.
        assertTrue(CommunicationUtils.isResponseOK(send(ECommunicationActionCode.PICKUP_ORDER, message(ECommunicationActionCode.PICKUP_ORDER,
                "C-3", "14:00", "16:00", "08:00", "17:00", " 3", "4,50", "Gate 2", "false", "false"))));
        // A window starting at 19:00, after the 17:00 end, is refused.
        assertFalse(CommunicationUtils.isResponseOK(send(ECommunicationActionCode.PICKUP_ORDER, message(ECommunicationActionCode.PICKUP_ORDER,
                "C-3", "19:00", "16:00", "08:00", "17:00", " 3", "4,50", "", "false", "false"))));
    }

    @Test
    public void supportCallRequestIsQueued() throws Exception {
        assertTrue(CommunicationUtils.isResponseOK(send(ECommunicationActionCode.SUPPORT_CALL_REQUEST, message(ECommunicationActionCode.SUPPORT_CALL_REQUEST,
                "PRINTING;OTHER", "Labels come out blank", "+381 11 000 000", "1", "C-4"))));
        // Reads the first queued call, which is this one, since no other test of the class writes
        // support calls.
        assertTrue(lines("support-calls.txt").get(0).contains("Labels come out blank"));
    }

    @Test
    public void resellerLoginChecksThePassword() throws Exception {
        final ResellerProfile login = DataTypesFactory.createResellerProfile();
        login.setUsername("prodavac");
        login.setPassword(CipherUtils.encryptPassword("wrong"));
        // A wrong password comes back with the invalidated flag set rather than as an error.
        assertTrue(((ResellerProfile) send(ECommunicationActionCode.RESELLER_LOGIN, login)).getInvalidated());
        login.setPassword(CipherUtils.encryptPassword("prodavac1"));
        final ResellerProfile reseller = (ResellerProfile) send(ECommunicationActionCode.RESELLER_LOGIN, login);
        // The right password clears the flag and returns the profile with the first name held for
        // that user.
        assertEquals(false, reseller.getInvalidated());
        assertEquals("Amra", reseller.getFirstName());
    }

    @Test
    public void backOfficeRequestsAreServed() throws Exception {
        assertTrue(CommunicationUtils.isResponseOK(send(ECommunicationActionCode.CONFIG_CHANGED_ALL, DataTypesFactory.createServerMessageINFO())));
        assertTrue(CommunicationUtils.isResponseOK(send(ECommunicationActionCode.CONFIG_CHANGED_USER_PROFILES, DataTypesFactory.createServerMessageINFO())));
        // Processing a queued item needs a report; a ServerMessage in its place is refused.
        assertTrue(CommunicationUtils.isResponseOK(send(ECommunicationActionCode.BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW, report("C-5", "688010000555", false))));
        assertFalse(CommunicationUtils.isResponseOK(send(ECommunicationActionCode.BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW, DataTypesFactory.createServerMessageINFO())));
    }

    /**
     * Reads a file from the server's data folder line by line.
     */
    private static List<String> lines(final String name) throws IOException {
        return Files.readAllLines(new File(STORE.getRoot(), name).toPath());
    }
}
