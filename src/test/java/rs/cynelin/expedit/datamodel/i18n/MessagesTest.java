package rs.cynelin.expedit.datamodel.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void everyKeyHasAText() throws IllegalAccessException {
        for (final Field field : Messages.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                final String text = (String) field.get(null);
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

    private static int count(final String text) {
        return text.split("%s", -1).length - 1;
    }
}
