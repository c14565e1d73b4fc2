package rs.cynelin.expedit.exchange.b2cpartner;

/** A special shipment type of the B2C partner, priced by its code. */
public final class B2CSpecialShipmentType {

    private final String m_code;
    private final String m_label;

    B2CSpecialShipmentType(final String code, final String label) {
        m_code = code;
        m_label = label;
    }

    public String getCode() {
        return m_code;
    }

    public String getLabel() {
        return m_label;
    }
}
