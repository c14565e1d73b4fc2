/*
 * Checks the personal data editor's required fields on a profile, saves it with the session's
 * handler and makes it the default sender. The profile is saved first and loaded as the session
 * user, so the sender and reload checks read this profile.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.UserProfile;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** For RS, the personal data editor checks the own profile, the save handler stores it and makes it the sender. */
public class PersonalDataJobTest extends AbstractSessionTest {

    @Test
    public void ownProfileIsCheckedSavedAndBecomesTheSender() {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final UserProfile profile = DataTypesFactory.createUserProfile();
        profile.setName("Knjizara");
        m_data.getDBHandlerUserProfile().saveRecord(profile);
        m_data.loadHandlersAll(profile);
        final PersonalDataEditorView editor = new PersonalDataEditorView();
        profile.setEmail("office@");
        // With only a name and a malformed email, three required fields are reported.
        assertEquals(3, editor._internalPopulateMissingRequiredFieldsList(profile).size());
        profile.setAddress("Knez Mihailova 5");
        profile.setPostalCode("11000");
        profile.setCity("BEOGRAD");
        profile.setCountryCode(ECountryCode.SERBIA.name());
        profile.setEmail("office@example.com");
        profile.setContactPerson("Ana");
        assertTrue(editor._internalPopulateMissingRequiredFieldsList(profile).isEmpty());

        assertTrue(m_data.getRecordDBHandler(profile).saveRecord(profile).isOK());
        // The default sender is built again from the saved profile, so its address and postal code
        // follow the edit.
        m_data.setDefaultSender();
        assertEquals("Knez Mihailova 5", m_data.getDefaultSender().getAddress());
        assertEquals("11000", m_data.getDefaultSender().getPostalCode());
        // Reloading from storage shows that the city and name were written and not only held in
        // memory.
        m_data.getDBHandlerUserProfile().load(null);
        assertEquals("BEOGRAD", m_data.getUserProfiles().get(0).getCity());
        assertEquals("Knjizara", m_data.getUserProfiles().get(0).getName());
    }
}
