/*
 * Reads and writes user profile rows through the generic record handler, which is told here which
 * rows to load (non-system rows, sorted by name), which columns to write and which records belong
 * in the list. The single system profile is kept out of that list and cached in a field. The field
 * is filled either by getSystemProfile's query or by saveRecord when a saved record carries the
 * system flag. Deleting a profile removes its rows in every dependent table and then the profile
 * row in one transaction, before the base class drops it from the list. Logo bytes and the three
 * state flags are written by direct SQL updates, and a bulk state update walks a list while
 * reporting progress.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/**
 * The user profiles of the installation. The system profile (column system) is kept apart: it is created with the
 * database and is not among {@link #getRecords()}.
 */
public class DBHandlerUserProfile extends AbstractRecordDBHandler<UserProfile> {

    /**
     * Name given to the system profile when getSystemProfile has to create it.
     */
    private static final String SYSTEM_PROFILE_NAME = "SYSTEM";

    /** Tables whose rows belong to a user profile and go with it. */
    private static final String[] USER_TABLES = { "Shipment", "EOBDReport", "MerchandiseType", "SenderContact", "RetoureRecipient",
            "ImportDataProfile", "PerUserService", "PerUserBillingOption", "AutoIncrementRef1", "ClientSession" };

    /**
     * Cache for the system profile; it stays null until getSystemProfile finds a system row or a
     * save of a record with the system flag succeeds.
     */
    private UserProfile m_systemProfile = null;

    public DBHandlerUserProfile() {
        // Passes the table name, the XmlBeans factory and the record class to the generic handler.
        super("UserProfile", UserProfile.Factory, UserProfile.class);
    }

    @Override
    protected String getLoadCondition() {
        // Loads only non-system rows, so the system profile never reaches the loaded list, sorted
        // by name.
        return "system = false ORDER BY name";
    }

    @Override
    protected Object[] getLoadParameters() {
        // The load condition has no placeholders, so there are no parameters to bind.
        return new Object[0];
    }

    @Override
    protected Map<String, Object> getColumns(final UserProfile profile) {
        // A LinkedHashMap keeps the columns in insertion order; the logo is not among them and is
        // written only by saveLogoImage.
        final Map<String, Object> columns = new LinkedHashMap<String, Object>();
        // A null name or server UID is stored as an empty string rather than as SQL NULL.
        columns.put("name", profile.getName() == null ? "" : profile.getName());
        columns.put("system", Boolean.valueOf(profile.getSystem()));
        columns.put("uniqueServerUID", profile.getUniqueServerUID() == null ? "" : profile.getUniqueServerUID());
        columns.put("blocked", Boolean.valueOf(profile.getBlocked()));
        columns.put("confirmed", Boolean.valueOf(profile.getConfirmed()));
        columns.put("canInstallUpdates", Boolean.valueOf(profile.getCanInstallUpdates()));
        return columns;
    }

    @Override
    protected boolean isListed(final UserProfile profile) {
        // Keeps the system profile out of the in-memory list even when it is saved through this
        // handler.
        return !profile.getSystem();
    }

    @Override
    protected void prepareNewClone(final UserProfile clone) {
        // A copy never inherits the system flag, so cloning the system profile yields an ordinary
        // user.
        clone.setSystem(false);
    }

    @Override
    public synchronized DBResponse saveRecord(final AbstractRecordType record) {
        final DBResponse response = super.saveRecord(record);
        // Runs only after a successful save, and only a record flagged as system replaces the
        // cached system profile.
        if (response.isOK() && getLastSavedRecord().getSystem()) {
            m_systemProfile = getLastSavedRecord();
        }
        return response;
    }

    /** Removes the profile with its address book, shipments, reports and settings, all or nothing. */
    @Override
    public synchronized DBResponse deleteRecord(final AbstractRecordType record) {
        try (Connection connection = DataSourceManager.getConnection()) {
            // With auto-commit off, the deletes below become visible only together at commit.
            connection.setAutoCommit(false);
            try {
                // Rows that reference the profile go first; the profile row itself is removed
                // last.
                for (final String table : USER_TABLES) {
                    executeUpdate(connection, "DELETE FROM " + table + " WHERE userProfile_UID = ?", Integer.valueOf(record.getUID()));
                }
                executeUpdate(connection, "DELETE FROM UserProfile WHERE UID = ?", Integer.valueOf(record.getUID()));
                connection.commit();
            } catch (SQLException e) {
                // Undoes any deletes already done before the exception reaches the outer catch,
                // which logs it and returns an ERROR response carrying the UID.
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage(), Integer.valueOf(record.getUID()));
        }
        // the row is gone already; this takes the profile off the list
        return super.deleteRecord(record);
    }

    /** @return the system profile, created with the database on first use */
    public synchronized UserProfile getSystemProfile() {
        // The lookup runs only while nothing is cached; after a failed query or a failed save it
        // runs again on the next call.
        if (m_systemProfile == null) {
            try {
                final List<UserProfile> profiles = query("SELECT * FROM UserProfile WHERE system = true ORDER BY UID");
                // With no system row, a new profile is saved, and saveRecord's override caches it
                // when the save succeeds; a failed save leaves the method returning null.
                if (profiles.isEmpty()) {
                    final UserProfile profile = UserProfile.Factory.newInstance();
                    profile.setName(SYSTEM_PROFILE_NAME);
                    profile.setSystem(true);
                    profile.addNewWorkspaceConfigurationProfile();
                    saveRecord(profile);
                } else {
                    // If several rows have the system flag, the one with the lowest UID wins.
                    m_systemProfile = profiles.get(0);
                }
            } catch (SQLException | XmlException e) {
                AppUtils.getLogger().logException(e);
            }
        }
        return m_systemProfile;
    }

    /** @param encryptedPassword the password as CipherUtils.encryptPassword gives it */
    public DBResponse changePassword(final UserProfile profile, final String encryptedPassword) {
        profile.setPassword(encryptedPassword);
        // The password is set on the bean and goes through the ordinary save.
        return saveRecord(profile);
    }

    public UserProfile getUserProfileByUniqueServerUID(final String uniqueServerUID) {
        // A linear scan of the loaded list, so the system profile is never found here; a null
        // argument matches nothing, and the first match wins.
        for (final UserProfile profile : m_records) {
            if (profile.getUniqueServerUID() != null && profile.getUniqueServerUID().equals(uniqueServerUID)) {
                return profile;
            }
        }
        return null;
    }

    /** @return the profile's logo image, empty when it has none */
    public byte[] getLogoImageData(final UserProfile profile) {
        try (Connection connection = DataSourceManager.getConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT logo FROM UserProfile WHERE UID = ?")) {
            setParameters(statement, Integer.valueOf(profile.getUID()));
            try (ResultSet rs = statement.executeQuery()) {
                final byte[] logo = rs.next() ? rs.getBytes(1) : null;
                // A missing row, a NULL column and an SQL error all give an empty array, so
                // callers never get null.
                return logo == null ? new byte[0] : logo;
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return new byte[0];
        }
    }

    public void saveLogoImage(final byte[] imageData, final UserProfile profile) {
        try {
            executeUpdate("UPDATE UserProfile SET logo = ? WHERE UID = ?", imageData, Integer.valueOf(profile.getUID()));
        } catch (SQLException e) {
            // Failures are only logged; the caller gets no signal that the logo was not written.
            AppUtils.getLogger().logException(e);
        }
    }

    public synchronized DBResponse updateProfileState(final UserProfile profile, final EUserProfileStateBinaryField field, final boolean value) {
        // The default branch sets nothing, but the profile is still saved and the column still
        // written.
        switch (field) {
            case BLOCKED:
                profile.setBlocked(value);
                break;
            case CONFIRMED:
                profile.setConfirmed(value);
                break;
            case CAN_INSTALL_UPDATES:
                profile.setCanInstallUpdates(value);
                break;
            default:
                break;
        }
        final DBResponse response = saveRecord(profile);
        // A failed save returns its own response, and the direct column update is skipped.
        if (!response.isOK()) {
            return response;
        }
        try {
            // After the full save, the single flag column named by the field is also written
            // directly with the new value.
            executeUpdate("UPDATE UserProfile SET " + field.getColumn() + " = ? WHERE UID = ?", Boolean.valueOf(value), Integer.valueOf(profile.getUID()));
            return response;
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage(), Integer.valueOf(profile.getUID()));
        }
    }

    public DBResponse updateProfileState(final List<UserProfile> profiles, final EUserProfileStateBinaryField field, final boolean value,
            final IProgressMonitor monitor, final int totalWork) {
        // With three profiles where the second fails, the subtasks read "1 / 3" and "2 / 3", the
        // second reports work, and the call returns that failure; the first stays changed because
        // earlier saves are not undone.
        int done = 0;
        for (final UserProfile profile : profiles) {
            // totalWork only feeds the label; the loop runs over the list's own size.
            monitor.subTask(String.format("%d / %d", ++done, totalWork));
            final DBResponse response = updateProfileState(profile, field, value);
            monitor.worked(1);
            if (!response.isOK()) {
                return response;
            }
        }
        return DBResponse.OK();
    }
}
