/*
 * Checks that pickup choices are stored per user and that the latest pickup time follows the
 * user's postal code. A second profile is saved before logging in. One parcel count is saved for
 * each user by switching the data provider's handlers between them, and each user must read back
 * their own value. The latest time is then taken for the logged-in user's postal code and for an
 * unknown one.
 */
package rs.cynelin.expedit.common.gui.wizards.pickup;

import static org.junit.Assert.assertEquals;

import e10.UserProfile;

import java.util.Calendar;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The pickup choices are kept per user; the latest pickup time is the postal code's, 17:00 where the code is unknown. */
public class PickupConfigurationTest extends AbstractGuiSessionTest {

    @Test
    public void choicesArePerUserAndTheDeadlineIsThePostalCodes() throws Exception {
        final UserProfile other = DataTypesFactory.createUserProfile();
        other.setName("Other");
        DataProvider.getInstance().getDBHandlerUserProfile().saveRecord(other);
        logIn(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final PickupConfiguration mine = new PickupConfiguration();
        mine.setNumberOfParcels(4);
        mine.saveConfiguration();
        // Reloads every handler for the other profile, so new PickupConfiguration instances read
        // that user's choices.
        DataProvider.getInstance().loadHandlersAll(DataProvider.getInstance().getUserProfiles().stream().filter(p -> "Other".equals(p.getName())).findFirst().get());
        final PickupConfiguration others = new PickupConfiguration();
        // A user with no saved choice starts at one parcel.
        assertEquals(1, others.getNumberOfParcels());
        others.setNumberOfParcels(7);
        others.saveConfiguration();
        DataProvider.getInstance().loadHandlersAll(m_user);
        assertEquals(4, new PickupConfiguration().getNumberOfParcels());

        final Calendar known = PickupConfiguration.getPickupTimeMax(m_user);
        // A postal code with no known deadline gives the 17:00 fallback, while the user's own code
        // gives 16:00.
        m_user.setPostalCode("99999");
        final Calendar unknown = PickupConfiguration.getPickupTimeMax(m_user);
        assertEquals("16:00 17:00", PickupConfiguration.DATE_FORMAT.format(known.getTime()) + " " + PickupConfiguration.DATE_FORMAT.format(unknown.getTime()));
    }
}
