/*
 * Represents one drop box row and builds them from the shared data file: every query re-reads
 * dropboxmachines.csv through DataTypesUtils.readDataFile, filters rows by the first column and
 * wraps the matching ones. Fields are immutable text, coordinates included, so nothing is parsed
 * or cached.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.ArrayList;
import java.util.List;

/** A parcel drop box. The table is the data file dropboxmachines.csv of this package. */
public class DropBoxMachine {

    private final String m_code;
    private final String m_address;
    private final String m_postalCode;
    private final String m_city;
    private final String m_latitude;
    private final String m_longitude;

    /**
     * Cell 0 is the country and is not kept; a row with fewer than seven cells throws
     * ArrayIndexOutOfBoundsException.
     */
    private DropBoxMachine(final String[] row) {
        m_code = row[1];
        m_address = row[2];
        m_postalCode = row[3];
        m_city = row[4];
        m_latitude = row[5];
        m_longitude = row[6];
    }

    public String getCode() {
        return m_code;
    }

    public String getAddress() {
        return m_address;
    }

    public String getPostalCode() {
        return m_postalCode;
    }

    public String getCity() {
        return m_city;
    }

    public String getLatitude() {
        return m_latitude;
    }

    public String getLongitude() {
        return m_longitude;
    }

    /** The text of the drop box proposals: "code - address, postal code city". */
    public String getDisplayFormat() {
        return String.format("%s - %s, %s %s", m_code, m_address, m_postalCode, m_city); //$NON-NLS-1$
    }

    /** Drop boxes of a country. Columns: COUNTRY;CODE;ADDRESS;POSTAL_CODE;CITY;LATITUDE;LONGITUDE */
    public static List<DropBoxMachine> getDropBoxMachines(final ECountryCode countryCode) {
        final List<DropBoxMachine> list = new ArrayList<DropBoxMachine>();
        for (final String[] row : DataTypesUtils.readDataFile("dropboxmachines.csv")) { //$NON-NLS-1$
            // Codes match case-insensitively; a null country matches nothing and yields an empty
            // list.
            if (countryCode != null && row[0].equalsIgnoreCase(countryCode.getCountryCodeAbbrev())) {
                list.add(new DropBoxMachine(row));
            }
        }
        return list;
    }

    /** Countries that have drop boxes. */
    public static List<ECountryCode> getActiveCountries() {
        final List<ECountryCode> countries = new ArrayList<ECountryCode>();
        for (final String[] row : DataTypesUtils.readDataFile("dropboxmachines.csv")) { //$NON-NLS-1$
            // An unrecognised code maps to _UNDEFINED, which is then listed once like any country;
            // order follows first appearance in the file.
            final ECountryCode country = ECountryCode.getCountryByAbbrevCode(row[0]);
            if (!countries.contains(country)) {
                countries.add(country);
            }
        }
        return countries;
    }
}
