package rs.cynelin.expedit.common.gui.i18n;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void everyKeyOfTheThreeBundlesHasItsText() throws IllegalAccessException {
        for (final Class<?> messages : new Class<?>[] { Messages.class, rs.cynelin.expedit.common.i18n.Messages.class,
                rs.cynelin.expedit.datamodel.i18n.Messages.class }) {
            for (final Field field : messages.getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && field.getType() == String.class) {
                    final String text = (String) field.get(null);
                    final String key = messages.getName() + "." + field.getName();
                    assertNotNull(key, text);
                    assertFalse(key + ": " + text, text.startsWith("NLS missing message"));
                }
            }
        }
    }
}
