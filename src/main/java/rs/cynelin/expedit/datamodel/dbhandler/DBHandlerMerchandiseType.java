/*
 * Enforces a single default among goods descriptions: after a successful save of a record flagged
 * as default, every other cached record carrying the flag is cleared and saved again.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.MerchandiseType;

/** Goods descriptions of the loaded user; at most one is the default. */
public class DBHandlerMerchandiseType extends AbstractRecordDBHandler<MerchandiseType> {

    public DBHandlerMerchandiseType() {
        super("MerchandiseType", MerchandiseType.Factory, MerchandiseType.class);
    }

    @Override
    public synchronized DBResponse saveRecord(final AbstractRecordType record) {
        final DBResponse response = super.saveRecord(record);
        if (response.isOK() && getLastSavedRecord().getIsDefaultOption()) {
            setAsDefault(getLastSavedRecord().getUID());
        }
        return response;
    }

    public synchronized void setAsDefault(final int uid) {
        // Iterates over a snapshot and saves through super.saveRecord, so the rewrites do not
        // re-enter this saveRecord. Example: UID 3 is the default and 5 is passed; 3 is cleared
        // and saved, and 5 is set and saved.
        for (final MerchandiseType type : m_records.toArray(new MerchandiseType[0])) {
            if (type.getIsDefaultOption() != (type.getUID() == uid)) {
                type.setIsDefaultOption(type.getUID() == uid);
                super.saveRecord(type);
            }
        }
    }
}
