package rs.cynelin.expedit.datamodel.dbhandler;

import org.junit.After;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** A logged-in user on a new database. The customer comes from the licence; these tests set it on AppConfiguration. */
public abstract class AbstractSessionTest extends AbstractDatabaseTest {

    protected DataProvider m_data;

    protected void startSession(final ECustomer customer, final ECountryCode country) {
        // Set before the handlers are loaded, so loading runs under this customer and country.
        AppConfiguration.getInstance().setCustomer(customer);
        AppConfiguration.getInstance().setDefaultCountryCode(country);
        m_data = DataProvider.getInstance();
        m_data.loadHandlersAll(m_user);
    }

    /**
     * AppConfiguration is one shared instance, so the customer and country are reset after every
     * test.
     */
    @After
    public void resetCustomer() {
        AppConfiguration.getInstance().setCustomer(ECustomer._UNDEFINED);
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode._UNDEFINED);
    }
}
