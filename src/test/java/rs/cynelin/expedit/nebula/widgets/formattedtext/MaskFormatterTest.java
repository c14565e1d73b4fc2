/*
 * Checks MaskFormatter on a bank-account mask of 3, 13 and 2 digits: format fits typed text to the
 * mask, and isValid accepts only a fully filled mask.
 */
package rs.cynelin.expedit.nebula.widgets.formattedtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MaskFormatterTest {

    private final MaskFormatter m_bankAccount = new MaskFormatter("###-#############-##");

    @Test
    public void typedInputIsFittedToTheMask() {
        // The 18 digits fill the three groups; the space is dropped and the dashes are inserted.
        assertEquals("160-0000000000123-45", m_bankAccount.format("16000000000001234 5"));
        // The letter is skipped, and the dash is added after the third digit.
        assertEquals("123-4", m_bankAccount.format("12x34"));
        assertEquals("123-", m_bankAccount.format("123-"));
        // U upper-cases each letter, and A takes the digit 1.
        assertEquals("AB-1", new MaskFormatter("UU-A").format("ab1"));
    }

    @Test
    public void onlyAFilledMaskIsValid() {
        assertTrue(m_bankAccount.isValid("160-0000000000123-45"));
        // One digit short fails, as does any character other than the dash in a dash position.
        assertFalse(m_bankAccount.isValid("160-0000000000123-4"));
        assertFalse(m_bankAccount.isValid("160x0000000000123-45"));
    }
}
