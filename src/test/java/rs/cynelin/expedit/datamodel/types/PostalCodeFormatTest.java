/*
 * For numeric countries the code must fill the mask: the five digits "11000" pass for Serbia,
 * while four digits fail. format inserts the country's separator, so "00950" becomes "00-950" and
 * "81101" becomes "811 01". Letter formats are checked by shape, accept lower case and reject
 * all-digit codes. The Netherlands' "1012ab" formats as "1012 AB".
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PostalCodeFormatTest {

    @Test
    public void numericCodesMustFillTheMask() {
        final PostalCodeFormat serbia = new PostalCodeFormat(ECountryCode.SERBIA);
        assertTrue(serbia.isCodeNumeric());
        assertTrue(serbia.isFormatCorrect("11000"));
        assertFalse(serbia.isFormatCorrect("1100"));
        assertEquals("00-950", new PostalCodeFormat(ECountryCode.POLAND).format("00950"));
        assertEquals("811 01", new PostalCodeFormat(ECountryCode.SLOVAKIA).format("81101"));
    }

    @Test
    public void codesWithLettersAreCheckedByTheirForm() {
        final PostalCodeFormat britain = new PostalCodeFormat(ECountryCode.GREAT_BRITAIN);
        assertFalse(britain.isCodeNumeric());
        assertTrue(britain.isFormatCorrect("sw1a 1aa"));
        assertFalse(britain.isFormatCorrect("12345"));
        assertEquals("1012 AB", new PostalCodeFormat(ECountryCode.NETHERLANDS).format("1012ab"));
    }
}
