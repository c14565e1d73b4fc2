/*
 * Keeps two per-user tables by plain SQL through the shared data source. Reference 1 numbering
 * lives in AutoIncrementRef1: getNextAutoIncrementRef1Value gives a session the user's highest
 * value plus one as an unconfirmed row, and confirmNextAutoIncrementRef1Value makes it permanent.
 * The remove and cleanup methods drop rows that a session no longer needs. getPeersCount stamps
 * this workstation's ClientSession row and counts the recent rows of the same user, and logout
 * deletes that row. Every public method is synchronized on the one instance, so calls from this
 * process run one at a time.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/**
 * Plain SQL outside the record handlers: the per-user counter of automatic reference 1 values (table
 * AutoIncrementRef1, a value handed to a session stays unconfirmed until its shipment is saved) and the count of
 * workstations working as a user (table ClientSession).
 */
public final class DBDirect {

    /** A workstation that has not asked for the count for this long no longer counts as a peer. */
    private static final long PEER_TIMEOUT_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final DBDirect INSTANCE = new DBDirect();

    private DBDirect() {
    }

    public static DBDirect getInstance() {
        return INSTANCE;
    }

    /** @return the next reference 1 value of the user, held unconfirmed for the session */
    public synchronized long getNextAutoIncrementRef1Value(final UserProfile profile, final long ssid) {
        // The serializable transaction makes the delete, the MAX read and the insert one step
        // against other connections to the same database, which the method lock of this process
        // does not cover.
        try (Connection connection = DataSourceManager.getConnection()) {
            connection.setAutoCommit(false);
            connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            // Dropping this session's earlier unconfirmed value first means a session holds at
            // most one. If that value was the highest, the same number comes back again.
            AbstractRecordDBHandler.executeUpdate(connection, "DELETE FROM AutoIncrementRef1 WHERE userProfile_UID = ? AND SSID = ? AND confirmed = false",
                    Integer.valueOf(profile.getUID()), Long.valueOf(ssid));
            long next = 1;
            // MAX covers confirmed rows and other sessions' unconfirmed ones, so two sessions
            // never get the same value. On an empty table MAX is NULL, getLong returns 0 and the
            // first value is 1. Example: a confirmed 41 and another session's unconfirmed 42 give
            // 43.
            try (PreparedStatement statement = connection.prepareStatement("SELECT MAX(ref1Value) FROM AutoIncrementRef1 WHERE userProfile_UID = ?")) {
                AbstractRecordDBHandler.setParameters(statement, Integer.valueOf(profile.getUID()));
                try (ResultSet rs = statement.executeQuery()) {
                    if (rs.next()) {
                        next = rs.getLong(1) + 1;
                    }
                }
            }
            // The insert joins the same transaction, so the value becomes visible to others only
            // at the commit below.
            insert(connection, profile, ssid, next, false);
            connection.commit();
            return next;
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            // -1 tells the caller that no value could be reserved.
            return -1;
        }
    }

    public synchronized void confirmNextAutoIncrementRef1Value(final UserProfile profile, final long ssid) {
        update("UPDATE AutoIncrementRef1 SET confirmed = true WHERE userProfile_UID = ? AND SSID = ?", Integer.valueOf(profile.getUID()), Long.valueOf(ssid));
        // Every confirmed row below the highest confirmed one is deleted, so one confirmed row per
        // user remains as the floor for the next MAX. Example: a confirmed 41 plus a newly
        // confirmed 42 leaves only 42.
        update("DELETE FROM AutoIncrementRef1 WHERE userProfile_UID = ? AND confirmed = true"
                + " AND ref1Value < (SELECT MAX(ref1Value) FROM AutoIncrementRef1 WHERE userProfile_UID = ? AND confirmed = true)",
                Integer.valueOf(profile.getUID()), Integer.valueOf(profile.getUID()));
    }

    public synchronized void removeUnconfirmedNextAutoIncrementRef1Value(final UserProfile profile, final long ssid) {
        update("DELETE FROM AutoIncrementRef1 WHERE userProfile_UID = ? AND SSID = ? AND confirmed = false", Integer.valueOf(profile.getUID()), Long.valueOf(ssid));
    }

    /** Makes the given value the user's next one. */
    public synchronized void setupNextAutoIncrementRef1Value(final UserProfile profile, final long nextValue) {
        try (Connection connection = DataSourceManager.getConnection()) {
            connection.setAutoCommit(false);
            // Clearing all of the user's rows and storing nextValue - 1 as a confirmed row under
            // SSID 0 makes the next MAX + 1 equal nextValue. For 100 the row holds 99.
            AbstractRecordDBHandler.executeUpdate(connection, "DELETE FROM AutoIncrementRef1 WHERE userProfile_UID = ?", Integer.valueOf(profile.getUID()));
            insert(connection, profile, 0, nextValue - 1, true);
            connection.commit();
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
    }

    /** A login starts the user's only session: values held by earlier sessions are dropped. */
    public synchronized void cleanupNextAutoIncrementRef1TableOnLogin(final UserProfile profile) {
        // Unlike logout, this deletes the unconfirmed rows of every SSID of the user, not just one
        // session's.
        update("DELETE FROM AutoIncrementRef1 WHERE userProfile_UID = ? AND confirmed = false", Integer.valueOf(profile.getUID()));
    }

    public synchronized void cleanupNextAutoIncrementRef1TableOnLogout(final UserProfile profile, final long ssid) {
        removeUnconfirmedNextAutoIncrementRef1Value(profile, ssid);
        // Deleting this process's ClientSession row takes the workstation out of getPeersCount at
        // once, instead of after the 24-hour timeout.
        update("DELETE FROM ClientSession WHERE SSID = ?", Long.valueOf(DataProvider.getSessionID()));
    }

    /** @return how many workstations work as this user, this one included */
    public synchronized int getPeersCount(final UserProfile profile) {
        final Long session = Long.valueOf(DataProvider.getSessionID());
        final Timestamp now = new Timestamp(System.currentTimeMillis());
        // Update-then-insert keeps one heartbeat row per session id. update returns 0 both when no
        // row exists and when the statement failed, and either case tries the insert.
        if (update("UPDATE ClientSession SET userProfile_UID = ?, lastSeen = ? WHERE SSID = ?", Integer.valueOf(profile.getUID()), now, session) == 0) {
            update("INSERT INTO ClientSession (SSID, userProfile_UID, lastSeen) VALUES (?, ?, ?)", session, Integer.valueOf(profile.getUID()), now);
        }
        try (Connection connection = DataSourceManager.getConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM ClientSession WHERE userProfile_UID = ? AND lastSeen > ?")) {
            // Rows older than PEER_TIMEOUT_MILLIS (24 h, 86,400,000 ms) are left out of the count
            // but stay in the table.
            AbstractRecordDBHandler.setParameters(statement, Integer.valueOf(profile.getUID()), new Timestamp(now.getTime() - PEER_TIMEOUT_MILLIS));
            try (ResultSet rs = statement.executeQuery()) {
                // 1 stands for this workstation alone whenever the count cannot be read.
                return rs.next() ? rs.getInt(1) : 1;
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return 1;
        }
    }

    /**
     * Writes through the caller's connection so that the row is part of the caller's transaction.
     */
    private static void insert(final Connection connection, final UserProfile profile, final long ssid, final long value, final boolean confirmed)
            throws SQLException {
        AbstractRecordDBHandler.executeUpdate(connection, "INSERT INTO AutoIncrementRef1 (userProfile_UID, SSID, ref1Value, confirmed) VALUES (?, ?, ?, ?)",
                Integer.valueOf(profile.getUID()), Long.valueOf(ssid), Long.valueOf(value), Boolean.valueOf(confirmed));
    }

    /**
     * Runs on its own connection through the base helper. A failure is logged and reported as 0
     * rows, which callers cannot tell apart from a statement that matched nothing.
     */
    private static int update(final String sql, final Object... parameters) {
        try {
            return AbstractRecordDBHandler.executeUpdate(sql, parameters);
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return 0;
        }
    }
}
