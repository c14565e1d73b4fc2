/*
 * Holds the session's data in a single instance that is created on first use: the licence, the
 * logged-in user's profile and one handler per record table, each handler keeping that user's
 * records in memory. After login, loadHandlersAll makes the given profile the session's user and
 * reloads every handler for it. It then rebuilds the default sender and clears the cached import
 * profile, so the getters return the new user's data. Other code reaches a handler through its
 * typed getter or, by record class, through getRecordDBHandler, which scans the handler list in
 * declaration order. Once setShutdownInProgress has been called, loadHandlersAll returns without
 * loading anything.
 */
package rs.cynelin.expedit.datamodel;

import e10.AbstractRecordType;
import e10.BillingOption;
import e10.Customer;
import e10.ImportDataProfile;
import e10.MerchandiseType;
import e10.Packet;
import e10.ResellerProfile;
import e10.RetoureRecipient;
import e10.SenderContact;
import e10.Service;
import e10.ServiceGroup;
import e10.Shipment;
import e10.ShippingMandatLabel;
import e10.UserLicence;
import e10.UserProfile;

import java.util.Arrays;
import java.util.List;

import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerImportProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerMerchandiseType;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerResellerProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerRetoureRecipient;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSenderContact;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerServices;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.dbhandler.IExpeditRecordSearch;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;

/** The data of the session: licence, logged-in user profile, the record handlers loaded for that user. */
public final class DataProvider {

    /** Identifies this program run, e.g. in number reservations. */
    private static final long SESSION_ID = System.currentTimeMillis();

    /**
     * Created by the first getInstance call; building it already loads the reseller profiles.
     */
    private static DataProvider INSTANCE = null;
    /**
     * Set by setShutdownInProgress; no code here clears it again, so once set it stays set for the
     * rest of the run.
     */
    private static boolean s_shutdownInProgress = false;

    private final DBHandlerUserProfile m_dbHandlerUserProfile = new DBHandlerUserProfile();
    private final DBHandlerTRKSeries m_dbHandlerTRKSeries = new DBHandlerTRKSeries();
    /**
     * Field initializers run in textual order, so the tracking-series handler above already exists
     * when it is passed to the shipment handler, and both fields refer to the same object.
     */
    private final DBHandlerShipment m_dbHandlerShipment = new DBHandlerShipment(m_dbHandlerTRKSeries);
    private final DBHandlerCustomer m_dbHandlerCustomer = new DBHandlerCustomer();
    private final DBHandlerEOBD m_dbHandlerEOBD = new DBHandlerEOBD();
    private final DBHandlerMerchandiseType m_dbHandlerMerchandiseType = new DBHandlerMerchandiseType();
    private final DBHandlerSenderContact m_dbHandlerSenderContact = new DBHandlerSenderContact();
    private final DBHandlerRetoureRecipient m_dbHandlerRetoureRecipient = new DBHandlerRetoureRecipient();
    private final DBHandlerImportProfile m_dbHandlerImportProfile = new DBHandlerImportProfile();
    private final DBHandlerResellerProfile m_dbHandlerResellerProfile = new DBHandlerResellerProfile();
    private final DBHandlerServices m_dbHandlerServices = new DBHandlerServices();
    /**
     * Order matters: getRecordDBHandler returns the first handler whose record class fits, and
     * loadHandlersAll loads them in this order. The services handler is not in this list and is
     * loaded on its own.
     */
    private final List<AbstractRecordDBHandler<? extends AbstractRecordType>> m_recordHandlers = Arrays.asList(m_dbHandlerShipment,
            m_dbHandlerCustomer, m_dbHandlerEOBD, m_dbHandlerUserProfile, m_dbHandlerTRKSeries, m_dbHandlerMerchandiseType,
            m_dbHandlerSenderContact, m_dbHandlerRetoureRecipient, m_dbHandlerImportProfile, m_dbHandlerResellerProfile);

    private UserLicence m_userLicence = null;
    private UserProfile m_userProfile = null;
    /**
     * Stays an empty customer until setDefaultSender runs, which loadHandlersAll does at its end.
     */
    private Customer m_defaultSender = DataTypesFactory.createCustomer();
    /**
     * Null means no profile has been picked yet; getCurrentImportDataProfile then chooses one and
     * keeps it here.
     */
    private ImportDataProfile m_currentImportDataProfile = null;
    private String m_adminEditorUserProfileType = null;
    private String m_adminEditorMandatShippingType = null;

    private DataProvider() {
        // Reseller profiles are loaded without a user, so getResellerProfile can answer before
        // anyone logs in.
        m_dbHandlerResellerProfile.load(null);
    }

    /**
     * Synchronized so that two threads making the first call at the same moment still create only
     * one instance.
     */
    public static synchronized DataProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataProvider();
        }
        return INSTANCE;
    }

    public static long getSessionID() {
        return SESSION_ID;
    }

    public static UserProfile getSystemProfile() {
        // Goes through getInstance, so asking for the system profile also creates the provider if
        // it does not exist yet.
        return getInstance().m_dbHandlerUserProfile.getSystemProfile();
    }

    /** After this no more data is loaded: the program is closing. */
    public static void setShutdownInProgress() {
        s_shutdownInProgress = true;
    }

    /** Makes the profile the session's user and loads everything that belongs to it. */
    public synchronized void loadHandlersAll(final UserProfile userProfile) {
        // During shutdown the handlers and the session's user are left as they are.
        if (s_shutdownInProgress) {
            return;
        }
        m_userProfile = userProfile;
        // The user profiles are reloaded without a user before the loop below looks for the
        // logged-in profile among them.
        m_dbHandlerUserProfile.load(null);
        final List<UserProfile> profiles = m_dbHandlerUserProfile.getRecords();
        // Each listed entry with the logged-in user's UID is replaced by the passed object.
        // getUserProfile then returns that same object, and changes made to it are visible through
        // getUserProfiles.
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getUID() == userProfile.getUID()) {
                profiles.set(i, userProfile);
            }
        }
        for (final AbstractRecordDBHandler<? extends AbstractRecordType> handler : m_recordHandlers) {
            // The user-profile handler was just loaded with null, and reseller profiles are loaded
            // with null after this loop, so neither is tied to the user.
            if (handler != m_dbHandlerUserProfile && handler != m_dbHandlerResellerProfile) {
                handler.load(userProfile);
            }
        }
        m_dbHandlerResellerProfile.load(null);
        // The services handler is outside m_recordHandlers and has its own load without arguments.
        m_dbHandlerServices.load();
        // Cleared so that the next getCurrentImportDataProfile picks from the new user's import
        // profiles instead of keeping the previous user's choice.
        m_currentImportDataProfile = null;
        // Must come after the loop: it reads the default sender contact from the sender-contact
        // handler that was just loaded for this user.
        setDefaultSender();
    }

    public UserLicence getUserLicence() {
        return m_userLicence;
    }

    public void setUserLicence(final UserLicence userLicence) {
        m_userLicence = userLicence;
    }

    /** @return the logged-in user's profile, or the system profile when nobody is logged in */
    public UserProfile getUserProfile() {
        if (m_userProfile == null) {
            // With no user set, the system profile is stored as the user and stays there until
            // loadHandlersAll sets another one.
            m_userProfile = getSystemProfile();
        }
        // Prefers the entry in the user-profile list with the same UID, so a profile replaced in
        // that list is the one returned. If no entry matches, the stored object is returned.
        for (final UserProfile profile : m_dbHandlerUserProfile.getRecords()) {
            if (profile.getUID() == m_userProfile.getUID()) {
                return profile;
            }
        }
        return m_userProfile;
    }

    public List<UserProfile> getUserProfiles() {
        return m_dbHandlerUserProfile.getRecords();
    }

    public List<Shipment> getShipments() {
        return m_dbHandlerShipment.getRecords();
    }

    public List<Customer> getCustomers() {
        return m_dbHandlerCustomer.getRecords();
    }

    public List<RetoureRecipient> getRetoureRecipients() {
        return m_dbHandlerRetoureRecipient.getRecords();
    }

    public List<SenderContact> getSenderContacts() {
        return m_dbHandlerSenderContact.getRecords();
    }

    public List<MerchandiseType> getMerchandiseTypes() {
        return m_dbHandlerMerchandiseType.getRecords();
    }

    public List<ImportDataProfile> getImportProfiles() {
        return m_dbHandlerImportProfile.getRecords();
    }

    public List<ResellerProfile> getResellerProfiles() {
        return m_dbHandlerResellerProfile.getRecords();
    }

    /** @return the latest valid reseller profile, or an empty one when no reseller has logged in */
    public ResellerProfile getResellerProfile() {
        final List<ResellerProfile> profiles = m_dbHandlerResellerProfile.getRecords();
        // Walks the list backwards, so the last entry that is not invalidated wins: for [A valid,
        // B valid, C invalidated] the result is B.
        for (int i = profiles.size() - 1; i >= 0; i--) {
            if (!profiles.get(i).getInvalidated()) {
                return profiles.get(i);
            }
        }
        // A fresh profile is made on each call and is not added to the handler's list.
        return DataTypesFactory.createResellerProfile();
    }

    public List<ServiceGroup> getServiceGroups() {
        return m_dbHandlerServices.getServiceGroups();
    }

    public List<Service> getServices() {
        return m_dbHandlerServices.getServices();
    }

    /** @param includeDisabled also the options the user may not choose */
    public List<BillingOption> getBillingOptions(final boolean includeDisabled) {
        return m_dbHandlerServices.getBillingOptions(includeDisabled);
    }

    /** @return the option selected by default, else the first enabled one */
    public EBillingOption getDefaultBillingOption() {
        // UNDEFINED remains the result when the list of enabled options is empty.
        EBillingOption first = EBillingOption.UNDEFINED;
        for (final BillingOption option : m_dbHandlerServices.getBillingOptions(false)) {
            // An option selected by default ends the search at once; for [A, B default, C] the
            // result is B's value.
            if (option.getSelectedByDefault()) {
                return EBillingOption.getValueOfSafely(option.getCode());
            }
            // Only the first option whose code gives a value other than UNDEFINED is remembered;
            // it is returned when no option is selected by default.
            if (first == EBillingOption.UNDEFINED) {
                first = EBillingOption.getValueOfSafely(option.getCode());
            }
        }
        return first;
    }

    /** @return the logged-in user as the sender of shipments */
    public Customer getDefaultSender() {
        return m_defaultSender;
    }

    /** Builds the sender from the user's profile, with the default sender contact as contact person. */
    public void setDefaultSender() {
        final UserProfile profile = getUserProfile();
        final Customer sender = DataTypesFactory.createCustomer();
        // Every text field goes through text(), so the sender holds "" rather than null.
        sender.setName(text(profile.getName()));
        sender.setDisplayName(text(profile.getName()));
        final SenderContact contact = m_dbHandlerSenderContact.getDefault();
        // The default sender contact's name takes precedence; the profile's own contact person is
        // used only when no default contact exists.
        sender.setContactPerson(text(contact != null ? contact.getName() : profile.getContactPerson()));
        sender.setAddress(text(profile.getAddress()));
        sender.setPostalCode(text(profile.getPostalCode()));
        sender.setPostalCodeWithSuffix(text(profile.getPostalCodeWithSuffix()));
        sender.setCity(text(profile.getCity()));
        sender.setCountryCode(text(profile.getCountryCode()));
        sender.setPhoneNr(text(profile.getPhoneNr()));
        sender.setGsmTel(text(profile.getGsmTel()));
        sender.setFaxNr(text(profile.getFaxNr()));
        sender.setEmail(text(profile.getEmail()));
        sender.setEmail2(text(profile.getEmail2()));
        sender.setPIB(text(profile.getPIB()));
        // The CargoNet ID is copied as it is, without the null-to-empty mapping.
        sender.setCargoNetID(profile.getCargoNetID());
        m_defaultSender = sender;
    }

    private static String text(final String value) {
        // Maps null to ""; any other string, including blank ones, is returned unchanged.
        return value == null ? "" : value;
    }

    /** @return the import profile in use: the one chosen, else the user's default one, else the first, else a new one */
    public ImportDataProfile getCurrentImportDataProfile() {
        // The choice is cached; it is computed again only after setCurrentImportDataProfile(null)
        // or loadHandlersAll clears it.
        if (m_currentImportDataProfile == null) {
            for (final ImportDataProfile profile : m_dbHandlerImportProfile.getRecords()) {
                // The first profile is taken, then replaced by the first one marked default: for
                // [P1, P2 default, P3 default] P1 is taken, then P2, and the loop stops at P2.
                if (m_currentImportDataProfile == null || profile.getDefault()) {
                    m_currentImportDataProfile = profile;
                }
                if (profile.getDefault()) {
                    break;
                }
            }
        }
        // With no import profiles at all, a new profile from the factory is created and cached.
        if (m_currentImportDataProfile == null) {
            m_currentImportDataProfile = DataTypesFactory.createImportDataProfile();
        }
        return m_currentImportDataProfile;
    }

    public void setCurrentImportDataProfile(final ImportDataProfile profile) {
        m_currentImportDataProfile = profile;
    }

    /** @return the branding under which the user ships: the licensee, with the user's billing centre as mandate code */
    public ShippingMandatLabel getCurrentUserShippingMandat() {
        if (m_userLicence == null) {
            // Without a licence there is nothing to brand with, so callers get null.
            return null;
        }
        final ShippingMandatLabel label = ShippingMandatLabel.Factory.newInstance();
        label.setLblTitle(text(m_userLicence.getCustomerName()));
        label.setLblPhone(text(m_userLicence.getCustomerPhone()));
        label.setLblWebsite(text(m_userLicence.getCustomerWebSite()));
        // Missing licence fields become empty, e.g. name N, no address, postal code P and city C
        // give "N, , P C".
        label.setLblSignature(String.format("%s, %s, %s %s", text(m_userLicence.getCustomerName()), text(m_userLicence.getCustomerAddress()),
                text(m_userLicence.getCustomerPostalCode()), text(m_userLicence.getCustomerCity())));
        // The billing centre is read from getUserProfile, so before login it is the system
        // profile's.
        label.setMandatCode(getUserProfile().getBillingCenter());
        label.setUseLogoOnLabel(false);
        return label;
    }

    /** Remembers which kind of profiles the back-office editor opened with (parameter of its command). */
    public void setAdminEditorUserProfileType(final String type) {
        m_adminEditorUserProfileType = type;
    }

    /** Remembers which shipping mandate the back-office editor opened with (parameter of its command). */
    public void setAdminEditorMandatShippingType(final String type) {
        m_adminEditorMandatShippingType = type;
    }

    public DBHandlerShipment getDBHandlerShipment() {
        return m_dbHandlerShipment;
    }

    public DBHandlerCustomer getDBHandlerCustomer() {
        return m_dbHandlerCustomer;
    }

    public DBHandlerEOBD getDBHandlerEOBD() {
        return m_dbHandlerEOBD;
    }

    public DBHandlerTRKSeries getDBHandlerTrackingSeries() {
        return m_dbHandlerTRKSeries;
    }

    public DBHandlerUserProfile getDBHandlerUserProfile() {
        return m_dbHandlerUserProfile;
    }

    public DBHandlerMerchandiseType getDBHandlerMerchandiseType() {
        return m_dbHandlerMerchandiseType;
    }

    public DBHandlerSenderContact getDBHandlerSenderContact() {
        return m_dbHandlerSenderContact;
    }

    public DBHandlerRetoureRecipient getDBHandlerRetoureRecipient() {
        return m_dbHandlerRetoureRecipient;
    }

    public DBHandlerImportProfile getDBHandlerImportProfile() {
        return m_dbHandlerImportProfile;
    }

    public DBHandlerResellerProfile getDBHandlerResellerProfile() {
        return m_dbHandlerResellerProfile;
    }

    public DBHandlerServices getDBHandlerServices() {
        return m_dbHandlerServices;
    }

    /** @return the handler that stores records of the given class (parcels: the shipments' handler), or null */
    public AbstractRecordDBHandler<? extends AbstractRecordType> getRecordDBHandler(final Class<? extends AbstractRecordType> recordClass) {
        if (recordClass == null) {
            return null;
        }
        // Parcels are checked before the list scan, so they always map to the shipment handler.
        if (Packet.class.isAssignableFrom(recordClass)) {
            return m_dbHandlerShipment;
        }
        for (final AbstractRecordDBHandler<? extends AbstractRecordType> handler : m_recordHandlers) {
            // A handler fits when the requested class is its record class or a subtype of it; the
            // first fitting handler in list order is returned.
            if (handler.getRecordClass().isAssignableFrom(recordClass)) {
                return handler;
            }
        }
        return null;
    }

    public AbstractRecordDBHandler<? extends AbstractRecordType> getRecordDBHandler(final AbstractRecordType record) {
        // Looks the handler up by the record's runtime class.
        return record == null ? null : getRecordDBHandler(record.getClass());
    }

    /** @return the search for records of the given class: shipments and their parcels have one */
    public IExpeditRecordSearch<? extends AbstractRecordType> getSearchHandler(final Class<? extends AbstractRecordType> recordClass) {
        // The shipment handler also serves as the search for shipments and parcels; no other
        // record class has a search here.
        if (recordClass != null && (Shipment.class.isAssignableFrom(recordClass) || Packet.class.isAssignableFrom(recordClass))) {
            return m_dbHandlerShipment;
        }
        return null;
    }
}
