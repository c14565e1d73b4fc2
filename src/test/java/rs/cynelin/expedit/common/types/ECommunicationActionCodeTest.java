/*
 * getValueOfSafely maps a code name to its constant, and returns UNDEFINED instead of throwing for
 * both an unknown name and null.
 */
package rs.cynelin.expedit.common.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ECommunicationActionCodeTest {

    @Test
    public void knownCodeIsFound() {
        assertEquals(ECommunicationActionCode.TTEDSREQ, ECommunicationActionCode.getValueOfSafely("TTEDSREQ"));
    }

    @Test
    public void unknownCodeIsUndefined() {
        assertEquals(ECommunicationActionCode.UNDEFINED, ECommunicationActionCode.getValueOfSafely("E99"));
        assertEquals(ECommunicationActionCode.UNDEFINED, ECommunicationActionCode.getValueOfSafely(null));
    }
}
