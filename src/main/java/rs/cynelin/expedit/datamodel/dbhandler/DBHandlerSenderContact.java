/*
 * Manages the sender's contact persons under a single-default rule: a successful save of a default
 * contact clears the flag on every other cached contact. getDefault scans the cache, and purge
 * removes the owner's rows from the database and then from the cache.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.SenderContact;

import java.sql.SQLException;

import rs.cynelin.expedit.common.AppUtils;

/** Contact persons of the sender (the loaded user); at most one is the default. */
public class DBHandlerSenderContact extends AbstractRecordDBHandler<SenderContact> {

    public DBHandlerSenderContact() {
        super("SenderContact", SenderContact.Factory, SenderContact.class);
    }

    @Override
    public synchronized DBResponse saveRecord(final AbstractRecordType record) {
        final DBResponse response = super.saveRecord(record);
        if (response.isOK() && getLastSavedRecord().getIsDefaultOption()) {
            setAsDefault(getLastSavedRecord());
        }
        return response;
    }

    public synchronized void setAsDefault(final SenderContact contact) {
        // Only contacts whose flag disagrees with the target are rewritten, through
        // super.saveRecord so this saveRecord is not re-entered. Matching is by UID, so the
        // argument need not be the cached instance.
        for (final SenderContact c : m_records.toArray(new SenderContact[0])) {
            if (c.getIsDefaultOption() != (c.getUID() == contact.getUID())) {
                c.setIsDefaultOption(c.getUID() == contact.getUID());
                super.saveRecord(c);
            }
        }
    }

    /** @return the default contact, or null */
    public SenderContact getDefault() {
        for (final SenderContact c : m_records) {
            if (c.getIsDefaultOption()) {
                // The first flagged contact in cache order is returned.
                return c;
            }
        }
        return null;
    }

    /** Deletes all contacts of the loaded user. */
    public synchronized void purge() {
        try {
            executeUpdate("DELETE FROM SenderContact WHERE userProfile_UID = ?", Integer.valueOf(getOwnerUID()));
            // The cache is cleared only after the DELETE succeeds; on failure it still lists the
            // contacts.
            m_records.clear();
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
    }
}
