/*
 * Covers splitAsList, split and join, each taking (text, separator, skipEmpty, trim). The third
 * argument drops empty parts and the fourth trims each part. The separator is matched as literal
 * text, so "{CUSTOM_DATA}" works even though braces are special in regular expressions.
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void cifLineKeepsEmptyFieldsInPlaceAndTrimsThem() {
        // The empty field between ";;" stays in place, and "; " at the end still yields a last
        // field, trimmed to "".
        assertEquals(Arrays.asList("1", "", "Name", ""), StringUtils.splitAsList(" 1 ;;Name ; ", ";", false, true));
    }

    @Test
    public void barcodeParametersKeepAnEmptyMessageAndItsSpaces() {
        assertEquals(Arrays.asList("MUL", " a b "), StringUtils.splitAsList("MUL; a b ", ";", false, false));
        // The empty field after a trailing ";" is kept, unlike String.split, which drops trailing
        // empty strings.
        assertEquals(Arrays.asList("MUL", ""), StringUtils.splitAsList("MUL;", ";", false, false));
    }

    @Test
    public void listsSkipEmptyPartsAndTheSeparatorIsLiteral() {
        // " " trims to empty and is then skipped, as is the empty part after the last comma.
        assertEquals(Arrays.asList("a", "b"), StringUtils.splitAsList("a, ,b,", ",", true, true));
        assertEquals(Arrays.asList("<p>", "</p>"), StringUtils.splitAsList("<p>{CUSTOM_DATA}</p>", "{CUSTOM_DATA}", true, false));
        // Null input yields an empty list rather than an exception.
        assertTrue(StringUtils.splitAsList(null, ";", false, true).isEmpty());
    }

    @Test
    public void perParcelReferencesSurviveJoinAndSplit() {
        final List<String> references = Arrays.asList("R1", "", "R3");
        // Joining without skipping keeps the empty middle reference, so splitting on "#@%"
        // restores all three values in their positions.
        final String cache = StringUtils.join(references, "#@%", false, true);
        assertEquals(references, Arrays.asList(StringUtils.split(cache, "#@%", false, true)));
        // With both flags on, " 011 " is trimmed and null is skipped, so no separator is left
        // over.
        assertEquals("011", StringUtils.join(new String[] {" 011 ", null}, ", ", true, true));
    }
}
