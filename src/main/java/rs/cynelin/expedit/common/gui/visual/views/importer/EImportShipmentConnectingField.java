/*
 * Defines every column a shipment-import file can be mapped to, each with a display label built
 * from message constants and a maximum length fixed when the enum class initializes. A static
 * table keyed by customer decides which fields the current customer is offered, in that customer's
 * insertion order, and holds three flags per field that isRequired, isEditable and isConnectable
 * read back. isConnectable overrides that table for many fields, consulting the session's billing
 * options, a ServicesManager and user-profile permissions instead of, or as well as, the flags.
 * setLoggedIn(true, ...) must run after login to load the billing options and create the services
 * manager; before that, and after setLoggedIn(false, ...), the fields that depend on them report
 * not connectable.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.BillingOption;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Each constant is one importable field. Its label and max length are computed once, while the
 * customer's configured flags are looked up again on every isRequired, isEditable and
 * isConnectable call, so a change of the configured customer is seen at once by those methods but
 * not by the labels. Declaration order is not the order fields are offered: getFields returns each
 * customer's insertion order from the static table, which differs from this list in several
 * places.
 */
public enum EImportShipmentConnectingField implements EImportConnectingField, EColumnLabel {

    /**
     * ORDINAL_NR is the fallback that getValueOfSafely returns for an unknown or null name. It is
     * put into every customer block except the last one, so for that last customer it is not
     * listed by getFields and gets the all-false default flags. Each trailing "#n" marker equals
     * the constant's ordinal(); inserting a constant mid-list shifts every later ordinal and
     * marker, while getEnumName and getValueOfSafely work by name and are unaffected.
     */
    ORDINAL_NR(Messages._LBL_ORDINALNR_ABBR, 0), // #0
    /**
     * Receiver labels pass a field caption into RECEIVER_FLD_FORMAT with String.format; the sender
     * group uses SENDER_FLD_FORMAT and the return-address group RETOURE_FLD_FORMAT with the same
     * captions, so the three groups differ only in the format string. This combined
     * postal-code-and-city field has max length 0, while the separate city (35) and postal code
     * (10) fields below carry their own limits.
     */
    RECEIVER_POSTAL_CODE_AND_CITY(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_POSTALCODE_AND_CITY), 0), // #1
    RECEIVER_NAME(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_NAME_COMPANY), 35), // #2
    RECEIVER_CONTACT_NAME(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_CONTACT_PERSON), 35), // #3
    RECEIVER_ADDRESS(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_ADDRESS), 70), // #4
    RECEIVER_CITY(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_CITY), 35), // #5
    RECEIVER_POSTAL_CODE(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_POSTALCODE), 10), // #6
    RECEIVER_COUNTRY_CODE(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_COUNTRY_ABBREV), 3), // #7
    RECEIVER_PHONE(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_PHONE_NUMBER), 30), // #8
    RECEIVER_FAX(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_FAX_NUMBER), 30), // #9
    RECEIVER_GSM_TEL(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_CELL_PHONE_NUMBER), 35), // #10
    RECEIVER_EMAIL(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_EMAIL), 70), // #11
    RECEIVER_BANK_ACCOUNT(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT, Messages._F_BANK_ACCOUNT_NUMBER), 22), // #12
    /**
     * The description, personal-delivery name and both remark fields share the largest limit, 150.
     * Every max length given here is returned unchanged by getMaxLength and is never adjusted per
     * customer.
     */
    MERCHANDISE_DESCRIPTION(Messages._LBL_GOODS_DESCRIPTION, 150), // #13
    /**
     * Whether this field can be connected does not depend on its own table entry: isConnectable
     * asks whether the personal-delivery service is enabled, looking it up through the
     * SERVICE_PERSONAL_DELIVERY entry of the services map.
     */
    PERSONAL_DELIVERY_NAME(Messages.EImportShipmentConnectingField_0, 150), // #14
    NUMBER_OF_PACKETS(Messages.ImportShipmentEntry_45, 0), // #15
    /**
     * Like the personal-delivery name, this amount field's connectability follows the
     * cash-on-delivery service looked up through SERVICE_CASH_ON_DELIVERY, ignoring this field's
     * own table entry, whereas the SERVICE_CASH_ON_DELIVERY field itself also requires its table
     * flag.
     */
    CASH_ON_DELIVERY_VALUE(Messages._LBL_COD_AMOUNT_ALT_02, 0), // #16
    /**
     * The four payment-option labels join the cash-on-delivery service label and one
     * payment-option label with "%s: %s?"; for example, a service label "A" and option label "B"
     * give "A: B?". Each of these four is connectable only when its table entry says so and the
     * session's user profile grants the matching payment permission.
     */
    CASH_ON_PAYMENT_CASH(String.format("%s: %s?", EServiceCode.CASH_ON_DELIVERY.getLabel(), ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL.getLabelText()), 0), // #17
    CASH_ON_PAYMENT_VIAMO(String.format("%s: %s?", EServiceCode.CASH_ON_DELIVERY.getLabel(), ECashOnDeliveryPaymentOption.VIAMO.getLabelText()), 0), // #18
    CASH_ON_PAYMENT_CREDIT_CARD(String.format("%s: %s?", EServiceCode.CASH_ON_DELIVERY.getLabel(), ECashOnDeliveryPaymentOption.CREDIT_CARD.getLabelText()), 0), // #19
    CASH_ON_PAYMENT_RETURN_CASH_CRC(String.format("%s: %s?", EServiceCode.CASH_ON_DELIVERY.getLabel(), ECashOnDeliveryPaymentOption.COD_RETURN_CASH_CRC.getLabelText()), 0), // #20
    CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY(Messages.ImportShipmentEntry_47, 0), // #21
    /**
     * The suffix test runs once, during enum initialization, through
     * WorkspaceUtils.isConfiguredFor called with null as first argument. If it is true the label
     * is the bare reference caption, otherwise the caption plus " 1"; the next two constants
     * always add " 2" and " 3". A customer switch after class load does not change this label.
     */
    REFERENCE_NR_1(Messages._LBL_REF_NUMBER + (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) ? "" : " 1"), 35), // #22
    REFERENCE_NR_2(Messages._LBL_REF_NUMBER + " 2", 35), // #23
    REFERENCE_NR_3(Messages._LBL_REF_NUMBER + " 3", 35), // #24
    INTERNATIONAL_REFERENCE(Messages.ImportShipmentEntry_50, 35), // #25
    /**
     * WEIGHT's connectability is decided by the loaded billing options, not by the table: it needs
     * an enabled option whose code equals the WEIGHT billing option name.
     */
    WEIGHT(Messages.ImportShipmentEntry_51, 0), // #26
    INSURANCE_VALUE(Messages.ImportShipmentEntry_52, 0), // #27
    PICKUP_REMARK(Messages.ImportShipmentEntry_53, 150), // #28
    DELIVERY_REMARK(Messages.ImportShipmentEntry_54, 150), // #29
    SERVICE_CODE(Messages.ImportShipmentEntry_55, 0), // #30
    /**
     * BILL_BASE_TYPE is connectable only when at least two billing options are enabled;
     * BILL_BASE_VALUE has no special case and follows the table.
     */
    BILL_BASE_TYPE(Messages.ImportShipmentEntry_56, 0), // #31
    BILL_BASE_VALUE(Messages.ImportShipmentEntry_57, 0), // #32
    /**
     * The first part of this label is a literal rather than a message constant, so it is the same
     * text in every language the Messages captions come in.
     */
    BOXSIZE_WINEBOX(String.format("%s - %s", "WineBox", Messages._LBL_SIZE), 0), // #33
    /**
     * IS_DOCUMENT and VEHICLE_NR follow the pattern of yes/no or simple value columns with max
     * length 0; VEHICLE_NR additionally needs the vehicle-selection feature of the user profile to
     * be connectable.
     */
    IS_DOCUMENT(String.format("%s?", Messages._LBL_LETTER), 0), // #34
    VEHICLE_NR(Messages._LBL_VEHICLE_NR, 0), // #35
    /**
     * Service labels use the fully qualified datamodel Messages class because the simple name
     * Messages already refers to the imported GUI message class. Each service label is the service
     * caption followed by "?".
     */
    SERVICE_PICKUP_ORDER(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_PICKUP_ORDER), 0), // #36
    /**
     * The four pickup-order date and time fields have no special case in isConnectable and follow
     * the table. Across all blocks, only the pick date in the first block has a non-all-false
     * entry, so it is the only one of the four that the table can make connectable.
     */
    PICKUP_ORDER_PICK_DATE(Messages.Import_PickupOrderPickDate, 0), // #37
    PICKUP_ORDER_PICK_TIME(Messages.Import_PickupOrderPickTime, 0), // #38
    PICKUP_ORDER_PICK_END_DATE(Messages.Import_PickupOrderPickEndDate, 0), // #39
    PICKUP_ORDER_PICK_END_TIME(Messages.Import_PickupOrderPickEndTime, 0), // #40
    SERVICE_CASH_ON_DELIVERY(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_COD), 0), // #41
    SERVICE_PAYMENT_BY_RECEIVER(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_PAYMENT_BY_RECEIVER), 0), // #42
    SERVICE_DELIVERY_ON_SATURDAY(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_SatD), 0), // #43
    SERVICE_DOCUMENTS_RETURN(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_DoCo), 0), // #44
    SERVICE_PERSONAL_DELIVERY(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_PERSONAL_DELIVERY), 0), // #45
    SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_AVISO), 0), // #46
    SERVICE_NOTIFICATION_RECEIVER_SMS(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_RCV_SMS), 0), // #47
    SERVICE_NOTIFICATION_RECEIVER_EMAIL(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_RCV_EMAIL), 0), // #48
    SERVICE_NOTIFICATION_SENDER_SMS(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_SND_SMS), 0), // #49
    SERVICE_NOTIFICATION_SENDER_EMAIL(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_SND_EMAIL), 0), // #50
    SERVICE_RETD_ON_DEMAND(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_RETDD), 0), // #51
    SERVICE_DROPBOX_DELIVERY(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_DROPBOX_DELIVERY), 0), // #52
    SERVICE_PARCEL_SHOP(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_PARCEL_SHOP), 0), // #53
    /**
     * Although declared after the service fields, BOXSIZE_DROPBOX is put right after
     * BOXSIZE_WINEBOX in each block that lists it, so getFields returns the two box-size fields
     * together.
     */
    BOXSIZE_DROPBOX(String.format("%s - %s", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_DROPBOX_DELIVERY, Messages._LBL_SIZE), 0), // #54        
    /**
     * The sender group mirrors the receiver group caption for caption and limit for limit; only
     * SENDER_FLD_FORMAT differs.
     */
    SENDER_POSTAL_CODE_AND_CITY(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_POSTALCODE_AND_CITY), 0), // #55
    SENDER_NAME(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_NAME_COMPANY), 35), // #56
    SENDER_CONTACT_NAME(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_CONTACT_PERSON), 35), // #57
    SENDER_ADDRESS(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_ADDRESS), 70), // #58
    SENDER_CITY(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_CITY), 35), // #59
    SENDER_POSTAL_CODE(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_POSTALCODE), 10), // #60
    SENDER_COUNTRY_CODE(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_COUNTRY_ABBREV), 3), // #61
    SENDER_PHONE(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_PHONE_NUMBER), 30), // #62
    SENDER_FAX(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_FAX_NUMBER), 30), // #63
    SENDER_GSM_TEL(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_CELL_PHONE_NUMBER), 35), // #64
    SENDER_EMAIL(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_EMAIL), 70), // #65
    SENDER_BANK_ACCOUNT(String.format(IImportDataComposite.SENDER_FLD_FORMAT, Messages._F_BANK_ACCOUNT_NUMBER), 22), // #66
    /**
     * HAS_RETOURE and all RETOURE_ fields are configured only in the first customer block, so
     * every other customer neither sees them in getFields nor gets anything but all-false flags
     * for them.
     */
    HAS_RETOURE(String.format("%s?", Messages._F_RETOURE_SHIPMENT), 35), // #67
    /**
     * RETOURE_FULL_RECORD has its own limit of 55, and in the first block it shares the flag
     * pattern of the combined postal-code-and-city fields rather than that of the single-part
     * return fields.
     */
    RETOURE_FULL_RECORD(Messages._F_RETOURE_RECIPIENT, 55), // #68
    RETOURE_NAME(String.format(IImportDataComposite.RETOURE_FLD_FORMAT, Messages._F_NAME_COMPANY), 35), // #69
    RETOURE_CONTACT_NAME(String.format(IImportDataComposite.RETOURE_FLD_FORMAT, Messages._F_CONTACT_PERSON), 35), // #70
    RETOURE_ADDRESS(String.format(IImportDataComposite.RETOURE_FLD_FORMAT, Messages._F_ADDRESS), 70), // #71
    RETOURE_CITY(String.format(IImportDataComposite.RETOURE_FLD_FORMAT, Messages._F_CITY), 35), // #72
    RETOURE_POSTAL_CODE(String.format(IImportDataComposite.RETOURE_FLD_FORMAT, Messages._F_POSTALCODE), 10), // #73
    RETOURE_PHONE(String.format(IImportDataComposite.RETOURE_FLD_FORMAT, Messages._F_PHONE_NUMBER), 30), // #74
    RETOURE_GSM_TEL(String.format(IImportDataComposite.RETOURE_FLD_FORMAT, Messages._F_CELL_PHONE_NUMBER), 35), // #75
    RETOURE_EMAIL(String.format(IImportDataComposite.RETOURE_FLD_FORMAT, Messages._F_EMAIL), 70), // #76
    /**
     * The three CE01 extension fields are configured only in the first customer block. The first
     * two are connectable whenever the user profile allows CE01 import extensions, and the third
     * only when the workspace is configured for one specific customer; neither check reads the
     * table.
     */
    EXTENSION_CE01_CRC_MASTER_CARGOID(Messages._CRC_MASTER_CARGOID, 0), // #77
    EXTENSION_CE01_FORCED_SENDER(String.format("%s?", Messages._F_FORCED_SENDER), 0), // #78
    EXTENSION_CE01_FIND_NEAREST_PARCEL_SHOP(Messages._NEAREST_PARCEL_SHOP, 0), // #79
    /**
     * The EXTENSION_B2CPARTNER_ fields are configured only in the last customer block and have no
     * special case in isConnectable, so their table entries decide connectability. The three
     * dimension fields take at most 10 characters each.
     */
    EXTENSION_B2CPARTNER_SHIPMENT_TYPE(Messages._SVCGROUPTITLE_TYPE_OF_SHIPMENT, 45), // #80
    EXTENSION_B2CPARTNER_SPECIAL_SHIPMENT_TYPE(Messages._LBL_SPECIAL_SHIPMENT_TYPE, 35), // #81
    EXTENSION_B2CPARTNER_DIM_WIDTH(String.format("%s: %s", Messages._LBL_DIMENSIONS, Messages._LBL_WIDTH), 10), // #82
    EXTENSION_B2CPARTNER_DIM_HEIGHT(String.format("%s: %s", Messages._LBL_DIMENSIONS, Messages._LBL_HEIGHT), 10), // #83
    EXTENSION_B2CPARTNER_DIM_DEPTH(String.format("%s: %s", Messages._LBL_DIMENSIONS, Messages._LBL_DEPTH), 10), // #84
    EXTENSION_B2CPARTNER_REFERENCE_SHIPPING_LIST_NUMBER(Messages._LBL_REFERENCE_SHIPPING_LIST_NUMBER, 35), // #85
    EXTENSION_B2CPARTNER_FILE_UPLOAD_01(Messages._LBL_ATTACHMENT_FILE + " 1", 35), // #86
    EXTENSION_B2CPARTNER_FILE_UPLOAD_02(Messages._LBL_ATTACHMENT_FILE + " 2", 35), // #87
    EXTENSION_B2CPARTNER_FILE_UPLOAD_03(Messages._LBL_ATTACHMENT_FILE + " 3", 35), // #88
    /**
     * The two SERVICE_B2CPARTNER_ fields map to EX_ service codes and are connectable purely on
     * whether the services manager reports those services enabled.
     */
    SERVICE_B2CPARTNER_CONNECTED_SHIPMENT(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_CONNECTED_SHIPMENT), 0), // #89
    EXTENSION_B2CPARTNER_SVC_CONNECTED_SHIPMENT_NOTICE(Messages.ShipmentEditorView_ConnectedShipmentNoticeLong, 35), // #90
    SERVICE_B2CPARTNER_SEPARATE_SHIPMENT(String.format("%s?", rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_SEPARATE_SHIPMENT), 0), // #91
    /**
     * This last constant ends the list with a semicolon; as the final constant, its ordinal is the
     * highest, although the last block inserts it third after SERVICE_CODE.
     */
    EXTENSION_B2CPARTNER_SVC_DEFINED_DELIVERY_DATETIME(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_DEFINED_DELIVERY_DATETIME, 35); // #92
    /**
     * Label text produced once by the constructor and returned by getLabelText; nothing shown
     * reassigns it.
     */
    private String m_lbl;
    /**
     * Maximum length passed to the constructor, returned by getMaxLength.
     */
    private final int m_maxLength;

    /**
     * Customer to ordered field-to-flags table. The outer HashMap is filled with one LinkedHashMap
     * per customer, and the inner maps' insertion order is the field order getFields returns.
     * Built once in the static block and only read afterwards in the shown code.
     */
    private static final Map<ECustomer, Map<EImportShipmentConnectingField, EImportConnectingFieldProps>> M_PROPERTIES = new HashMap<ECustomer, Map<EImportShipmentConnectingField, EImportConnectingFieldProps>>();
    /**
     * Maps each service checkbox field to the service code the ServicesManager is asked about; it
     * has sixteen entries and is read only inside isConnectable.
     */
    private static final Map<EImportShipmentConnectingField, EServiceCode> M_SERVICESMAP = new HashMap<EImportShipmentConnectingField, EServiceCode>();
    static {
        // services
        M_SERVICESMAP.put(SERVICE_PICKUP_ORDER, EServiceCode.PICKUP_ORDER);
        M_SERVICESMAP.put(SERVICE_CASH_ON_DELIVERY, EServiceCode.CASH_ON_DELIVERY);
        M_SERVICESMAP.put(SERVICE_PAYMENT_BY_RECEIVER, EServiceCode.PAYMENT_BY_RECEIVER);
        M_SERVICESMAP.put(SERVICE_DELIVERY_ON_SATURDAY, EServiceCode.DELIVERY_ON_SATURDAY);
        // The field name and the service code differ here (documents return versus document
        // collection); isConnectable reaches the code only through this map, so renaming either
        // side must keep this pair.
        M_SERVICESMAP.put(SERVICE_DOCUMENTS_RETURN, EServiceCode.DOCUMENT_COLLECTION);
        M_SERVICESMAP.put(SERVICE_PERSONAL_DELIVERY, EServiceCode.PERSONAL_DELIVERY);
        M_SERVICESMAP.put(SERVICE_DROPBOX_DELIVERY, EServiceCode.DROPBOX_DELIVERY);
        M_SERVICESMAP.put(SERVICE_PARCEL_SHOP, EServiceCode.PARCEL_SHOP);
        M_SERVICESMAP.put(SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO, EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO);
        M_SERVICESMAP.put(SERVICE_NOTIFICATION_RECEIVER_SMS, EServiceCode.NOTIFICATION_RECEIVER_SMS);
        M_SERVICESMAP.put(SERVICE_NOTIFICATION_RECEIVER_EMAIL, EServiceCode.NOTIFICATION_RECEIVER_EMAIL);
        M_SERVICESMAP.put(SERVICE_NOTIFICATION_SENDER_SMS, EServiceCode.NOTIFICATION_SENDER_SMS);
        M_SERVICESMAP.put(SERVICE_NOTIFICATION_SENDER_EMAIL, EServiceCode.NOTIFICATION_SENDER_EMAIL);
        M_SERVICESMAP.put(SERVICE_RETD_ON_DEMAND, EServiceCode.RETD_ON_DEMAND);
        // The two SERVICE_B2CPARTNER_ fields map to EX_ service codes rather than to the plain
        // codes used by the fields above.
        M_SERVICESMAP.put(SERVICE_B2CPARTNER_CONNECTED_SHIPMENT, EServiceCode.EX_CONNECTED_SHIPMENT);
        M_SERVICESMAP.put(SERVICE_B2CPARTNER_SEPARATE_SHIPMENT, EServiceCode.EX_SEPARATE_SHIPMENT);

        // per-customer field properties, kept in insertion order
        for (ECustomer customer : ECustomer.values()) {
            // Giving every customer an empty map first means the puts below never dereference null
            // for a listed customer, and a customer with no block gets an empty field set and
            // all-false flags instead of a null map. The null checks in getPropsObject and
            // getFields therefore matter only for a customer value that is not a key, such as
            // null.
            M_PROPERTIES.put(customer, new LinkedHashMap<EImportShipmentConnectingField, EImportConnectingFieldProps>());
        }
        // First customer block, 80 entries: it is the only block with the CE01 extension and
        // return-address fields. In a LinkedHashMap a second put for the same field replaces its
        // flags but keeps its first position, so moving a field in the offered order means moving
        // its first put.
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(ORDINAL_NR, new EImportConnectingFieldProps(false, false, false));
        // In every block the combined postal-code-and-city entries share one flag pattern that no
        // single-part address field uses.
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_NAME, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_ADDRESS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_CITY, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_POSTAL_CODE, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_COUNTRY_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RECEIVER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(MERCHANDISE_DESCRIPTION, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(PERSONAL_DELIVERY_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(NUMBER_OF_PACKETS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(CASH_ON_DELIVERY_VALUE, new EImportConnectingFieldProps(false, true, true));
        // The first three payment options are all-false in this block, so isConnectable returns
        // false for them before looking at the user profile.
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(CASH_ON_PAYMENT_CASH, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(CASH_ON_PAYMENT_VIAMO, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(CASH_ON_PAYMENT_CREDIT_CARD, new EImportConnectingFieldProps(false, false, false));
        // The fourth payment option is the only one of the four with a non-all-false entry here,
        // so it is the only one that can go on to the user-profile permission check for this
        // customer.
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(CASH_ON_PAYMENT_RETURN_CASH_CRC, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(REFERENCE_NR_1, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(REFERENCE_NR_2, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(REFERENCE_NR_3, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(INTERNATIONAL_REFERENCE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(WEIGHT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(INSURANCE_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(PICKUP_REMARK, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(DELIVERY_REMARK, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(BILL_BASE_TYPE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(BILL_BASE_VALUE, new EImportConnectingFieldProps(false, true, true));
        // An all-false entry gives the same flags as leaving the field out, since getPropsObject
        // returns an all-false object for a missing field; the only difference is that the field
        // is still listed by getFields.
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(BOXSIZE_WINEBOX, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(BOXSIZE_DROPBOX, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(IS_DOCUMENT, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(VEHICLE_NR, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(PICKUP_ORDER_PICK_DATE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(PICKUP_ORDER_PICK_TIME, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(PICKUP_ORDER_PICK_END_DATE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(PICKUP_ORDER_PICK_END_TIME, new EImportConnectingFieldProps(false, false, false));
        // For service checkbox fields in the grouped case of isConnectable, the table's connect
        // flag is never read; these entries only feed isRequired and isEditable. An all-false
        // entry such as the telephone notice one below can therefore still be connectable when the
        // service is enabled.
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_PICKUP_ORDER, new EImportConnectingFieldProps(false, true, true));
        // SERVICE_CASH_ON_DELIVERY is all-false in every block that lists it and absent from the
        // last block. Its isConnectable case ANDs the table flag with the service check, so with
        // the table as it stands it returns false for every configured customer.
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_CASH_ON_DELIVERY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_PAYMENT_BY_RECEIVER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_DELIVERY_ON_SATURDAY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_DOCUMENTS_RETURN, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_PERSONAL_DELIVERY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_DROPBOX_DELIVERY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_PARCEL_SHOP, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_NOTIFICATION_RECEIVER_SMS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_NOTIFICATION_RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_NOTIFICATION_SENDER_SMS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_NOTIFICATION_SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SERVICE_RETD_ON_DEMAND, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_ADDRESS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_CITY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_POSTAL_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_COUNTRY_CODE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(SENDER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, true, true));
        // The CE01 extension entries here only govern isRequired, isEditable and listing in
        // getFields; their connectability comes from the user profile or workspace check in
        // isConnectable.
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EXTENSION_CE01_CRC_MASTER_CARGOID, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EXTENSION_CE01_FORCED_SENDER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EXTENSION_CE01_FIND_NEAREST_PARCEL_SHOP, new EImportConnectingFieldProps(false, true, true));
        // Return-address fields appear in this block only; they are listed last, after the CE01
        // extensions.
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(HAS_RETOURE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RETOURE_FULL_RECORD, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RETOURE_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RETOURE_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RETOURE_ADDRESS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RETOURE_CITY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RETOURE_POSTAL_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RETOURE_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RETOURE_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(RETOURE_EMAIL, new EImportConnectingFieldProps(false, true, true));
        // Second block, 53 entries. It omits the payment-option, currency, box-size, document,
        // pickup date/time, dropbox and parcel-shop fields, so this customer is not offered them
        // and they get all-false flags. The dropbox and parcel-shop service fields can still
        // report connectable through the service check, since that case ignores the table.
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(ORDINAL_NR, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_NAME, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_ADDRESS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_CITY, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_POSTAL_CODE, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_COUNTRY_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(RECEIVER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(MERCHANDISE_DESCRIPTION, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(PERSONAL_DELIVERY_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(NUMBER_OF_PACKETS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(CASH_ON_DELIVERY_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(REFERENCE_NR_1, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(REFERENCE_NR_2, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(REFERENCE_NR_3, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(INTERNATIONAL_REFERENCE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(WEIGHT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(INSURANCE_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(PICKUP_REMARK, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(DELIVERY_REMARK, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(BILL_BASE_TYPE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(BILL_BASE_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(VEHICLE_NR, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_PICKUP_ORDER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_CASH_ON_DELIVERY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_PAYMENT_BY_RECEIVER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_DELIVERY_ON_SATURDAY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_DOCUMENTS_RETURN, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_PERSONAL_DELIVERY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_NOTIFICATION_RECEIVER_SMS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_NOTIFICATION_RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_NOTIFICATION_SENDER_SMS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_NOTIFICATION_SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SERVICE_RETD_ON_DEMAND, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_ADDRESS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_CITY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_POSTAL_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_COUNTRY_CODE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(SENDER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, true, true));
        // Third block, 67 entries, the same fields as the fifth block. It differs in the receiver
        // phone flags and in a non-all-false RETD entry, and this customer is also one of three
        // for which the Saturday service follows the system flag alone.
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(ORDINAL_NR, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_NAME, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_ADDRESS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_CITY, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_POSTAL_CODE, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_COUNTRY_CODE, new EImportConnectingFieldProps(false, true, true));
        // Unlike the other blocks, the receiver phone's first flag is true here.
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_PHONE, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(RECEIVER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(MERCHANDISE_DESCRIPTION, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(PERSONAL_DELIVERY_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(NUMBER_OF_PACKETS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(CASH_ON_DELIVERY_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(CASH_ON_PAYMENT_CASH, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(CASH_ON_PAYMENT_VIAMO, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(CASH_ON_PAYMENT_CREDIT_CARD, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(CASH_ON_PAYMENT_RETURN_CASH_CRC, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(REFERENCE_NR_1, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(REFERENCE_NR_2, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(REFERENCE_NR_3, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(INTERNATIONAL_REFERENCE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(WEIGHT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(INSURANCE_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(PICKUP_REMARK, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(DELIVERY_REMARK, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(BILL_BASE_TYPE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(BILL_BASE_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(BOXSIZE_WINEBOX, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(BOXSIZE_DROPBOX, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(IS_DOCUMENT, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(VEHICLE_NR, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(PICKUP_ORDER_PICK_DATE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(PICKUP_ORDER_PICK_TIME, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(PICKUP_ORDER_PICK_END_DATE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(PICKUP_ORDER_PICK_END_TIME, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_PICKUP_ORDER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_CASH_ON_DELIVERY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_PAYMENT_BY_RECEIVER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_DELIVERY_ON_SATURDAY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_DOCUMENTS_RETURN, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_PERSONAL_DELIVERY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_DROPBOX_DELIVERY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_PARCEL_SHOP, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_NOTIFICATION_RECEIVER_SMS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_NOTIFICATION_RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_NOTIFICATION_SENDER_SMS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_NOTIFICATION_SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        // This RETD entry is not all-false, but RETD is in the service group of isConnectable, so
        // the entry changes only isRequired and isEditable.
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SERVICE_RETD_ON_DEMAND, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_ADDRESS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_CITY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_POSTAL_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_COUNTRY_CODE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(SENDER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, true, true));
        // Fourth block, 67 entries, with flags that differ most from the others: many receiver,
        // reference, remark and billing fields are all-false, while the packet count's first flag
        // is false and the insurance value's first flag is true. This is also the customer whose
        // first reference label carries no " 1" suffix.
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(ORDINAL_NR, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_NAME, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_ADDRESS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_CITY, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_POSTAL_CODE, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_COUNTRY_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_FAX, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(RECEIVER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(MERCHANDISE_DESCRIPTION, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(PERSONAL_DELIVERY_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(NUMBER_OF_PACKETS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(CASH_ON_DELIVERY_VALUE, new EImportConnectingFieldProps(false, true, true));
        // All four payment options have non-all-false entries in this block, so each can be
        // connectable when the user profile grants the matching permission.
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(CASH_ON_PAYMENT_CASH, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(CASH_ON_PAYMENT_VIAMO, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(CASH_ON_PAYMENT_CREDIT_CARD, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(CASH_ON_PAYMENT_RETURN_CASH_CRC, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(REFERENCE_NR_1, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(REFERENCE_NR_2, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(REFERENCE_NR_3, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(INTERNATIONAL_REFERENCE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(WEIGHT, new EImportConnectingFieldProps(false, true, true));
        // The insurance value's first flag is true only in this block.
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(INSURANCE_VALUE, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(PICKUP_REMARK, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(DELIVERY_REMARK, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_CODE, new EImportConnectingFieldProps(false, true, true));
        // BILL_BASE_TYPE is all-false here, but its isConnectable case counts enabled billing
        // options without reading the table, so this entry affects only isRequired and isEditable.
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(BILL_BASE_TYPE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(BILL_BASE_VALUE, new EImportConnectingFieldProps(false, false, false));
        // Only this block gives the wine-box size a non-all-false entry, so only here can it reach
        // the abroad-shipping check, which makes it connectable when abroad shipping is not
        // allowed.
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(BOXSIZE_WINEBOX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(BOXSIZE_DROPBOX, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(IS_DOCUMENT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(VEHICLE_NR, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(PICKUP_ORDER_PICK_DATE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(PICKUP_ORDER_PICK_TIME, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(PICKUP_ORDER_PICK_END_DATE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(PICKUP_ORDER_PICK_END_TIME, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_PICKUP_ORDER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_CASH_ON_DELIVERY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_PAYMENT_BY_RECEIVER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_DELIVERY_ON_SATURDAY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_DOCUMENTS_RETURN, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_PERSONAL_DELIVERY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_DROPBOX_DELIVERY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_PARCEL_SHOP, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_NOTIFICATION_RECEIVER_SMS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_NOTIFICATION_RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_NOTIFICATION_SENDER_SMS, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_NOTIFICATION_SENDER_EMAIL, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SERVICE_RETD_ON_DEMAND, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_ADDRESS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_CITY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_POSTAL_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_COUNTRY_CODE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_FAX, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(SENDER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, false, false));
        // Fifth block, 67 entries, the same field set and order as the third block and matching
        // its flags except for the receiver phone and RETD entries.
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(ORDINAL_NR, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_NAME, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_ADDRESS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_CITY, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_POSTAL_CODE, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_COUNTRY_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(RECEIVER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(MERCHANDISE_DESCRIPTION, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(PERSONAL_DELIVERY_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(NUMBER_OF_PACKETS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(CASH_ON_DELIVERY_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(CASH_ON_PAYMENT_CASH, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(CASH_ON_PAYMENT_VIAMO, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(CASH_ON_PAYMENT_CREDIT_CARD, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(CASH_ON_PAYMENT_RETURN_CASH_CRC, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(REFERENCE_NR_1, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(REFERENCE_NR_2, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(REFERENCE_NR_3, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(INTERNATIONAL_REFERENCE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(WEIGHT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(INSURANCE_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(PICKUP_REMARK, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(DELIVERY_REMARK, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(BILL_BASE_TYPE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(BILL_BASE_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(BOXSIZE_WINEBOX, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(BOXSIZE_DROPBOX, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(IS_DOCUMENT, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(VEHICLE_NR, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(PICKUP_ORDER_PICK_DATE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(PICKUP_ORDER_PICK_TIME, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(PICKUP_ORDER_PICK_END_DATE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(PICKUP_ORDER_PICK_END_TIME, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_PICKUP_ORDER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_CASH_ON_DELIVERY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_PAYMENT_BY_RECEIVER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_DELIVERY_ON_SATURDAY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_DOCUMENTS_RETURN, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_PERSONAL_DELIVERY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_DROPBOX_DELIVERY, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_PARCEL_SHOP, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_NOTIFICATION_RECEIVER_SMS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_NOTIFICATION_RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_NOTIFICATION_SENDER_SMS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_NOTIFICATION_SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SERVICE_RETD_ON_DEMAND, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_ADDRESS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_CITY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_POSTAL_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_COUNTRY_CODE, new EImportConnectingFieldProps(false, false, false));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(SENDER_BANK_ACCOUNT, new EImportConnectingFieldProps(false, true, true));
        // Last block, 44 entries. It has no ORDINAL_NR and its order departs from the enum: the
        // defined-delivery, shipment-type, weight and dimension fields come right after
        // SERVICE_CODE, and the pickup remark is put last. getFields returns exactly this order
        // for this customer.
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_NAME, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_ADDRESS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_CITY, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_POSTAL_CODE, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(RECEIVER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(MERCHANDISE_DESCRIPTION, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(NUMBER_OF_PACKETS, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(REFERENCE_NR_1, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(REFERENCE_NR_2, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(DELIVERY_REMARK, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SERVICE_CODE, new EImportConnectingFieldProps(false, true, true));
        // Placed right after SERVICE_CODE, though it is the last enum constant.
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EXTENSION_B2CPARTNER_SVC_DEFINED_DELIVERY_DATETIME, new EImportConnectingFieldProps(false, true, true));
        // Shipment type is the only extension field whose first flag is true.
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EXTENSION_B2CPARTNER_SHIPMENT_TYPE, new EImportConnectingFieldProps(true, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EXTENSION_B2CPARTNER_SPECIAL_SHIPMENT_TYPE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(WEIGHT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EXTENSION_B2CPARTNER_DIM_WIDTH, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EXTENSION_B2CPARTNER_DIM_HEIGHT, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EXTENSION_B2CPARTNER_DIM_DEPTH, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EXTENSION_B2CPARTNER_REFERENCE_SHIPPING_LIST_NUMBER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(INSURANCE_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(CASH_ON_DELIVERY_VALUE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SERVICE_PAYMENT_BY_RECEIVER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SERVICE_DELIVERY_ON_SATURDAY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SERVICE_DOCUMENTS_RETURN, new EImportConnectingFieldProps(false, true, true));
        // The connected and separate shipment fields use a flag pattern found nowhere else; being
        // in the service group, their connectability comes from the services manager, so this
        // pattern affects only isRequired and isEditable.
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SERVICE_B2CPARTNER_CONNECTED_SHIPMENT, new EImportConnectingFieldProps(false, true, false));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EXTENSION_B2CPARTNER_SVC_CONNECTED_SHIPMENT_NOTICE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SERVICE_B2CPARTNER_SEPARATE_SHIPMENT, new EImportConnectingFieldProps(false, true, false));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SERVICE_PICKUP_ORDER, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps(false, false, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_CONTACT_NAME, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_ADDRESS, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_CITY, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_POSTAL_CODE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_PHONE, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_FAX, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_GSM_TEL, new EImportConnectingFieldProps(false, true, true));
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(SENDER_EMAIL, new EImportConnectingFieldProps(false, true, true));
        // The pickup remark is the last put for this customer, so getFields lists it last.
        M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(PICKUP_REMARK, new EImportConnectingFieldProps(false, true, true));
    }
    /**
     * Billing options of the current session, used only by the WEIGHT and BILL_BASE_TYPE cases of
     * isConnectable. The list object is created once and only its contents are replaced by
     * setLoggedIn; it stays empty until the first login, so both cases return false before then.
     */
    private static final List<BillingOption> _BILLING_OPTIONS = new ArrayList<BillingOption>();

    /**
     * Created by setLoggedIn(true, ...) and reset to null on every setLoggedIn call before
     * reloading. Every branch of isConnectable that uses it checks for null first and returns
     * false, so service-based fields are not connectable outside a logged-in session.
     */
    private static ServicesManager _SERVICES_MANAGER = null;

    /**
     * Enum constructors run during class initialization before the static maps exist, so only the
     * two instance fields are set here; all table data is filled in the static block afterwards.
     */
    private EImportShipmentConnectingField(String lbl, int maxLength) {
        m_lbl = lbl;
        m_maxLength = maxLength;
    }

    /**
     * @return the properties configured for the current customer, or all-false properties if none are defined
     */
    private EImportConnectingFieldProps getPropsObject() {
        // The customer is read on every call, so the answer follows whatever AppConfiguration
        // reports at that moment.
        final ECustomer customer = AppConfiguration.getInstance().getCustomer();
        final Map<EImportShipmentConnectingField, EImportConnectingFieldProps> map = M_PROPERTIES.get(customer);
        if (map == null) {
            // A customer with no map (in practice a null customer, since every ECustomer gets one)
            // yields a new all-false props object.
            return new EImportConnectingFieldProps(false, false, false);
        }
        final EImportConnectingFieldProps props = map.get(this);
        // A field missing from the customer's map also yields a new all-false object; for example,
        // ORDINAL_NR under the last block gives false for required, editable and the default
        // connectable case.
        return props != null ? props : new EImportConnectingFieldProps(false, false, false);
    }

    /**
     * @return the fields configured for the current customer, in configuration order
     */
    public static Set<EImportShipmentConnectingField> getFields() {
        // Reads the current customer on every call, like getPropsObject.
        final ECustomer customer = AppConfiguration.getInstance().getCustomer();
        final Map<EImportShipmentConnectingField, EImportConnectingFieldProps> map = M_PROPERTIES.get(customer);
        if (map == null) {
            // Only a customer that is not a key reaches this; a customer without a block gets its
            // empty LinkedHashMap's key set instead.
            return Collections.emptySet();
        }
        // The returned set is the LinkedHashMap's live key view, iterating in insertion order.
        // Callers must treat it as read-only: removing through it would drop the field from the
        // shared table for every later caller.
        return map.keySet();
    }

    @Override
    public String getLabelText() {
        // Returns the label built once at initialization.
        return m_lbl;
    }

    @Override
    public boolean isRequired() {
        // Required status comes from the table alone; no field has an override here.
        return getPropsObject().isRequired();
    }

    @Override
    public boolean isEditable() {
        // Editable status also comes from the table alone, with no overrides.
        return getPropsObject().isEditable();
    }

    /**
     * Computed on every call with no caching, so results change with the current customer, the
     * logged-in session data set by setLoggedIn, the user profile and, for the Saturday service,
     * the current day. Many cases ignore the table entirely; only the default case and the cases
     * that call getPropsObject().isConnectable() read the table's connect flag.
     */
    @Override
    public boolean isConnectable() {
        switch (this) {
        case RECEIVER_COUNTRY_CODE: {
            // Reads the abroad-shipping permission through DataProvider.getInstance(), whereas the
            // payment cases below read the profile through SessionDataProvider; the table entry
            // for this field is not consulted.
            return DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed();
        }
        case PERSONAL_DELIVERY_NAME: {
            // Uses the service code of SERVICE_PERSONAL_DELIVERY rather than of this field, so
            // this name column becomes connectable exactly when that service is enabled by the
            // system.
            if (_SERVICES_MANAGER != null) {
                final EServiceCode code = M_SERVICESMAP.get(SERVICE_PERSONAL_DELIVERY);
                if (code == null) {
                    return false;
                }
                return _SERVICES_MANAGER.isServiceEnabledBySystem(code);
            } else {
                return false;
            }
        }
        case CASH_ON_DELIVERY_VALUE: {
            if (_SERVICES_MANAGER != null) {
                // Likewise uses the code of SERVICE_CASH_ON_DELIVERY, but unlike that field's own
                // case it does not also require a table flag, so the amount column can be
                // connectable while the cash-on-delivery checkbox column is not.
                final EServiceCode code = M_SERVICESMAP.get(SERVICE_CASH_ON_DELIVERY);
                if (code == null) {
                    return false;
                }
                return _SERVICES_MANAGER.isServiceEnabledBySystem(code);
            } else {
                return false;
            }
        }
        case CASH_ON_PAYMENT_CASH: {
            // The table flag is checked before the profile is fetched, so a customer with an
            // all-false entry never touches the session's user profile for this field.
            if (getPropsObject().isConnectable()) {
                UserProfile up = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
                return up.getPaymentCODCashAllowed();
            } else {
                return false;
            }
        }
        case CASH_ON_PAYMENT_VIAMO: {
            // Same two-step gate as the cash option, using the second payment option's permission.
            if (getPropsObject().isConnectable()) {
                UserProfile up = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
                return up.getPaymentViamoAllowed();
            } else {
                return false;
            }
        }
        case CASH_ON_PAYMENT_CREDIT_CARD: {
            // Same two-step gate, using the credit-card payment permission.
            if (getPropsObject().isConnectable()) {
                UserProfile up = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
                return up.getPaymentCreditCardAllowed();
            } else {
                return false;
            }
        }
        case CASH_ON_PAYMENT_RETURN_CASH_CRC: {
            // Same two-step gate, using the return-cash permission.
            if (getPropsObject().isConnectable()) {
                UserProfile up = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
                return up.getPaymentReturnCashCRCAllowed();
            } else {
                return false;
            }
        }
        case CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY: {
            // Same gate but checking abroad shipping; every block that lists this field gives it
            // an all-false entry, so with the current table it returns false for every customer.
            if (getPropsObject().isConnectable()) {
                UserProfile up = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
                return up.getAbroadShippingAllowed();
            } else {
                return false;
            }
        }
        case WEIGHT: {
            // Returns true on the first enabled option whose code equals the WEIGHT billing
            // option's name; disabled matches are skipped, and an empty list, as before login,
            // gives false.
            for (final BillingOption option : _BILLING_OPTIONS) {
                if (option.getEnabled() && EBillingOption.WEIGHT.name().equals(option.getCode())) {
                    return true;
                }
            }
            return false;
        }
        case BILL_BASE_TYPE: {
            // The size test skips counting when there are fewer than two options. Example: options
            // A enabled and B disabled give size 2, count 1, result false; A and B both enabled
            // give count 2, result true.
            if (_BILLING_OPTIONS.size() > 1) {
                int numOptions = 0;
                for (final BillingOption option : _BILLING_OPTIONS) {
                    if (option.getEnabled()) {
                        numOptions += 1;
                    }
                }
                if (numOptions > 1) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        case BOXSIZE_WINEBOX: {
            // Inverted permission: after the table gate passes, the wine-box size is connectable
            // only when abroad shipping is not allowed.
            if (getPropsObject().isConnectable()) {
                final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
                return !userProfile.getAbroadShippingAllowed();
            } else {
                return false;
            }
        }
        case VEHICLE_NR: {
            // After the table gate, the vehicle-selection feature of the user profile decides.
            if (getPropsObject().isConnectable()) {
                final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
                return userProfile.getFeatureVehicleSelection();
            } else {
                return false;
            }
        }
        case SERVICE_PICKUP_ORDER:
        case SERVICE_PAYMENT_BY_RECEIVER:
        case SERVICE_DOCUMENTS_RETURN:
        case SERVICE_PERSONAL_DELIVERY:
        case SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO:
        case SERVICE_NOTIFICATION_RECEIVER_SMS:
        case SERVICE_NOTIFICATION_RECEIVER_EMAIL:
        case SERVICE_NOTIFICATION_SENDER_SMS:
        case SERVICE_NOTIFICATION_SENDER_EMAIL:
        case SERVICE_RETD_ON_DEMAND:
        case SERVICE_DROPBOX_DELIVERY:
        case SERVICE_PARCEL_SHOP:
        case SERVICE_B2CPARTNER_CONNECTED_SHIPMENT:
        // The service group asks only whether the mapped service is enabled by the system; the
        // table's connect flag is ignored, and a field added here without a services-map entry
        // returns false.
        case SERVICE_B2CPARTNER_SEPARATE_SHIPMENT: {
            if (_SERVICES_MANAGER != null) {
                final EServiceCode code = M_SERVICESMAP.get(this);
                if (code == null) {
                    return false;
                }
                return _SERVICES_MANAGER.isServiceEnabledBySystem(code);
            } else {
                return false;
            }
        }
        case SERVICE_CASH_ON_DELIVERY: {
            if (_SERVICES_MANAGER != null) {
                final EServiceCode code = M_SERVICESMAP.get(this);
                if (code == null) {
                    return false;
                }
                // Cash on delivery needs both the system service and the table flag; either one
                // false gives false.
                final boolean connectable = getPropsObject().isConnectable();
                if (_SERVICES_MANAGER.isServiceEnabledBySystem(code) && connectable) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        case SERVICE_DELIVERY_ON_SATURDAY: {
            if (_SERVICES_MANAGER != null) {
                final EServiceCode code = M_SERVICESMAP.get(this);
                if (code == null) {
                    return false;
                }
                final boolean enabledBySystem = _SERVICES_MANAGER.isServiceEnabledBySystem(code);
                // For the three customers tested here the option follows the system flag alone;
                // for any other customer it needs the system flag and DateTimeUtils.isToday(6) to
                // be true.
                if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)
                        || WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
                    // otkljucaj opciju uvek ako je enablovana
                    return enabledBySystem;
                } else {
                    // otkljucaj opciju samo u subotu
                    if (enabledBySystem && DateTimeUtils.isToday(6)) {
                        return true;
                    }
                    return false;
                }

            } else {
                return false;
            }
        }
        case BOXSIZE_DROPBOX: {
            // Gated three ways: the table flag, a services manager being present, and the dropbox
            // delivery service being enabled, looked up through SERVICE_DROPBOX_DELIVERY's map
            // entry.
            if (getPropsObject().isConnectable()) {
                if (_SERVICES_MANAGER != null) {
                    final EServiceCode code = M_SERVICESMAP.get(SERVICE_DROPBOX_DELIVERY);
                    if (code == null) {
                        return false;
                    }
                    return _SERVICES_MANAGER.isServiceEnabledBySystem(code);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        case EXTENSION_CE01_CRC_MASTER_CARGOID:
        case EXTENSION_CE01_FORCED_SENDER: {
            // Both CE01 fields follow one user-profile permission, read through
            // DataProvider.getInstance(), regardless of the table.
            return DataProvider.getInstance().getUserProfile().getAllowImportExtensionsCE01();
        }
   
        case EXTENSION_CE01_FIND_NEAREST_PARCEL_SHOP: {
            // Depends only on the workspace customer check, not on the table or the session.
            return WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA);
        }
        default:
            // Every field without a case above, including the receiver, sender, reference and
            // extension fields, takes the table's connect flag, or false when the field is not
            // configured for the customer.
            return getPropsObject().isConnectable();
        }
    }

    @Override
    public String getEnumName() {
        // Returns the constant's Java name, the same string getValueOfSafely accepts back.
        return name();
    }

    @Override
    public int getMaxLength() {
        // Returns the per-field limit given in the declaration; values are not adjusted per
        // customer.
        return m_maxLength;
    }

    @Override
    public int getWidth() {
        // Every field reports width 0; no per-field width is stored.
        return 0;
    }

    @Override
    public boolean isResizable() {
        // Every field reports resizable.
        return true;
    }

    @Override
    public boolean isMoveable() {
        // Every field reports not moveable.
        return false;
    }

    /**
     * @param value
     * @return the matching constant, or ORDINAL_NR if the value is not a valid name
     */
    public static EImportShipmentConnectingField getValueOfSafely(final String value) {
        // valueOf is case-sensitive and throws for an unknown name and for null; both are caught.
        // Examples: "WEIGHT" gives WEIGHT, while "weight", an empty string or null gives
        // ORDINAL_NR. A caller cannot tell a genuine "ORDINAL_NR" from a fallback.
        try {
            return valueOf(value);
        } catch (final Exception e) {
            return ORDINAL_NR;
        }
    }

    /**
     * Reloads the billing options and services manager for the session, or clears them on logout.
     *
     * @param loggedIn
     * @param userProfile
     */
    public static void setLoggedIn(final boolean loggedIn, final UserProfile userProfile) {
        // Clearing and nulling first means a logout leaves an empty option list and no services
        // manager, and a repeated login does not append options twice.
        _BILLING_OPTIONS.clear();
        _SERVICES_MANAGER = null;
        if (loggedIn) {
            // addAll needs a non-null list; if this call throws, the state already cleared above
            // stays cleared, leaving the logged-out behaviour.
            final List<BillingOption> billingOptions = SessionDataProvider.getInstance().getDataProvider().getBillingOptions(false);
            _BILLING_OPTIONS.addAll(billingOptions);
            // A fresh manager is created on every login, so service enablement reflects the new
            // session rather than a previous one.
            _SERVICES_MANAGER = new ServicesManager();
        }
    }
}
