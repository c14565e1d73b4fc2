/*
 * Maps one record type to one table and keeps the current user's rows as parsed objects in
 * m_records. load fills the list through query. saveRecord tries an UPDATE by UID and falls back
 * to an INSERT, all in one transaction, and then keeps the list in step with the saved row.
 * Subclasses adjust the behaviour through hook methods: the load condition and its parameters, the
 * extra columns, the stored XML, beforeSave and afterWrite, isListed and prepareNewClone. The
 * static helpers run parameterized statements through connections from DataSourceManager.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.impl.schema.AbstractDocumentFactory;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/**
 * Stores records of one e10 type in one table: the identity column UID, the record's XML text in xmlText and the
 * columns that {@link #getColumns} derives from the record. Keeps the records of the loaded user in memory.
 */
public abstract class AbstractRecordDBHandler<T extends AbstractRecordType> {

    protected final String m_table;
    private final AbstractDocumentFactory<T> m_factory;
    private final Class<T> m_recordClass;
    /**
     * The list is handed out by getRecords itself, so callers that change it change this handler's
     * state.
     */
    protected final List<T> m_records = new ArrayList<T>();
    /**
     * The owner set by the last load; getOwnerUID turns it into the user column's value, with 0
     * when it is null.
     */
    protected UserProfile m_userProfile = null;
    /**
     * The copy most recently placed by saveRecord; load clears it.
     */
    private T m_lastSavedRecord = null;

    protected AbstractRecordDBHandler(final String table, final AbstractDocumentFactory<T> factory, final Class<T> recordClass) {
        m_table = table;
        m_factory = factory;
        m_recordClass = recordClass;
    }

    public Class<T> getRecordClass() {
        return m_recordClass;
    }

    public List<T> getRecords() {
        return m_records;
    }

    public T getLastSavedRecord() {
        return m_lastSavedRecord;
    }

    /** Loads the records that belong to the given user into memory. */
    public synchronized void load(final UserProfile userProfile) {
        m_userProfile = userProfile;
        m_lastSavedRecord = null;
        // Cleared before the query, so a failed query leaves the list empty and the failure is
        // only logged.
        m_records.clear();
        try {
            m_records.addAll(query("SELECT * FROM " + m_table + " WHERE " + getLoadCondition(), getLoadParameters()));
        } catch (Exception e) {
            AppUtils.getLogger().logException(e);
        }
    }

    /** WHERE clause of {@link #load}; the default selects the rows of the loaded user. */
    protected String getLoadCondition() {
        // The ORDER BY is part of this string, so a subclass that overrides the condition decides
        // the order of the list.
        return "userProfile_UID = ? ORDER BY UID";
    }

    protected Object[] getLoadParameters() {
        return new Object[] { Integer.valueOf(getOwnerUID()) };
    }

    protected int getOwnerUID() {
        return m_userProfile == null ? 0 : m_userProfile.getUID();
    }

    /** Columns written besides UID and xmlText; the default is the owning user. */
    protected Map<String, Object> getColumns(final T record) {
        final Map<String, Object> columns = new LinkedHashMap<String, Object>();
        // Subclasses that override this must return a mutable map, because update and insert add
        // xmlText to it.
        columns.put("userProfile_UID", Integer.valueOf(getOwnerUID()));
        return columns;
    }

    /** @return the XML text kept in column xmlText */
    protected String getStoredXml(final T record) {
        return record.xmlText();
    }

    /** Called before a record is written. */
    protected void beforeSave(final T record) {
    }

    /** Called in the saving transaction after the record's row was written. */
    protected void afterWrite(final Connection connection, final T record, final boolean inserted) throws SQLException {
    }

    /** @return whether a saved record belongs in the in-memory list */
    protected boolean isListed(final T record) {
        return true;
    }

    /** Resets a clone that becomes a new record. */
    protected void prepareNewClone(final T clone) {
    }

    public T parse(final String xml) throws XmlException {
        return m_factory.parse(xml);
    }

    /** Runs a SELECT on this handler's table and parses each row's xmlText, with the UID taken from its column. */
    public List<T> query(final String sql, final Object... parameters) throws SQLException, XmlException {
        final List<T> result = new ArrayList<T>();
        try (Connection connection = DataSourceManager.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            setParameters(statement, parameters);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    final T record = parse(rs.getString("xmlText"));
                    // The UID column overrides whatever UID the stored XML carries.
                    record.setUID(rs.getInt("UID"));
                    result.add(record);
                }
            }
        }
        return result;
    }

    public synchronized DBResponse saveRecord(final AbstractRecordType record) {
        try {
            // A record of another e10 type is rebuilt from its XML as this handler's type, keeping
            // its UID.
            final T typed = asRecordType(record);
            beforeSave(typed);
            final int uid;
            try (Connection connection = DataSourceManager.getConnection()) {
                connection.setAutoCommit(false);
                try {
                    final boolean inserted;
                    // An UPDATE that touches no row falls back to INSERT, so a record with UID 7
                    // whose row was deleted is stored again under a new generated UID.
                    if (typed.getUID() > 0 && update(connection, typed)) {
                        inserted = false;
                    } else {
                        typed.setUID(insert(connection, typed));
                        inserted = true;
                    }
                    // afterWrite runs before the commit, so an SQLException from it rolls back the
                    // row's write as well.
                    afterWrite(connection, typed, inserted);
                    connection.commit();
                } catch (SQLException e) {
                    connection.rollback();
                    throw e;
                }
                uid = typed.getUID();
            }
            // The caller's record receives the UID too, even when a parsed copy was saved.
            record.setUID(uid);
            final int index = indexOf(uid);
            // When the list already holds this very object it is kept; otherwise a copy is parsed
            // from the stored XML, so the list never shares the caller's object.
            final T stored = (index >= 0 && m_records.get(index) == typed) ? typed : parse(getStoredXml(typed));
            stored.setUID(uid);
            if (index >= 0) {
                m_records.remove(index);
            }
            if (isListed(stored)) {
                // An updated record keeps its position and a new one is appended, e.g. [3, 5] plus
                // a new record with UID 8 gives [3, 5, 8]. When isListed returns false, the entry
                // is only removed.
                m_records.add(index >= 0 ? index : m_records.size(), stored);
            }
            m_lastSavedRecord = stored;
            return new DBResponse(DBResponse.EDBResponseType.OK, "", Integer.valueOf(uid));
        } catch (Exception e) {
            AppUtils.getLogger().logException(e);
            // For a failed first insert the UID in the response is still the record's original
            // one, usually 0.
            return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage(), Integer.valueOf(record.getUID()));
        }
    }

    /** @param stopOnError stop at the first record that cannot be saved */
    public List<DBResponse> saveRecords(final List<? extends AbstractRecordType> records, final boolean stopOnError) {
        final List<DBResponse> responses = new ArrayList<DBResponse>();
        for (final AbstractRecordType record : records) {
            final DBResponse response = saveRecord(record);
            responses.add(response);
            // Without stopOnError every record is attempted, and there is one response per record
            // in input order.
            if (stopOnError && !response.isOK()) {
                break;
            }
        }
        return responses;
    }

    public synchronized DBResponse deleteRecord(final AbstractRecordType record) {
        try {
            // The response is OK even when no row had this UID; the list entry is removed only if
            // one is present.
            executeUpdate("DELETE FROM " + m_table + " WHERE UID = ?", Integer.valueOf(record.getUID()));
            final int index = indexOf(record.getUID());
            if (index >= 0) {
                m_records.remove(index);
            }
            return DBResponse.OK();
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage(), Integer.valueOf(record.getUID()));
        }
    }

    /**
     * @param createNew the clone becomes a new record (UID 0, state of a fresh record)
     * @return an unsaved copy of the record, of this handler's type
     */
    public T cloneRecord(final AbstractRecordType record, final boolean createNew) throws XmlException {
        // Parsing the XML text yields a copy that shares nothing with the source; with UID 0 the
        // next saveRecord inserts it.
        final T clone = parse(record.xmlText());
        clone.setUID(createNew ? 0 : record.getUID());
        if (createNew) {
            prepareNewClone(clone);
        }
        return clone;
    }

    /** Records of this type cannot be merged unless a handler says how. */
    public DBResponse mergeRecords(final List<? extends AbstractRecordType> records) {
        return new DBResponse(DBResponse.EDBResponseType.WARNING,
                String.format("%s records cannot be merged.", m_recordClass.getSimpleName()));
    }

    protected int indexOf(final int uid) {
        for (int i = 0; i < m_records.size(); i++) {
            if (m_records.get(i).getUID() == uid) {
                return i;
            }
        }
        return -1;
    }

    private T asRecordType(final AbstractRecordType record) throws XmlException {
        if (m_recordClass.isInstance(record)) {
            return m_recordClass.cast(record);
        }
        final T typed = parse(record.xmlText());
        typed.setUID(record.getUID());
        return typed;
    }

    private boolean update(final Connection connection, final T record) throws SQLException {
        final Map<String, Object> columns = getColumns(record);
        columns.put("xmlText", getStoredXml(record));
        final StringBuilder sql = new StringBuilder("UPDATE ").append(m_table).append(" SET ");
        // Columns keep their map order, e.g. {userProfile_UID, xmlText} gives "UPDATE T SET
        // userProfile_UID = ?, xmlText = ? WHERE UID = ?", with the values in that order and the
        // UID last.
        sql.append(String.join(" = ?, ", columns.keySet())).append(" = ? WHERE UID = ?");
        final List<Object> values = new ArrayList<Object>(columns.values());
        values.add(Integer.valueOf(record.getUID()));
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            setParameters(statement, values.toArray());
            // Returns false when no row matched, which makes saveRecord insert instead.
            return statement.executeUpdate() > 0;
        }
    }

    private int insert(final Connection connection, final T record) throws SQLException {
        final Map<String, Object> columns = getColumns(record);
        columns.put("xmlText", getStoredXml(record));
        // For the default columns this gives "INSERT INTO T (userProfile_UID, xmlText) VALUES (?,
        // ?)"; UID is left to the identity column.
        final String sql = String.format("INSERT INTO %s (%s) VALUES (%s)", m_table, String.join(", ", columns.keySet()),
                String.join(", ", Collections.nCopies(columns.size(), "?")));
        try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            setParameters(statement, columns.values().toArray());
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                if (!keys.next()) {
                    throw new SQLException("No UID generated for table " + m_table);
                }
                // The first generated key is the new row's identity value and becomes the record's
                // UID.
                return keys.getInt(1);
            }
        }
    }

    /** Runs one INSERT, UPDATE or DELETE in its own connection. */
    public static int executeUpdate(final String sql, final Object... parameters) throws SQLException {
        try (Connection connection = DataSourceManager.getConnection()) {
            return executeUpdate(connection, sql, parameters);
        }
    }

    /**
     * Does not commit, so it runs inside the caller's transaction, as afterWrite does. The
     * overload above uses a new connection, which commits each statement under JDBC's default
     * auto-commit.
     */
    public static int executeUpdate(final Connection connection, final String sql, final Object... parameters) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            setParameters(statement, parameters);
            return statement.executeUpdate();
        }
    }

    public static void setParameters(final PreparedStatement statement, final Object... parameters) throws SQLException {
        for (int i = 0; i < parameters.length; i++) {
            // A null value is bound as SQL NULL of the parameter's declared type, read from the
            // statement's metadata. JDBC positions start at 1, hence i + 1.
            if (parameters[i] == null) {
                statement.setNull(i + 1, statement.getParameterMetaData().getParameterType(i + 1));
            } else {
                statement.setObject(i + 1, parameters[i]);
            }
        }
    }
}
