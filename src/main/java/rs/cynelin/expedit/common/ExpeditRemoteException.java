package rs.cynelin.expedit.common;

/** Error reported by the Expedit server; the message is the server's error text. */
public class ExpeditRemoteException extends ExpeditException {

    private static final long serialVersionUID = 1L;

    /**
     * The server's error text passes on unchanged as the message.
     */
    public ExpeditRemoteException(final String errorCode) {
        super(errorCode);
    }
}
