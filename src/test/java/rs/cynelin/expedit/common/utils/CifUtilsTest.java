/*
 * produceDatamatrixParts cuts a CIF text into chunks of DATAMATRIX_PART_LENGTH characters and
 * prefixes each chunk with "id:index:count:". One full chunk plus "yz" gives two parts, and the
 * second is "4711:2:2:yz", so the index counts from 1.
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class CifUtilsTest {

    @Test
    public void datamatrixPartsCarryOrderAndJoinToTheCif() {
        final String cif = "x".repeat(CifUtils.DATAMATRIX_PART_LENGTH) + "yz";
        final List<String> parts = CifUtils.produceDatamatrixParts(4711, cif);
        assertEquals(2, parts.size());
        assertEquals("4711:2:2:yz", parts.get(1));
        final StringBuilder joined = new StringBuilder();
        for (final String part : parts) {
            // A limit of 4 keeps any colons inside the payload in the fourth element.
            joined.append(part.split(":", 4)[3]);
        }
        assertEquals(cif, joined.toString());
    }
}
