package rs.cynelin.expedit.exchange.parcelLocker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.exchange.parcelShop.ParcelShop;

/** A parcel locker found by the parcel shop finder (type LOCKER); see {@link ParcelShop} for the exchange. */
public class ParcelLocker extends ParcelShop {

    ParcelLocker(final String id, final String company, final Address address, final double latitude,
            final double longitude) {
        super(id, company, address, latitude, longitude);
    }

    /** @return the parcel lockers within the radius, nearest first; empty if none, or if the finder fails */
    public static List<ParcelLockerWithDistanceWrapper> getNearestParcelLockers(final Address address,
            final int maxDistanceMeters) {
        final List<ParcelLockerWithDistanceWrapper> result = new ArrayList<ParcelLockerWithDistanceWrapper>();
        for (final Map.Entry<ParcelLocker, Integer> entry : findNearestLogged("LOCKER", address, maxDistanceMeters,
                ParcelLocker::new)) {
            result.add(new ParcelLockerWithDistanceWrapper(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
