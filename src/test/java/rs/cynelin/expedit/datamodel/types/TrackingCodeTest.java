/*
 * Checks that TrackingCode reads back the code CargoNetUtils builds, and that it rejects a code
 * whose last digit is wrong.
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;

public class TrackingCodeTest {

    @Test
    public void readsCenterAndParcelNumberOfAValidCode() {
        final TrackingCode code = new TrackingCode(CargoNetUtils.getTrackingCodeComplete(688, 110, 12345678));
        // The parts appear as 688, 110 and 12345678, followed by the check digit 2.
        assertEquals("688110123456782", code.toString());
        assertTrue(code.isValid());
        assertEquals(110, code.getCenter());
        assertEquals("12345678", code.getParcelNumberAsString());
    }

    @Test
    public void wrongCheckDigitIsInvalid() {
        // This is the code above with a last digit of 3 instead of 2; an invalid code reports
        // center 0.
        final TrackingCode code = new TrackingCode("688110123456783");
        assertFalse(code.isValid());
        assertEquals(0, code.getCenter());
    }
}
