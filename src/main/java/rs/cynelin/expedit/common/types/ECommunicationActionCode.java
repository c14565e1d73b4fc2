package rs.cynelin.expedit.common.types;

/** Action and answer codes of the messages exchanged with the Expedit server; the name is the code on the wire. */
public enum ECommunicationActionCode {
    /** Liveness check; also an informative answer. */
    INFO,
    /** End-of-day report. */
    EOBD,
    /** Track-and-trace status request. */
    TTEDSREQ,
    PICKUP_ORDER,
    SUPPORT_CALL_REQUEST,
    RESELLER_LOGIN,
    CONFIG_CHANGED_ALL,
    CONFIG_CHANGED_USER_PROFILES,
    BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW,
    /** The server carried out the action. */
    OK_RESPONSE,
    /** The server received the record. */
    DELIVERY_CONFIRMED,
    /** The server failed to carry out the action. */
    ERROR,
    /** The server did not understand the request. */
    UNDEFINED,
    /** Nothing was sent. */
    NO_ACTION,
    /** Not sent; the request was saved to a file. */
    NOT_SEND_SAVED_TO_FILE,
    ;

    /** @return the code of that name, or UNDEFINED */
    public static ECommunicationActionCode getValueOfSafely(final String name) {
        try {
            return ECommunicationActionCode.valueOf(name);
        } catch (final Exception e) {
            return UNDEFINED;
        }
    }
}
