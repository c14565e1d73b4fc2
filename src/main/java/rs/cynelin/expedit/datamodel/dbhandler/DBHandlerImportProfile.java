package rs.cynelin.expedit.datamodel.dbhandler;

import e10.ImportDataProfile;

/** The import profiles (column mappings of external files) of the loaded user. */
public class DBHandlerImportProfile extends AbstractRecordDBHandler<ImportDataProfile> {

    public DBHandlerImportProfile() {
        super("ImportDataProfile", ImportDataProfile.Factory, ImportDataProfile.class);
    }
}
