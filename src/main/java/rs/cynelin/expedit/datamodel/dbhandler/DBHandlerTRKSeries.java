/*
 * Stores tracking-number series and hands out their numbers to shipments. Saving a series maps it
 * by range to any existing row. A new valid series then gets one TrackingSerieEntry per number not
 * already present, and invalidating a series invalidates its unprinted entries. Shipments obtain
 * numbers by reservation inside a transaction; the numbers are later marked printed or
 * invalidated, while release and cleanup return unprinted reservations to the free pool. Outside
 * network mode, counting numbers first pulls new series from the server. reloadIfChangedRemotely
 * compares a count-and-max-UID fingerprint.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.ServerMessage;
import e10.TrackingSerie;
import e10.UserProfile;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import rs.cynelin.expedit.exchange.communicator.HttpCommunication;

/**
 * Tracking-number series as the server delivers them (table TrackingSerie) and their numbers, one row each in table
 * TrackingSerieEntry: free, reserved for a shipment (reserved_SSID = the reserving session), printed or invalidated.
 */
public class DBHandlerTRKSeries extends AbstractRecordDBHandler<TrackingSerie> {

    /** Share of a user's latest series below which more numbers are requested. */
    private static final int WARNING_LEVEL_PERCENT = 20;

    /**
     * Shared FROM/WHERE tail appended after each SELECT list. Its single placeholder is the user's
     * server UID, and it admits only unprinted, valid entries of valid series. Callers append
     * further AND conditions, ORDER BY and FETCH clauses after it.
     */
    private static final String USER_ENTRIES = " FROM TrackingSerieEntry e JOIN TrackingSerie s ON s.UID = e.trackingSerie_UID"
            + " WHERE s.userUniqueServerUID = ? AND s.invalidated = false AND e.invalidated = false AND e.printed = false";

    /**
     * First line of the INFO request for the series approved for a user; then uniqueServerUID, country code and
     * service centre. The server answers one series (TrackingSerie) per request, a ServerMessage when none is left.
     */
    public static final String SERIES_REQUEST = "TRACKING_SERIES";

    /**
     * Minimum gap between two server requests in receiveSeriesFromServer: one minute.
     */
    private static final long SERVER_ASK_INTERVAL_MS = 60000;

    /**
     * Fingerprint of the TrackingSerie table taken at the last load; reloadIfChangedRemotely
     * compares against it.
     */
    private String m_remoteState = "";
    /**
     * Time of the last server request. Starting at 0 lets the first eligible call ask immediately.
     */
    private long m_lastServerAsk = 0;

    public DBHandlerTRKSeries() {
        super("TrackingSerie", TrackingSerie.Factory, TrackingSerie.class);
    }

    @Override
    protected String getLoadCondition() {
        // Every series is loaded when there is no profile or the profile is system or
        // administrator; otherwise only the series of the user's server UID.
        final boolean all = m_userProfile == null || m_userProfile.getSystem() || m_userProfile.getAdministrator();
        return all ? "1 = 1 ORDER BY UID" : "userUniqueServerUID = ? ORDER BY UID";
    }

    @Override
    protected Object[] getLoadParameters() {
        // The parameters are derived from the same condition string, so the placeholder count
        // always matches getLoadCondition.
        return getLoadCondition().startsWith("1 = 1") ? new Object[0] : new Object[] { getUserServerUID() };
    }

    @Override
    public synchronized void load(final UserProfile userProfile) {
        super.load(userProfile);
        // The fingerprint is taken right after loading, so a later reloadIfChangedRemotely reacts
        // only to changes made after this point.
        m_remoteState = readRemoteState();
    }

    @Override
    protected Map<String, Object> getColumns(final TrackingSerie serie) {
        final Map<String, Object> columns = new LinkedHashMap<String, Object>();
        columns.put("landNumber", Integer.valueOf(serie.getLandNumber()));
        columns.put("serviceCenter", Integer.valueOf(serie.getServiceCenter()));
        columns.put("baseCode", Integer.valueOf(serie.getBaseCode()));
        columns.put("numbersCount", Integer.valueOf(serie.getNumbersCount()));
        // A missing user server UID is stored as an empty string.
        columns.put("userUniqueServerUID", serie.getUserUniqueServerUID() == null ? "" : serie.getUserUniqueServerUID());
        columns.put("invalidated", Boolean.valueOf(serie.getInvalidated()));
        return columns;
    }

    /** A series is known by its range (land, centre, first number), whatever UID the server gave it. */
    @Override
    protected void beforeSave(final TrackingSerie serie) {
        // Sets the UID of the row that already holds this land number, service centre and base
        // code, or 0 when no row does. On a database error the UID is left as received and the
        // error is only logged.
        try (Connection connection = DataSourceManager.getConnection(); PreparedStatement statement = connection.prepareStatement(
                "SELECT UID FROM TrackingSerie WHERE landNumber = ? AND serviceCenter = ? AND baseCode = ?")) {
            setParameters(statement, Integer.valueOf(serie.getLandNumber()), Integer.valueOf(serie.getServiceCenter()),
                    Integer.valueOf(serie.getBaseCode()));
            try (ResultSet rs = statement.executeQuery()) {
                serie.setUID(rs.next() ? rs.getInt(1) : 0);
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
    }

    /** A new series gets one entry per number; numbers that exist already (in any series) are skipped. */
    @Override
    protected void afterWrite(final Connection connection, final TrackingSerie serie, final boolean inserted) throws SQLException {
        if (serie.getInvalidated()) {
            // Invalidating a series invalidates its entries that were not printed yet; printed
            // numbers keep their state.
            executeUpdate(connection, "UPDATE TrackingSerieEntry SET invalidated = true WHERE trackingSerie_UID = ? AND printed = false",
                    Integer.valueOf(serie.getUID()));
        }
        // Entries are created only for a series that was just inserted, is valid and has a
        // positive count; updating an existing series never adds entries.
        if (!inserted || serie.getInvalidated() || serie.getNumbersCount() <= 0) {
            return;
        }
        final int first = serie.getBaseCode();
        // Example: base code 1000 and 50 numbers give the inclusive range 1000 to 1049.
        final int last = first + serie.getNumbersCount() - 1;
        final Set<Integer> existing = new HashSet<Integer>();
        // Numbers already present in any series within that range are collected first, so no
        // number gets a second entry.
        try (PreparedStatement statement = connection.prepareStatement("SELECT numberCode FROM TrackingSerieEntry WHERE numberCode BETWEEN ? AND ?")) {
            setParameters(statement, Integer.valueOf(first), Integer.valueOf(last));
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    existing.add(Integer.valueOf(rs.getInt(1)));
                }
            }
        }
        // All missing numbers go in one batch on the caller's connection, so they share its
        // transaction.
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO TrackingSerieEntry (trackingSerie_UID, numberCode) VALUES (?, ?)")) {
            for (int number = first; number <= last; number++) {
                if (!existing.contains(Integer.valueOf(number))) {
                    setParameters(statement, Integer.valueOf(serie.getUID()), Integer.valueOf(number));
                    statement.addBatch();
                }
            }
            statement.executeBatch();
        }
    }

    /** @return [0] numbers free for the user, [1] numbers reserved for shipments and not printed yet */
    public int[] getAvailableNumbersCount() {
        // Series are fetched here only outside network mode, before counting.
        if (!AppConfiguration.getInstance().isNetworkMode()) {
            receiveSeriesFromServer();
        }
        final int[] counts = new int[2];
        try (Connection connection = DataSourceManager.getConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT e.reserved, COUNT(*)" + USER_ENTRIES + " GROUP BY e.reserved")) {
            setParameters(statement, getUserServerUID());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // The query groups by the reserved flag, so at most two rows arrive; a flag
                    // with no entries leaves its slot at 0. Example: 70 free and 5 reserved
                    // numbers give [70, 5].
                    counts[rs.getBoolean(1) ? 1 : 0] = rs.getInt(2);
                }
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
        return counts;
    }

    /** @return the count of free numbers at which more numbers are due: a share of the user's latest series */
    public int getWarningNumbersLevel() {
        try (Connection connection = DataSourceManager.getConnection(); PreparedStatement statement = connection.prepareStatement(
                "SELECT numbersCount FROM TrackingSerie WHERE userUniqueServerUID = ? AND invalidated = false ORDER BY UID DESC FETCH FIRST 1 ROWS ONLY")) {
            setParameters(statement, getUserServerUID());
            try (ResultSet rs = statement.executeQuery()) {
                // The latest series is the one with the highest UID. Integer arithmetic truncates:
                // 500 numbers give 100, and 4 numbers give 0. No valid series, or a database
                // error, gives 0.
                return rs.next() ? rs.getInt(1) * WARNING_LEVEL_PERCENT / 100 : 0;
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return 0;
        }
    }

    /**
     * Reserves numbers for a shipment (UID 0: the unsaved shipment of this session). Numbers it holds already are
     * kept, extra ones released. When there are not enough free numbers, nothing more is reserved.
     * @return the shipment's reserved numbers, ascending
     */
    public synchronized List<TrackingSerieEntry> getNumberReservations(final Integer shipmentUID, final int count) {
        // A null or zero shipment UID selects the session's pending reservations, keyed by session
        // ID with shipment_UID 0.
        final int uid = shipmentUID == null ? 0 : shipmentUID.intValue();
        final long session = DataProvider.getSessionID();
        try (Connection connection = DataSourceManager.getConnection()) {
            // Releases and reservations run in one transaction, so a shortage can be undone as a
            // whole.
            connection.setAutoCommit(false);
            try {
                final String heldCondition = uid > 0 ? "e.shipment_UID = ?" : "e.shipment_UID = 0 AND e.reserved_SSID = ?";
                // Rows come as [entry UID, land number, service centre, number code], ordered by
                // number.
                final List<int[]> held = selectEntries(connection, "SELECT e.UID, s.landNumber, s.serviceCenter, e.numberCode" + USER_ENTRIES
                        + " AND e.reserved = true AND " + heldCondition + " ORDER BY e.numberCode", getUserServerUID(),
                        uid > 0 ? (Object) Integer.valueOf(uid) : (Object) Long.valueOf(session));
                // Surplus numbers are released from the end, so the lowest ones are kept. Example:
                // five held and three asked frees the two highest.
                while (held.size() > count) {
                    release(connection, held.remove(held.size() - 1)[0]);
                }
                if (held.size() < count) {
                    final List<int[]> free = selectEntries(connection, "SELECT e.UID, s.landNumber, s.serviceCenter, e.numberCode" + USER_ENTRIES
                            + " AND e.reserved = false ORDER BY e.numberCode FETCH FIRST " + (count - held.size()) + " ROWS ONLY", getUserServerUID());
                    // Starts false when fewer free rows were found than needed, and the && then
                    // skips every further update. Each update also requires reserved = false, so a
                    // row taken meanwhile by another session returns 0 and fails the reservation.
                    boolean reserved = free.size() == count - held.size();
                    for (final int[] entry : free) {
                        reserved = reserved && executeUpdate(connection,
                                "UPDATE TrackingSerieEntry SET reserved = true, reserved_SSID = ?, shipment_UID = ? WHERE UID = ? AND reserved = false",
                                Long.valueOf(session), Integer.valueOf(uid), Integer.valueOf(entry[0])) == 1;
                    }
                    if (reserved) {
                        held.addAll(free);
                        held.sort((a, b) -> Integer.compare(a[3], b[3]));
                    } else {
                        // Undoes this call's new reservations. The earlier held list is returned
                        // unchanged, so the caller gets fewer numbers than it asked for.
                        connection.rollback();
                    }
                }
                connection.commit();
                return toEntries(held);
            } catch (SQLException e) {
                // Any SQL failure undoes the whole transaction and is passed to the outer handler,
                // which logs it and returns an empty list.
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return new ArrayList<TrackingSerieEntry>();
        }
    }

    /** @return the next free numbers, without reserving them */
    public List<TrackingSerieEntry> getNumbersLookup(final int count) {
        try (Connection connection = DataSourceManager.getConnection()) {
            // A negative count is clamped to 0 before it is written into the FETCH clause.
            return toEntries(selectEntries(connection, "SELECT e.UID, s.landNumber, s.serviceCenter, e.numberCode" + USER_ENTRIES
                    + " AND e.reserved = false ORDER BY e.numberCode FETCH FIRST " + Math.max(count, 0) + " ROWS ONLY", getUserServerUID()));
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return new ArrayList<TrackingSerieEntry>();
        }
    }

    /** Frees the unprinted numbers reserved for the shipment; UID 0 frees all reserved by this session. */
    public synchronized void releaseReservedNumbers(final int shipmentUID) {
        try {
            if (shipmentUID > 0) {
                // Printed numbers stay bound to their shipment; only unprinted reservations return
                // to the free pool.
                executeUpdate("UPDATE TrackingSerieEntry SET reserved = false, reserved_SSID = 0, shipment_UID = 0"
                        + " WHERE shipment_UID = ? AND reserved = true AND printed = false", Integer.valueOf(shipmentUID));
            } else {
                // Without a shipment UID, every unprinted reservation of this session is freed,
                // including those attached to saved shipments.
                executeUpdate("UPDATE TrackingSerieEntry SET reserved = false, reserved_SSID = 0, shipment_UID = 0"
                        + " WHERE reserved_SSID = ? AND reserved = true AND printed = false", Long.valueOf(DataProvider.getSessionID()));
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
    }

    /** Frees reservations of shipments that no longer wait for labels (deleted, invalidated or printed). */
    public synchronized void cleanup() {
        try {
            // Session-only reservations (shipment_UID 0) are left alone. Any other reservation
            // survives only while its shipment is an unprinted, non-invalidated Shipment row.
            executeUpdate("UPDATE TrackingSerieEntry SET reserved = false, reserved_SSID = 0, shipment_UID = 0"
                    + " WHERE reserved = true AND printed = false AND shipment_UID > 0"
                    + " AND shipment_UID NOT IN (SELECT UID FROM Shipment WHERE printed = false AND invalidated = false)");
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
    }

    /** Marks numbers as printed on the labels of a shipment. */
    public void setNumbersPrinted(final Connection connection, final int shipmentUID, final List<TrackingSerieEntry> entries) throws SQLException {
        for (final TrackingSerieEntry entry : entries) {
            // Rows are matched by number code alone and rebound to this shipment. Running on the
            // caller's connection lets the marking share the caller's transaction.
            executeUpdate(connection, "UPDATE TrackingSerieEntry SET printed = true, shipment_UID = ? WHERE numberCode = ?",
                    Integer.valueOf(shipmentUID), Integer.valueOf(entry.getNumberCode()));
        }
    }

    /** Marks the numbers of a shipment as invalidated (its labels were printed, the shipment was deleted). */
    public void invalidateNumbers(final Connection connection, final int shipmentUID) throws SQLException {
        // Only printed numbers are invalidated; unprinted reservations of the shipment are left
        // for cleanup or releaseReservedNumbers.
        executeUpdate(connection, "UPDATE TrackingSerieEntry SET invalidated = true WHERE shipment_UID = ? AND printed = true",
                Integer.valueOf(shipmentUID));
    }

    public void reload() {
        // Reloads with the profile already loaded, which also refreshes the remote-state
        // fingerprint.
        load(m_userProfile);
    }

    /** In network mode other workstations add series: reloads when the series table changed. */
    public void reloadIfChangedRemotely() {
        // The check compares only the row count and the highest UID of TrackingSerie; a change in
        // either triggers a full reload.
        if (!readRemoteState().equals(m_remoteState)) {
            reload();
        }
    }

    /**
     * Outside network mode, online and with a user logged in: asks the Expedit server at most once a minute for the
     * series approved for the user (a new user gets a first range) and stores them.
     */
    private void receiveSeriesFromServer() {
        // getUserServerUID returns an empty string when no profile is loaded, so the && chain
        // stops before m_userProfile is dereferenced.
        if (ProxySettings.getInstance().hasInternetConnection() && !getUserServerUID().isEmpty() && !m_userProfile.getSystem()
                && System.currentTimeMillis() - m_lastServerAsk >= SERVER_ASK_INTERVAL_MS) {
            // The time is recorded before sending, so a failed request also waits a full interval
            // before the next try.
            m_lastServerAsk = System.currentTimeMillis();
            final ServerMessage request = DataTypesFactory.createServerMessageINFO();
            // The message lines after SERIES_REQUEST are the server UID, the country code (empty
            // when unset) and the service centre as decimal text.
            request.setMessageArray(new String[] { SERIES_REQUEST, getUserServerUID(),
                    m_userProfile.getCountryCode() == null ? "" : m_userProfile.getCountryCode(), Integer.toString(m_userProfile.getServiceCenter()) });
            try {
                // The request is encrypted once, and the same text is sent on every round of the
                // loop.
                final String encrypted = CipherUtils.encrypt(CommunicationDataManager.prepareRequest(ECommunicationActionCode.INFO, request));
                AbstractRecordType answer;
                // The server answers one series per request, so the request repeats until the
                // answer is not a TrackingSerie; each series received is saved through saveRecord.
                while ((answer = new CommunicationDataManager(HttpCommunication.sendAndReceive(encrypted, null, null)).getRecord()) instanceof TrackingSerie) {
                    saveRecord(answer);
                }
                // A ServerMessage carrying the OK response code is not logged; any other code is
                // logged with its message lines joined by spaces.
                if (answer instanceof ServerMessage message && !ECommunicationActionCode.OK_RESPONSE.name().equals(message.getCode())) {
                    AppUtils.getLogger().logWarning(String.join(" ", message.getMessageArray()));
                }
            } catch (IOException | ExpeditException e) {
                // Network and protocol failures produce only a warning; counting goes on with the
                // numbers already stored.
                AppUtils.getLogger().logWarning("Tracking numbers not received from the server: " + e.getMessage());
            }
        }
    }

    private String readRemoteState() {
        try (Connection connection = DataSourceManager.getConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*), MAX(UID) FROM TrackingSerie");
                ResultSet rs = statement.executeQuery()) {
            // Example: three series with highest UID 17 give 3:17. An empty table reads MAX as SQL
            // NULL, which getInt returns as 0, giving 0:0. On a database error the state is an
            // empty string.
            return rs.next() ? rs.getInt(1) + ":" + rs.getInt(2) : "";
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return "";
        }
    }

    private String getUserServerUID() {
        // Empty when no profile is loaded or the profile has no server UID; the SQL filters then
        // match series stored with an empty user server UID.
        final String uid = m_userProfile == null ? null : m_userProfile.getUniqueServerUID();
        return uid == null ? "" : uid;
    }

    /**
     * Every SQL passed here must select exactly four integer columns in this order: entry UID,
     * land number, service centre, number code.
     */
    private static List<int[]> selectEntries(final Connection connection, final String sql, final Object... parameters) throws SQLException {
        final List<int[]> entries = new ArrayList<int[]>();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            setParameters(statement, parameters);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    entries.add(new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4) });
                }
            }
        }
        return entries;
    }

    private static void release(final Connection connection, final int entryUID) throws SQLException {
        // Clears the reservation of one entry by UID without checking its current state, inside
        // the caller's transaction.
        executeUpdate(connection, "UPDATE TrackingSerieEntry SET reserved = false, reserved_SSID = 0, shipment_UID = 0 WHERE UID = ?",
                Integer.valueOf(entryUID));
    }

    private List<TrackingSerieEntry> toEntries(final List<int[]> rows) {
        // True only when a profile is loaded and it does not print the routing label on the
        // sticker; the same flag goes to every entry.
        final boolean cnetPrintsRoutingLabel = m_userProfile != null && !m_userProfile.getPrintRoutingLabelOnSticker();
        final List<TrackingSerieEntry> entries = new ArrayList<TrackingSerieEntry>();
        for (final int[] row : rows) {
            // The entry UID in row[0] is not carried into the result.
            entries.add(new TrackingSerieEntry(row[1], row[2], row[3], cnetPrintsRoutingLabel));
        }
        return entries;
    }
}
