/*
 * Builds fresh e10 records and value objects with defaults, so that later code can read them
 * without null checks. Most builders first run withEmptyTexts, which sets every String property
 * declared by an e10 class to the empty text, and only then set their own values. That order
 * matters, because the blanking pass would overwrite anything set before it. The overloads with
 * many arguments start from the matching no-argument builder and turn null texts into empty ones
 * through text(). The one piece of shared state is the default printer name: setDefaultPrinterName
 * sets it and createUserProfile reads it.
 */
package rs.cynelin.expedit.datamodel.types;

import e10.AbstractRecordType;
import e10.AlternateAddress;
import e10.CollectionInfo;
import e10.Country;
import e10.Customer;
import e10.EndOfTheDayReport;
import e10.ImportDataProfile;
import e10.ImportDataProfileConnection;
import e10.MailSettings;
import e10.MerchandiseType;
import e10.Packet;
import e10.RecordCollection;
import e10.ResellerProfile;
import e10.RetoureRecipient;
import e10.SenderContact;
import e10.ServerMessage;
import e10.Shipment;
import e10.ShipmentService;
import e10.UpdateRepositoriesList;
import e10.UpdateRepository;
import e10.UserLicence;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

/**
 * Creates the e10 records with their defaults: every text property empty rather than absent, so that readers never
 * meet null texts.
 */
public class DataTypesFactory {

    /** Update site used when no repository list is stored; the program reaches it through its proxy setting. */
    private static final String DEFAULT_UPDATE_BASE_URL = "http://update.example/expedit"; //$NON-NLS-1$

    /**
     * Starts as the empty text and is read each time createUserProfile runs, so only profiles
     * created after setDefaultPrinterName get a new name.
     */
    private static String DEFAULT_PRINTER_NAME = ""; //$NON-NLS-1$

    /**
     * No instances; every member is static.
     */
    private DataTypesFactory() {
    }

    /** The printer that new user profiles print on. */
    public static void setDefaultPrinterName(final String printerName) {
        // Null is stored as the empty text, so the printer fields of new profiles are never null.
        DEFAULT_PRINTER_NAME = printerName == null ? "" : printerName; //$NON-NLS-1$
    }

    /** A deep copy of a record (or any e10 object) of the same type. */
    @SuppressWarnings("unchecked")
    public static <T extends XmlObject> T clone(final T record) {
        // XmlBeans copy() returns an independent copy of the whole XML tree, so changing the clone
        // leaves the original as it was; null in gives null out.
        return record == null ? null : (T) record.copy();
    }

    /**
     * The licence the program runs on when none is stored: DEMO, customer DEMO_ENGLISH, country Serbia, no server
     * and no extra feature.
     */
    public static UserLicence createDefaultDemoUserLicence() {
        // Texts are blanked first and the four named fields are set after. The customer name
        // reuses the licence type name, so it reads DEMO.
        final UserLicence licence = withEmptyTexts(UserLicence.Factory.newInstance());
        licence.setLicenceType(EUserLicenceType.DEMO.name());
        licence.setCustomer(ECustomer.DEMO_ENGLISH.name());
        licence.setCustomerCountry(ECountryCode.SERBIA.name());
        licence.setCustomerName(EUserLicenceType.DEMO.name());
        return licence;
    }

    public static Shipment createShipment() {
        // Shipper and receiver are separate Customer objects, so editing one does not change the
        // other, and all four lists start empty rather than absent. Creation and modification time
        // each take their own Calendar.getInstance(), so they can differ by a few milliseconds.
        final Shipment shipment = withEmptyTexts(Shipment.Factory.newInstance());
        shipment.setShipper(createCustomer());
        shipment.setReceiver(createCustomer());
        shipment.setPacketsArray(new Packet[0]);
        shipment.setRetoureParcelsArray(new Packet[0]);
        shipment.setShipmentServicesArray(new ShipmentService[0]);
        shipment.setShipmentRetoureServicesArray(new ShipmentService[0]);
        shipment.setActive(true);
        shipment.setVehicleUID(1);
        shipment.setDateCreated(Calendar.getInstance());
        shipment.setDateLastModified(Calendar.getInstance());
        shipment.setTtLastCheck(SQLUtils.createNullCalendar());
        shipment.setTtDelyDate(SQLUtils.createNullCalendar());
        return shipment;
    }

    /** An empty address book entry of the default country. */
    public static Customer createCustomer() {
        // The default country is read from AppConfiguration at call time, so it follows later
        // configuration changes.
        final Customer customer = withEmptyTexts(Customer.Factory.newInstance());
        customer.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
        customer.setNotificationType(ENotificationType.NONE.name());
        return customer;
    }

    public static Customer createCustomer(final int uid, final int cargoNetID, final String name, final String displayName,
            final String pib, final String companyNumber, final String contactPerson, final String address,
            final String postalCode, final String postalCodeWithSuffix, final String city, final ECountryCode countryCode,
            final String phoneNr, final String phoneNr2, final String faxNr, final String gsmTel, final String email,
            final String email2, final ENotificationType notificationType, final boolean cashOnDeliveryOnly,
            final String description, final AlternateAddress alternateAddress, final String bankAccountID) {
        // Starts from the default customer, yet a null country gives _UNDEFINED, not the
        // configured default. A null notification type gives NONE, and a null alternate address
        // leaves that property unset.
        final Customer customer = createCustomer();
        customer.setUID(uid);
        customer.setCargoNetID(cargoNetID);
        customer.setName(text(name));
        customer.setDisplayName(text(displayName));
        customer.setPIB(text(pib));
        customer.setCompanyNumber(text(companyNumber));
        customer.setContactPerson(text(contactPerson));
        customer.setAddress(text(address));
        customer.setPostalCode(text(postalCode));
        customer.setPostalCodeWithSuffix(text(postalCodeWithSuffix));
        customer.setCity(text(city));
        customer.setCountryCode(countryCode == null ? ECountryCode._UNDEFINED.name() : countryCode.name());
        customer.setPhoneNr(text(phoneNr));
        customer.setPhoneNr2(text(phoneNr2));
        customer.setFaxNr(text(faxNr));
        customer.setGsmTel(text(gsmTel));
        customer.setEmail(text(email));
        customer.setEmail2(text(email2));
        customer.setNotificationType((notificationType == null ? ENotificationType.NONE : notificationType).name());
        customer.setCashOnDeliveryOnly(cashOnDeliveryOnly);
        customer.setDescription(text(description));
        if (alternateAddress != null) {
            customer.setAlternateAddress(alternateAddress);
        }
        customer.setBankAccoutID(text(bankAccountID));
        return customer;
    }

    /**
     * The end customer's own address, kept on a receiver whose address is a parcel shop or locker. The service code
     * is not kept: AlternateAddress has no property for it.
     */
    public static AlternateAddress createAlternateAddress(final Customer customer, final String serviceCode) {
        // Copies only address, postal code and city, with null customer texts becoming empty.
        // Every other text of the alternate address stays empty from the blanking pass.
        final AlternateAddress address = withEmptyTexts(AlternateAddress.Factory.newInstance());
        address.setAddress(text(customer.getAddress()));
        address.setPostalCode(text(customer.getPostalCode()));
        address.setCity(text(customer.getCity()));
        return address;
    }

    /** A parcel printed now, unless its print time is set later. */
    public static Packet createPacket() {
        final Packet packet = withEmptyTexts(Packet.Factory.newInstance());
        packet.setTtDelyDate(SQLUtils.createNullCalendar());
        // The print time is the moment of creation; the tracking delivery date starts as whatever
        // SQLUtils.createNullCalendar returns.
        packet.setPrintTimestamp(Calendar.getInstance());
        return packet;
    }

    /** The weight and the routing label flag are not kept: Packet has no property for them. */
    public static Packet createPacket(final int uid, final boolean invalidated, final int ordinalNr, final String globalOrdinalNr,
            final double weight, final String multifunctionalCode, final String trackingCodeCenter,
            final String trackingCodeBase, final String trackingCodeComplete, final Calendar printTimestamp,
            final String reference1, final String reference2, final String reference3,
            final boolean cnetPrintsRoutingLabel, final boolean isRetoure, final Calendar ttDelyDate,
            final String ttStatusCode, final String ttStatusDescription) {
        // A null print timestamp or delivery date keeps the defaults of createPacket, that is, now
        // and the null calendar.
        final Packet packet = createPacket();
        packet.setUID(uid);
        packet.setInvalidated(invalidated);
        packet.setOrdinalNr(ordinalNr);
        packet.setGlobalOrdinalNr(text(globalOrdinalNr));
        packet.setMultifunctionalCode(text(multifunctionalCode));
        packet.setTrackingCodeCenter(text(trackingCodeCenter));
        packet.setTrackingCodeBase(text(trackingCodeBase));
        packet.setTrackingCodeComplete(text(trackingCodeComplete));
        if (printTimestamp != null) {
            packet.setPrintTimestamp(printTimestamp);
        }
        packet.setReference1(text(reference1));
        packet.setReference2(text(reference2));
        packet.setReference3(text(reference3));
        packet.setIsRetoure(isRetoure);
        if (ttDelyDate != null) {
            packet.setTtDelyDate(ttDelyDate);
        }
        packet.setTtStatusCode(text(ttStatusCode));
        packet.setTtStatusDescription(text(ttStatusDescription));
        return packet;
    }

    /** ShipmentService has no UID; the uid is not kept. */
    public static ShipmentService createShipmentService(final int uid, final String serviceCode) {
        // Built without the blanking pass, so only the service code is set and other text
        // properties stay unset.
        final ShipmentService service = ShipmentService.Factory.newInstance();
        service.setServiceCode(text(serviceCode));
        return service;
    }

    /** The description is not kept: MerchandiseType has no property for it. */
    public static MerchandiseType createMerchandiseType(final int uid, final String name, final boolean isDefault,
            final String description) {
        final MerchandiseType type = withEmptyTexts(MerchandiseType.Factory.newInstance());
        type.setUID(uid);
        type.setName(text(name));
        type.setIsDefaultOption(isDefault);
        return type;
    }

    public static SenderContact createSenderContact(final int uid, final String name, final boolean isDefault) {
        final SenderContact contact = withEmptyTexts(SenderContact.Factory.newInstance());
        contact.setUID(uid);
        contact.setName(text(name));
        contact.setIsDefaultOption(isDefault);
        return contact;
    }

    /** An empty retoure recipient of the default country. */
    public static RetoureRecipient createRetoureRecipient() {
        // As in createCustomer, the country is the configured default at call time.
        final RetoureRecipient recipient = withEmptyTexts(RetoureRecipient.Factory.newInstance());
        recipient.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
        return recipient;
    }

    public static RetoureRecipient createRetoureRecipient(final int uid, final String name, final String contactPerson,
            final String address, final String postalCode, final String city, final ECountryCode countryCode,
            final String phoneNr, final String gsmTel, final String email) {
        final RetoureRecipient recipient = createRetoureRecipient();
        recipient.setUID(uid);
        recipient.setName(text(name));
        recipient.setContactPerson(text(contactPerson));
        recipient.setAddress(text(address));
        recipient.setPostalCode(text(postalCode));
        recipient.setCity(text(city));
        // Unlike the no-argument builder, a null country gives _UNDEFINED instead of the
        // configured default.
        recipient.setCountryCode(countryCode == null ? ECountryCode._UNDEFINED.name() : countryCode.name());
        recipient.setPhoneNr(text(phoneNr));
        recipient.setGsmTel(text(gsmTel));
        recipient.setEmail(text(email));
        return recipient;
    }

    /** An import profile reading ';'-separated files whose first row is a header. */
    public static ImportDataProfile createImportDataProfile() {
        final ImportDataProfile profile = withEmptyTexts(ImportDataProfile.Factory.newInstance());
        // The separator and header row are defaults the caller may change; the connection list
        // starts as an empty array, not absent.
        profile.setSeparatorChar(';');
        profile.setFirstRowIsHeader(true);
        profile.setConnectionArray(new ImportDataProfileConnection[0]);
        return profile;
    }

    /**
     * A column of an import profile. ImportDataProfileConnection has no UID and no ordinal number: connections keep
     * their order by their place in the profile's array.
     */
    public static ImportDataProfileConnection createImportDataProfileConnection(final int uid, final String externalFieldTitle,
            final String externalFieldID, final String expeditFieldID, final boolean virtualColumn,
            final String virtualColumnValue, final int ordinalNr) {
        final ImportDataProfileConnection connection = ImportDataProfileConnection.Factory.newInstance();
        connection.setExternalFieldTitle(text(externalFieldTitle));
        connection.setExternalFieldID(text(externalFieldID));
        connection.setExpeditFieldID(text(expeditFieldID));
        connection.setVirtualColumn(virtualColumn);
        connection.setVirtualColumnValue(text(virtualColumnValue));
        return connection;
    }

    public static Country createCountry(final String code, final boolean isDefault) {
        // Built without the blanking pass; only the code and the default flag are set, and a null
        // code becomes empty.
        final Country country = Country.Factory.newInstance();
        country.setCode(text(code));
        country.setDefault(isDefault);
        return country;
    }

    public static MailSettings createMailSettings(final String smtpHost, final int smtpPort, final String imapHost,
            final int imapPort, final boolean smtpSTARTTLS, final boolean smtpSSLTLS, final boolean smtpAuth,
            final String smtpUser, final String smtpPass, final String smtpAddress, final String smtpReplyTo,
            final String smtpFrom) {
        // Built without the blanking pass. Each null text argument becomes empty, and ports and
        // flags are stored as given.
        final MailSettings settings = MailSettings.Factory.newInstance();
        settings.setSmtpHost(text(smtpHost));
        settings.setSmtpPort(smtpPort);
        settings.setImapHost(text(imapHost));
        settings.setImapPort(imapPort);
        settings.setSmtpSTARTTLS(smtpSTARTTLS);
        settings.setSmtpSSLTLS(smtpSSLTLS);
        settings.setSmtpAuth(smtpAuth);
        settings.setSmtpUser(text(smtpUser));
        settings.setSmtpPass(text(smtpPass));
        settings.setSmtpAddress(text(smtpAddress));
        settings.setSmtpReplyTo(text(smtpReplyTo));
        settings.setSmtpFrom(text(smtpFrom));
        return settings;
    }

    /** A new user profile with workspace settings that print on the default printer. */
    public static UserProfile createUserProfile() {
        // The blanking pass on the profile runs before the workspace exists, so the workspace
        // needs its own pass. Because addNew attaches the child to the profile, blanking the
        // returned object blanks the profile's own workspace.
        final UserProfile profile = withEmptyTexts(UserProfile.Factory.newInstance());
        profile.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
        profile.setCanEditAddressBook(true);
        final WorkspaceConfigurationProfile workspace = withEmptyTexts(profile.addNewWorkspaceConfigurationProfile());
        // Ports 25 and 143 are the standard SMTP and IMAP ports; all mail texts are empty and
        // encryption and authentication are switched off.
        workspace.setMailSettings(createMailSettings("", 25, "", 143, false, false, false, "", "", "", "", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        // All three printers get the name set by setDefaultPrinterName, which is empty if it was
        // never called.
        workspace.setPrinterNameStickers(DEFAULT_PRINTER_NAME);
        workspace.setPrinterNameReport(DEFAULT_PRINTER_NAME);
        workspace.setPrinterNameMiniReport(DEFAULT_PRINTER_NAME);
        workspace.setPrintStickersFormat(EPrintStickersFormat.getDefaultFormat().name());
        workspace.setPrintShippingListCopiesNr(1);
        workspace.setPrintInformUserWhenFinished(true);
        workspace.setEditorsHighlightActiveField(true);
        workspace.setFilesAskUserAlways(true);
        return profile;
    }

    public static EndOfTheDayReport createEndOfTheDayReport() {
        final EndOfTheDayReport report = withEmptyTexts(EndOfTheDayReport.Factory.newInstance());
        report.setShipmentArray(new Shipment[0]);
        return report;
    }

    public static ResellerProfile createResellerProfile() {
        return withEmptyTexts(ResellerProfile.Factory.newInstance());
    }

    /**
     * A backup collection of the user's records (the caller adds them): content type, user, export time, and the
     * user's server UID that marks the user's own backups. Mode, description and data period are not kept:
     * CollectionInfo has no property for them.
     */
    public static RecordCollection createRecordCollection(final UserProfile userProfile, final EBackupDataType contentType,
            final EBackupDataMode mode, final String description, final Calendar dataFrom, final Calendar dataTo) {
        // The collection itself is not blanked; only the info's content type, user name and export
        // time and the collection's UUID are set. A null contentType throws NullPointerException
        // on name().
        final RecordCollection collection = RecordCollection.Factory.newInstance();
        final CollectionInfo info = collection.addNewCollectionInfo();
        info.setContentType(contentType.name());
        info.setUserName(text(userProfile.getName()));
        info.setExportDate(Calendar.getInstance());
        collection.setUUID(text(userProfile.getUniqueServerUID()));
        collection.setRecordArray(new AbstractRecordType[0]);
        return collection;
    }

    public static ServerMessage createServerMessage(final ECommunicationActionCode code) {
        final ServerMessage message = ServerMessage.Factory.newInstance();
        // A null code throws NullPointerException; the message list starts empty.
        message.setCode(code.name());
        message.setMessageArray(new String[0]);
        return message;
    }

    public static ServerMessage createServerMessageINFO() {
        return createServerMessage(ECommunicationActionCode.INFO);
    }

    public static ServerMessage createServerMessageERROR() {
        return createServerMessage(ECommunicationActionCode.ERROR);
    }

    public static UpdateRepository createDefaultUpdateRepository() {
        // Usage 100 and preference order 1. All four paths are given, so the repository is also
        // valid for 64-bit.
        return createUpdateRepository(DEFAULT_UPDATE_BASE_URL, "/client", "/backoffice", "/client64", "/backoffice64", 100, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /** A repository; without 64-bit paths it is not valid for a 64-bit program. */
    public static UpdateRepository createUpdateRepository(final String baseURL, final String clientPath,
            final String backofficePath, final String clientPath64, final String backofficePath64, final int usagePercent,
            final int preferenceOrder) {
        final UpdateRepository repository = UpdateRepository.Factory.newInstance();
        repository.setBaseURL(text(baseURL));
        repository.setClientPath(text(clientPath));
        repository.setBackofficePath(text(backofficePath));
        repository.setClientPath64(text(clientPath64));
        repository.setBackofficePath64(text(backofficePath64));
        repository.setUsagePercent(usagePercent);
        repository.setPreferenceOrder(preferenceOrder);
        // isValid is always true here, while isValid64 checks only for null. Empty 64-bit paths
        // therefore still count as present: "" gives true and null gives false.
        repository.setIsValid(true);
        repository.setIsValid64(clientPath64 != null && backofficePath64 != null);
        return repository;
    }

    public static UpdateRepositoriesList createUpdateRepositoriesList(final EUpdateRepositoryMode mode,
            final boolean withDefaultRepository) {
        final UpdateRepositoriesList list = UpdateRepositoriesList.Factory.newInstance();
        list.setMode(mode.name());
        // With the default repository the list holds exactly one entry from
        // createDefaultUpdateRepository; otherwise it holds none.
        list.setRepositoryArray(withDefaultRepository ? new UpdateRepository[] { createDefaultUpdateRepository() }
                : new UpdateRepository[0]);
        return list;
    }

    /** The list stored as XML, or null if the text is no list. */
    public static UpdateRepositoriesList parseUpdateRepositoriesList(final String xml) {
        try {
            // Only XmlException is caught and turned into null, so callers must test the result
            // for null.
            return UpdateRepositoriesList.Factory.parse(xml);
        } catch (XmlException e) {
            return null;
        }
    }

    private static String text(final String value) {
        // Used for text arguments so that null does not reach a setter.
        return value == null ? "" : value; //$NON-NLS-1$
    }

    /** Sets every single text property of an e10 object to the empty text. */
    private static <T extends XmlObject> T withEmptyTexts(final T record) {
        // getMethods lists public methods, inherited ones included. The filter keeps setters with
        // one String argument that are declared in classes whose name starts with e10., which
        // leaves out setters that XmlBeans itself declares. A setter that throws or cannot be
        // called becomes an IllegalStateException.
        for (final Method method : record.getClass().getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterCount() == 1 //$NON-NLS-1$
                    && method.getParameterTypes()[0] == String.class
                    && method.getDeclaringClass().getName().startsWith("e10.")) { //$NON-NLS-1$
                try {
                    method.invoke(record, ""); //$NON-NLS-1$
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return record;
    }
}
