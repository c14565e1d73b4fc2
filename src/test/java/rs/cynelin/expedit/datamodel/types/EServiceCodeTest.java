/*
 * Every service constant must have a non-empty label that is not the "NLS missing message" marker.
 * getValueOfSafely inverts getName and returns _UNDEFINED for unknown names.
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EServiceCodeTest {

    @Test
    public void everyServiceHasALabelText() {
        for (final EServiceCode code : EServiceCode.values()) {
            // The null-or-empty check comes first, so the startsWith check below never runs on
            // null.
            assertFalse(code.name(), code.getLabel() == null || code.getLabel().isEmpty());
            assertFalse(code.name(), code.getLabel().startsWith("NLS missing message"));
        }
    }

    @Test
    public void storedNameGivesTheServiceAndUnknownIsUndefined() {
        assertEquals(EServiceCode.PICKUP_ORDER, EServiceCode.getValueOfSafely(EServiceCode.PICKUP_ORDER.getName()));
        assertEquals(EServiceCode._UNDEFINED, EServiceCode.getValueOfSafely("NO_SUCH_SERVICE"));
    }
}
