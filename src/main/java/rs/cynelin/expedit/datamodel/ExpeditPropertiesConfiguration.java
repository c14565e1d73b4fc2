/*
 * Reads plain key=value settings from one or more URLs into a single Properties set, where later
 * loads override keys already present. The typed getters all go through getString, which trims the
 * value, and fall back to the given default when a key is missing or cannot be parsed.
 */
package rs.cynelin.expedit.datamodel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Plain "key=value" settings file. Each load adds its keys over those already loaded.
 */
public class ExpeditPropertiesConfiguration {

    private final Properties m_properties = new Properties();

    public void load(final URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // Reading with a UTF-8 reader instead of a byte stream keeps non-Latin-1 characters
            // intact.
            m_properties.load(reader);
        }
    }

    public String getString(final String key, final String defaultValue) {
        final String value = m_properties.getProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        final String value = getString(key, ""); //$NON-NLS-1$
        // Both a missing and an empty value give the default; any other text is true only when it
        // equals "true", ignoring case.
        return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(final String key, final int defaultValue) {
        try {
            // A missing key parses the default's own text; a trimmed value such as " 12 " gives
            // 12, and a non-number gives the default.
            return Integer.parseInt(getString(key, Integer.toString(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDouble(final String key, final double defaultValue) {
        try {
            return Double.parseDouble(getString(key, Double.toString(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
