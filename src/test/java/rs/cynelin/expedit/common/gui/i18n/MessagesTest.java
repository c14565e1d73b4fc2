/*
 * Checks the message bundles by reflection and by reading property files. The first test reads
 * every public static String field of three Messages classes. It fails on a null text or on a text
 * that starts with the missing-message marker, and names the class and field in the failure. The
 * second test uses the data model's helper to compare the Slovak property files with the English
 * ones. The third checks that each %key in plugin.xml is defined in the bundle localization.
 */
package rs.cynelin.expedit.common.gui.i18n;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static rs.cynelin.expedit.datamodel.i18n.MessagesTest.assertSlovakLikeEnglish;
import static rs.cynelin.expedit.datamodel.i18n.MessagesTest.load;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void everyKeyOfTheThreeBundlesHasItsText() throws IllegalAccessException {
        for (final Class<?> messages : new Class<?>[] { Messages.class, rs.cynelin.expedit.common.i18n.Messages.class,
                rs.cynelin.expedit.datamodel.i18n.Messages.class }) {
            for (final Field field : messages.getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && field.getType() == String.class) {
                    // field.get(null) works here only because the field is static and needs no
                    // instance.
                    final String text = (String) field.get(null);
                    final String key = messages.getName() + "." + field.getName();
                    assertNotNull(key, text);
                    assertFalse(key + ": " + text, text.startsWith("NLS missing message"));
                }
            }
        }
    }

    @Test
    public void slovakTextsHaveTheKeysAndPlaceholdersOfTheEnglishOnes() throws IOException {
        assertSlovakLikeEnglish(Messages.class, "messages");
        assertSlovakLikeEnglish(rs.cynelin.expedit.common.i18n.Messages.class, "messages");
        // The same helper also checks the bundle localization files, given by their base path.
        assertSlovakLikeEnglish(Messages.class, "/OSGI-INF/l10n/bundle");
    }

    @Test
    public void everyTextThatPluginXmlNamesIsInTheBundleLocalization() throws IOException {
        final Properties english = load(Messages.class, "/OSGI-INF/l10n/bundle.properties");
        // plugin.xml is read relative to the working directory. The pattern takes the key inside
        // quotes after a percent sign, so "%view.title" gives view.title.
        final Matcher key = Pattern.compile("\"%([\\w.]+)\"").matcher(Files.readString(Paths.get("plugin.xml")));
        while (key.find()) {
            assertTrue(key.group(1), english.containsKey(key.group(1)));
        }
    }
}
