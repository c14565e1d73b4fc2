/*
 * Changes a Serbian user's password through the profile's handler and then checks the reloaded
 * value as a login would. The stored value must not contain the new password in plain text. It
 * must match the new password and no longer match the empty password of a fresh profile.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e10.UserProfile;

import org.junit.Test;

import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The new password is stored as the save handler stores it; the next login checks it as the login view does. */
public class PasswordChangeJobTest extends AbstractSessionTest {

    @Test
    public void changedPasswordIsTheOneTheLoginAccepts() {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final UserProfile profile = m_data.getUserProfile();
        assertTrue(CipherUtils.passwordMatch("", profile.getPassword()));
        // The handler is looked up from the record itself and cast to the user profile handler.
        final DBHandlerUserProfile handler = (DBHandlerUserProfile) m_data.getRecordDBHandler(profile);
        // changePassword is given an already encrypted value, so the encryption happens before the
        // handler saves it.
        assertTrue(handler.changePassword(profile, CipherUtils.encryptPassword("Novi2024")).isOK());

        // Reloads from storage, so the checks below see the stored record and not the profile
        // changed in memory.
        handler.load(null);
        final UserProfile stored = handler.getRecords().get(0);
        assertFalse(stored.getPassword().contains("Novi2024"));
        assertTrue(CipherUtils.passwordMatch("Novi2024", stored.getPassword()));
        assertFalse(CipherUtils.passwordMatch("", stored.getPassword()));
    }
}
