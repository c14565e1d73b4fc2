/*
 * Pairs a shop with its distance in whole metres, rounded and within the search radius;
 * getNearestParcelShops builds these through the package-private constructor.
 */
package rs.cynelin.expedit.exchange.parcelShop;

/** A parcel shop with its distance from the address searched for. */
public class ParcelShopWithDistanceWrapper {

    private final ParcelShop m_parcelShop;
    private final int m_distanceMeters;

    ParcelShopWithDistanceWrapper(final ParcelShop parcelShop, final int distanceMeters) {
        m_parcelShop = parcelShop;
        m_distanceMeters = distanceMeters;
    }

    public ParcelShop getParcelShop() {
        return m_parcelShop;
    }

    /**
     * Below 1000 the metres are shown as they are; 1500 gives "1.5 km".
     */
    public String getDistanceFormatted() {
        return ParcelShop.formatDistance(m_distanceMeters);
    }
}
