package rs.cynelin.expedit.exchange.parcelShop;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;

/**
 * A parcel shop found by the parcel shop finder. The finder geocodes an address and lists the locations around it:
 * GET .../parcelshop/search?type=SHOP|LOCKER&street=&houseNumber=&postalCode=&city=&country=&radius=(metres),
 * answered in UTF-8 text, one ';'-separated record a line: first "ORIGIN;lat;lon" (the address; no lines when
 * it is not found), then "id;company;street;houseNumber;postalCode;city;lat;lon" per location, lat/lon in
 * decimal degrees. Distances, the radius and the order are worked out here.
 */
public class ParcelShop {

    /** Radius of the search for the shop nearest to an imported address. */
    private static final int RESOLVE_RADIUS_METERS = 25000;
    /** Locations this close are the same place. */
    private static final double SAME_PLACE_METERS = 100;
    private static final double EARTH_RADIUS_METERS = 6371008.8;
    private static final String SERVICE_PATH = "://maps.example/parcelshop/search";

    private final String m_id;
    private final String m_company;
    private final Address m_address;
    private final double m_latitude;
    private final double m_longitude;

    protected ParcelShop(final String id, final String company, final Address address, final double latitude,
            final double longitude) {
        m_id = id;
        m_company = company;
        m_address = address;
        m_latitude = latitude;
        m_longitude = longitude;
    }

    /** Builds the locations of one kind from the finder's records. */
    protected interface ILocationFactory<T extends ParcelShop> {
        T create(String id, String company, Address address, double latitude, double longitude);
    }

    /** @return the parcel shops within the radius, nearest first; empty if none, or if the finder fails */
    public static List<ParcelShopWithDistanceWrapper> getNearestParcelShops(final Address address,
            final int maxDistanceMeters) {
        final List<ParcelShopWithDistanceWrapper> result = new ArrayList<ParcelShopWithDistanceWrapper>();
        for (final Map.Entry<ParcelShop, Integer> entry : findNearestLogged("SHOP", address, maxDistanceMeters,
                ParcelShop::new)) {
            result.add(new ParcelShopWithDistanceWrapper(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /** @return each address that has a parcel shop within {@link #RESOLVE_RADIUS_METERS}, with the nearest one */
    public static Map<Address, ParcelShop> resolveAddressesToParcelShops(final List<Address> addresses) {
        final Map<Address, ParcelShop> result = new HashMap<Address, ParcelShop>();
        for (final Address address : addresses) {
            if (!result.containsKey(address)) {
                final List<Map.Entry<ParcelShop, Integer>> nearest = findNearestLogged("SHOP", address,
                        RESOLVE_RADIUS_METERS, ParcelShop::new);
                if (!nearest.isEmpty()) {
                    result.put(address, nearest.get(0).getKey());
                }
            }
        }
        return result;
    }

    /**
     * @return the record of this location among the program's box service records: the one with its id as code,
     *         else the nearest one at the same place, else one with the same postal code and street address;
     *         null if there is none
     */
    public BoxServiceAddressRecord toCompatibleBoxServiceAddressRecord(final List<BoxServiceAddressRecord> records) {
        if (records == null) {
            return null;
        }
        BoxServiceAddressRecord nearest = null;
        double nearestDistance = SAME_PLACE_METERS;
        BoxServiceAddressRecord sameAddress = null;
        final String street = addressKey(Objects.toString(m_address.getStreetAddress(), "")
                + Objects.toString(m_address.getHouseNumber(), ""));
        for (final BoxServiceAddressRecord record : records) {
            if (m_id != null && m_id.equalsIgnoreCase(record.getCode())) {
                return record;
            }
            final double distance = distanceMeters(m_latitude, m_longitude, parseDegrees(record.getLatitude()),
                    parseDegrees(record.getLongitude()));
            if (distance <= nearestDistance) {
                nearest = record;
                nearestDistance = distance;
            }
            if (sameAddress == null && !street.isEmpty() && street.equals(addressKey(record.getAddress()))
                    && m_address.getPostalCode() != null && m_address.getPostalCode().trim().equals(record.getPostalCode())) {
                sameAddress = record;
            }
        }
        return (nearest != null) ? nearest : sameAddress;
    }

    public String getCompany() {
        return m_company;
    }

    public Address getAddress() {
        return m_address;
    }

    /**
     * Asks the finder for the locations of a kind ("SHOP" or "LOCKER") around an address.
     *
     * @return the locations within the radius with their distance in metres, nearest first
     */
    private static <T extends ParcelShop> List<Map.Entry<T, Integer>> findNearest(final String kind,
            final Address address, final int maxDistanceMeters, final ILocationFactory<T> factory) throws IOException {
        ECountryCode country = address.getCountryCode();
        if (country == null || country == ECountryCode._UNDEFINED) {
            country = AppConfiguration.getInstance().getDefaultCountryCode();
        }
        final String url = NetworkUtils.getHttpProtocol() + SERVICE_PATH + "?type=" + kind
                + "&street=" + encode(address.getStreetAddress()) + "&houseNumber=" + encode(address.getHouseNumber())
                + "&postalCode=" + encode(address.getPostalCode()) + "&city=" + encode(address.getCity())
                + "&country=" + encode(country.getCountryCodeAbbrev()) + "&radius=" + maxDistanceMeters;
        double[] origin = null;
        final List<T> candidates = new ArrayList<T>();
        for (final String line : URLUtils.readURLtoStrings(url)) {
            final List<String> f = StringUtils.splitAsList(line, ";", false, true);
            try {
                if (f.size() == 3 && "ORIGIN".equals(f.get(0))) {
                    origin = new double[] {Double.parseDouble(f.get(1)), Double.parseDouble(f.get(2))};
                } else if (f.size() >= 8) {
                    candidates.add(factory.create(f.get(0), f.get(1),
                            new Address(f.get(2), f.get(3), f.get(4), f.get(4), f.get(5), country),
                            Double.parseDouble(f.get(6)), Double.parseDouble(f.get(7))));
                } else if (!line.isBlank()) {
                    throw new IOException("Wrong parcel shop finder line: " + line);
                }
            } catch (final NumberFormatException e) {
                throw new IOException("Wrong position in parcel shop finder line: " + line);
            }
        }
        return (origin == null) ? new ArrayList<Map.Entry<T, Integer>>()
                : sortByDistance(origin[0], origin[1], candidates, maxDistanceMeters);
    }

    /** @return the locations within the radius of the point, with their distance in metres, nearest first */
    protected static <T extends ParcelShop> List<Map.Entry<T, Integer>> sortByDistance(final double latitude,
            final double longitude, final List<T> locations, final int maxDistanceMeters) {
        final List<Map.Entry<T, Integer>> result = new ArrayList<Map.Entry<T, Integer>>();
        for (final T location : locations) {
            final ParcelShop shop = location;
            final long distance = Math.round(distanceMeters(latitude, longitude, shop.m_latitude, shop.m_longitude));
            if (distance <= maxDistanceMeters) {
                result.add(Map.entry(location, (int) distance));
            }
        }
        result.sort(Comparator.comparing(Map.Entry::getValue));
        return result;
    }

    /** Great-circle (haversine) distance in metres; NaN if a position is unknown. */
    private static double distanceMeters(final double lat1, final double lon1, final double lat2, final double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** "123 m" under a kilometre, else "1.2 km". */
    public static String formatDistance(final int meters) {
        return (meters < 1000) ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000.0);
    }

    /** {@link #findNearest} that logs a failure of the finder and gives no locations then. */
    protected static <T extends ParcelShop> List<Map.Entry<T, Integer>> findNearestLogged(final String kind,
            final Address address, final int maxDistanceMeters, final ILocationFactory<T> factory) {
        try {
            return findNearest(kind, address, maxDistanceMeters, factory);
        } catch (final IOException e) {
            AppUtils.getLogger().logError("[PSF001] " + e.getMessage(), true); //$NON-NLS-1$
            return new ArrayList<Map.Entry<T, Integer>>();
        }
    }

    private static double parseDegrees(final String value) {
        try {
            return (value == null) ? Double.NaN : Double.parseDouble(value.trim().replace(',', '.'));
        } catch (final NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String addressKey(final String address) {
        return (address == null) ? "" : StringUtils.unicodeToAscii(address).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private static String encode(final String value) {
        return URLEncoder.encode(value == null ? "" : value.trim(), StandardCharsets.UTF_8);
    }
}
