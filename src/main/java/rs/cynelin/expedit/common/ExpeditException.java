package rs.cynelin.expedit.common;

/** Error of the program's own logic, with a message fit to show to the user. */
public class ExpeditException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message is shown as it is, so it must read well to a user.
     */
    public ExpeditException(final String message) {
        super(message);
    }
}
