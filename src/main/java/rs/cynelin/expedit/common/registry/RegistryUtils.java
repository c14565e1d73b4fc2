package rs.cynelin.expedit.common.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads values of the Windows registry; on other systems there are none. */
public class RegistryUtils {

    private static final Pattern VALUE_LINE = Pattern.compile("^\\s+(.+?)\\s{4}REG_\\w+\\s{4}(.*)$");

    /**
     * @param key full key, e.g. "HKEY_LOCAL_MACHINE\\SOFTWARE\\..."
     * @param valueName name of the value in the key
     * @return the value's data, or null when the key or value does not exist or the system has no registry
     * @throws NoSuchMethodException when Windows' registry tool cannot be run
     */
    public String getValue(final String key, final String valueName) throws NoSuchMethodException {
        if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
            return null;
        }
        try {
            final Process process = new ProcessBuilder("reg", "query", key, "/v", valueName).redirectErrorStream(true).start();
            String value = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    final Matcher matcher = VALUE_LINE.matcher(line);
                    if (matcher.matches() && matcher.group(1).equalsIgnoreCase(valueName)) {
                        value = matcher.group(2).trim();
                    }
                }
            }
            return (process.waitFor() == 0) ? value : null;
        } catch (final IOException e) {
            throw new NoSuchMethodException("Windows registry cannot be read: " + e.getMessage());
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
