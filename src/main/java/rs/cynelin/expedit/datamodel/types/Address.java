/*
 * Holds an immutable postal address with value semantics. Two instances are equal when all six
 * fields match, with texts compared null-safely and the country code by identity. hashCode hashes
 * the same six fields, so equal addresses give equal hashes.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.Objects;

/** A postal address as the address widgets and the parcel shop search pass it around. */
public class Address {

    private final String m_streetAddress;
    private final String m_houseNumber;
    private final String m_postalCode;
    private final String m_postalCodeWithSuffix;
    private final String m_city;
    private final ECountryCode m_countryCode;

    public Address(final String streetAddress, final String houseNumber, final String postalCode,
            final String postalCodeWithSuffix, final String city, final ECountryCode countryCode) {
        m_streetAddress = streetAddress;
        m_houseNumber = houseNumber;
        m_postalCode = postalCode;
        m_postalCodeWithSuffix = postalCodeWithSuffix;
        m_city = city;
        m_countryCode = countryCode;
    }

    /** An address whose house number is part of the street address. */
    public Address(final String streetAddress, final String postalCode, final String postalCodeWithSuffix,
            final String city, final ECountryCode countryCode) {
        // The house number becomes the empty text, not null, so such an address equals a
        // six-argument one only if that one also has "" as its house number.
        this(streetAddress, "", postalCode, postalCodeWithSuffix, city, countryCode); //$NON-NLS-1$
    }

    public String getStreetAddress() {
        return m_streetAddress;
    }

    public String getHouseNumber() {
        return m_houseNumber;
    }

    public String getPostalCode() {
        return m_postalCode;
    }

    public String getPostalCodeWithSuffix() {
        return m_postalCodeWithSuffix;
    }

    public String getCity() {
        return m_city;
    }

    public ECountryCode getCountryCode() {
        return m_countryCode;
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof also rejects null, so equals(null) gives false.
        if (!(obj instanceof Address)) {
            return false;
        }
        final Address other = (Address) obj;
        return Objects.equals(m_streetAddress, other.m_streetAddress) && Objects.equals(m_houseNumber, other.m_houseNumber)
                && Objects.equals(m_postalCode, other.m_postalCode) && Objects.equals(m_postalCodeWithSuffix, other.m_postalCodeWithSuffix)
                && Objects.equals(m_city, other.m_city) && m_countryCode == other.m_countryCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_streetAddress, m_houseNumber, m_postalCode, m_postalCodeWithSuffix, m_city, m_countryCode);
    }
}
