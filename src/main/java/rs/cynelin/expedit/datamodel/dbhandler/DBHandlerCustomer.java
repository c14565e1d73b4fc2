/*
 * Manages the Customer records of the loaded user on top of the generic record handler, choosing
 * the owner UID under which they are stored. When the profile carries a nonzero
 * AddressBookSharedUID, reads and writes go to that profile's rows instead of the user's own.
 * mergeAddressBooks and splitAddressBooks switch between a shared book and separate books. They
 * move or copy rows, rewrite the shared UID on every profile and then reload. The class also
 * converts receiver service lists to and from the semicolon-separated text form, and lists
 * customers that more than one user holds.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.Customer;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/**
 * The address book of the loaded user. When address books are shared, all users keep their customers under the
 * profile named by their AddressBookSharedUID.
 */
public class DBHandlerCustomer extends AbstractRecordDBHandler<Customer> {

    /**
     * Separator of the stored service list: two services become "NAME1;NAME2".
     */
    private static final String SERVICES_SEPARATOR = ";";

    public DBHandlerCustomer() {
        super("Customer", Customer.Factory, Customer.class);
    }

    @Override
    protected int getOwnerUID() {
        // A null profile or a shared UID of 0 falls back to the base owner.
        if (m_userProfile != null && m_userProfile.getAddressBookSharedUID() != 0) {
            return m_userProfile.getAddressBookSharedUID();
        }
        return super.getOwnerUID();
    }

    /**
     * Stores each label's enum name. An empty array gives an empty string.
     */
    public String convertReceiverServicesToString(final EEnumLabel[] services) {
        final List<String> names = new ArrayList<String>();
        for (final EEnumLabel service : services) {
            names.add(service.getEnumName());
        }
        return String.join(SERVICES_SEPARATOR, names);
    }

    public String convertReceiverServicesToString(final List<EServiceCode> services) {
        final List<String> names = new ArrayList<String>();
        for (final EServiceCode service : services) {
            names.add(service.name());
        }
        return String.join(SERVICES_SEPARATOR, names);
    }

    public EServiceCode[] convertStringToReceiverServices(final String services) {
        final List<EServiceCode> codes = new ArrayList<EServiceCode>();
        // A null text is read as empty. Splitting "" gives one empty name, which the length check
        // drops, so the result is an empty array.
        for (final String name : (services == null ? "" : services).split(SERVICES_SEPARATOR)) {
            // Names are trimmed, and any name that maps to _UNDEFINED is skipped rather than kept.
            final EServiceCode code = EServiceCode.getValueOfSafely(name.trim());
            if (name.trim().length() > 0 && code != EServiceCode._UNDEFINED) {
                codes.add(code);
            }
        }
        return codes.toArray(new EServiceCode[0]);
    }

    /** @return customers that more than one user's address book holds, as "name, address, postal code city" */
    public List<String> getPotentialAddressBooksDuplicities() {
        // owners maps each customer description to the first user seen with it. Later rows are
        // compared with that first owner only.
        final Map<String, Integer> owners = new HashMap<String, Integer>();
        final List<String> duplicities = new ArrayList<String>();
        // The join to UserProfile leaves out the customers of system profiles.
        try (Connection connection = DataSourceManager.getConnection(); Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT c.userProfile_UID, c.xmlText FROM Customer c"
                        + " JOIN UserProfile p ON p.UID = c.userProfile_UID WHERE p.system = false")) {
            while (rs.next()) {
                // Two customers count as the same when name, address, postal code and city format
                // identically. Case and spacing matter.
                final String key = describe(parse(rs.getString(2)));
                final Integer owner = Integer.valueOf(rs.getInt(1));
                final Integer first = owners.putIfAbsent(key, owner);
                // Example: the same text under users 3 and 5 is listed once. The same text twice
                // under user 3 alone is not listed. A third owner adds nothing more because of the
                // contains check.
                if (first != null && !first.equals(owner) && !duplicities.contains(key)) {
                    duplicities.add(key);
                }
            }
        } catch (SQLException | XmlException e) {
            // A record that fails to parse ends the scan, and whatever was found up to then is
            // returned.
            AppUtils.getLogger().logException(e);
        }
        return duplicities;
    }

    /** Puts all users' customers into the loaded user's address book, which all users then share. */
    public synchronized void mergeAddressBooks() {
        // The loaded user becomes the owner of every non-system user's customers.
        final int owner = m_userProfile.getUID();
        try {
            executeUpdate("UPDATE Customer SET userProfile_UID = ? WHERE userProfile_UID IN (SELECT UID FROM UserProfile WHERE system = false)",
                    Integer.valueOf(owner));
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            // The profiles are rewritten only after the move succeeded, so a failed update leaves
            // the sharing as it was.
            return;
        }
        setAddressBookOwner(owner);
        // Reloading reads the book again under the owner UID that getOwnerUID now returns.
        load(m_userProfile);
    }

    /** Ends sharing: every user gets a copy of the shared address book. */
    public synchronized void splitAddressBooks() {
        // There is nothing to split when this user's book is not shared.
        if (m_userProfile.getAddressBookSharedUID() == 0) {
            return;
        }
        final int owner = getOwnerUID();
        try (Connection connection = DataSourceManager.getConnection()) {
            final List<Customer> shared = query("SELECT * FROM Customer WHERE userProfile_UID = ?", Integer.valueOf(owner));
            for (final UserProfile profile : DataProvider.getInstance().getDBHandlerUserProfile().getRecords()) {
                // Each other profile gets its own copy of every shared customer as new rows. The
                // owner keeps the original rows.
                if (profile.getUID() != owner) {
                    for (final Customer customer : shared) {
                        executeUpdate(connection, "INSERT INTO Customer (userProfile_UID, xmlText) VALUES (?, ?)",
                                Integer.valueOf(profile.getUID()), customer.xmlText());
                    }
                }
            }
        } catch (SQLException | XmlException e) {
            AppUtils.getLogger().logException(e);
            // On failure the shared UID stays set, so users keep reading the shared book.
            return;
        }
        setAddressBookOwner(0);
        load(m_userProfile);
    }

    private void setAddressBookOwner(final int owner) {
        final DBHandlerUserProfile userProfiles = DataProvider.getInstance().getDBHandlerUserProfile();
        // Iterates over an array copy of the records while saveRecord writes each profile back.
        for (final UserProfile profile : userProfiles.getRecords().toArray(new UserProfile[0])) {
            profile.setAddressBookSharedUID(owner);
            userProfiles.saveRecord(profile);
        }
        // m_userProfile is set as well, since getOwnerUID reads the shared UID from it.
        m_userProfile.setAddressBookSharedUID(owner);
    }

    private static String describe(final Customer customer) {
        // This is the key used to compare customers across users. A null field prints as "null".
        return String.format("%s, %s, %s %s", customer.getName(), customer.getAddress(), customer.getPostalCode(), customer.getCity());
    }
}
