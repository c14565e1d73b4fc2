/*
 * parseDouble accepts a comma as the decimal separator and ignores surrounding spaces, but throws
 * NumberFormatException on trailing text. parseDoubleSafely returns its second argument for blank
 * input and its third for text that does not parse. checkBankAccountNr validates the last two
 * digits as a control number.
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void numbersTakeAPointOrACommaAndWrongTextIsTold() {
        // " 12,5 " is trimmed and the comma is read as a decimal point, giving 12.5.
        assertEquals(12.5, CommonUtils.parseDouble(" 12,5 "), 0.0);
        assertEquals(0.0, CommonUtils.parseDoubleSafely(" ", 0.0, Double.NaN), 0.0);
        assertTrue(Double.isNaN(CommonUtils.parseDoubleSafely("12a", 0.0, Double.NaN)));
    }

    @Test(expected = NumberFormatException.class)
    public void parseDoubleThrowsOnText() {
        CommonUtils.parseDouble("1e3x");
    }

    @Test
    public void bankAccountControlNumberIsChecked() {
        assertTrue(CommonUtils.checkBankAccountNr("160-0000000012345-95"));
        // A middle part without its leading zeros is accepted like the zero-padded form.
        assertTrue(CommonUtils.checkBankAccountNr("160-12345-95"));
        // Only the control digits differ from the first case (95 becomes 96), so the check fails.
        assertFalse(CommonUtils.checkBankAccountNr("160-0000000012345-96"));
    }
}
