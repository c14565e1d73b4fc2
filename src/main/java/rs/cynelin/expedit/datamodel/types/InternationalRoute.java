package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * Route of parcels from the default country to a destination country: the partner's delivery center and tour that
 * the routing label carries. The table is the data file internationalroutes.csv of this package.
 */
public class InternationalRoute {

    private final ECountryCode m_countryCode;
    private final int m_deliveryCenter;
    private final int m_deliveryTour;

    private InternationalRoute(final ECountryCode countryCode, final int deliveryCenter, final int deliveryTour) {
        m_countryCode = countryCode;
        m_deliveryCenter = deliveryCenter;
        m_deliveryTour = deliveryTour;
    }

    public ECountryCode getCountryCode() {
        return m_countryCode;
    }

    public int getDeliveryCenter() {
        return m_deliveryCenter;
    }

    public int getDeliveryTour() {
        return m_deliveryTour;
    }

    /** The route from the default country to this country, or null if there is none. Columns: FROM;TO;CENTER;TOUR */
    public static InternationalRoute getInternationalRoute(final ECountryCode destination) {
        final String from = AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev();
        for (final String[] row : DataTypesUtils.readDataFile("internationalroutes.csv")) { //$NON-NLS-1$
            if (row[0].equalsIgnoreCase(from) && row[1].equalsIgnoreCase(destination.getCountryCodeAbbrev())) {
                return new InternationalRoute(destination, Integer.parseInt(row[2]), Integer.parseInt(row[3]));
            }
        }
        return null;
    }
}
