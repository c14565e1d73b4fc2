package rs.cynelin.expedit.datamodel.dbhandler;

import e10.RetoureRecipient;

/** The retoure address book of the loaded user. */
public class DBHandlerRetoureRecipient extends AbstractRecordDBHandler<RetoureRecipient> {

    public DBHandlerRetoureRecipient() {
        super("RetoureRecipient", RetoureRecipient.Factory, RetoureRecipient.class);
    }
}
