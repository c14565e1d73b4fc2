package rs.cynelin.expedit.datamodel.dbhandler;

import e10.ResellerProfile;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reseller profiles the server confirmed at reseller login; they belong to the installation, not to a user. */
public class DBHandlerResellerProfile extends AbstractRecordDBHandler<ResellerProfile> {

    public DBHandlerResellerProfile() {
        super("ResellerProfile", ResellerProfile.Factory, ResellerProfile.class);
    }

    @Override
    protected String getLoadCondition() {
        return "1 = 1 ORDER BY UID";
    }

    @Override
    protected Object[] getLoadParameters() {
        return new Object[0];
    }

    @Override
    protected Map<String, Object> getColumns(final ResellerProfile profile) {
        return new LinkedHashMap<String, Object>();
    }
}
