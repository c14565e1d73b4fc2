/*
 * Lists the pallet kinds, each with a localized label from Messages; values() returns them in
 * declaration order.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Kinds of pallet counted for cargo shipments.
 */
public enum EPaletteType {

    EURO(Messages.EPaletteType_EURO),
    COMMON(Messages.EPaletteType_COMMON),
    THERMO(Messages.EPaletteType_THERMO);

    private final String m_label;

    EPaletteType(final String label) {
        m_label = label;
    }

    public String getLabel() {
        return m_label;
    }
}
