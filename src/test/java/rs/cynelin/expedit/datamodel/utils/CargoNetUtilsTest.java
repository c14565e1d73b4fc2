/*
 * Checks the complete and the spaced preview forms of a tracking code against a known EAN-13 check
 * digit.
 */
package rs.cynelin.expedit.datamodel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CargoNetUtilsTest {

    @Test
    public void trackingCodeEndsWithGs1CheckDigit() {
        // 4006381333931 is a published EAN-13 with its check digit
        assertEquals("004006381333931", CargoNetUtils.getTrackingCodeComplete(4, 6, 38133393));
        // With true, the preview puts a space between each of the four parts.
        assertEquals("004 006 38133393 1", CargoNetUtils.getTrackingCodePreview(4, 6, 38133393, true));
    }
}
