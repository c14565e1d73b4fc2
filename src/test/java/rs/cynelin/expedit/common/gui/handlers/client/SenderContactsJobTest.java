/*
 * Saves two sender contacts for a Serbian session and makes the second one the default. After a
 * reload, it checks that exactly one contact is flagged and that the default sender's contact
 * person follows that contact. purge then removes all contacts, and the list is checked again
 * after another reload.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.SenderContact;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** Sender contacts are added and one is made the default, which becomes the sender's contact person; RS purges them. */
public class SenderContactsJobTest extends AbstractSessionTest {

    @Test
    public void defaultContactBecomesTheSendersContactPerson() {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        for (final String name : new String[] { "Ana", "Milan" }) {
            // Each save is asserted OK, so a failed save stops the test here rather than at the
            // index used below.
            assertTrue(m_data.getDBHandlerSenderContact().saveRecord(DataTypesFactory.createSenderContact(0, name, false)).isOK());
        }
        // Index 1 is Milan, the second contact saved.
        m_data.getDBHandlerSenderContact().setAsDefault(m_data.getSenderContacts().get(1));
        m_data.loadHandlersAll(m_user);
        assertEquals("Milan", m_data.getDBHandlerSenderContact().getDefault().getName());
        // The default contact's name must also appear as the contact person of the default sender.
        assertEquals("Milan", m_data.getDefaultSender().getContactPerson());
        assertEquals(1, m_data.getSenderContacts().stream().filter(SenderContact::getIsDefaultOption).count());

        m_data.getDBHandlerSenderContact().purge();
        m_data.loadHandlersAll(m_user);
        assertEquals(0, m_data.getSenderContacts().size());
    }
}
