/*
 * Supplies the GUI's translated texts as public static String fields that Eclipse's NLS fills in.
 * On the first access to any field, the static block calls NLS.initializeMessages with
 * BUNDLE_NAME. That call loads the messages properties files in this package, picking the variant
 * for the JVM's default locale with fallback to the base file. It then assigns each field the
 * value whose key equals the field's name exactly. All state is this set of shared static fields,
 * written once during class initialization, and every caller reads the same values. The class has
 * no methods of its own and holds no per-call state.
 */
package rs.cynelin.expedit.common.gui.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Klasa za potrebe porvlacenja odgovarajucih stringova iz .properties fajla
 *
 */
public class Messages extends NLS {
	
	/** defines the name of the .property file */
	private static final String BUNDLE_NAME = "rs.cynelin.expedit.common.gui.i18n.messages"; //$NON-NLS-1$; 	

	static {
		// following line is to initializeMessages Messages class
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * constructor, should not be initialized
	 */
	private Messages(){

	}
	
	// Strings ...
	public static String DeliveryService;
	
	/**
	 * The leading underscore is part of the key, so the properties entry must be written
	 * "_BARCODE". A key spelled differently does not reach this field. NLS then gives the field a
	 * text naming the missing key, not null, so a mismatch shows on screen rather than throwing.
	 */
	public static String _BARCODE;

	/**
	 * Like every field here, this must stay public, static and non-final. NLS skips fields without
	 * those modifiers, so adding final would leave the value unassigned.
	 */
	public static String _BTN_BROWSE;

	/**
	 * These texts come from the same bundle as the rest and get no separate loading. Whether a
	 * demo screen is shown is decided by the callers, not here.
	 */
	public static String _DEMO_COMPANY_NAME;

	public static String _DEMO_WELCOME_CONTENT;

	public static String _DEMO_WELCOME_TITLE;

	/**
	 * _SELECT_ALL and _DESELECT_ALL are separate keys. Each locale file has to define both, or the
	 * missing one falls back to NLS's placeholder text.
	 */
	public static String _SELECT_ALL;
	
	public static String _DESELECT_ALL;
	
	/**
	 * The value is plain text from the properties file. Any argument markers inside it are filled
	 * only when a caller formats it, for example with NLS.bind, and are not filled at load time.
	 */
	public static String _REPRINT_STICKERS_WARNING;

	/**
	 * The five keys from here to _WARNING may hold similar words, but each is loaded on its own.
	 * Removing one breaks compilation at every place that reads it, so usages have to be moved
	 * first.
	 */
	public static String _INFORMATION;
	public static String _INFO;
	public static String _NOTICE;
	public static String _REMARK;
	public static String _WARNING;
	/**
	 * Numeric suffixes such as "_1" or "_0" are just part of the key text. They are not indexes,
	 * and a higher number does not mean that lower ones exist.
	 */
	public static String IMPORT_OPTIONS_PROHIBIT_DUPLICATE_REFERENCES_1;
	public static String InitFOPJob_0;
	/**
	 * These two keys differ only in the trailing digit. Swapping their values in one locale file
	 * and not the others would make the languages disagree without any error.
	 */
	public static String CComboPLZKeyListener_0;
	public static String CComboPLZKeyListener_1;
	/**
	 * This value comes from the properties files like any label. A locale-specific file can
	 * override it, so the text may differ depending on the default locale at start-up.
	 */
	public static String Common_ExpeditHTTPAddress;
	/**
	 * The text loaded here is whatever the bundle holds. No computed value is placed in these
	 * fields.
	 */
	public static String _VERSION;
	public static String _STATUS;

	/**
	 * The labels from here on follow the same rule as every field in the class: field name and
	 * properties key must match exactly, including letter case.
	 */
	public static String _LBL_ATTACHMENT_FILE;
	public static String _LBL_REFERENCE_SHIPPING_LIST_NUMBER;
	/**
	 * The _PARAMNAME keys are read raw. If their text uses {0}-style markers, a caller that
	 * displays the field directly shows the braces literally; NLS.bind or a similar formatter is
	 * needed to substitute them.
	 */
	public static String _LBL_PERFORM_PARAMNAME;
	public static String _LBL_CREATE_PARAMNAME;
	public static String _LBL_CANCEL_PARAMNAME;
	public static String _LBL_FIELD_FOR_PARAMNAME;
	public static String _LBL_INFO_ABOUT_PARAMNAME;
	/**
	 * Adding a field here without a matching key in every locale file is allowed at compile time.
	 * At run time NLS fills such a field with a missing-message text.
	 */
	public static String _LBL_RCOD_SEAL;
	/**
	 * Same loading as the other labels. The field holds display text only, not any number or range
	 * value.
	 */
	public static String _LBL_NEW_NUMBER_RANGE_REQUEST;
	public static String _LBL_NUMBER_FORMAT;
	/**
	 * A long key is still matched by exact string equality. An abbreviated or rearranged key in
	 * the properties file would not bind to this field.
	 */
	public static String _LBL_SHIPMENTEDITOR_NOTICE_MAIN_DOWN;

	/**
	 * Declaration order inside the class has no effect on loading. NLS matches by name, so fields
	 * can be moved or grouped freely.
	 */
	public static String _LBL_DOCUMENTATION;

	/**
	 * All texts are fixed when the class is initialized, using the default locale at that moment.
	 * Changing the locale later in the same JVM does not reload these fields, so the new language
	 * appears only after a fresh start.
	 */
	public static String _LANGUAGE;

	/**
	 * The question texts here are ordinary fields. Any follow-up action after the user answers
	 * lives in the calling code.
	 */
	public static String _LANGUAGE_CHANGE_QUESTION;

	public static String _LANGUAGE_RESTART_QUESTION;

	/**
	 * As with all fields, the value is shared by the whole application. Reassigning it anywhere
	 * would change the text for every later reader.
	 */
	public static String _LICENSED_TO;

	/**
	 * This field is loaded from the bundle. It is separate from _DEMO_COMPANY_NAME, so the two can
	 * hold different text.
	 */
	public static String _COMPANY_NAME;

	// common
	public static String _AUTOFILL;
	
	/**
	 * Short common words get their own keys so that each locale file can translate them. The same
	 * English word under two keys still needs two properties entries.
	 */
	public static String _ALL;

	/**
	 * Keys are case-sensitive. An entry "_yes" in a properties file would not fill _YES.
	 */
	public static String _YES;

	public static String _NO;

	/**
	 * An empty value in the properties file gives an empty string here, not the missing-message
	 * placeholder. The placeholder appears only when the key is absent altogether.
	 */
	public static String _NONE;

	// formatting
	public static String _GUI_FORMAT_VAT; // PVP
	/**
	 * The trailing notes beside these fields are source comments only. The loaded text comes
	 * solely from the properties value under the field's name.
	 */
	public static String _GUI_FORMAT_LANDLINE_PHONE_HINT; // Landline Phone
	public static String _GUI_FORMAT_MOBILE_PHONE_HINT;// Mobile Phone
	public static String _GUI_FORMAT_BANK_ACCOUNT; // bank account
	/**
	 * If callers pass these values to a date or time formatter, the pattern is whatever the locale
	 * file holds. NLS does not check the text, so an invalid pattern would surface only where it
	 * is parsed.
	 */
	public static String _GUI_DATE_FORMAT_STANDARD;
	public static String _GUI_DATETIME_FORMAT_STANDARD;
	/**
	 * Separate short and long time keys let each locale define both. A file that defines only one
	 * leaves the other with the placeholder text.
	 */
	public static String _GUI_TIME_FORMAT_STANDARD; // hh:mm
	public static String _GUI_TIME_FORMAT_LONG; // hh:mm:ss

	// Buttons and Menu Items
	public static String _C_ACTIVATE;

	/**
	 * Button and menu captions are read like any label. Any mnemonic or accelerator marker inside
	 * the text is left unchanged for the widget to interpret.
	 */
	public static String _C_CANCEL;

	public static String _C_CANCEL_CHANGES;

	public static String _C_DELETE;

	/**
	 * _C_SAVE, _C_SAVE_AS and _C_SAVE_CHANGES are independent keys. Reusing one caption for
	 * another action means reading a different field, not changing this one.
	 */
	public static String _C_SAVE;

	public static String _C_SAVE_AS;

	public static String _C_SAVE_CHANGES;
	/**
	 * Same rule as the other captions. A new caption needs both a field here and a key in each
	 * properties file.
	 */
	public static String _C_CLONE;
	public static String _C_NEW_CLIENT;
	

	// Form fields titles
	public static String _F_CLID1;
	/**
	 * Field-title keys are matched one-to-one. Two titles that happen to read alike still require
	 * two entries.
	 */
	public static String _F_CLID2;
	public static String _F_FORCED_SENDER;
	public static String _F_VAT;

	// Composites
	public static String _F_RECIPIENT;
	public static String _F_RECIPIENT_NAME;
	public static String _F_RECIPIENT_ADDRESS;
	public static String _F_SHIPPER;
	public static String _F_RETOURE_SHIPMENT;
	public static String _F_RETOURE_RECIPIENT;
	public static String _F_CONTACT_PERSON;

	// AddressComposite, AddressEditorView
	public static String _F_NAME;
	public static String _F_NAME_COMPANY;
	public static String _F_NAME_PERSON;
	public static String _F_ADDRESS;
	public static String _F_CITY;
	public static String _F_POSTALCODE;
	public static String _F_POSTALCODE_ABBREV;
	/**
	 * This label and the separate postal-code and city labels are independent. A combined caption
	 * is not built from the other two fields.
	 */
	public static String _F_POSTALCODE_AND_CITY;
	public static String _F_COUNTRY;
	public static String _F_COUNTRY_ABBREV;
	public static String _F_EMAIL;
	public static String _F_EMAIL_ADDRESS;
	public static String _F_PHONE;
	public static String _F_PHONE_NUMBER;
	public static String _F_FAX_NUMBER;
	public static String _F_CELL_PHONE_NUMBER;
	/**
	 * Last of the address group. Like the others, it receives placeholder text if a locale file
	 * lacks the key.
	 */
	public static String _F_BANK_ACCOUNT_NUMBER;

	/**
	 * A single generic word stored under its own key.
	 */
	public static String _FILE;

	// Request Call action
	public static String _L_REQUEST_CALL;

	// Send Mail action
	public static String _L_SEND_MAIL;
	/**
	 * _L_SEND_MAIL and _L_SENDING_MAIL are two separate keys. Each must be present in every locale
	 * file.
	 */
	public static String _L_SENDING_MAIL;
	
	// others
	public static String _CARGONET_ID;

	/**
	 * The trailing comments beside _DEFAULT and _DEFAULT_ABBR are not used at run time. Only the
	 * properties value is loaded.
	 */
	public static String _DEFAULT; // Default

	public static String _DEFAULT_ABBR; // DEF

	public static String _SELECTION; // Selection

	public static String _OPERATION_CANCELLED;

	/**
	 * Keys without a leading underscore bind exactly like the others. The underscore is just a
	 * character in the name, not a marker that NLS reads.
	 */
	public static String PROXY_SAVED;

	/**
	 * The activation labels that follow are independent keys. _LBL_ACTIVATE and _LBL_ACTIVATED
	 * must both appear in each properties file.
	 */
	public static String _LBL_ACTIVATE;

	public static String _LBL_ACTIVATED;

	public static String _LBL_ALLOW;

	public static String _LBL_ALLOW_EXCEPTION;

	public static String _LBL_ALLOW_COD_ONLY_EXCEPTIONS;

	public static String _LBL_ADDRESS_BOOK_SHARING;

	public static String _LBL_AUTO_IMPORT;

	public static String _LBL_AUTO_IMPORT_ALLOWED;

	/**
	 * These auto-import method labels are separate keys. Whatever options a caller shows with them
	 * is decided outside this class.
	 */
	public static String _LBL_AUTOIMPORT_METHOD;

	public static String _LBL_AUTOIMPORT_METHOD_CIF;

	public static String _LBL_AUTOIMPORT_METHOD_PROFILE;
	
	public static String _LBL_AUTOIMPORT_PROFILE;

	public static String _LBL_AUTOIMPORT_INPUT_FILES_PATH; 
	
	/**
	 * Digits inside a key are treated like letters. "01" here is not parsed or compared as a
	 * number.
	 */
	public static String _LBL_CE_IMPORT_EXTENSIONS_01_ALLOWED;
	
	public static String _LBL_MAX_NUMBERS_REQUESTED_PER_DAY;

	public static String _LBL_SINGLE_USER_MODE;

	public static String _LBL_SHARED_ADDRESS_BOOK_MODE;

	/**
	 * Mixed case is kept as written. The key in the properties file must be
	 * "_Q_DoYouWantToContinue" with exactly this capitalisation.
	 */
	public static String _Q_DoYouWantToContinue;

	/**
	 * The three copy labels from here are independent texts. No copying happens in this class.
	 */
	public static String _LBL_COPY_TT_INFO;

	public static String _LBL_COPY_TT_LINK;

	public static String _LBL_COPY_TT_BARCODE;

	public static String _LBL_DIMENSIONS;

	/**
	 * This combined label does not depend on the width, height and depth labels that follow. Each
	 * is loaded from its own key.
	 */
	public static String _LBL_DIMENSIONS_WidthHeightDepth;

	public static String _LBL_WIDTH;

	public static String _LBL_HEIGHT;

	public static String _LBL_DEPTH;

	public static String _LBL_DISALLOW;

	public static String _LBL_DISPLAY_NAME;

	public static String _LBL_DUPLICATE_OF_EXISTING_RECORD;

	/**
	 * _LBL_AMOUNT and _LBL_EURO are separate keys. Any currency shown alongside an amount comes
	 * from the text the caller chooses.
	 */
	public static String _LBL_AMOUNT;
	public static String _LBL_EURO;

	public static String _LBL_DESTINATION_COUNTRY;

	public static String _LBL_COD_CURRENCY;
	
	public static String _LBL_PAYMENT_OPTION;

	/**
	 * An abbreviated form and a value label use two keys, so a translation can shorten one without
	 * touching the other.
	 */
	public static String _LBL_BILLING_UNIT_ABBR;

	public static String _LBL_BILLING_UNIT_VALUE;

	public static String _LBL_CLIENT_DATA;

	public static String _LBL_CONTACT_INFO;

	public static String _LBL_MANDATORY_SERVICES;

	/**
	 * If this text contains argument markers, they are filled only by the caller's formatting
	 * step, not by NLS at load time.
	 */
	public static String _LBL_EMAIL_SETTINGS_LOCATED_AT;

	public static String _LBL_EMAIL_SETTINGS_WRONG;

	public static String _LBL_LETTER;

	/**
	 * Progress and wait texts are loaded once at start-up like all others. Displaying them
	 * repeatedly does not re-read the bundle.
	 */
	public static String _LBL_LOADING_DATA_PLEASE_WAIT;

	public static String _LBL_SETTINGS;

	public static String _LBL_SIZE;

	public static String _LBL_PARCEL;
	
	public static String _LBL_PICKUP;	

	public static String _LBL_TOTAL;

	public static String _LBL_DEFAULT_VALUE;

	public static String _LBL_INVALID_VALUE;

	public static String _LBL_FILE_NOT_LOADED;

	/**
	 * Keep the key in every properties file identical to this field name, character for character.
	 * Renaming only the field or only the key leaves the field with NLS's missing-message text.
	 */
	public static String _LBL_FIELDXX_IS_MADATORY_WITH_YY;

	public static String _LBL_NEW_CONNECTION;

	public static String _LBL_NEW_DEFAULT_VALUE;

	public static String _LBL_DESCRIPTION_ABBR;

	/**
	 * The notification tooltip keys from here through _LBL_TOOLTIP_PICKUP_ORDER are independent
	 * entries. Each tooltip needs its own translation.
	 */
	public static String _LBL_TOOLTIP_NOTIFICATION_AVISO;

	public static String _LBL_TOOLTIP_NOTIFICATION_SMSR;

	public static String _LBL_TOOLTIP_NOTIFICATION_VIAMO;

	public static String _LBL_TOOLTIP_NOTIFICATION_CREDITCARD;

	public static String _LBL_TOOLTIP_PICKUP_ORDER;

	/**
	 * Like every field here, this is public and non-final, so any code can overwrite it. Such a
	 * write would affect every later reader in the process.
	 */
	public static String _LBL_OPERATION_NOT_PERMITTED;

	public static String _LBL_ORDINALNR;

	public static String _LBL_ORDINALNR_ABBR;

	/**
	 * Field labels only. No user name or password values are stored in this class.
	 */
	public static String _LBL_USERNAME;

	public static String _LBL_PASSWORD;

	public static String _LBL_FIND;

	public static String _LBL_GOODS_DESCRIPTION;

	public static String _LBL_GOODS_DESCRIPTION_ABBR;

	public static String _LBL_SHOW_NEXT_WORKING_DAY_INFO;

	public static String _LBL_NETWORK_MODE;

	public static String _LBL_NUMBER_OF_INSTANCES;

	public static String _LBL_NUMBER_OF_DIGITS;

	/**
	 * The full label and the abbreviated label are separate keys.
	 */
	public static String _LBL_REF_NUMBER;

	public static String _LBL_REF_NUMBER_ABBR;

	public static String _LBL_ADDITIONAL_INFO;

	public static String _LBL_TABLE;

	public static String _LBL_TIME_FROM;

	public static String _LBL_TIME_TO;

	public static String _LBL_COD_ONLY;

	public static String _LBL_MANDAT;

	public static String _LBL_CENTER;

	public static String _LBL_ROW;

	public static String _LBL_RECENT_FILE;

	public static String _LBL_RESELLER;

	/**
	 * The class-name prefix here is only a naming habit. Nothing in this class restricts which
	 * code reads the field.
	 */
	public static String ImportDataEditorView_Dupl1;

	public static String ImportDataEditorView_Dupl2;

	public static String _LBL_NUMBER_OF_PARCELS;

	public static String _LBL_NUMBER_OF_PALLETS;
	
	/**
	 * Plural and total labels are not derived from the singular ones above. Each is loaded on its
	 * own.
	 */
	public static String _LBL_PARCELS_TOTAL;
	
	public static String _LBL_PALETTES_MANAGEMENT;	

	public static String _LBL_PRINT_ROUTING_BARCODE_ON_STICKER;
	
	public static String _LBL_USE_WEBROUTING_CYNELIN_METHOD;
	
	public static String _LBL_DISABLE_EMAIL_SENDING;

	/**
	 * The mail settings labels from here to _LBL_MAIL_FROM are captions only. The actual server,
	 * port and security settings are stored elsewhere.
	 */
	public static String _LBL_MAIL_SERVER;

	public static String _LBL_MAIL_SMTP_PORT;

	public static String _LBL_MAIL_IMAP_PORT;
	
	public static String _LBL_MAIL_STARTTLS;

	public static String _LBL_MAIL_SSLTLS;

	public static String _LBL_MAIL_SMTP_AUTH;

	public static String _LBL_MAIL_FROM;

	public static String _LBL_MAIL_SERVER_SETTINGS;

	/**
	 * The mail-test keys from here, including the subject and body below, are texts only. Sending
	 * the test message is not done in this class.
	 */
	public static String _LBL_MAIL_TEST;

	public static String _LBL_MAIL_TEST_SNDRCV;

	public static String _LBL_MAIL_TEST_RCV;

	public static String _LBL_MAIL_TEST_CONTACT;

	public static String _LBL_MAIL_TEST_SUCCESS;

	public static String _LBL_TEST_SUCCESS;

	public static String _LBL_COMMUNICATION_ERROR_WITH_SYSMSG;

	/**
	 * A subject and body kept as properties values can be translated per locale. A multi-line body
	 * has to follow the properties-file rules for line continuation and escapes.
	 */
	public static String _LBL_MAIL_TEST_SUBJECT;

	public static String _LBL_MAIL_TEST_BODY;

	public static String _LBL_MAIL_BODY_EOBD_CONFIRMATION_WITH_ATTACHMENT;

	/**
	 * If this text needs the limit value inserted, a caller must bind it in. The loaded string
	 * itself holds no number.
	 */
	public static String _LBL_MAX_ALLOWED_VALUE_IS;

	/**
	 * These two warning keys differ only in their suffix, and each locale file must define both.
	 */
	public static String _LBL_CUSTOM_EXTRA_INSURANCE_WARNING_MESSAGE_MDT001;

	public static String _LBL_CUSTOM_EXTRA_INSURANCE_WARNING_MESSAGE_MDT002;

	public static String _LBL_CURRENCY;

	public static String _LBL_OPTION_AUTOIMPORT;

	public static String _LBL_OPTION_WITH_PARAMNAME;
	
	public static String _LBL_OPTION_VEHICLE;

	/**
	 * _LBL_UPDATE and _LBL_UPDATE_ALLOWED are two distinct keys even though one name starts with
	 * the other. NLS matches whole names, not prefixes.
	 */
	public static String _LBL_UPDATE;

	public static String _LBL_UPDATE_ALLOWED;

	public static String _LBL_VEHICLE;

	public static String _LBL_VEHICLE_NR;

	public static String _LBL_PROCESSING_PLEASE_WAIT;

	public static String _LBL_PROXY_ACTIVE;

	public static String _LBL_PROXY_INACTIVE;

	/**
	 * Even long descriptive keys are matched exactly. Abbreviating them in a properties file
	 * breaks the binding.
	 */
	public static String _LBL_USER_WILL_DEFINE_PRINT_OPTIONS_MANUALLY;

	public static String _LBL_WORK_HOURS;

	public static String _LBL_SPECIAL_SHIPMENT_TYPE;

	/**
	 * The value is a fixed label. The currency itself is looked up elsewhere, not by this field.
	 */
	public static String _CURRENCY_OF_DEST_COUNTRY;

	// Info Java String

	public static String _INFO_PICKUP_TIME_FINISHED;

	public static String _INFO_PICKUP_TIME_UNTIL;

	// MsgDialog Java Strings

	public static String _MSG_NO_SHIPMENT_IS_SELECTED;

	public static String _MSGDIALOG_SEAL_INFO;

	public static String _MULTICOLLI_NOT_ALLOWED_IN_XX;

	/**
	 * Mixed-case keys without a prefix are valid field names for NLS as long as the properties key
	 * is identical.
	 */
	public static String ChangesArePasswordProtected;
	/**
	 * MailConfiguration_1 through _7 form a contiguous run. The numbers carry no order that NLS
	 * relies on, and each key is independent.
	 */
	public static String MailConfiguration_1;
	public static String MailConfiguration_2;
	public static String MailConfiguration_3;
	public static String MailConfiguration_4;
	public static String MailConfiguration_5;
	public static String MailConfiguration_6;
	public static String MailConfiguration_7;
	/**
	 * Column-label keys such as these can be read when a table is built. Changing a value changes
	 * the header text but not the column itself.
	 */
	public static String EColumnLabelsAddress_0;
	public static String EColumnLabelsReportsView_0;
	public static String EColumnLabelsReportsView_1;
	public static String EColumnLabelsReportsView_2;
	public static String EColumnLabelsReportsView_3;
	public static String EColumnLabelsReportsView_4;
	public static String EColumnLabelsShipment_1;
	public static String EColumnLabelsShipment_2;
	public static String EColumnLabelsShipment_3;
	public static String EColumnLabelsShipment_4;
	public static String ECooperantsFields_0;
	public static String ECooperantsFields_2;
	/**
	 * The error titles and messages through Error_ImportInvalidDateShowRange share a prefix only
	 * by naming. Messages that embed exception text need the caller to bind that text in.
	 */
	public static String Error_FatalErrorTitle;
	public static String Error_GeneralErrorTitle;
	public static String Error_InternalErrorTitle;
	public static String Error_InternalErrorMessage;
	public static String Error_InternalErrorMessageWithExceptionMessage;
	public static String Error_InternalErrorRuntimeMessage;
	public static String Error_NoPrintersAvailable;
	public static String Error_InvalidDateFormat;
	public static String Error_ImportInvalidDateShowRange;
	/**
	 * Suffix numbers in groups like this one have gaps. NLS needs no continuous numbering, and
	 * each key stands alone.
	 */
	public static String ImportErrorLogView_0;
	public static String ImportErrorLogView_1;
	public static String ImportErrorTitle;
	public static String Common_PostalCode_Undefined;
	/**
	 * A currency abbreviation held as translatable text can be set differently in each locale
	 * file.
	 */
	public static String Common_LocalCurrency_Abbr;
	public static String SavePasswordHandler_0;
	public static String SavePasswordHandler_5;
	public static String SavePersonalDataHandler_0;
	public static String PersonalDataEditorView_0;
	/**
	 * The fields are listed in string order, so _16 comes before _4. That order has no meaning for
	 * loading.
	 */
	public static String PersonalDataEditorView_16;
	public static String PersonalDataEditorView_17;
	public static String PersonalDataEditorView_19;
	public static String PersonalDataEditorView_20;
	public static String PersonalDataEditorView_4;
	public static String PersonalDataEditorView_5;
	public static String PersonalDataEditorView_6;
	public static String PersonalDataEditorView_7;
	public static String PersonalDataEditorView_8;
	public static String PersonalDataEditorView_9;
	/**
	 * Each class-prefixed group here, such as the pickup handler, wizard and wizard page keys, is
	 * a separate set of entries. Removing a group means editing this class and every locale file
	 * together.
	 */
	public static String PickupOrderingHandler_0;
	public static String PickupOrderingHandler_1;
	public static String PickupOrderWizard_0;
	public static String PickupOrderWizard_1;
	public static String PickupOrderWizard_2;
	public static String PickupOrderWizardPage_1;
	public static String PickupOrderWizardPage_2;
	public static String PickupOrderWizardPage_3;
	public static String PickupOrderWizardPage_4;
	public static String PickupOrderWizardPage_5;
	public static String PickupOrderWizardPage_6;
	public static String PickupOrderWizardPage_8;
	public static String PickupOrderWizardPage_9;
	/**
	 * A descriptive suffix works the same as a numeric one. The whole name is the key.
	 */
	public static String PickupOrderWizardPage_ORDER_FOR_TOMORROW;
	public static String PickupWizardDialog_0;
	public static String Common_Numbers;
	/**
	 * CommunicationUtils_1 through _22 sort as strings, so _10 to _19 sit between _1 and _2.
	 * Adding _23 only needs a new field and a new key, in any position.
	 */
	public static String CommonUtils_1;
	public static String CommonUtils_2;
	public static String CommonUtils_3;
	public static String CommunicationUtils_0;
	public static String CommunicationUtils_1;
	public static String CommunicationUtils_10;
	public static String CommunicationUtils_11;
	public static String CommunicationUtils_12;
	public static String CommunicationUtils_13;
	public static String CommunicationUtils_14;
	public static String CommunicationUtils_15;
	public static String CommunicationUtils_16;
	public static String CommunicationUtils_17;
	public static String CommunicationUtils_18;
	public static String CommunicationUtils_19;
	public static String CommunicationUtils_2;
	public static String CommunicationUtils_20;
	public static String CommunicationUtils_21;
	public static String CommunicationUtils_22;
	public static String CommunicationUtils_3;
	public static String CommunicationUtils_4;
	public static String CommunicationUtils_5;
	public static String CommunicationUtils_6;
	public static String CommunicationUtils_7;
	public static String CommunicationUtils_8;
	public static String CommunicationUtils_9;
	public static String ConfirmSelectedUsersHandler_0;
	/**
	 * The cooperants keys that follow keep their own numbering with gaps. Missing numbers are not
	 * expected in the properties files.
	 */
	public static String CooperantsEditorView_0;
	public static String CooperantsEditorView_1;
	public static String CooperantsEditorView_10;
	public static String CooperantsEditorView_12;
	public static String CooperantsEditorView_13;
	public static String CooperantsEditorView_14;
	public static String CooperantsEditorView_15;
	public static String CooperantsEditorView_16;
	public static String CooperantsEditorView_18;
	public static String CooperantsEditorView_19;
	public static String CooperantsEditorView_2;
	public static String CooperantsEditorView_22;
	public static String CooperantsEditorView_3;
	public static String CooperantsEditorView_4;
	public static String CooperantsEditorView_5;
	public static String CooperantsEditorView_6;
	public static String CooperantsEditorView_7;
	public static String CooperantsEditorView_8;
	public static String CooperantsEditorView_9;
	public static String CooperantsViewSelectiveUpdate_0;
	public static String CooperantsViewSelectiveUpdate_1;
	public static String CooperantsViewStandalone_0;
	public static String CooperantsViewStandalone_1;
	public static String CooperantsViewStandalone_10;
	public static String CooperantsViewStandalone_11;
	public static String CooperantsViewStandalone_12;
	public static String CooperantsViewStandalone_13;
	public static String CooperantsViewStandalone_14;
	public static String CooperantsViewStandalone_15;
	public static String CooperantsViewStandalone_16;
	public static String CooperantsViewStandalone_17;
	public static String CooperantsViewStandalone_18;
	public static String CooperantsViewStandalone_19;
	public static String CooperantsViewStandalone_2;
	public static String CooperantsViewStandalone_20;
	public static String CooperantsViewStandalone_21;
	public static String CooperantsViewStandalone_3;
	public static String CooperantsViewStandalone_7;
	public static String CooperantsViewStandalone_8;
	public static String CooperantsViewStandalone_9;
	/**
	 * Numbered keys like these are read only by the code that references them. The class does not
	 * enforce any link between the prefix and the reader.
	 */
	public static String CSVReader_1;
	public static String CSVReader_2;
	public static String CSVReader_3;
	public static String CSVReader_5;
	/**
	 * Field names may start with another type's name. For NLS each is just an identifier matched
	 * to a key.
	 */
	public static String AbstractAdminSelectionCommandHandler_0;
	public static String AbstractMultiShipmentEditorView_2;
	public static String AbstractRecordEditorView_1;
	public static String AbstractRecordEditorView_11;
	public static String AbstractRecordEditorView_12;
	public static String AbstractRecordEditorView_5;
	public static String AbstractRecordEditorView_6;
	public static String AbstractRecordEditorView_7;
	public static String AbstractRecordEditorView_8;
	public static String AbstractRecordEditorView_9;
	public static String AbstractSelectionListRecordsHandler_0;
	public static String AbstractShipmentEditorView_0;
	public static String AbstractShipmentEditorView_10;
	public static String AbstractShipmentEditorView_11;
	public static String AbstractShipmentEditorView_12;
	public static String AbstractShipmentEditorView_14;
	public static String AbstractShipmentEditorView_15;
	public static String AbstractShipmentEditorView_16;
	public static String AbstractShipmentEditorView_17;
	public static String AbstractShipmentEditorView_18;
	public static String AbstractShipmentEditorView_19;
	public static String AbstractShipmentEditorView_20;
	public static String AbstractShipmentEditorView_21;
	public static String AbstractShipmentEditorView_22;
	public static String AbstractShipmentEditorView_23;
	public static String AbstractShipmentEditorView_25;
	public static String AbstractShipmentEditorView_26;	
	public static String AbstractShipmentEditorView_27;
	public static String AbstractShipmentEditorView_28;
	public static String AbstractShipmentEditorView_3;
	public static String AbstractShipmentEditorView_30;
	public static String AbstractShipmentEditorView_31;
	public static String AbstractShipmentEditorView_32;
	public static String AbstractShipmentEditorView_33;
	public static String AbstractShipmentEditorView_4;
	public static String AbstractShipmentEditorView_5;
	public static String AbstractShipmentEditorView_6;
	public static String AbstractShipmentEditorView_7;
	public static String AbstractShipmentEditorView_9;
	/**
	 * The descriptive suffix is part of the key. Keep it character for character in every
	 * properties file.
	 */
	public static String AbstractShipmentEditorView_OverweightNotice30kg;
	public static String AbstractShipmentEditorView_noTrkNumbers;
	public static String AbstractShipmentEditorView_trkNumbers;
	/**
	 * These three tracking-number texts are separate keys. Whichever one is shown is chosen by the
	 * caller.
	 */
	public static String AbstractShipmentEditorView_trkNumbersPlusStandby;
	public static String AddMerchandiseTypeHandler_0;
	public static String AddSenderContactHandler_0;
	public static String AddressComposite_1;
	public static String AddressEditorView_0;
	/**
	 * Suffixes in other languages are kept exactly as written. The properties key must repeat them
	 * unchanged.
	 */
	public static String AddressEditorView_InterneInformacije;
	public static String AddressEditorView_KreiranjeNovogKlijenta;
	public static String AddressEditorView_ObrisiKlijenta;
	public static String AddressEditorView_SacuvajKaoNovogKlijenta;
	public static String AddressListView_5;
	public static String AddressListView_7;
	public static String AddressListView_8;
	public static String AddressListViewStandalone_1;
	public static String AddressListViewStandalone_3;
	public static String AddressListViewStandalone_5;
	public static String AddressListViewStandalone_8;
	public static String AdminAccountEditorView_0;
	public static String AdminAccountEditorView_1;
	public static String AdminAccountEditorView_2;
	public static String AdminAccountEditorView_3;
	public static String AdminAccountEditorView_4;
	public static String AdminAccountEditorView_5;
	public static String AdminAccountEditorView_6;
	public static String AdminAccountEditorView_7;
	public static String AdminAccountEditorView_8;
	public static String AdminAccountEditorView_9;

	/**
	 * This wait text appears among the application-startup keys. Its position in the class does
	 * not matter to NLS.
	 */
	public static String _LBL_INITIALIZING_PLEASE_WAIT;

	/**
	 * The advisor keys are loaded at the same time as all others, when Messages is first accessed.
	 * Code that reads them must therefore trigger class initialization before it shows any text.
	 */
	public static String ApplicationWorkbenchAdvisor_0;
	public static String ApplicationWorkbenchAdvisor_1;
	public static String ApplicationWorkbenchAdvisor_6;
	public static String ApplicationWorkbenchAdvisor_7;
	public static String ApplicationWorkbenchAdvisor_8;
	public static String ApplicationWorkbenchWindowAdvisor_1;
	public static String ApplicationWorkbenchWindowAdvisor_2;
	public static String ApplicationWorkbenchWindowAdvisor_3;
	/**
	 * This field sits among numbered advisor keys but is an independent entry. Moving it does not
	 * change its value.
	 */
	public static String _SeriousDatabaseError;
	public static String ApplicationWorkbenchWindowAdvisor_6;
	public static String ApplicationWorkbenchWindowAdvisor_8;
	public static String ApproveSelectedTRKSeriesHandler_0;
	public static String ApproveTRKSecondDeliveryHandler_0;
	/**
	 * A single-word key with no prefix. Its text must be defined under exactly "Backup".
	 */
	public static String Backup;
	public static String BackupHelper_0;
	public static String BackupHelper_1;
	public static String BackupHelper_2;
	public static String BackupHelper_3;
	public static String BackupHelper_5;
	public static String BackupHelper_8;
	public static String BackupHelper_9;
	public static String BlockSelectedUsersHandler_0;
	public static String BrowserView_0;
	public static String BrowserView_1;
	public static String BrowserView_10;
	public static String BrowserView_12;
	public static String BrowserView_2;
	public static String BrowserView_3;
	public static String BrowserView_4;
	public static String BrowserView_5;
	public static String BrowserView_6;
	/**
	 * The DataExportHelper keys follow the same independent, gap-tolerant numbering as the other
	 * groups.
	 */
	public static String DataExportHelper_0;
	public static String DataExportHelper_10;
	public static String DataExportHelper_11;
	public static String DataExportHelper_12;
	public static String DataExportHelper_14;
	public static String DataExportHelper_15;
	public static String DataExportHelper_3;
	public static String DataExportHelper_4;
	public static String DataExportHelper_5;
	public static String DataExportHelper_6;
	public static String DataExportHelper_7;
	public static String DataExportHelper_8;
	public static String DBOptimizer_0;
	public static String EImportProfileType_0;
	public static String EImportProfileType_1;
	public static String EImportShipmentConnectingField_0;
	/**
	 * The EOBDHandler keys mix numeric and descriptive suffixes in one group. Both kinds are plain
	 * keys.
	 */
	public static String EOBDHandler_0;
	public static String EOBDHandler_1;
	public static String EOBDHandler_2;
	public static String EOBDHandler_21;
	public static String EOBDHandler_3;
	public static String EOBDHandler_4;
	public static String EOBDHandler_5;
	public static String EOBDHandler_6;
	public static String EOBDHandler_7;
	public static String EOBDHandler_8;
	public static String EOBDHandler_9;
	public static String EOBDHandler_11;
	public static String EOBDHandler_12;
	/**
	 * A value read as a file name is translated per locale like any other. Characters that a file
	 * system rejects would only show up where the caller creates the file.
	 */
	public static String EOBDHandler_LabelsFileName;
	public static String EOBDHandler_RemotePickupMailSubject;
	public static String EOBDHandler_RemotePickupMailContent;
	public static String EOBDHandler_NotificationRecipientMailSubject;
	public static String EOBDHandler_ReportFileName;
	/**
	 * These three keys take their suffixes from constant-style names. Each one still needs its own
	 * properties entry.
	 */
	public static String ERetourePaymentMode_ORIGINAL_RECIPIENT;
	public static String ERetourePaymentMode_ORIGINAL_SHIPPER;
	public static String ERetourePaymentMode_SELECTED_RETOURE_RECIPIENT;
	public static String ErrorConnectingToLocalServer;
	public static String ExitApplicationHandler_0;
	/**
	 * The format names from here through _XLSX are separate display texts. They define no
	 * behaviour of the formats themselves.
	 */
	public static String ExternalDataFormat_TXT;
	public static String ExternalDataFormat_CSV;
	public static String ExternalDataFormat_CSV_WEBSHIP;
	public static String ExternalDataFormat_EIB;
	public static String ExternalDataFormat_XML;
	public static String ExternalDataFormat_XLS;
	public static String ExternalDataFormat_XLSX;
	/**
	 * ExportDataView keys appear in string order with gaps. More ExportDataView keys are declared
	 * near the end of the class; all are loaded together.
	 */
	public static String ExportDataView_11;
	public static String ExportDataView_12;
	public static String ExportDataView_14;
	public static String ExportDataView_16;
	public static String ExportDataView_18;
	public static String ExportDataView_20;
	public static String ExportDataView_21;
	public static String ExportDataView_22;
	public static String ExportDataView_23;
	public static String ExportDataView_24;
	public static String ExportDataView_25;
	public static String ExportDataView_26;
	public static String ExportDataView_27;
	public static String ExportDataView_28;
	public static String ExportDataView_29;
	public static String ExportDataView_30;
	public static String ExportDataView_31;
	public static String ExportDataView_32;
	public static String ExportDataView_33;
	public static String ExportDataView_36;
	public static String ExportDataView_37;
	public static String ExportDataView_38;
	public static String ExportDataView_39;
	public static String ExportDataView_4;
	public static String ExportDataView_41;
	public static String ExportDataView_42;
	public static String ExportDataView_5;
	public static String ExportDataView_6;
	public static String ExportDataView_7;
	public static String ExportDataView_8;
	public static String ExportSelectedUserProfilesHandler_0;
	/**
	 * A lone numbered key is valid; no _0 or _1 has to exist beside it.
	 */
	public static String FetchServerUpdatesJob_2;
	/**
	 * The FOTemplateProvider keys follow; two labels with other prefixes sit in the middle of this
	 * run. Grouping by prefix is not required.
	 */
	public static String FOTemplateProvider_0;
	public static String FOTemplateProvider_1;
	public static String FOTemplateProvider_10;
	public static String FOTemplateProvider_11;
	public static String FOTemplateProvider_14;
	public static String FOTemplateProvider_15;
	public static String FOTemplateProvider_16;
	public static String FOTemplateProvider_17;
	public static String FOTemplateProvider_18;
	public static String FOTemplateProvider_19;
	public static String FOTemplateProvider_2;
	public static String FOTemplateProvider_20;
	/**
	 * This label is declared between FOTemplateProvider keys but is matched by its own name like
	 * any other field.
	 */
	public static String _LBL_PALETTES_TOTAL;
	public static String FOTemplateProvider_21;
	public static String _LBL_COD_AMOUNT;
	public static String FOTemplateProvider_23;
	public static String FOTemplateProvider_24;
	public static String FOTemplateProvider_3;
	public static String FOTemplateProvider_32;
	public static String FOTemplateProvider_33;
	public static String FOTemplateProvider_34;
	public static String FOTemplateProvider_35;
	public static String FOTemplateProvider_36;
	public static String FOTemplateProvider_37;
	public static String FOTemplateProvider_38;
	public static String FOTemplateProvider_40;
	public static String FOTemplateProvider_41;
	public static String FOTemplateProvider_45;
	public static String FOTemplateProvider_47;
	public static String FOTemplateProvider_7;
	public static String FOTemplateProvider_8;
	public static String FOTemplateProvider_9;
	public static String ImportAddressComposite_0;
	public static String ImportAddressComposite_1;
	public static String ImportAddressComposite_3;
	public static String ImportAddressComposite_4;
	public static String ImportAddressEntry_14;
	/**
	 * If this text contains format markers for a display pattern, they are filled only when a
	 * caller formats the string.
	 */
	public static String ImportData_AutofixDisplayFormat;
	public static String ImportDataEditorView_0;
	public static String ImportDataEditorView_1;
	public static String ImportDataEditorView_10;
	public static String ImportDataEditorView_11;
	/**
	 * GUIUtils keys are interleaved with ImportDataEditorView ones. Declaration order never
	 * affects which value a field receives.
	 */
	public static String GUIUtils_0;
	public static String GUIUtils_6;
	public static String GUIUtils_trkNumbersART;
	public static String GUIUtils_trkNumbersAT;
	public static String GUIUtils_trkNumbersError;
	public static String ImportDataEditorView_12;
	public static String ImportDataEditorView_13;
	public static String ImportDataEditorView_14;
	public static String ImportDataEditorView_15;
	public static String ImportDataEditorView_16;
	public static String ImportDataEditorView_18;
	public static String ImportDataEditorView_19;
	public static String ImportDataEditorView_2;
	public static String ImportDataEditorView_21;
	public static String ImportDataEditorView_23;
	public static String ImportDataEditorView_24;
	public static String ImportDataEditorView_26;
	public static String ImportDataEditorView_28;
	public static String ImportDataEditorView_29;
	public static String ImportDataEditorView_3;
	public static String ImportDataEditorView_31;
	public static String ImportDataEditorView_4;
	public static String ImportDataEditorView_5;
	public static String ImportDataEditorView_6;
	public static String ImportDataEditorView_7;
	public static String ImportDataEditorView_8;
	public static String ImportDataEditorView_9;
	/**
	 * Single-key groups behave the same as large ones. Each key must exist in the base properties
	 * file and in any locale file meant to translate it.
	 */
	public static String ImportFixTableComposite_2;
	public static String ImportProfileEditorView_0;
	public static String ImportProfileEditorView_1;
	public static String ImportProfileEditorView_13;
	public static String ImportProfileEditorView_15;
	public static String ImportProfileEditorView_16;
	public static String ImportProfileEditorView_17;
	public static String ImportProfileEditorView_18;
	public static String ImportProfileEditorView_19;
	public static String ImportProfileEditorView_20;
	public static String ImportProfileEditorView_21;
	public static String ImportProfileEditorView_22;
	public static String ImportProfileEditorView_23;
	public static String ImportProfileEditorView_3;
	public static String ImportProfileEditorView_4;
	public static String ImportProfileEditorView_5;
	public static String ImportProfileEditorView_6;
	public static String ImportProfileEditorView_7;
	public static String ImportProfileEditorView_8;
	public static String ImportProfileEditorView_9;
	public static String ImportProfilesListView_2;
	public static String ImportProfilesListView_3;
	/**
	 * ImportShipDataView keys run with gaps in their numbers. Adding one means adding both the
	 * field and the properties key; neither alone is enough.
	 */
	public static String ImportShipDataView_0;
	public static String ImportShipDataView_1;
	public static String ImportShipDataView_12;
	public static String ImportShipDataView_13;
	public static String ImportShipDataView_14;
	public static String ImportShipDataView_15;
	public static String ImportShipDataView_16;
	public static String ImportShipDataView_17;
	public static String ImportShipDataView_18;
	public static String ImportShipDataView_19;
	public static String ImportShipDataView_2;
	public static String ImportShipDataView_20;
	public static String ImportShipDataView_21;
	public static String ImportShipDataView_22;
	public static String ImportShipDataView_23;
	public static String ImportShipDataView_24;
	public static String ImportShipDataView_25;
	public static String ImportShipDataView_26;
	public static String ImportShipDataView_27;
	public static String ImportShipDataView_29;
	public static String ImportShipDataView_3;
	public static String ImportShipDataView_30;
	public static String ImportShipDataView_31;
	public static String ImportShipDataView_32;
	public static String ImportShipDataView_33;
	public static String ImportShipDataView_34;
	public static String ImportShipDataView_35;
	public static String ImportShipDataView_36;
	public static String ImportShipDataView_37;
	public static String ImportShipDataView_38;
	public static String ImportShipDataView_39;
	public static String ImportShipDataView_4;
	public static String ImportShipDataView_40;
	public static String ImportShipDataView_41;
	public static String ImportShipDataView_42;
	public static String ImportShipDataView_43;
	public static String ImportShipDataView_44;
	public static String ImportShipDataView_45;
	public static String ImportShipDataView_46;
	public static String ImportShipDataView_48;
	public static String ImportShipDataView_49;
	public static String ImportShipDataView_5;
	public static String ImportShipDataView_50;
	public static String ImportShipDataView_51;
	public static String ImportShipDataView_52;
	public static String ImportShipDataView_54;
	public static String ImportShipDataView_55;
	public static String ImportShipDataView_56;
	public static String ImportShipDataView_60;
	public static String ImportShipDataView_61;
	public static String ImportShipDataView_62;
	public static String ImportShipDataView_63;
	public static String ImportShipDataView_8;
	/**
	 * Constant-style suffixes mark these keys but are matched as plain text.
	 */
	public static String ImportShipment_DEST_COUNTRY_NOT_ALLOWED;
	public static String ImportShipmentComposite_ServiceEmptyValue;
	public static String ImportShipmentComposite_0;
	public static String ImportShipmentComposite_1;
	public static String ImportShipmentComposite_10;
	public static String ImportShipmentComposite_11;
	public static String ImportShipmentComposite_12;
	public static String ImportShipmentComposite_13;
	public static String ImportShipmentComposite_14;
	public static String ImportShipmentComposite_15;
	public static String ImportShipmentComposite_16;
	public static String ImportShipmentComposite_17;
	public static String ImportShipmentComposite_18;
	public static String ImportShipmentComposite_19;
	public static String ImportShipmentComposite_2;
	public static String ImportShipmentComposite_20;
	public static String ImportShipmentComposite_21;
	public static String ImportShipmentComposite_5;
	public static String ImportShipmentComposite_6;
	public static String ImportShipmentComposite_7;
	public static String ImportShipmentComposite_8;
	public static String ImportShipmentComposite_9;
	public static String ImportShipmentComposite_fldFormat;
	public static String ImportShipmentComposite_UnknownRetoureRecipient;
	/**
	 * The ImportShipmentEntry keys here continue elsewhere in the class, near the end. All of them
	 * bind through the same single initialization.
	 */
	public static String ImportShipmentEntry_45;
	public static String _LBL_COD_AMOUNT_ALT_02;
	public static String ImportShipmentEntry_47;
	public static String ImportShipmentEntry_50;
	public static String ImportShipmentEntry_51;
	public static String ImportShipmentEntry_52;
	public static String ImportShipmentEntry_53;
	public static String ImportShipmentEntry_54;
	public static String ImportShipmentEntry_55;
	public static String ImportShipmentEntry_56;
	public static String ImportShipmentEntry_57;
	/**
	 * The four pickup date and time labels are independent. A locale can translate them
	 * differently without affecting one another.
	 */
	public static String Import_PickupOrderPickDate;
	public static String Import_PickupOrderPickTime;
	public static String Import_PickupOrderPickEndDate;
	public static String Import_PickupOrderPickEndTime;
	/**
	 * An all-capitals name with no prefix is still an ordinary key for NLS.
	 */
	public static String INVALID_PROXY;
	/**
	 * The LoginView keys are shown at sign-in, so missing translations there would show
	 * placeholder text at sign-in.
	 */
	public static String LoginView_0;
	public static String LoginView_1;
	public static String LoginView_10;
	public static String LoginView_11;
	public static String LoginView_12;
	public static String LoginView_13;
	public static String LoginView_14;
	public static String LoginView_15;
	public static String LoginView_17;
	public static String LoginView_18;
	public static String LoginView_2;
	public static String LoginView_3;
	public static String LoginView_4;
	public static String LoginView_5;
	public static String LoginView_6;
	public static String LoginView_7;
	public static String LoginView_8;
	public static String LoginView_9;
	public static String LogoutHandler_0;
	public static String LogoutHandler_1;
	public static String MerchandiseTypesListView_10;
	/**
	 * These list-view keys mix prefixed and underscore-prefixed names in one run. Each is matched
	 * by its full name.
	 */
	public static String _LBL_MARK_SELECTED_ITEM_AS_DEFAULT;
	public static String MerchandiseTypesListView_6;
	public static String _LBL_ADD_NEW_LIST_ITEM;
	public static String _MSG_DELETE_ALL_SELECTED_ITEMS;	
	public static String SenderContactsListView_DeleteSelected;
	public static String NotImplementedHandler_0;
	public static String NotImplementedHandler_1;
	/**
	 * A key written in camel case is read the same way as every other key here.
	 */
	public static String NumberOfCopiesToPrint;
	/**
	 * The OptionsEditorView keys below run up to _64 with gaps. One unrelated key sits inside the
	 * run without affecting it.
	 */
	public static String OptionsEditorView_0;
	public static String OptionsEditorView_1;
	public static String OptionsEditorView_10;
	public static String OptionsEditorView_11;
	public static String OptionsEditorView_12;
	public static String OptionsEditorView_13;
	public static String OptionsEditorView_14;
	public static String OptionsEditorView_15;
	public static String OptionsEditorView_16;
	public static String OptionsEditorView_17;
	public static String OptionsEditorView_18;
	public static String OptionsEditorView_20;
	public static String OptionsEditorView_21;
	public static String OptionsEditorView_22;
	public static String OptionsEditorView_23;
	public static String OptionsEditorView_26;
	public static String OptionsEditorView_27;
	public static String OptionsEditorView_28;
	public static String OptionsEditorView_29;
	public static String OptionsEditorView_30;
	public static String OptionsEditorView_31;
	public static String OptionsEditorView_32;
	public static String OptionsEditorView_33;
	public static String OptionsEditorView_34;
	public static String OptionsEditorView_35;
	public static String OptionsEditorView_36;
	public static String OptionsEditorView_37;
	public static String OptionsEditorView_38;
	/**
	 * The value is display text. Any number of days it refers to is held elsewhere, not in this
	 * string.
	 */
	public static String ShipmentHistoryBackupDays;
	public static String OptionsEditorView_39;
	public static String OptionsEditorView_4;
	public static String OptionsEditorView_40;
	public static String OptionsEditorView_41;
	public static String OptionsEditorView_42;
	public static String OptionsEditorView_43;
	public static String OptionsEditorView_44;
	public static String OptionsEditorView_45;
	public static String OptionsEditorView_46;
	public static String OptionsEditorView_47;
	public static String OptionsEditorView_48;
	public static String OptionsEditorView_49;
	public static String OptionsEditorView_5;
	public static String OptionsEditorView_50;
	public static String OptionsEditorView_51;
	public static String OptionsEditorView_52;
	public static String OptionsEditorView_53;
	public static String OptionsEditorView_54;
	public static String OptionsEditorView_55;
	public static String OptionsEditorView_56;
	public static String OptionsEditorView_57;
	public static String OptionsEditorView_58;
	public static String OptionsEditorView_59;
	public static String OptionsEditorView_6;
	public static String OptionsEditorView_60;
	public static String OptionsEditorView_63;
	public static String OptionsEditorView_64;
	public static String OptionsEditorView_7;
	public static String OptionsEditorView_8;
	public static String OptionsEditorView_9;
	/**
	 * Descriptive OptionsEditorView keys follow the numbered ones. Question texts that expect an
	 * answer only supply the wording.
	 */
	public static String OptionsEditorView_PurgeSenderContactList;
	public static String OptionsEditorView_PurgeSenderContactListQuestion;
	public static String OptionsEditorShipmentReference1PerParcel;
	public static String OptionsEditorView_DirectPDF;
	public static String OptionsEditorView_RotateLabels180;
	public static String OptionsEditorView_PrintRefnAsBarcode;
	/**
	 * A short group of table composite keys with gaps in their numbers.
	 */
	public static String PreviewTableComposite_0;
	public static String PreviewTableComposite_2;
	public static String PreviewTableComposite_4;
	public static String ReportsListViewStandalone_DeleteItemPermit;
	public static String PrintInstallationProtocolHandler_0;
	/**
	 * The PrintJobManager keys include numbered and descriptive suffixes. A printer-related
	 * message that embeds system text needs the caller to format it in.
	 */
	public static String PrintJobManager_0;
	public static String PrintJobManager_NotSuitablePrinter;
	public static String PrintJobManager_8;
	public static String PrintJobManager_1;
	public static String PrintJobManager_10;
	public static String PrintJobManager_11;
	public static String PrintJobManager_12;
	public static String PrintJobManager_13;
	public static String PrintJobManager_14;
	public static String PrintJobManager_15;
	public static String PrintJobManager_16;
	public static String PrintJobManager_18;
	public static String PrintJobManager_19;
	public static String PrintJobManager_2;
	public static String PrintJobManager_22;
	public static String PrintJobManager_24;
	public static String PrintJobManager_25;
	public static String PrintJobManager_28;
	public static String PrintJobManager_29;
	public static String PrintJobManager_3;
	public static String PrintJobManager_30;
	public static String PrintJobManager_31;
	public static String PrintJobManager_33;
	public static String PrintJobManager_34;
	public static String PrintJobManager_35;
	public static String PrintJobManager_36;
	public static String PrintJobManager_37;
	public static String PrintJobManager_41;
	public static String PrintJobManager_5;
	public static String PrintJobManager_7;
	public static String PrintJobManager_SysErrMessage;
	/**
	 * The print handler keys from here through PrintShipmentHandler_3 are independent entries for
	 * separate commands.
	 */
	public static String PrintSelectedDayReportHandler_0;
	public static String PrintSelectedDayReportHandler_1;
	public static String PrintSelectedDayReportHandler_2;
	public static String PrintSelectedDayReportHandler_3;
	public static String PrintSelectedMiniReportHandler_0;
	public static String PrintSelectedShipmentsHandler_0;
	public static String PrintSelectedShipmentsHandler_1;
	public static String PrintSelectedShipmentsHandler_2;
	public static String PrintSelectedShipmentsHandler_3;
	public static String PrintShipmentHandler_0;
	public static String PrintShipmentHandler_1;
	public static String PrintShipmentHandler_2;
	public static String PrintShipmentHandler_3;
	public static String PrintUtils_0;
	public static String PrintUtils_1;
	public static String PrintUtils_11;
	public static String PrintUtils_2;
	public static String PrintUtils_3;
	public static String PrintUtils_4;
	public static String PrintUtils_5;
	public static String PrintUtils_6;
	public static String PrintUtils_7;
	public static String PrintUtils_9;
	/**
	 * ProfilesRequestHandler and ProfilesView keys are large numbered groups with gaps. Each
	 * listed field must have a key in the base properties file so that no placeholder appears.
	 */
	public static String ProfilesRequestHandler_0;
	public static String ProfilesRequestHandler_1;
	public static String ProfilesRequestHandler_10;
	public static String ProfilesRequestHandler_2;
	public static String ProfilesRequestHandler_3;
	public static String ProfilesRequestHandler_5;
	public static String ProfilesView_0;
	public static String ProfilesView_1;
	public static String ProfilesView_10;
	public static String ProfilesView_11;
	public static String ProfilesView_12;
	public static String ProfilesView_13;
	public static String ProfilesView_14;
	public static String ProfilesView_15;
	public static String ProfilesView_16;
	public static String ProfilesView_17;
	public static String ProfilesView_18;
	public static String ProfilesView_19;
	public static String ProfilesView_2;
	public static String ProfilesView_20;
	public static String ProfilesView_21;
	public static String ProfilesView_23;
	public static String ProfilesView_27;
	public static String ProfilesView_28;
	public static String ProfilesView_29;
	public static String ProfilesView_3;
	public static String ProfilesView_30;
	public static String ProfilesView_32;
	public static String ProfilesView_33;
	public static String ProfilesView_34;
	public static String ProfilesView_35;
	public static String ProfilesView_36;
	public static String ProfilesView_39;
	public static String ProfilesView_4;
	public static String ProfilesView_40;
	public static String ProfilesView_41;
	public static String ProfilesView_42;
	public static String ProfilesView_43;
	public static String ProfilesView_44;
	public static String ProfilesView_46;
	public static String ProfilesView_47;
	public static String ProfilesView_5;
	public static String ProfilesView_50;
	public static String ProfilesView_51;
	public static String ProfilesView_53;
	public static String ProfilesView_54;
	public static String ProfilesView_55;
	public static String ProfilesView_6;
	public static String ProfilesView_62;
	public static String ProfilesView_8;
	/**
	 * A plain single-word key with no prefix.
	 */
	public static String Question;
	public static String ReportsListViewStandalone_0;
	public static String ReportsListViewStandalone_1;
	public static String ReportsListViewStandalone_2;
	public static String ReportsListViewStandalone_3;
	public static String ReportsListViewStandalone_4;
	public static String ReportsListViewStandalone_5;
	public static String ReportsListViewStandalone_6;
	public static String ResendClientAppActivationHandler_0;
	/**
	 * The ShipmentEditorView keys mix one numbered key with many descriptive ones. All are matched
	 * by their full names.
	 */
	public static String ShipmentEditorView_5;
	public static String ShipmentEditorView_ReceiversList;
	public static String ShipmentEditorView_PersonalDeliveryName;
	public static String ShipmentEditorView_ConnectedShipmentNoticeShort;
	public static String ShipmentEditorView_ConnectedShipmentNoticeLong;
	public static String ShipmentEditorView_PickupRemark;
	public static String ShipmentEditorView_Print;
	public static String ShipmentEditorView_PrintShipment;
	public static String ShipmentEditorView_BillBaseType;
	public static String ShipmentEditorView_CreateNewShipment;
	public static String ShipmentEditorView_DeleteShipment;
	public static String ShipmentEditorView_DeliveryRemark;
	public static String ShipmentEditorView_MobilePhoneNr;
	public static String ShipmentEditorView_SemitabbedTitleReceiverAndGeneral;
	public static String ShipmentEditorView_TabTitleSender;
	public static String ShipmentEditorView_ReceiverAddress;
	public static String ShipmentEditorView_ReceiverDropboxAddress;
	public static String ShipmentEditorView_ReceiverParcelShopAddress;
	public static String ShipmentEditorView_CreateNew;
	public static String ShipmentEditorView_SaveMultipleRecords;
	public static String ShipmentEditorView_SenderAddress;
	public static String ShipmentEditorView_ErrMsgSameSenderAndReceiver;
	public static String ShipmentEditorView_GeneralData;
	public static String ShipmentEditorView_ShipmentInfo;
	public static String ShipmentEditorView_Information;
	public static String ShipmentEditorView_MsgActivatePickupOrder;
	public static String ShipmentEditorView_Question;
	public static String ShipmentEditorView_Services;
	/**
	 * The label provider keys can be read when table cells are labelled. Since they are loaded
	 * once, reading them repeatedly costs no extra lookup.
	 */
	public static String ShipmentListViewLabelProvider_2;
	public static String ShipmentListViewLabelProvider_3;
	public static String ShipmentListViewLabelProvider_4;
	public static String ShipmentListViewLabelProvider_5;
	public static String ShipmentListViewLabelProvider_6;
	public static String ShipmentListViewLabelProvider_7;
	public static String ShipmentsHistoryListViewStandalone_0;
	public static String ShipmentsHistoryListViewStandalone_1;
	public static String ShipmentsHistoryListViewStandalone_2;
	public static String ShipmentsHistoryListViewStandalone_4;
	public static String ShipmentsListView_2;
	public static String ShipmentsListView_6;
	public static String ShipmentsListView_9;
	public static String ShipmentsListViewStandalone_1;
	public static String ShipmentsListViewStandalone_10;
	public static String ShipmentsListViewStandalone_11;
	public static String ShipmentsListViewStandalone_12;
	public static String ShipmentsListViewStandalone_13;
	public static String ShipmentsListViewStandalone_2;
	public static String ShipmentsListViewStandalone_3;
	public static String ShipmentsListViewStandalone_4;
	public static String ShipmentsListViewStandalone_5;
	public static String ShipmentsListViewStandalone_6;
	public static String ShipmentsListViewStandalone_7;
	public static String ShipmentsListViewStandalone_8;
	public static String ShipmentsListViewStandalone_9;
	/**
	 * The save handler keys are ordinary texts. Any confirmation logic that uses them is in the
	 * handlers.
	 */
	public static String SaveRecordHandler_1;
	public static String SaveRecordHandler_5;
	public static String SaveRecordHandler_6;
	public static String SaveRecordHandler_7;
	public static String SaveShipmentReceiverHandler_0;
	public static String SaveShipmentReceiverHandler_1;
	public static String SaveShipmentReceiverHandler_2;
	/**
	 * The search form keys include a descriptive progress text alongside numbered keys.
	 */
	public static String SearchFormView_0;
	public static String SearchFormView_1;
	public static String SearchFormView_16;
	public static String SearchFormView_17;
	public static String SearchFormView_2;
	public static String SearchFormView_3;
	public static String SearchFormView_4;
	public static String SearchFormView_5;
	public static String SearchFormView_6;
	public static String SearchFormView_SEARCH_IN_PROGRESS;
	/**
	 * Report and file-sending handler keys, loaded like all the others.
	 */
	public static String SendEOBDReportHandler_0;
	public static String SendEOBDReportHandler_1;
	public static String SendEOBDReportHandler_2;
	public static String SendEOBDReportHandler_3;
	public static String SenderComposite_0;
	public static String SenderComposite_5;
	public static String SenderComposite_7;
	public static String SendFileHandler_0;
	public static String SendFileHandler_1;
	public static String SendFileHandler_2;
	public static String SendFileHandler_3;
	/**
	 * Form titles and descriptions are independent keys, so a locale file can change one without
	 * the other.
	 */
	public static String RequestCallFromSupport_FORM_TITLE;
	public static String RequestCallFromSupport_FORM_DESCRIPTION;
	public static String RetoureRecipientWizardPage_0;
	public static String RetoureRecipientWizardPage_2;
	public static String RetoureRecipientWizardPage_3;
	public static String SendMail_FORM_DESCRIPTION;
	public static String SendMail_FORM_TITLE;
	public static String SendMail_LBL_MESSAGE;
	public static String SendMail_LBL_MESSAGE_TYPE;
	/**
	 * SendMail_TYPE_1 to _4 are four separate texts. Which one maps to which message type is
	 * decided by the calling code.
	 */
	public static String SendMail_TYPE_1;
	public static String SendMail_TYPE_2;
	public static String SendMail_TYPE_3;
	public static String SendMail_TYPE_4;
	/**
	 * SeparatorCharComposite_0 to _4 are captions only. The separator characters themselves are
	 * not stored here.
	 */
	public static String SeparatorCharComposite_0;
	public static String SeparatorCharComposite_1;
	public static String SeparatorCharComposite_2;
	public static String SeparatorCharComposite_3;
	public static String SeparatorCharComposite_4;
	public static String ServicesGroupWrapper_16;
	public static String ServicesGroupWrapper_17;
	public static String ServicesGroupWrapper_2;
	public static String ServicesGroupWrapper_6;
	/**
	 * The session provider keys are display strings. No session state lives in this class.
	 */
	public static String SessionDataProvider_0;
	public static String SessionDataProvider_1;
	public static String SessionDataProvider_2;
	/**
	 * TrackingSeriesViewStandalone_0 to _23 all appear here in string order, so _10 to _19 come
	 * before _2.
	 */
	public static String TrackingSeriesViewStandalone_0;
	public static String TrackingSeriesViewStandalone_1;
	public static String TrackingSeriesViewStandalone_10;
	public static String TrackingSeriesViewStandalone_11;
	public static String TrackingSeriesViewStandalone_12;
	public static String TrackingSeriesViewStandalone_13;
	public static String TrackingSeriesViewStandalone_14;
	public static String TrackingSeriesViewStandalone_15;
	public static String TrackingSeriesViewStandalone_16;
	public static String TrackingSeriesViewStandalone_17;
	public static String TrackingSeriesViewStandalone_18;
	public static String TrackingSeriesViewStandalone_19;
	public static String TrackingSeriesViewStandalone_2;
	public static String TrackingSeriesViewStandalone_20;
	public static String TrackingSeriesViewStandalone_21;
	public static String TrackingSeriesViewStandalone_22;
	public static String TrackingSeriesViewStandalone_23;
	public static String TrackingSeriesViewStandalone_3;
	public static String TrackingSeriesViewStandalone_4;
	public static String TrackingSeriesViewStandalone_5;
	public static String TrackingSeriesViewStandalone_6;
	public static String TrackingSeriesViewStandalone_7;
	public static String TrackingSeriesViewStandalone_8;
	public static String TrackingSeriesViewStandalone_9;
	public static String TTCheckShipmentsStatusHandler_0;
	public static String TTCheckShipmentsStatusHandler_2;
	public static String TTShowBrowserShipmentsStatusHandler_0;
	public static String UnblockSelectedUsersHandler_0;
	/**
	 * A lone key for a job class; the job reads it like any other field.
	 */
	public static String PickupDeadlineJob_0;
	/**
	 * P2Util_0 to _7 are plain keys. The underscore and digit are part of the name, nothing more.
	 */
	public static String P2Util_0;
	public static String P2Util_1;
	public static String P2Util_2;
	public static String P2Util_3;
	public static String P2Util_4;
	public static String P2Util_5;
	public static String P2Util_6;
	public static String P2Util_7;
	/**
	 * The UpdateHandler keys have gaps in their numbering. Only the listed keys receive values.
	 */
	public static String UpdateHandler_0;
	public static String UpdateHandler_1;
	public static String UpdateHandler_11;
	public static String UpdateHandler_12;
	public static String UpdateHandler_14;
	public static String UpdateHandler_16;
	public static String UpdateHandler_2;
	public static String UpdateHandler_3;
	public static String UpdateHandler_6;
	public static String UpdateHandler_7;

	public static String OptionsAutomation;

	/**
	 * The suffix joins a second word to the group name. NLS treats the whole string as one key.
	 */
	public static String OptionsAutomation_MergeShipments;

	/**
	 * The number-limit warnings are plain text. Any limit or phone number shown with them must be
	 * inserted by the caller.
	 */
	public static String _NUMBER_LIMIT_REACHED_WARNING; 
	
	public static String _NO_MORE_NUMBERS_WARNING;
	
	public static String _NUMBER_LIMIT_REACHED_PHONE_NR; 
	
	// *** merging shipments **************************************

	public static String _MERGE_LABEL;
	
	/**
	 * The merge keys from here to _MERGE_NOT_POSSIBLE are separate texts. Deciding whether
	 * shipments can be merged happens elsewhere.
	 */
	public static String _MERGE_TOOLTIP;

	public static String _MERGE_FIELD_TOO_LONG;

	public static String _MERGE_FIELD_DIFFERS_FORMAT;

	public static String _MERGE_FIELD_DIFFERS_RECIPIENT;

	public static String _MERGE_FIELD_DIFFERS_SHIPPER;

	public static String _MERGE_FIELD_DIFFERS_SERVICES;
	
	public static String _MERGE_FIELD_DIFFERS_ACTIVE;
	
	public static String _MERGE_FIELD_DIFFERS_PRINTED;
	
	/**
	 * The trailing remarks on this and the next field are source comments only and are not part of
	 * the loaded value.
	 */
	public static String _MERGE_FIELD_LIMIT_VALUE_EXCEEDED; // IOR, VAT

	public static String _MERGE_FIELD_LIMIT_FREE_EXCEEDED; // Services, Content
	
	public static String _MERGE_PRINTED_SHIPMENTS_FORBIDDEN;

	public static String _MERGE_SHIPMENTS_QUESTION; 
	
	public static String _MERGE_IN_PROGRESS;
	
	public static String _MERGE_QUESTION_EDITOR_INTERACTIVE;

	public static String _MERGE_NOT_POSSIBLE;


	// *** Following must be more or less Wizard related *************************************************
	
	public static String _MSG_FILENAME_NOT_DEFINED;
	
	/**
	 * Keys marked XX in their names may expect a value to be inserted. That only happens if the
	 * caller formats the string before showing it.
	 */
	public static String _MSG_FOLDER_XX_NOT_WRITABLE;
	
	public static String _MSG_WEBSITE_XX_NOT_REACHABLE;

	public static String _MSG_ENTER_EITHER_FLD_OR_FLD;
	
	/**
	 * The remarks beside this field and the next are not read at run time. The displayed text
	 * comes only from the properties value.
	 */
	public static String _MSG_IMAGE_TOO_BIG; //xxx Image too large. Limit is xxx by xxx pixels.");
	
	public static String _MSG_IMAGE_TOO_SMALL; // xxx Image too small. Limit is xxx pixels minimum.");
	
	public static String _MSG_INTERNET_CONNECTION_BROKEN;
	
	// shouldn't be used in context of Wizard 
	public static String _MSG_CUTOFF_XX_MINUTES_LEFT;
	/**
	 * The message keys from here are loaded once at start-up. Showing them many times does not
	 * reload the bundle.
	 */
	public static String _MSG_RESELLER_LOGIN_FAILURE;
	public static String _MSG_YOU_HAVE_NO_RIGHTS_TO_PERFORM_THIS_ACTION;
	public static String _MSG_CONTACT_CUSTOMER_SUPPORT;
	public static String _MSG_ADDRESS_BOOK_DUPLICITIES; 
	public static String _MSG_DUPLICATE_RECORDS_ARE;
	public static String _MSG_NO_INTERNET_CONTACT_SUPPORT_BY_PHONE;
	public static String _MSG_NOT_SENT_PICKUPS_WILL_BE_CANCELED;

	// *** EMAIL
	public static String _EMAIL_NOTIFICATION_RECIPIENT;
	
	//*** UPD
	public static String _UPDATE_MESSAGE_INFO_BACKOFFICE;
	
	/**
	 * _UPDATE_MESSAGE_INFO_CLIENT and the back-office variant just above are independent keys.
	 */
	public static String _UPDATE_MESSAGE_INFO_CLIENT;

	// **** service groups titles
	public static String _SVCGROUPTITLE_PAYMENT;
	/**
	 * The service-group titles are separate keys. Which group shows which title is decided by the
	 * code that builds the groups.
	 */
	public static String _SVCGROUPTITLE_ADDITIONAL_SERVICES;
	public static String _SVCGROUPTITLE_TYPE_OF_SHIPMENT;
	public static String _SVCGROUPTITLE_TYPE_OF_RECIPIENT;
	public static String _SVCGROUPTITLE_TIME_OF_DELIVERY;
	public static String _SVCGROUPTITLE_EXPRESS;
	public static String _SVCGROUPTITLE_OTHERS;
	
	// *** site links from support part
	public static String _SITEURL_EXPEDIT_SUPPORT_COMMON;
	/**
	 * These site-address values come from the properties files like any text, so a locale file can
	 * point to a different page.
	 */
	public static String _SITEURL_EXPEDIT_SUPPORT_HOME;
	public static String _SITEURL_EXPEDIT_SUPPORT_DOCUMENTATION;
	
	/**
	 * Whatever this key holds is loaded once as a fixed string. Reading the field does not produce
	 * a new value each time.
	 */
	public static String _RANDOM_STRING;
	
	public static String _ADDITIONAL_COD_OPTIONS;
	
	public static String _KEEP_COD_VALUE;
	
	public static String _KEEP_COD_PAYMENT_METHOD;
	
	/**
	 * The meaning of this value is defined by the code that reads it. Here it is only loaded text.
	 */
	public static String _CRC_MASTER_CARGOID;

	public static String _NEAREST_PARCEL_SHOP;

	/**
	 * Progress messages are plain strings. No processing state is kept in this class.
	 */
	public static String _MSG_PROCESSING_DATA;
	
	public static String _MSG_LOOKING_FOR_NEAREST_PARCEL_SHOPS;

	/**
	 * These late additions belong to groups declared earlier in the class. Being declared at the
	 * end changes nothing, since NLS assigns fields by name.
	 */
	public static String ExportDataView_3;
	public static String ExportDataView_13;
	public static String ExportDataView_15;
	public static String ImportShipmentEntry_0;
	public static String ImportShipmentEntry_2;
	public static String ImportShipmentEntry_4;
	/**
	 * This is the last field. A new key can go anywhere in the class as long as the field name
	 * matches a properties entry.
	 */
	public static String ShipmentEditorView_POBox;
}
