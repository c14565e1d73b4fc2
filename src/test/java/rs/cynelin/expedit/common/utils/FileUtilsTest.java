/*
 * getChecksum reads a file and returns its digest as a lowercase hexadecimal string. The expected
 * value is a fixed 64-digit string for the three ASCII bytes "abc".
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest {

    @Test
    public void checksumIsTheSha256OfTheContent() throws Exception {
        final File file = File.createTempFile("checksum", ".bin");
        try {
            // US_ASCII fixes the bytes, so the digest does not depend on the platform charset.
            Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
            assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", FileUtils.getChecksum(file));
        } finally {
            // Deleting in finally removes the temp file even when the assertion fails.
            file.delete();
        }
    }
}
