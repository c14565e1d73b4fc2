/*
 * getValueOfSafely accepts a constant name or a two-letter code, ignoring surrounding spaces and
 * letter case (" sk " gives SLOVAKIA). getCountryByAbbrevCode maps two-letter codes only. Unknown,
 * null or empty input gives _UNDEFINED.
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ECountryCodeTest {

    @Test
    public void storedNameOrTwoLetterCodeGivesTheCountry() {
        assertEquals(ECountryCode.SERBIA, ECountryCode.getValueOfSafely("SERBIA"));
        assertEquals(ECountryCode.SLOVAKIA, ECountryCode.getValueOfSafely(" sk "));
        assertEquals(ECountryCode.GERMANY, ECountryCode.getCountryByAbbrevCode("DE"));
    }

    @Test
    public void unknownOrMissingCodeIsUndefined() {
        assertEquals(ECountryCode._UNDEFINED, ECountryCode.getValueOfSafely("ATLANTIS"));
        assertEquals(ECountryCode._UNDEFINED, ECountryCode.getValueOfSafely(null));
        assertEquals(ECountryCode._UNDEFINED, ECountryCode.getCountryByAbbrevCode("XX"));
        assertEquals(ECountryCode._UNDEFINED, ECountryCode.getCountryByAbbrevCode(""));
    }
}
