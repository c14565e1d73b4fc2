/*
 * Describes each shipment editor field by its label, length, panel and optional owning customer,
 * and answers per field whether it is required and whether it shows. When the enum loads, a static
 * block builds one table per country code holding the required and visible flags of every field.
 * Each query reads the country from the application configuration and falls back to the _UNDEFINED
 * table. A field tied to a customer is neither required nor shown unless the workspace is
 * configured for that customer, whatever its country table says.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import static rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView.FORM_GENERAL_LEFT;
import static rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView.FORM_GENERAL_RIGHT;
import static rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView.FORM_RECEIVER;
import static rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView.FORM_SENDER;
import static rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView.FORM_SENDER_NOTIFICATION;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EEditorField;
import rs.cynelin.expedit.common.gui.visual.widgets.EEditorFieldProps;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Fields of the shipment editor, with requiredness and visibility per country.
 * Keep the order: the editor lays out the fields of each panel in this order.
 */
public enum EEditorFieldsShipment implements EEditorField {
	/**
	 * The second argument is returned unchanged by getMaxLenth. The third is returned by
	 * getPanelOrdinalNr and is also copied into the field properties of every country table.
	 */
	RECEIVER_NAME(Messages._F_RECIPIENT_NAME, 35, FORM_RECEIVER),
	RECEIVER_CONTACT_PERSON(Messages._F_CONTACT_PERSON, 35, FORM_RECEIVER),
	RECEIVER_ADDRESS(Messages.ShipmentEditorView_ReceiverAddress, 70, FORM_RECEIVER),
	RECEIVER_DROPBOX_ADDRESS(Messages.ShipmentEditorView_ReceiverDropboxAddress, 0, FORM_RECEIVER),
	RECEIVER_DROPBOX_SIZE(Messages._LBL_SIZE, 0, FORM_RECEIVER),
	RECEIVER_PARCEL_SHOP_ADDRESS(Messages.ShipmentEditorView_ReceiverParcelShopAddress, 0, FORM_RECEIVER),
	RECEIVER_PHONE(Messages._F_PHONE_NUMBER, 30, FORM_RECEIVER),
	RECEIVER_FAX(Messages._F_FAX_NUMBER, 30, FORM_RECEIVER),
	RECEIVER_GSM(Messages.ShipmentEditorView_MobilePhoneNr, 35, FORM_RECEIVER),
	RECEIVER_EMAIL(Messages._F_EMAIL_ADDRESS, 70, FORM_RECEIVER),
	DELIVERY_REMARK(Messages.ShipmentEditorView_DeliveryRemark, 150, FORM_RECEIVER),
	PERSONAL_DELIVERY_NAME(Messages.ShipmentEditorView_PersonalDeliveryName, 150, FORM_RECEIVER),
	/**
	 * The B2C partner's fields are hidden in every table except Serbia's, and even there they show
	 * only when the workspace is configured for that customer.
	 */
	B2C_SHIPMENT_DETAILS(Messages._SVCGROUPTITLE_TYPE_OF_SHIPMENT, 0, FORM_GENERAL_LEFT, ECustomer.B2C_PARTNER_SERBIA),
	BILLING_OPTION(Messages.ShipmentEditorView_BillBaseType, 0, FORM_GENERAL_LEFT),
	TOTAL_WEIGHT(Messages.ImportShipmentEntry_51, 0, FORM_GENERAL_LEFT),
	NUMBER_OF_PARCELS(Messages._LBL_NUMBER_OF_PARCELS, 0, FORM_GENERAL_LEFT),
	IS_DOCUMENT(Messages._LBL_LETTER, 0, FORM_GENERAL_LEFT),
	WINE_BOX(String.format("%s - %s", "WineBox", Messages._LBL_SIZE), 0, FORM_GENERAL_LEFT),
	MERCHANT_TYPE(Messages._LBL_GOODS_DESCRIPTION, 150, FORM_GENERAL_LEFT),
	REFERENCE_1(Messages._LBL_REF_NUMBER + " 1", 35, FORM_GENERAL_LEFT),
	REFERENCE_2(Messages._LBL_REF_NUMBER + " 2", 35, FORM_GENERAL_LEFT),
	REFERENCE_3(Messages._LBL_REF_NUMBER + " 3", 35, FORM_GENERAL_LEFT),
	B2C_REFERENCE_SHIPPING_LIST_NUMBER(Messages._LBL_REFERENCE_SHIPPING_LIST_NUMBER, 35, FORM_GENERAL_LEFT, ECustomer.B2C_PARTNER_SERBIA),
	B2C_FILE_UPLOAD_01(Messages._LBL_ATTACHMENT_FILE + " 1", 0, FORM_GENERAL_LEFT, ECustomer.B2C_PARTNER_SERBIA),
	B2C_FILE_UPLOAD_02(Messages._LBL_ATTACHMENT_FILE + " 2", 0, FORM_GENERAL_LEFT, ECustomer.B2C_PARTNER_SERBIA),
	B2C_FILE_UPLOAD_03(Messages._LBL_ATTACHMENT_FILE + " 3", 0, FORM_GENERAL_LEFT, ECustomer.B2C_PARTNER_SERBIA),
	FEATURE_VEHICLE_SELECTION(Messages._LBL_VEHICLE_NR, 0, FORM_GENERAL_LEFT),
	SERVICES(Messages.ShipmentEditorView_Services, 0, FORM_GENERAL_RIGHT),
	SENDER_NAME(Messages._F_NAME_COMPANY, 35, FORM_SENDER),
	SENDER_CONTACT_PERSON(Messages._F_CONTACT_PERSON, 35, FORM_SENDER),
	SENDER_ADDRESS(Messages.ShipmentEditorView_SenderAddress, 70, FORM_SENDER),
	SENDER_PHONE(Messages._F_PHONE_NUMBER, 30, FORM_SENDER),
	SENDER_FAX(Messages._F_FAX_NUMBER, 30, FORM_SENDER),
	SENDER_GSM(Messages._F_CELL_PHONE_NUMBER, 35, FORM_SENDER),
	SENDER_EMAIL(Messages._F_EMAIL_ADDRESS, 70, FORM_SENDER),
	SENDER_NOTIFICATION_GSM(Messages._F_CELL_PHONE_NUMBER, 35, FORM_SENDER_NOTIFICATION),
	SENDER_NOTIFICATION_EMAIL(Messages._F_EMAIL_ADDRESS, 70, FORM_SENDER_NOTIFICATION),
	PICKUP_REMARK(Messages.ShipmentEditorView_PickupRemark, 150, FORM_SENDER),
	/**
	 * Although it is declared last, it belongs to the receiver panel, so it is laid out there
	 * after PERSONAL_DELIVERY_NAME; only Serbia's table leaves it unhidden.
	 */
	RETOURE_OPTIONS(Messages._F_RETOURE_SHIPMENT, 0, FORM_RECEIVER, ECustomer.CITY_EXPRESS_SERBIA);

	private final String m_lbl;
	private final int m_maxLength;
	private final int m_panelOrdinal;
	// the only customer that has this field, or null for every customer
	private final ECustomer m_customer;

	private EEditorFieldsShipment(final String lbl, final int maxLength, final int panelOrdinal) {
		this(lbl, maxLength, panelOrdinal, null);
	}

	private EEditorFieldsShipment(final String lbl, final int maxLength, final int panelOrdinal, final ECustomer customer) {
		m_lbl = lbl;
		m_maxLength = maxLength;
		m_panelOrdinal = panelOrdinal;
		m_customer = customer;
	}

	/**
	 * This must stay above the static block, because static initializers run in textual order and
	 * the block would otherwise put into a map that is still null.
	 */
	private static final Map<ECountryCode, Map<EEditorFieldsShipment, EEditorFieldProps>> M_PROPERTIES = new HashMap<>();
	static {
		// These two sets serve _UNDEFINED, Montenegro and Hungary unchanged. Bosnia uses copies of
		// them, and Serbia shares only the required set.
		Set<EEditorFieldsShipment> required = EnumSet.of(RECEIVER_NAME, RECEIVER_ADDRESS, NUMBER_OF_PARCELS, BILLING_OPTION, SERVICES, SENDER_NAME, SENDER_ADDRESS);
		Set<EEditorFieldsShipment> hidden = EnumSet.of(RECEIVER_DROPBOX_SIZE, IS_DOCUMENT, WINE_BOX, B2C_SHIPMENT_DETAILS, B2C_REFERENCE_SHIPPING_LIST_NUMBER,
				B2C_FILE_UPLOAD_01, B2C_FILE_UPLOAD_02, B2C_FILE_UPLOAD_03, RETOURE_OPTIONS);
		define(ECountryCode._UNDEFINED, required, hidden);
		define(ECountryCode.MONTENEGRO, required, hidden);
		define(ECountryCode.HUNGARY, required, hidden);
		// Serbia: the B2C partner's fields and City Express' retoure options
		define(ECountryCode.SERBIA, required, EnumSet.of(RECEIVER_DROPBOX_SIZE, IS_DOCUMENT, WINE_BOX));
		// Bosnia: landline phone required, no vehicle selection
		Set<EEditorFieldsShipment> requiredBA = EnumSet.copyOf(required);
		// Copying the set first keeps this addition out of the tables of the other countries.
		requiredBA.add(RECEIVER_PHONE);
		Set<EEditorFieldsShipment> hiddenBA = EnumSet.copyOf(hidden);
		hiddenBA.add(FEATURE_VEHICLE_SELECTION);
		define(ECountryCode.BOSNIA, requiredBA, hiddenBA);
		// Slovakia: documents, wine and drop boxes, one reference, no billing option
		define(ECountryCode.SLOVAKIA, EnumSet.of(RECEIVER_NAME, RECEIVER_ADDRESS, SERVICES, SENDER_NAME, SENDER_ADDRESS),
				EnumSet.of(RECEIVER_FAX, DELIVERY_REMARK, B2C_SHIPMENT_DETAILS, BILLING_OPTION, REFERENCE_2, REFERENCE_3, B2C_REFERENCE_SHIPPING_LIST_NUMBER,
						B2C_FILE_UPLOAD_01, B2C_FILE_UPLOAD_02, B2C_FILE_UPLOAD_03, SENDER_FAX, PICKUP_REMARK, RETOURE_OPTIONS));
	}

	private static void define(final ECountryCode countryCode, final Set<EEditorFieldsShipment> required, final Set<EEditorFieldsShipment> hidden) {
		// Each call builds a fresh EnumMap, so the country tables are independent. The sets are
		// read only during this call, so changing a set afterwards does not alter tables already
		// defined.
		Map<EEditorFieldsShipment, EEditorFieldProps> props = new EnumMap<>(EEditorFieldsShipment.class);
		for (EEditorFieldsShipment field : values()) {
			// Visible is stored as "not in hidden", and the panel ordinal is copied from the
			// constant.
			props.put(field, new EEditorFieldProps(required.contains(field), !hidden.contains(field), field.m_panelOrdinal));
		}
		M_PROPERTIES.put(countryCode, props);
	}

	// countries without a table of their own use the default one
	private EEditorFieldProps getPropsObject() {
		// The configured country is read on every call, so a changed country takes effect on the
		// next query. A code with no table of its own, such as any country not defined above, uses
		// the _UNDEFINED flags, where for example RETOURE_OPTIONS is hidden.
		Map<EEditorFieldsShipment, EEditorFieldProps> props = M_PROPERTIES.get(AppConfiguration.getInstance().getDefaultCountryCode());
		return (props != null ? props : M_PROPERTIES.get(ECountryCode._UNDEFINED)).get(this);
	}

	private boolean isForCurrentCustomer() {
		// Fields with no customer pass without querying the workspace.
		return m_customer == null || WorkspaceUtils.isConfiguredFor(null, m_customer);
	}

	@Override
	public String getLabelText() {
		return m_lbl;
	}

	@Override
	public boolean isRequired() {
		// The customer check runs first and short-circuits, so a field owned by another customer
		// is never required and its country table is not read.
		return isForCurrentCustomer() && getPropsObject().isRequired();
	}

	@Override
	public int getPanelOrdinalNr() {
		return m_panelOrdinal;
	}

	@Override
	public int getMaxLenth() {
		return m_maxLength;
	}

	public boolean isVisible() {
		if (!isForCurrentCustomer()) {
			return false;
		}
		// Required wins over hidden, so a field in both sets would still show. For example,
		// Slovakia's BILLING_OPTION is neither required nor visible and returns false, while
		// Bosnia's RECEIVER_PHONE is required and returns true.
		return getPropsObject().isRequired() || getPropsObject().isVisible();
	}
}
