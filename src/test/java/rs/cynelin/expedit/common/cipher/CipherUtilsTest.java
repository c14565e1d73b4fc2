/*
 * Tests round trips of text and of bytes through the cipher utilities, including non-ASCII
 * characters. It also checks that altered or meaningless input is rejected and that stored
 * passwords are one-way, checked only through passwordMatch.
 */
package rs.cynelin.expedit.common.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Base64;

import org.junit.Test;

import rs.cynelin.expedit.common.ExpeditException;

public class CipherUtilsTest {

    private static final String XML = "<e10:userLicence xmlns:e10=\"e10\"><customer>DEMO_ENGLISH</customer> čćžšđ</e10:userLicence>";

    @Test
    public void encryptedTextDecryptsToWhatWasWritten() throws ExpeditException {
        final String encrypted = CipherUtils.encrypt(XML);
        // The encrypted text may contain only characters of the Base64 alphabet.
        assertTrue(encrypted.matches("[A-Za-z0-9+/=]+"));
        assertEquals(XML, CipherUtils.decrypt(encrypted));
    }

    @Test
    public void encryptedBytesDecryptToWhatWasWritten() throws ExpeditException {
        assertEquals(XML, CipherUtils.decryptFromBytes(CipherUtils.encryptAsBytes(XML)));
    }

    @Test
    public void tamperedDataFails() throws ExpeditException {
        final byte[] bytes = CipherUtils.encryptAsBytes(XML);
        // Flipping the lowest bit of the middle byte must make decryption throw ExpeditException
        // rather than return altered text.
        bytes[bytes.length / 2] ^= 1;
        assertDecryptFails(Base64.getEncoder().encodeToString(bytes));
    }

    @Test
    public void garbageFails() {
        assertDecryptFails(XML);
        // Plain XML and 64 zero bytes in Base64 must both be rejected.
        assertDecryptFails(Base64.getEncoder().encodeToString(new byte[64]));
    }

    @Test
    public void passwordHashMatchesOnlyItsPassword() {
        final String stored = CipherUtils.encryptPassword("s3cret");
        assertFalse(stored.contains("s3cret"));
        assertTrue(CipherUtils.passwordMatch("s3cret", stored));
        assertFalse(CipherUtils.passwordMatch("S3cret", stored));
        // The plain password passed in the place of a stored hash must not match.
        assertFalse(CipherUtils.passwordMatch("s3cret", "s3cret"));
    }

    /**
     * Passes only when decrypt throws ExpeditException; any other exception propagates and fails
     * the test.
     */
    private static void assertDecryptFails(final String text) {
        try {
            CipherUtils.decrypt(text);
            fail("decrypted: " + text);
        } catch (final ExpeditException e) {
            // expected
        }
    }
}
