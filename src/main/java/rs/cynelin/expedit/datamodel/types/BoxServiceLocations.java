/*
 * Reads the parcel shop and locker table on each call and groups its rows into one instance per
 * service and destination country, in the order each pair first appears. Instances are built only
 * by readAll, which appends to their record lists. getRecords hands out a new array on each call,
 * so callers cannot change the list through it.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

/** The parcel shops or parcel lockers of one destination country. The table is the data file boxservicelocations.csv of this package. */
public class BoxServiceLocations implements IBoxServiceSourceDescriptor {

    private final EServiceCode m_serviceCode;
    private final ECountryCode m_destinationCountryCode;
    private final List<BoxServiceAddressRecord> m_records = new ArrayList<BoxServiceAddressRecord>();

    private BoxServiceLocations(final EServiceCode serviceCode, final ECountryCode destinationCountryCode) {
        m_serviceCode = serviceCode;
        m_destinationCountryCode = destinationCountryCode;
    }

    public EServiceCode getServiceCode() {
        return m_serviceCode;
    }

    public ECountryCode getDestinationCountryCode() {
        return m_destinationCountryCode;
    }

    public BoxServiceAddressRecord[] getRecords() {
        return m_records.toArray(new BoxServiceAddressRecord[m_records.size()]);
    }

    /**
     * The locations of each service and country.
     * Columns: SERVICE;COUNTRY;CODE;TITLE;STREET;HOUSE_NUMBER;POSTAL_CODE;CITY;LATITUDE;LONGITUDE;WORKING_HOURS ('|' between days)
     */
    public static List<BoxServiceLocations> readAll() {
        final List<BoxServiceLocations> sources = new ArrayList<BoxServiceLocations>();
        for (final String[] row : DataTypesUtils.readDataFile("boxservicelocations.csv")) { //$NON-NLS-1$
            // An unknown service name makes Enum.valueOf throw IllegalArgumentException, which
            // ends the whole read.
            final EServiceCode serviceCode = EServiceCode.valueOf(row[0]);
            final ECountryCode countryCode = ECountryCode.getCountryByAbbrevCode(row[1]);
            BoxServiceLocations source = null;
            // At most one group can match, since a group is added only when none does.
            for (final BoxServiceLocations known : sources) {
                if (known.m_serviceCode == serviceCode && known.m_destinationCountryCode == countryCode) {
                    source = known;
                }
            }
            if (source == null) {
                source = new BoxServiceLocations(serviceCode, countryCode);
                sources.add(source);
            }
            // Street and house number are joined and trimmed, so "Main" with an empty house number
            // gives "Main". An empty hours column gives null; otherwise it is split on '|' into
            // one entry per day.
            source.m_records.add(new BoxServiceAddressRecord(row[2], row[3], (row[4] + " " + row[5]).trim(), row[6], null, row[7], //$NON-NLS-1$
                    countryCode, row[8], row[9], row[10].isEmpty() ? null : row[10].split("\\|"))); //$NON-NLS-1$
        }
        return sources;
    }
}
