package rs.cynelin.expedit.datamodel.types.remotedelivery;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

/** A parcel shop or parcel locker: its code, address, position and working hours. */
public class BoxServiceAddressRecord {

    private final String m_code;
    private final String m_title;
    private final String m_address;
    private final String m_postalCode;
    private final String m_postalCodeVirtual;
    private final String m_city;
    private final ECountryCode m_countryCode;
    private final String m_latitude;
    private final String m_longitude;
    private final String[] m_workingDays;

    /**
     * @param postalCodeVirtual postal code under which shipments to this location are routed, null if it is the
     *            location's own postal code
     * @param workingDays working hours, one text per day
     */
    public BoxServiceAddressRecord(final String code, final String title, final String address, final String postalCode,
            final String postalCodeVirtual, final String city, final ECountryCode countryCode, final String latitude,
            final String longitude, final String[] workingDays) {
        m_code = code;
        m_title = title;
        m_address = address;
        m_postalCode = postalCode;
        m_postalCodeVirtual = postalCodeVirtual == null ? postalCode : postalCodeVirtual;
        m_city = city;
        m_countryCode = countryCode;
        m_latitude = latitude;
        m_longitude = longitude;
        m_workingDays = workingDays == null ? new String[0] : workingDays.clone();
    }

    public String getCode() {
        return m_code;
    }

    public String getTitle() {
        return m_title;
    }

    public String getAddress() {
        return m_address;
    }

    public String getPostalCode() {
        return m_postalCode;
    }

    public String getPostalCodeVirtual() {
        return m_postalCodeVirtual;
    }

    public String getCity() {
        return m_city;
    }

    public ECountryCode getCountryCode() {
        return m_countryCode;
    }

    public String getLatitude() {
        return m_latitude;
    }

    public String getLongitude() {
        return m_longitude;
    }

    public String[] getWorkingDaysFormatted() {
        return m_workingDays.clone();
    }

    /** The text of the location proposals: "code - title, address, postal code city". */
    public String getDisplayFormat() {
        return String.format("%s - %s, %s, %s %s", m_code, m_title, m_address, m_postalCode, m_city); //$NON-NLS-1$
    }
}
