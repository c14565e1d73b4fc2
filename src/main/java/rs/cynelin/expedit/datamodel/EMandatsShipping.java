package rs.cynelin.expedit.datamodel;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Shipping mandates of a user profile, stored as its billing center code.
 */
public enum EMandatsShipping {

    NATIONAL(1, Messages.EMandatsShipping_NATIONAL),
    NATIONAL_INTERNATIONAL(2, Messages.EMandatsShipping_NATIONAL_INTERNATIONAL);

    private final int m_mandatCode;
    private final String m_description;

    EMandatsShipping(final int mandatCode, final String description) {
        m_mandatCode = mandatCode;
        m_description = description;
    }

    public int getMandatCode() {
        return m_mandatCode;
    }

    public String getDescription() {
        return String.format("%03d - %s", m_mandatCode, m_description); //$NON-NLS-1$
    }

    /** The mandate of this code, else {@link #NATIONAL}. */
    public static EMandatsShipping getValueByCode(final int mandatCode) {
        for (final EMandatsShipping mandat : values()) {
            if (mandat.m_mandatCode == mandatCode) {
                return mandat;
            }
        }
        return NATIONAL;
    }
}
