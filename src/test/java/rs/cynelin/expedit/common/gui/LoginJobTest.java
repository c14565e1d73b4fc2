package rs.cynelin.expedit.common.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import e10.UserProfile;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The login loads the user's session: a stored shipper logo that cannot be read is not printed, the user is logged in. */
public class LoginJobTest extends AbstractGuiSessionTest {

    @Test
    public void unreadableLogoIsLeftOut() throws Exception {
        m_user.getWorkspaceConfigurationProfile().setPrintShipperLogo(true);
        assertTrue(DataProvider.getInstance().getDBHandlerUserProfile().saveRecord(m_user).isOK());
        // The stored logo bytes are ASCII text, not an image, so the login cannot read them.
        DataProvider.getInstance().getDBHandlerUserProfile().saveLogoImage("no image".getBytes(StandardCharsets.US_ASCII), m_user);

        final UserProfile user = logIn(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        assertTrue(m_session.isUserLoggedIn());
        // Besides leaving the logo out, the login switches logo printing off in the returned
        // profile.
        assertNull(m_session.getShipperLogoImage());
        assertFalse(user.getWorkspaceConfigurationProfile().getPrintShipperLogo());
    }
}
