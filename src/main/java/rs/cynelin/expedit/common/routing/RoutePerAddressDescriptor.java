/*
 * Holds an address to be routed together with its postal code's default depot and route, fixed at
 * construction. Equality and hashing cover all eight fields, so two descriptors built from the
 * same inputs select the same map entry.
 */
package rs.cynelin.expedit.common.routing;

import java.util.Objects;

/** An address to be routed, with its postal code's default depot and route; a value usable as a map key. */
public final class RoutePerAddressDescriptor {

    private final String m_rawAddress;
    private final int m_postalCode;
    private final String m_city;
    private final boolean m_parcelShopAddress;
    private final boolean m_parcelLockerAddress;
    private final String m_centerAbbr;
    private final int m_centerID;
    private final int m_defaultRouteNumber;

    /**
     * Nothing is checked here: the three strings may be null and any numbers are stored as given.
     */
    public RoutePerAddressDescriptor(final String rawAddress, final int postalCode, final String city,
            final boolean parcelShopAddress, final boolean parcelLockerAddress, final String centerAbbr,
            final int centerID, final int defaultRouteNumber) {
        m_rawAddress = rawAddress;
        m_postalCode = postalCode;
        m_city = city;
        m_parcelShopAddress = parcelShopAddress;
        m_parcelLockerAddress = parcelLockerAddress;
        m_centerAbbr = centerAbbr;
        m_centerID = centerID;
        m_defaultRouteNumber = defaultRouteNumber;
    }

    public String getRawAddress() {
        return m_rawAddress;
    }

    public int getPostalCode() {
        return m_postalCode;
    }

    public String getCity() {
        return m_city;
    }

    public boolean isParcelShopAddress() {
        return m_parcelShopAddress;
    }

    public boolean isParcelLockerAddress() {
        return m_parcelLockerAddress;
    }

    public String getCenterAbbr() {
        return m_centerAbbr;
    }

    public int getCenterID() {
        return m_centerID;
    }

    public int getDefaultRouteNumber() {
        return m_defaultRouteNumber;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // A null argument fails this test and yields false; the class is final, so no subclass can
        // make the comparison one-sided.
        if (!(obj instanceof RoutePerAddressDescriptor)) {
            return false;
        }
        final RoutePerAddressDescriptor other = (RoutePerAddressDescriptor) obj;
        // The primitives are compared first and the strings last. Objects.equals counts two null
        // fields as equal, and the raw address is compared exactly, so "Main 1" and "main 1" make
        // different keys.
        return m_postalCode == other.m_postalCode && m_parcelShopAddress == other.m_parcelShopAddress
                && m_parcelLockerAddress == other.m_parcelLockerAddress && m_centerID == other.m_centerID
                && m_defaultRouteNumber == other.m_defaultRouteNumber && Objects.equals(m_rawAddress, other.m_rawAddress)
                && Objects.equals(m_city, other.m_city) && Objects.equals(m_centerAbbr, other.m_centerAbbr);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps equal descriptors in one hash
        // bucket; a field added to one method must be added to the other.
        return Objects.hash(m_rawAddress, m_postalCode, m_city, m_parcelShopAddress, m_parcelLockerAddress,
                m_centerAbbr, m_centerID, m_defaultRouteNumber);
    }
}
