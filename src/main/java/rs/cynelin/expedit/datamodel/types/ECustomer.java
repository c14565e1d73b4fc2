package rs.cynelin.expedit.datamodel.types;

/**
 * Customers (carriers) the program is licensed for; the licence names one.
 */
public enum ECustomer {

    CITY_EXPRESS_SERBIA,
    SPS_SLOVAKIA,
    EXPRESS_ONE_BOSNIA,
    EXPRESS_ONE_MONTENEGRO,
    B2C_PARTNER_SERBIA,
    DEMO_ENGLISH,
    _UNDEFINED;

    /** The customer of this name, else {@link #_UNDEFINED}. */
    public static ECustomer getValueOfSafely(final String name) {
        for (final ECustomer customer : values()) {
            if (name != null && customer.name().equalsIgnoreCase(name.trim())) {
                return customer;
            }
        }
        return _UNDEFINED;
    }
}
