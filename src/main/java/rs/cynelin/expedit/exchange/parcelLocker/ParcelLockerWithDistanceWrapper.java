/*
 * Pairs a locker with its distance in whole metres; the constructor is package-private, so
 * getNearestParcelLockers builds these from the finder's results.
 */
package rs.cynelin.expedit.exchange.parcelLocker;

import rs.cynelin.expedit.exchange.parcelShop.ParcelShop;

/** A parcel locker with its distance from the address searched for. */
public class ParcelLockerWithDistanceWrapper {

    private final ParcelLocker m_parcelLocker;
    private final int m_distanceMeters;

    ParcelLockerWithDistanceWrapper(final ParcelLocker parcelLocker, final int distanceMeters) {
        m_parcelLocker = parcelLocker;
        m_distanceMeters = distanceMeters;
    }

    public ParcelLocker getParcelLocker() {
        return m_parcelLocker;
    }

    /**
     * For example, 850 gives "850 m" and 1234 gives "1.2 km".
     */
    public String getDistanceFormatted() {
        return ParcelShop.formatDistance(m_distanceMeters);
    }
}
