package rs.cynelin.expedit.datamodel.types;

/**
 * Currency in which cash on delivery is collected; records store the numeric value.
 */
public enum ECashOnDeliveryCurrency {

    NATIONAL(0),
    EUR(1),
    DESTINATION_COUNTRY(2);

    private final int m_numericValue;

    ECashOnDeliveryCurrency(final int numericValue) {
        m_numericValue = numericValue;
    }

    public int getNumericValue() {
        return m_numericValue;
    }

    /** The currency option of this numeric value, else {@link #NATIONAL}. */
    public static ECashOnDeliveryCurrency getValueByNumericCode(final int numericValue) {
        for (final ECashOnDeliveryCurrency currency : values()) {
            if (currency.m_numericValue == numericValue) {
                return currency;
            }
        }
        return NATIONAL;
    }
}
