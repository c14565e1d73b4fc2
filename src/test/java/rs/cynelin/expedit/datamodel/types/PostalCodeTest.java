/*
 * PostalCode lookups depend on the default country in AppConfiguration. Each test sets it, and it
 * is reset to _UNDEFINED after each test so no country carries over. A found code carries its city
 * in capitals with diacritics, its service center, route number and pickup deadline.
 * PostalCodeMasquerade lists the codes masked onto a main code.
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;

import rs.cynelin.expedit.datamodel.AppConfiguration;

public class PostalCodeTest {

    @After
    public void resetCountry() {
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode._UNDEFINED);
    }

    @Test
    public void findsCodeByCodeAndCityWithItsRouting() {
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode.SERBIA);
        // "Nis" finds "NIŠ", so the city match ignores letter case and diacritics.
        final PostalCode code = PostalCode.getPostalCode("18000", "Nis");
        assertEquals("NIŠ", code.getCity());
        assertEquals(180, code.getServiceCenter().getCenterID());
        assertEquals("NI", code.getServiceCenter().getCenterAbbr());
        assertEquals(1, code.getRouteNr());
        // The pickup deadline is 16:00, read as the calendar's hour of day.
        assertEquals(16, code.getPickupDeadlineTime().get(Calendar.HOUR_OF_DAY));
        // The formatted code-and-city text parses back to an equal PostalCode.
        assertEquals(code, PostalCode.getPostalCode(code.getPostalCodeCityFormatted()));
    }

    @Test
    public void wrongCityFindsNothingUnlessTheCodeAloneMayDo() {
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode.SERBIA);
        // 11080 exists (ZEMUN), but the city does not match, so the lookup gives null. With true
        // as the third argument, the code alone is enough.
        assertNull(PostalCode.getPostalCode("11080", "NOVI SAD"));
        assertEquals("ZEMUN", PostalCode.getPostalCode("11080", "NOVI SAD", true).getCity());
    }

    @Test
    public void lookupIsPerDefaultCountryAndIgnoresLostLeadingZeros() {
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode.SLOVAKIA);
        // Under Slovakia, "1001" still finds ŽILINA, and the Serbian code 11000 is not found.
        assertEquals("ŽILINA", PostalCode.getPostalCode("1001", "Žilina").getCity());
        assertNull(PostalCode.getPostalCodeObject("11000"));
    }

    @Test
    public void localServicesAndMaskedCodes() {
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode.SERBIA);
        final PostalCode belgrade = PostalCode.getPostalCode("11000", "BEOGRAD");
        // UNTIL_1300 is enabled per postal code: it is on for 11000 and off for 11300.
        assertTrue(belgrade.isLocalServiceEnabled(EServiceCode.UNTIL_1300));
        assertFalse(PostalCode.getPostalCodeObject("11300").isLocalServiceEnabled(EServiceCode.UNTIL_1300));
        // 11080 is among the codes masked onto 11000, while 11080 itself has no replacements,
        // giving an empty array rather than null.
        assertTrue(Arrays.asList(PostalCodeMasquerade.getMaskReplacements(belgrade)).contains(PostalCode.getPostalCodeObject("11080")));
        assertEquals(0, PostalCodeMasquerade.getMaskReplacements(PostalCode.getPostalCodeObject("11080")).length);
    }
}
