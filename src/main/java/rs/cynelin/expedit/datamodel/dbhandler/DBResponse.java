/*
 * Carries the outcome of a database operation as an immutable value: a response type, a message
 * that is never null, and an optional record UID.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

/** Outcome of a database operation: type, message and, after a save, the record's UID. */
public class DBResponse {

    public enum EDBResponseType {
        OK, WARNING, ERROR;

        /**
         * Surrounding spaces and case are ignored, so " warning " gives WARNING, while null or any
         * unknown name gives ERROR.
         */
        public static EDBResponseType getValueOfSafely(final String name) {
            for (final EDBResponseType type : values()) {
                if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                    return type;
                }
            }
            return ERROR;
        }
    }

    private final EDBResponseType m_responseType;
    private final String m_message;
    private final Integer m_recordUID;

    public DBResponse(final EDBResponseType responseType, final String message) {
        this(responseType, message, null);
    }

    public DBResponse(final EDBResponseType responseType, final String message, final Integer recordUID) {
        m_responseType = responseType;
        m_message = message == null ? "" : message;
        m_recordUID = recordUID;
    }

    public static DBResponse OK() {
        return new DBResponse(EDBResponseType.OK, "");
    }

    public boolean isOK() {
        // WARNING is not OK, so callers that stop on !isOK() stop on warnings too.
        return m_responseType == EDBResponseType.OK;
    }

    public EDBResponseType getResponseType() {
        return m_responseType;
    }

    public String getMessage() {
        return m_message;
    }

    public Integer getRecordUID() {
        return m_recordUID;
    }
}
