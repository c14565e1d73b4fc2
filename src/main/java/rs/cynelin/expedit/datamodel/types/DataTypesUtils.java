/*
 * Static helpers for this package: one parses a compact text setting into an ordered map from
 * service to destination countries, and the other loads a semicolon-separated resource file into
 * trimmed cell arrays for table classes. Nothing is cached, so each call parses or reads afresh.
 */
package rs.cynelin.expedit.datamodel.types;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataTypesUtils {

    private DataTypesUtils() {
    }

    /**
     * Reads the services allowed per destination country, "SERVICE:CC,CC;SERVICE:CC" (service by name, country by
     * two-letter code or name). A service that is not listed is allowed for every country.
     */
    public static Map<EServiceCode, List<ECountryCode>> servicesPerCountryDeserialize(final String data) {
        // Keeps services in order of first appearance; a service listed twice keeps its position,
        // but the later country list replaces the earlier one.
        final Map<EServiceCode, List<ECountryCode>> map = new LinkedHashMap<EServiceCode, List<ECountryCode>>();
        if (data == null) {
            return map;
        }
        for (final String entry : data.split(";")) { //$NON-NLS-1$
            final int colon = entry.indexOf(':');
            // An entry without a colon maps its service to an empty country list.
            final EServiceCode service = EServiceCode.getValueOfSafely(colon < 0 ? entry.trim() : entry.substring(0, colon).trim());
            if (service == EServiceCode._UNDEFINED) {
                continue;
            }
            final List<ECountryCode> countries = new ArrayList<ECountryCode>();
            if (colon >= 0) {
                for (final String code : entry.substring(colon + 1).split(",")) { //$NON-NLS-1$
                    // The abbreviation is tried before the name; for the countries part "RS,
                    // de,RS" this gives SERBIA, GERMANY, and the second RS is dropped as a
                    // duplicate.
                    ECountryCode country = ECountryCode.getCountryByAbbrevCode(code.trim());
                    if (country == null || country == ECountryCode._UNDEFINED) {
                        country = ECountryCode.getValueOfSafely(code.trim());
                    }
                    if (country != null && country != ECountryCode._UNDEFINED && !countries.contains(country)) {
                        countries.add(country);
                    }
                }
            }
            map.put(service, countries);
        }
        return map;
    }

    /** Rows of a ';'-separated data file of this package, without its header line, blank lines and '#' comments. */
    static List<String[]> readDataFile(final String name) {
        final List<String[]> rows = new ArrayList<String[]>();
        // The relative name resolves against this class's package, and the stream is closed on
        // every path.
        try (InputStream in = DataTypesUtils.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("Missing data file " + name); //$NON-NLS-1$
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            // The first line that is neither blank nor a comment is the header and is discarded.
            boolean header = true;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // The comment test uses the untrimmed line, so an indented '#' line is read as
                // data.
                if (line.trim().isEmpty() || line.startsWith("#")) { //$NON-NLS-1$
                    continue;
                }
                if (!header) {
                    // Limit -1 keeps trailing empty cells, so every row keeps its full column
                    // count.
                    final String[] cells = line.split(";", -1); //$NON-NLS-1$
                    for (int i = 0; i < cells.length; i++) {
                        cells[i] = cells[i].trim();
                    }
                    rows.add(cells);
                }
                header = false;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }
}
