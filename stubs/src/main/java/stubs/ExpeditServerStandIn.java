// Stands in for the Expedit server: answers the program's encrypted requests (POST /expedit) from its own store of plain files.
package stubs;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.MailSettings;
import e10.Packet;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.Shipment;
import e10.TrackingSerie;
import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EConnectivityType;
import rs.cynelin.expedit.datamodel.types.EDeliveryMethod;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import rs.cynelin.expedit.exchange.mail.MailUtils;

/**
 * The store: reports/ (each end-of-day report once, as its plain message), series.txt (tracking-number ranges:
 * land;centre;first number;count;customer;time;delivery method;PENDING or DELIVERED) and delivery/&lt;customer&gt;/ (the
 * .eit answer files of the ranges sent by mail), pickups.txt, support-calls.txt, events.txt, accounts.txt
 * (reseller accounts with plain passwords). Also GET /admin/shipments and /admin/status?tracking=&amp;status=.
 */
final class ExpeditServerStandIn implements MiniHttp.Handler {

    static final int FIRST_TRACKING_NUMBER = 10000000;
    static final int LAST_TRACKING_NUMBER = 99999999;
    static final int RANGE_SIZE = 1000;
    private static final String ACCOUNTS_SEED = "# Reseller accounts: username;password;firstName;lastName;resellerID;address;postalCode;city;countryCode;phoneNr;email\n"
            + "prodavac;prodavac1;Amra;Hodžić;R-0001;Titova 1;71000;Sarajevo;BA;+387 33 000 000;prodavac@vendor.example\n";

    private final File m_store;
    private final ShipmentTracking m_tracking;
    private final MailSettings m_mailSettings;
    private final Set<String> m_pickupKeys = new HashSet<String>();

    ExpeditServerStandIn(final File store, final ShipmentTracking tracking, final MailSettings mailSettings) throws IOException {
        m_store = store;
        m_tracking = tracking;
        m_mailSettings = mailSettings;
        Files.createDirectories(file("reports").toPath());
        if (!file("accounts.txt").exists()) {
            Files.writeString(file("accounts.txt").toPath(), ACCOUNTS_SEED, StandardCharsets.UTF_8);
        }
        reload();
    }

    /** Reads the reports and pickups of the store again. */
    synchronized void reload() throws IOException {
        m_tracking.clear();
        final File[] reports = file("reports").listFiles((dir, name) -> name.endsWith(".txt"));
        for (final File report : reports == null ? new File[0] : reports) {
            try {
                final EndOfTheDayReport eobd = (EndOfTheDayReport) new CommunicationDataManager(
                        Files.readString(report.toPath(), StandardCharsets.UTF_8)).getRecord();
                m_tracking.add(eobd, eobd.getUserProfile().getUniqueServerUID(), report.lastModified());
            } catch (final ExpeditException | ClassCastException e) {
                System.err.println("Report " + report + " unreadable: " + e.getMessage());
            }
        }
        m_pickupKeys.clear();
        for (final String[] pickup : readRecords("pickups.txt")) {
            if (pickup.length > 4 && !pickup[4].isEmpty()) {
                m_pickupKeys.add(pickup[4]);
            }
        }
    }

    @Override
    public MiniHttp.Response handle(final MiniHttp.Request request) throws Exception {
        if ("/expedit".equals(request.m_path) && "POST".equals(request.m_method)) {
            return MiniHttp.Response.text(200, answer(request.bodyText().trim()));
        }
        if ("/admin/shipments".equals(request.m_path)) {
            final StringBuilder list = new StringBuilder();
            final long now = System.currentTimeMillis();
            for (final ShipmentTracking.Parcel parcel : m_tracking.parcels()) {
                final ShipmentTracking.Status status = m_tracking.current(parcel, now);
                list.append(String.join(";", parcel.m_code, parcel.m_customerUID, status.m_code.name(),
                        DateTimeUtils.DATE_FORMAT_INTERNAL.format(new Date(status.m_time)))).append('\n');
            }
            return MiniHttp.Response.text(200, list.toString());
        }
        if ("/admin/status".equals(request.m_path)) {
            final ShipmentTracking.Parcel parcel = m_tracking.find(request.param("tracking"), "");
            final ETTShipmentStatusCode code = ETTShipmentStatusCode.getValueOfSafely(request.param("status"));
            if (parcel == null || code == ETTShipmentStatusCode._UNKNOWN) {
                return MiniHttp.Response.text(400, "Unknown tracking code or status (ENTY, TOUR, DELY, DEPO).\n");
            }
            m_tracking.setStatus(parcel, code, System.currentTimeMillis());
            return MiniHttp.Response.text(200, parcel.m_code + ";" + code.name() + "\n");
        }
        return MiniHttp.Response.text(404, "Not found: " + request.m_path + "\n");
    }

    /** @return the encrypted answer to an encrypted request */
    String answer(final String encryptedRequest) throws ExpeditException {
        ECommunicationActionCode action = ECommunicationActionCode.UNDEFINED;
        AbstractRecordType answer;
        try {
            final CommunicationDataManager request = new CommunicationDataManager(CipherUtils.decrypt(encryptedRequest));
            action = request.getActionCode();
            answer = process(action, request.getRecord());
        } catch (final ExpeditException e) {
            answer = message(ECommunicationActionCode.ERROR, "PARSE_EXCEPTION");
        } catch (final IOException e) {
            answer = message(ECommunicationActionCode.ERROR, "The server could not store the request: " + e.getMessage());
        }
        if (action != ECommunicationActionCode.INFO) {
            log(action.name() + " -> " + (answer instanceof ServerMessage ? ((ServerMessage) answer).getCode() : answer.schemaType().getName().getLocalPart()));
        }
        return CipherUtils.encrypt(CommunicationDataManager.prepareRequest(action, answer));
    }

    private AbstractRecordType process(final ECommunicationActionCode action, final AbstractRecordType record) throws IOException {
        final String[] lines = record instanceof ServerMessage ? ((ServerMessage) record).getMessageArray() : new String[0];
        switch (action) {
            case INFO:
                return lines.length > 3 && DBHandlerTRKSeries.SERIES_REQUEST.equals(lines[0]) ? deliverSeries(lines)
                        : message(ECommunicationActionCode.OK_RESPONSE);
            case EOBD:
            case BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW:
                return record instanceof EndOfTheDayReport ? endOfDay((EndOfTheDayReport) record)
                        : message(ECommunicationActionCode.ERROR, "Not an end-of-day report: " + record.schemaType().getName().getLocalPart());
            case TTEDSREQ:
                return statuses(lines);
            case PICKUP_ORDER:
                return pickupOrder(lines);
            case SUPPORT_CALL_REQUEST:
                return supportCall(lines);
            case RESELLER_LOGIN:
                return record instanceof ResellerProfile ? resellerLogin((ResellerProfile) record)
                        : message(ECommunicationActionCode.ERROR, "Not a reseller profile.");
            case CONFIG_CHANGED_ALL:
            case CONFIG_CHANGED_USER_PROFILES:
                append("events.txt", System.currentTimeMillis() + ";" + action.name());
                reload();
                return message(ECommunicationActionCode.OK_RESPONSE);
            default:
                return message(ECommunicationActionCode.ERROR, "This server serves no " + action.name() + " request and gives no licence.");
        }
    }

    private synchronized ServerMessage endOfDay(final EndOfTheDayReport report) throws IOException {
        final UserProfile profile = report.getUserProfile();
        final String customer = profile == null ? "" : text(profile.getUniqueServerUID()).trim();
        if (customer.isEmpty()) {
            return message(ECommunicationActionCode.ERROR, "The report names no customer (uniqueServerUID).");
        }
        final File file = file("reports/" + identity(report, customer) + ".txt");
        if (file.exists()) {
            return message(ECommunicationActionCode.OK_RESPONSE, "Report received before.");
        }
        Files.writeString(file.toPath(), CommunicationDataManager.prepareRequest(ECommunicationActionCode.EOBD, report), StandardCharsets.UTF_8);
        m_tracking.add(report, customer, file.lastModified());
        final List<String> answer = new ArrayList<String>();
        answer.add("Report stored: " + report.getShipmentArray().length + " shipments.");
        for (final Shipment shipment : report.getShipmentArray()) {
            final String code = firstTrackingCode(shipment);
            if (!shipment.getInvalidated() && ShipmentUtils.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)
                    && code != null && m_pickupKeys.add(code)) {
                final String shipper = shipment.getShipper() == null ? "" : text(shipment.getShipper().getName()) + ", "
                        + text(shipment.getShipper().getAddress()) + ", " + text(shipment.getShipper().getPostalCode()) + " "
                        + text(shipment.getShipper().getCity());
                answer.add("Pickup order " + appendRecord("pickups.txt", "EOBD", customer, code, shipper,
                        Integer.toString(shipment.getNumberOfCollis()), Double.toString(shipment.getTotalWeight())));
            }
        }
        if (report.getRangeWarningLevelReached()) {
            answer.add(allocateSeries(profile, customer));
        }
        return message(ECommunicationActionCode.OK_RESPONSE, answer.toArray(new String[0]));
    }

    /**
     * Gives the customer the next free range (numbers are unique over all ranges) for its country and centre. A client
     * that works without connection (mode NONE) gets it by mail as an answer file; otherwise it waits for its INFO request.
     */
    private String allocateSeries(final UserProfile profile, final String customer) throws IOException {
        final ECountryCode country = ECountryCode.getValueOfSafely(profile.getCountryCode());
        final int center = profile.getServiceCenter();
        if (country == ECountryCode._UNDEFINED || center < 0 || center > 999) {
            return "No tracking numbers: the profile names no country or a service centre outside 0-999.";
        }
        final int land = country.getNumericCountryCode();
        int next = FIRST_TRACKING_NUMBER;
        final List<String[]> series = readRecords("series.txt");
        for (final String[] s : series) {
            next = Math.max(next, Integer.parseInt(s[2]) + Integer.parseInt(s[3]));
        }
        if (next + RANGE_SIZE - 1 > LAST_TRACKING_NUMBER) {
            return "No tracking numbers left.";
        }
        final boolean offline = profile.getWorkspaceConfigurationProfile() != null && EConnectivityType.NONE.name()
                .equalsIgnoreCase(profile.getWorkspaceConfigurationProfile().getConnectionMode());
        final String[] record = { Integer.toString(land), Integer.toString(center), Integer.toString(next), Integer.toString(RANGE_SIZE),
                customer, Long.toString(System.currentTimeMillis()), (offline ? EDeliveryMethod.SMTP : EDeliveryMethod.HTTP).name(),
                offline ? "DELIVERED" : "PENDING" };
        final String range = String.format("%d-%03d %d-%d", land, center, next, next + RANGE_SIZE - 1);
        append("series.txt", String.join(";", record));
        if (!offline) {
            log("Tracking numbers " + range + " for " + customer + ", delivered on the program's next request");
            return "Tracking numbers " + range;
        }
        final File delivery = file("delivery/" + customer.replaceAll("[^A-Za-z0-9._-]", "_")
                + String.format("/trk-%d-%03d-%d.eit", land, center, next));
        Files.createDirectories(delivery.getParentFile().toPath());
        try {
            Files.writeString(delivery.toPath(), CipherUtils.encrypt(CommunicationDataManager.prepareRequest(ECommunicationActionCode.EOBD,
                    serie(record, series.size() + 1))), ECodePage.CP1252.getCharset());
        } catch (final ExpeditException e) {
            throw new IOException(e.getMessage(), e);
        }
        final String email = text(profile.getEmail()).trim();
        if (m_mailSettings != null && !email.isEmpty()) {
            try {
                MailUtils.sendMailWithFileAttachments(m_mailSettings, new String[] { email }, "Expedit tracking numbers " + range,
                        "The attached Expedit answer file holds the tracking numbers " + range + ".", Map.of(delivery.getName(), delivery));
            } catch (final Exception e) {
                System.err.println("Mail to " + email + " failed: " + e.getMessage());
            }
        }
        log("Tracking numbers " + range + " for " + customer + ": " + delivery);
        return "Tracking numbers " + range;
    }

    /**
     * INFO lines: SERIES_REQUEST, customer, country code, service centre. Answers the customer's oldest range not yet
     * delivered and marks it delivered; a customer that never had a range gets its first one now.
     */
    private synchronized AbstractRecordType deliverSeries(final String[] lines) throws IOException {
        final String customer = lines[1].trim();
        if (customer.isEmpty()) {
            return message(ECommunicationActionCode.ERROR, "The request names no customer (uniqueServerUID).");
        }
        if (readRecords("series.txt").stream().noneMatch(s -> s[4].equals(customer))) {
            final UserProfile profile = UserProfile.Factory.newInstance();
            profile.setCountryCode(lines[2]);
            profile.setServiceCenter(lines[3].trim().matches("\\d{1,3}") ? Integer.parseInt(lines[3].trim()) : -1);
            final String allocated = allocateSeries(profile, customer);
            if (readRecords("series.txt").stream().noneMatch(s -> s[4].equals(customer))) {
                return message(ECommunicationActionCode.ERROR, allocated);
            }
        }
        final List<String[]> series = readRecords("series.txt");
        for (int i = 0; i < series.size(); i++) {
            final String[] s = series.get(i);
            if (s[4].equals(customer) && s.length > 7 && "PENDING".equals(s[7])) {
                s[7] = "DELIVERED";
                Files.write(file("series.txt").toPath(), series.stream().map(r -> String.join(";", r)).toList(), StandardCharsets.UTF_8);
                log("Tracking numbers " + s[0] + "-" + s[1] + " " + s[2] + " delivered to " + customer);
                return serie(s, i + 1);
            }
        }
        return message(ECommunicationActionCode.OK_RESPONSE, "No tracking numbers waiting.");
    }

    private static TrackingSerie serie(final String[] record, final int uid) {
        final TrackingSerie serie = TrackingSerie.Factory.newInstance();
        serie.setUID(uid);
        serie.setLandNumber(Integer.parseInt(record[0]));
        serie.setServiceCenter(Integer.parseInt(record[1]));
        serie.setBaseCode(Integer.parseInt(record[2]));
        serie.setNumbersCount(Integer.parseInt(record[3]));
        serie.setInvalidated(false);
        serie.setUserUniqueServerUID(record[4]);
        serie.setDeliveryMethod(record[6]);
        serie.setApprovedOnServer(true);
        serie.setDeliveredToClient(true);
        return serie;
    }

    private ServerMessage statuses(final String[] lines) {
        final ServerMessage answer = message(ECommunicationActionCode.OK_RESPONSE);
        final long now = System.currentTimeMillis();
        for (final String line : lines) {
            final List<String> f = StringUtils.splitAsList(line, ";", false, true);
            final ShipmentTracking.Parcel parcel = f.size() == 2 ? m_tracking.find(f.get(1), "") : null;
            if (parcel != null) {
                final ShipmentTracking.Status status = m_tracking.current(parcel, now);
                answer.addMessage(String.join(";", f.get(0), status.m_code.getDescription(),
                        DateTimeUtils.DATE_FORMAT_INTERNAL.format(new Date(status.m_time)), String.format(Locale.US, "%.2f", parcel.m_shipmentWeight)));
            }
        }
        return answer;
    }

    private ServerMessage pickupOrder(final String[] lines) throws IOException {
        if (lines.length < 10 || text(lines[0]).isBlank()) {
            return message(ECommunicationActionCode.ERROR, "Incomplete pickup order.");
        }
        try {
            final SimpleDateFormat time = new SimpleDateFormat("HH:mm");
            time.setLenient(false);
            final Date pickup = time.parse(lines[1].trim());
            final Date latest = time.parse(lines[2].trim());
            final Date from = time.parse(lines[3].trim());
            final Date to = time.parse(lines[4].trim());
            final int parcels = Integer.parseInt(lines[5].trim());
            final double weight = CommonUtils.parseDouble(lines[6]);
            if (parcels <= 0 || weight < 0) {
                return message(ECommunicationActionCode.ERROR, "A pickup needs at least one parcel.");
            }
            if (pickup.before(from) || pickup.after(to) || pickup.after(latest)) {
                return message(ECommunicationActionCode.ERROR, String.format("The pickup time %s is outside the working hours %s-%s or after %s.",
                        lines[1].trim(), lines[3].trim(), lines[4].trim(), lines[2].trim()));
            }
        } catch (final ParseException | NumberFormatException e) {
            return message(ECommunicationActionCode.ERROR, "Wrong pickup order: " + e.getMessage());
        }
        return message(ECommunicationActionCode.OK_RESPONSE, "Pickup order " + appendRecord("pickups.txt", "ORDER", lines[0].trim(),
                "", lines[1], lines[2], lines[3], lines[4], lines[5].trim(), lines[6], lines[8], lines[9], text(lines[7])));
    }

    private ServerMessage supportCall(final String[] lines) throws IOException {
        try {
            final int count = lines.length >= 4 ? Integer.parseInt(lines[3].trim()) : -1;
            if (count < 0 || lines.length != 4 + count || text(lines[2]).isBlank()) {
                return message(ECommunicationActionCode.ERROR, "A call request needs the problems, a description, a phone number and the users.");
            }
        } catch (final NumberFormatException e) {
            return message(ECommunicationActionCode.ERROR, "Wrong number of users: " + lines[3]);
        }
        final String users = String.join(",", Arrays.copyOfRange(lines, 4, lines.length));
        return message(ECommunicationActionCode.OK_RESPONSE, "Call request " + appendRecord("support-calls.txt", text(lines[0]),
                text(lines[2]), users, text(lines[1])));
    }

    private ResellerProfile resellerLogin(final ResellerProfile login) throws IOException {
        final ResellerProfile answer = DataTypesFactory.createResellerProfile();
        answer.setUsername(text(login.getUsername()));
        answer.setInvalidated(true);
        for (final String[] a : readRecords("accounts.txt")) {
            if (a.length >= 11 && a[0].equals(text(login.getUsername()).trim()) && CipherUtils.passwordMatch(a[1], login.getPassword())) {
                answer.setPassword(login.getPassword());
                answer.setFirstName(a[2]);
                answer.setLastName(a[3]);
                answer.setResellerID(a[4]);
                answer.setAddress(a[5]);
                answer.setPostalCode(a[6]);
                answer.setCity(a[7]);
                answer.setCountryCode(a[8]);
                answer.setPhoneNr(a[9]);
                answer.setEmail(a[10]);
                answer.setInvalidated(false);
            }
        }
        return answer;
    }

    /** The report's identity: customer, print time and every tracking code, whatever UID the client gave it. */
    private static String identity(final EndOfTheDayReport report, final String customer) {
        final TreeSet<String> codes = new TreeSet<String>();
        for (final Shipment shipment : report.getShipmentArray()) {
            for (final Packet packet : shipment.getPacketsArray()) {
                codes.add(text(packet.getTrackingCodeComplete()) + (packet.getInvalidated() ? "-" : "+"));
            }
        }
        final String printed = report.getPrintTimestamp() == null ? "" : Long.toString(report.getPrintTimestamp().getTimeInMillis());
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(
                    (customer + "|" + printed + "|" + String.join(",", codes)).getBytes(StandardCharsets.UTF_8)));
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String firstTrackingCode(final Shipment shipment) {
        for (final Packet packet : shipment.getPacketsArray()) {
            if (!packet.getInvalidated() && packet.getTrackingCodeComplete() != null && !packet.getTrackingCodeComplete().isBlank()) {
                return packet.getTrackingCodeComplete().trim();
            }
        }
        return null;
    }

    private static ServerMessage message(final ECommunicationActionCode code, final String... lines) {
        final ServerMessage message = DataTypesFactory.createServerMessage(code);
        for (final String line : lines) {
            message.addMessage(line);
        }
        return message;
    }

    /** Appends "number;time;fields..." and returns the record's number (its line number). */
    private synchronized String appendRecord(final String name, final String... fields) throws IOException {
        final String number = Integer.toString(readRecords(name).size() + 1);
        final StringBuilder line = new StringBuilder(number).append(';').append(System.currentTimeMillis());
        for (final String field : fields) {
            line.append(';').append(text(field).replaceAll("[;\r\n]+", " ").trim());
        }
        append(name, line.toString());
        return number;
    }

    private List<String[]> readRecords(final String name) throws IOException {
        final List<String[]> records = new ArrayList<String[]>();
        if (file(name).isFile()) {
            for (final String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    records.add(line.split(";", -1));
                }
            }
        }
        return records;
    }

    private void append(final String name, final String line) throws IOException {
        Files.writeString(file(name).toPath(), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private File file(final String name) {
        return new File(m_store, name);
    }

    private static String text(final String value) {
        return value == null ? "" : value;
    }

    private static void log(final String line) {
        System.out.println("[server] " + line);
    }
}
