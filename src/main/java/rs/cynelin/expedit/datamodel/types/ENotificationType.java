package rs.cynelin.expedit.datamodel.types;

/**
 * How a person is notified of a shipment; addresses store the name, CIF files the numeric value.
 */
public enum ENotificationType {

    NONE(0),
    GSM(1),
    EMAIL(2),
    BOTH(3);

    private final int m_numericValue;

    ENotificationType(final int numericValue) {
        m_numericValue = numericValue;
    }

    /** The type of a numeric value given as text, else {@link #NONE}. */
    public static ENotificationType getSafelyByNumericValue(final String value) {
        for (final ENotificationType type : values()) {
            if (value != null && value.trim().equals(Integer.toString(type.m_numericValue))) {
                return type;
            }
        }
        return NONE;
    }
}
