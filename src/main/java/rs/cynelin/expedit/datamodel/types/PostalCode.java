package rs.cynelin.expedit.datamodel.types;

import java.text.Normalizer;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rs.cynelin.expedit.common.routing.IServiceCenter;
import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * A postal code of the default country with its routing: service center, route, latest pickup time, delivery days
 * and the local services it does not get. The table is the data file postalcodes.csv of this package.
 */
public class PostalCode {

    private static final String DEFAULT_PICKUP_DEADLINE = "16:00"; //$NON-NLS-1$
    private static final int WORKING_DAYS = 0x1F;

    private final String m_postalCode;
    private final String m_subareaCode;
    private final String m_city;
    private final IServiceCenter m_serviceCenter;
    private final String m_pickupDeadline;
    private final int m_routeNr;
    private final int m_deliveryDays;
    private final Set<EServiceCode> m_servicesOff = EnumSet.noneOf(EServiceCode.class);
    private String m_maskCode = ""; //$NON-NLS-1$

    /**
     * @param pickupDeadline latest pickup time "HH:mm", null for the default
     * @param deliveryDays days of regular delivery, bit 0 Monday to bit 6 Sunday; 0 for Monday to Friday
     */
    public PostalCode(final int centerID, final String postalCode, final String subareaCode, final String city,
            final String centerAbbr, final String pickupDeadline, final int routeNr, final int deliveryDays) {
        m_postalCode = postalCode == null ? "" : postalCode.trim(); //$NON-NLS-1$
        m_subareaCode = subareaCode == null || subareaCode.trim().isEmpty() ? m_postalCode : subareaCode.trim();
        m_city = city == null ? "" : city.trim(); //$NON-NLS-1$
        m_serviceCenter = centerAbbr == null ? null : new ServiceCenter(centerID, centerAbbr);
        m_pickupDeadline = pickupDeadline == null || pickupDeadline.isEmpty() ? DEFAULT_PICKUP_DEADLINE : pickupDeadline;
        m_routeNr = routeNr;
        m_deliveryDays = deliveryDays == 0 ? WORKING_DAYS : deliveryDays;
    }

    public String getPostalCode() {
        return m_postalCode;
    }

    public String getSubareaCode() {
        return m_subareaCode;
    }

    public String getCity() {
        return m_city;
    }

    public IServiceCenter getServiceCenter() {
        return m_serviceCenter;
    }

    public int getRouteNr() {
        return m_routeNr;
    }

    /** Today at the latest pickup time of this postal code. */
    public Calendar getPickupDeadlineTime() {
        final String[] parts = m_pickupDeadline.split(":"); //$NON-NLS-1$
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** False only for a local service that this postal code does not get. */
    public boolean isLocalServiceEnabled(final EServiceCode serviceCode) {
        return !m_servicesOff.contains(serviceCode);
    }

    public String getPostalCodeCityFormatted() {
        return getPostalCodeCityFormatted(m_postalCode, m_city);
    }

    boolean isDeliveryDay(final DayOfWeek day) {
        return (m_deliveryDays & (1 << (day.getValue() - 1))) != 0;
    }

    String getMaskCode() {
        return m_maskCode;
    }

    /** "code city", the text of the postal code proposals; {@link #getPostalCode(String)} reads it back. */
    public static String getPostalCodeCityFormatted(final String postalCode, final String city) {
        return ((postalCode == null ? "" : postalCode.trim()) + " " + (city == null ? "" : city.trim())).trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /** The postal codes of the default country. */
    public static List<PostalCode> getPostalCodes() {
        final List<PostalCode> list = Table.BY_COUNTRY.get(AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev().toUpperCase());
        return list == null ? Collections.<PostalCode>emptyList() : list;
    }

    /** The postal code with this code and city, or null. */
    public static PostalCode getPostalCode(final String postalCode, final String city) {
        return getPostalCode(postalCode, city, false);
    }

    /**
     * The postal code with this code and city; when no entry has that city and byCodeAlone is set, the first one
     * with that code. Null if there is none.
     */
    public static PostalCode getPostalCode(final String postalCode, final String city, final boolean byCodeAlone) {
        if (postalCode == null) {
            return null;
        }
        final String cityKey = cityKey(city);
        for (final PostalCode code : getPostalCodes()) {
            if (sameCode(code.m_postalCode, postalCode) && cityKey(code.m_city).equals(cityKey)) {
                return code;
            }
        }
        return byCodeAlone ? getPostalCodeObject(postalCode) : null;
    }

    /** The postal code of a "code city" text as {@link #getPostalCodeCityFormatted(String, String)} makes it, or null. */
    public static PostalCode getPostalCode(final String postalCodeCityFormatted) {
        if (postalCodeCityFormatted == null) {
            return null;
        }
        final String[] parts = postalCodeCityFormatted.trim().split("\\s+", 2); //$NON-NLS-1$
        return parts.length < 2 ? null : getPostalCode(parts[0], parts[1]);
    }

    /** The first postal code with this code, whatever its city, or null. */
    public static PostalCode getPostalCodeObject(final String postalCode) {
        if (postalCode == null) {
            return null;
        }
        for (final PostalCode code : getPostalCodes()) {
            if (sameCode(code.m_postalCode, postalCode)) {
                return code;
            }
        }
        return null;
    }

    /** Codes compare as numbers when both are numeric, so that leading zeros lost on the way do not matter. */
    static boolean sameCode(final String a, final String b) {
        final String x = a.replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
        final String y = b.replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (x.matches("\\d+") && y.matches("\\d+")) { //$NON-NLS-1$ //$NON-NLS-2$
            return x.replaceFirst("^0+(?=.)", "").equals(y.replaceFirst("^0+(?=.)", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        return x.equalsIgnoreCase(y);
    }

    /** City names compare without case, diacritics and the difference between '-' and blanks. */
    private static String cityKey(final String city) {
        if (city == null) {
            return ""; //$NON-NLS-1$
        }
        final String plain = Normalizer.normalize(city.replace('Đ', 'D').replace('đ', 'd'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return plain.replaceAll("[\\s-]+", " ").trim().toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static final class Table {

        /** Columns: COUNTRY;POSTAL_CODE;CITY;CENTER_ID;CENTER_ABBR;ROUTE;PICKUP_DEADLINE;DELIVERY_DAYS;SERVICES_OFF;MASK */
        static final Map<String, List<PostalCode>> BY_COUNTRY = load();

        private static Map<String, List<PostalCode>> load() {
            final Map<String, List<PostalCode>> map = new HashMap<String, List<PostalCode>>();
            for (final String[] row : DataTypesUtils.readDataFile("postalcodes.csv")) { //$NON-NLS-1$
                int days = 0;
                for (final char day : row[7].toCharArray()) {
                    days |= 1 << (day - '1');
                }
                final PostalCode code = new PostalCode(Integer.parseInt(row[3]), row[1], null, row[2], row[4], row[6],
                        Integer.parseInt(row[5]), days);
                for (final String service : row[8].split("\\|")) { //$NON-NLS-1$
                    if (!service.isEmpty()) {
                        code.m_servicesOff.add(EServiceCode.valueOf(service));
                    }
                }
                code.m_maskCode = row[9];
                map.computeIfAbsent(row[0].toUpperCase(), k -> new ArrayList<PostalCode>()).add(code);
            }
            map.replaceAll((k, v) -> Collections.unmodifiableList(v));
            return map;
        }
    }

    private static final class ServiceCenter implements IServiceCenter {

        private final int m_id;
        private final String m_abbr;

        ServiceCenter(final int id, final String abbr) {
            m_id = id;
            m_abbr = abbr;
        }

        @Override
        public String getCenterAbbr() {
            return m_abbr;
        }

        @Override
        public int getCenterID() {
            return m_id;
        }
    }
}
