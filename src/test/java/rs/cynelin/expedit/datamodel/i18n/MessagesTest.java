/*
 * Checks the NLS keys in Messages. Every public static String field must have text other than the
 * "NLS missing message" marker. Three formatted texts must hold the number of %s their callers
 * fill. The Slovak properties must match the English keys and placeholders.
 * assertSlovakLikeEnglish and load are public static and can take any bundle class and base name.
 */
package rs.cynelin.expedit.datamodel.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Properties;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void everyKeyHasAText() throws IllegalAccessException {
        for (final Field field : Messages.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                // get(null) reads the value of a static field.
                final String text = (String) field.get(null);
                // The field name is the failure message, so a failure names the key.
                assertFalse(field.getName(), text == null || text.startsWith("NLS missing message"));
            }
        }
    }

    @Test
    public void formattedTextsHaveThePlaceholdersTheirCallersFill() {
        assertEquals(5, count(Messages._MSG_NEXT_DELIVERY_DAY_SATDELY_QUESTION));
        assertEquals(3, count(Messages._MSG_NEXT_DELIVERY_DAY_INFO));
        assertEquals(1, count(Messages._Q_SERVICE_NOT_ACTIVATED));
    }

    @Test
    public void slovakTextsHaveTheKeysAndPlaceholdersOfTheEnglishOnes() throws IOException {
        assertSlovakLikeEnglish(Messages.class, "messages");
    }

    /** base_sk.properties beside the English base.properties (found as the class finds it): the same keys, each with the same placeholders in the same order. */
    public static void assertSlovakLikeEnglish(final Class<?> messages, final String base) throws IOException {
        final Properties english = load(messages, base + ".properties");
        final Properties slovak = load(messages, base + "_sk.properties");
        // Comparing key sets fails on a missing or an extra key in either file.
        assertEquals(base, english.keySet(), slovak.keySet());
        for (final String key : english.stringPropertyNames()) {
            // Placeholders are compared as lists, so their order and count must match, not just
            // their presence.
            assertEquals(base + " " + key, placeholders(english.getProperty(key)), placeholders(slovak.getProperty(key)));
        }
    }

    public static Properties load(final Class<?> messages, final String name) throws IOException {
        final Properties properties = new Properties();
        // A relative name is resolved in the class's package. A missing file gives a null stream,
        // and Properties.load then throws NullPointerException.
        try (InputStream in = messages.getResourceAsStream(name)) {
            properties.load(in); // ISO-8859-1, as NLS reads it
        }
        return properties;
    }

    private static List<String> placeholders(final String text) {
        // Matches java.util.Formatter specifiers (optional argument index, flags, width,
        // precision, and a conversion that includes %t… and %%) as well as MessageFormat {n}
        // indices. For example, "%1$s of {0}" yields ["%1$s", "{0}"].
        return Pattern.compile("%(\\d+\\$)?[-#+ 0,(]*\\d*(\\.\\d+)?([tT]?[a-zA-Z%])|\\{\\d+\\}").matcher(text).results()
                .map(MatchResult::group).collect(Collectors.toList());
    }

    private static int count(final String text) {
        // A limit of -1 keeps trailing empty strings, so a text ending in %s is still counted.
        // "a%sb%s" splits into 3 parts, giving 2.
        return text.split("%s", -1).length - 1;
    }
}
