/*
 * Checks how WorkspaceUtils answers from the customer and default country held by the
 * AppConfiguration singleton: whether the workspace is configured for a given customer, and which
 * short code names it.
 */
package rs.cynelin.expedit.datamodel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The customer comes from the licence; these tests set it on AppConfiguration themselves. */
public class WorkspaceUtilsTest {

    /**
     * AppConfiguration is one shared instance, so the customer and country are reset to _UNDEFINED
     * after each test to keep them from leaking into later tests.
     */
    @After
    public void resetCustomer() {
        AppConfiguration.getInstance().setCustomer(ECustomer._UNDEFINED);
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode._UNDEFINED);
    }

    @Test
    public void configuredForTheLicensedCustomerOnly() {
        AppConfiguration.getInstance().setCustomer(ECustomer.SPS_SLOVAKIA);
        // Only the customer set on AppConfiguration counts as configured; any other customer does
        // not.
        assertTrue(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA));
        assertFalse(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA));
        assertEquals("SK", WorkspaceUtils.getCustomerShortCode(true));
    }

    @Test
    public void demoCustomerTakesTheVariantOfItsCountry() {
        AppConfiguration.getInstance().setCustomer(ECustomer.DEMO_ENGLISH);
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode.BOSNIA);
        // A demo customer with Bosnia as its country is not counted as the Bosnian customer, yet
        // its short code follows the country when passed true and stays DEMO when passed false.
        assertFalse(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA));
        assertEquals("BA", WorkspaceUtils.getCustomerShortCode(true));
        assertEquals("DEMO", WorkspaceUtils.getCustomerShortCode(false));
    }
}
