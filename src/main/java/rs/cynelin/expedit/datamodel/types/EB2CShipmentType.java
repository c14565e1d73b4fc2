package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Shipment types of the B2C partner; records store the name, import files the code.
 */
public enum EB2CShipmentType {

    STANDARD("1", Messages.EB2CShipmentType_STANDARD), //$NON-NLS-1$
    HEAVY("2", Messages.EB2CShipmentType_HEAVY), //$NON-NLS-1$
    HEAVY2("3", Messages.EB2CShipmentType_HEAVY2), //$NON-NLS-1$
    BULKY("4", Messages.EB2CShipmentType_BULKY), //$NON-NLS-1$
    OVERSIZED("5", Messages.EB2CShipmentType_OVERSIZED), //$NON-NLS-1$
    PALETTE("6", Messages.EB2CShipmentType_PALETTE), //$NON-NLS-1$
    SPECIAL("7", Messages.EB2CShipmentType_SPECIAL); //$NON-NLS-1$

    private final String m_code;
    private final String m_label;

    EB2CShipmentType(final String code, final String label) {
        m_code = code;
        m_label = label;
    }

    public String getCode() {
        return m_code;
    }

    public String getLabel() {
        return m_label;
    }

    /** The type an import field names by code, name or label; null when it names none. */
    public static EB2CShipmentType classifyValue(final String text) {
        if (text == null) {
            return null;
        }
        final String value = text.trim();
        for (final EB2CShipmentType type : values()) {
            if (value.equals(type.m_code) || value.equalsIgnoreCase(type.name()) || value.equalsIgnoreCase(type.m_label)) {
                return type;
            }
        }
        return null;
    }

    /** The type stored under this name, else {@link #STANDARD}. */
    public static EB2CShipmentType getValueOfSafely(final String name) {
        for (final EB2CShipmentType type : values()) {
            if (name != null && type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return STANDARD;
    }
}
