package rs.cynelin.expedit.datamodel.types;

/**
 * Currencies of the countries served, with the symbol shown after an amount.
 */
public enum ECurrencyCode {

    EUR("\u20AC"), //$NON-NLS-1$
    BAM("KM"), //$NON-NLS-1$
    RSD("din."), //$NON-NLS-1$
    HUF("Ft"), //$NON-NLS-1$
    CZK("K\u010D"), //$NON-NLS-1$
    PLN("z\u0142"), //$NON-NLS-1$
    RON("lei"), //$NON-NLS-1$
    DKK("kr."), //$NON-NLS-1$
    SEK("kr"), //$NON-NLS-1$
    GBP("\u00A3"); //$NON-NLS-1$

    private final String m_label;

    ECurrencyCode(final String label) {
        m_label = label;
    }

    public String getLabel() {
        return m_label;
    }
}
