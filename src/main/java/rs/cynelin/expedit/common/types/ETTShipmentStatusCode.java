package rs.cynelin.expedit.common.types;

/**
 * Track-and-trace status of a shipment. The numeric status is the carrier's status code; the description is
 * the text the Expedit server sends in its TTEDSREQ answer.
 */
public enum ETTShipmentStatusCode {
    ENTY(1, "Taken over"),
    TOUR(2, "Out for delivery"),
    DELY(3, "Delivered"),
    DEPO(4, "Stored in depot"),
    _UNKNOWN(-1, "Unknown status"),
    ;
    private final int m_numericStatus;
    private final String m_description;

    private ETTShipmentStatusCode(final int numericStatus, final String description) {
        m_numericStatus = numericStatus;
        m_description = description;
    }

    public int getNumericStatus() {
        return m_numericStatus;
    }

    public String getDescription() {
        return m_description;
    }

    /** @return the status of that name, or _UNKNOWN */
    public static ETTShipmentStatusCode getValueOfSafely(final String name) {
        try {
            return ETTShipmentStatusCode.valueOf(name);
        } catch (final Exception e) {
            return _UNKNOWN;
        }
    }

    /** @return the status with that numeric status, or _UNKNOWN */
    public static ETTShipmentStatusCode toCode(final int numericStatus) {
        for (final ETTShipmentStatusCode code : values()) {
            if (code.m_numericStatus == numericStatus) {
                return code;
            }
        }
        return _UNKNOWN;
    }

    /** @param code a status name or a numeric status; @return the status, or _UNKNOWN */
    public static ETTShipmentStatusCode toCode(final String code) {
        if (code != null && code.trim().matches("-?\\d{1,9}")) {
            return toCode(Integer.parseInt(code.trim()));
        }
        return getValueOfSafely(code == null ? null : code.trim());
    }
}
