/*
 * Turns imported rows into shipments, one row per call: createShipment builds a fresh record and
 * hands it to fillShipmentTemplate, which resets the per-row state, routes each connected field
 * through fillField, applies the gathered return data, then rebuilds the service list and checks
 * the result. While fields are read, services are held in m_services and are only written back to
 * the shipment once completeServices has filled the single choice groups nobody chose. Any step
 * that rejects a value calls addError, which marks the current shipment invalid and appends to an
 * error list kept across all rows. Callers should read isShipmentDataValid and getCurrentShipment
 * after each fill, before the next one overwrites them.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.Country;
import e10.Customer;
import e10.RetoureRecipient;
import e10.Service;
import e10.ServiceGroup;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.RetoureDescriptor;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.utils.ImportDataUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EB2CShipmentType;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Turns imported shipment rows into shipments. One creator serves a whole import: the errors of all rows and the
 * goods descriptions of all shipments it made are collected.
 */
public class ImportShipmentCreator {

	/**
	 * Maps each yes/no service column to the service it selects; fillField checks this map first,
	 * so these columns never reach its switch.
	 */
	private static final Map<EImportShipmentConnectingField, EServiceCode> SERVICE_FIELDS = new EnumMap<EImportShipmentConnectingField, EServiceCode>(EImportShipmentConnectingField.class);
	static {
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_PICKUP_ORDER, EServiceCode.PICKUP_ORDER);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_CASH_ON_DELIVERY, EServiceCode.CASH_ON_DELIVERY);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_PAYMENT_BY_RECEIVER, EServiceCode.PAYMENT_BY_RECEIVER);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_DELIVERY_ON_SATURDAY, EServiceCode.DELIVERY_ON_SATURDAY);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_DOCUMENTS_RETURN, EServiceCode.DOCUMENT_COLLECTION);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_PERSONAL_DELIVERY, EServiceCode.PERSONAL_DELIVERY);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO, EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_NOTIFICATION_RECEIVER_SMS, EServiceCode.NOTIFICATION_RECEIVER_SMS);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_NOTIFICATION_RECEIVER_EMAIL, EServiceCode.NOTIFICATION_RECEIVER_EMAIL);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_NOTIFICATION_SENDER_SMS, EServiceCode.NOTIFICATION_SENDER_SMS);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_NOTIFICATION_SENDER_EMAIL, EServiceCode.NOTIFICATION_SENDER_EMAIL);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_RETD_ON_DEMAND, EServiceCode.RETD_ON_DEMAND);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_DROPBOX_DELIVERY, EServiceCode.DROPBOX_DELIVERY);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_PARCEL_SHOP, EServiceCode.PARCEL_SHOP);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_B2CPARTNER_CONNECTED_SHIPMENT, EServiceCode.EX_CONNECTED_SHIPMENT);
		SERVICE_FIELDS.put(EImportShipmentConnectingField.SERVICE_B2CPARTNER_SEPARATE_SHIPMENT, EServiceCode.EX_SEPARATE_SHIPMENT);
	}

	/**
	 * Kept across every call and never cleared here; each message is paired with the entry that
	 * was being filled when it was raised.
	 */
	private final List<Pair<String, IImportDataEntry>> m_allErrors = new ArrayList<Pair<String, IImportDataEntry>>();
	/**
	 * Grows with each shipment whose remark is not blank; duplicate texts are stored once, in the
	 * order first seen.
	 */
	private final Set<String> m_merchandiseDescriptions = new LinkedHashSet<String>();
	/**
	 * Working service set for the current shipment, seeded from the shipment at the start of each
	 * fill; insertion order decides the order of the service array written back.
	 */
	private final Set<EServiceCode> m_services = new LinkedHashSet<EServiceCode>();
	/**
	 * Set at the start of each fill and read by the helpers during it; m_entry is also the entry
	 * that addError charges errors to.
	 */
	private Shipment m_currentShipment;
	private ImportShipmentEntry m_entry;
	/**
	 * Reset to true at the start of each fill and cleared by any addError during it.
	 */
	private boolean m_valid;
	private boolean m_reference1PerParcel;

	/** Makes a new shipment, with the defaults of a new record and the sender the editor gives it, from the entry. */
	public void createShipment(final ImportShipmentEntry entry, final List<EImportConnectingField> fields, final EShipmentImportMethod method) {
		// The new record may already carry services, which then seed m_services in
		// fillShipmentTemplate.
		final Shipment shipment = AbstractShipmentEditorView.createNewShipmentRecord(new ServicesManager());
		// A record that already has a pickup order keeps the shipper it was created with; any
		// other gets the default sender.
		if (!ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
			shipment.setShipper(DataProvider.getInstance().getDefaultSender());
		}
		fillShipmentTemplate(shipment, entry, fields, method);
	}

	/** Fills the given shipment with the values of the entry's fields. */
	public void fillShipmentTemplate(final Shipment shipment, final ImportShipmentEntry entry, final List<EImportConnectingField> fields,
			final EShipmentImportMethod method) {
		// These must be set before any field is read, because the helpers read m_entry and
		// m_reference1PerParcel and addError reports against m_entry.
		m_currentShipment = shipment;
		m_entry = entry;
		m_valid = true;
		m_reference1PerParcel = DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile().getEditorShipmentReference1PerParcel();
		// Services already on the shipment stay selected unless a field clears them or a single
		// choice group displaces them.
		m_services.clear();
		for (final ShipmentService service : shipment.getShipmentServicesArray()) {
			m_services.add(EServiceCode.getValueOfSafely(service.getServiceCode()));
		}
		shipment.setImported(true);
		shipment.setImportMethod(method.getNumValue());
		// Return data from all columns is gathered here and applied once after the loop, so the
		// column order does not matter for whether it is applied.
		final RetoureDescriptor retoure = new RetoureDescriptor();
		for (final EImportConnectingField field : fields) {
			// The cast requires that every field in the list is a shipment import field; each one
			// receives the entry's formatted text.
			fillField(shipment, (EImportShipmentConnectingField) field, entry.getFormattedField(field), retoure);
		}
		// Only HAS_RETOURE sets the defined flag, so recipient columns without a yes in that
		// column are not applied. Defined but with no recipient given, the return goes to the
		// original shipper.
		if (retoure.isRetoureDefined()) {
			if (retoure.getRetoureRecipientMode() == ERetoureRecipientMode.NONE) {
				retoure.setRetoureRecipientMode(ERetoureRecipientMode.ORIGINAL_SHIPPER);
			}
			RetoureDescriptor.fillShipmentWithRetoureData(shipment, retoure);
		}
		// Runs only after all fields, so defaults fill just the groups that neither the template
		// nor the row chose.
		completeServices();
		final List<ShipmentService> services = new ArrayList<ShipmentService>();
		for (final EServiceCode code : m_services) {
			services.add(DataTypesFactory.createShipmentService(0, code.name()));
		}
		// Replaces the whole service array, so services cleared during the fill are gone from the
		// shipment.
		shipment.setShipmentServicesArray(services.toArray(new ShipmentService[services.size()]));
		// With billing by weight and a weight column connected, the bill base follows the imported
		// weight, overriding any BILL_BASE_VALUE column.
		if (EBillingOption.WEIGHT.name().equals(shipment.getBillBaseType()) && fields.contains(EImportShipmentConnectingField.WEIGHT)) {
			shipment.setBillBaseValue(shipment.getTotalWeight());
		}
		// Runs after all fields so the number of parcels and reference 1 are final when the
		// per-parcel cache is built.
		setReferenceCache(shipment, entry.getFormattedField(EImportShipmentConnectingField.REFERENCE_NR_1), fields.contains(EImportShipmentConnectingField.REFERENCE_NR_1));
		// Besides recording errors, the check can rewrite the receiver's and shipper's postal code
		// and city.
		checkShipment(shipment);
		// The remark may come from the template when the description column was empty.
		if (shipment.getRemark().trim().length() > 0) {
			m_merchandiseDescriptions.add(shipment.getRemark().trim());
		}
	}

	/**
	 * False once any error was recorded during the most recent fill.
	 */
	public boolean isShipmentDataValid() {
		return m_valid;
	}

	public Shipment getCurrentShipment() {
		return m_currentShipment;
	}

	/** @return the errors of all entries handled so far, each with its entry */
	public List<Pair<String, IImportDataEntry>> getAllErrorsEntries() {
		// Returns the internal list itself, so the caller also sees errors added by later fills.
		return m_allErrors;
	}

	/** @return the goods descriptions of the shipments made so far */
	public Set<String> getCurrentShipmentMerchandiseDesc() {
		return m_merchandiseDescriptions;
	}

	private void fillField(final Shipment s, final EImportShipmentConnectingField field, final String value, final RetoureDescriptor retoure) {
		final Customer rcv = s.getReceiver();
		final Customer snd = s.getShipper();
		// Computed for every field, though only the yes/no columns use it.
		final boolean yes = AbstractImportComposite.getBooleanValue(value);
		if (SERVICE_FIELDS.containsKey(field)) {
			setService(field, SERVICE_FIELDS.get(field), yes, value);
			return;
		}
		switch (field) {
		case RECEIVER_NAME: rcv.setName(value); break;
		case RECEIVER_CONTACT_NAME: rcv.setContactPerson(value); break;
		case RECEIVER_ADDRESS: rcv.setAddress(value); break;
		case RECEIVER_CITY: rcv.setCity(value); break;
		case RECEIVER_POSTAL_CODE: rcv.setPostalCode(value); break;
		case RECEIVER_POSTAL_CODE_AND_CITY: setPostalCodeAndCity(rcv, value); break;
		case RECEIVER_COUNTRY_CODE: setCountry(rcv, value); break;
		case RECEIVER_PHONE: rcv.setPhoneNr(value); break;
		case RECEIVER_FAX: rcv.setFaxNr(value); break;
		case RECEIVER_GSM_TEL: rcv.setGsmTel(value); break;
		case RECEIVER_EMAIL: rcv.setEmail(value); break;
		case RECEIVER_BANK_ACCOUNT: rcv.setBankAccoutID(value); break;
		case SENDER_NAME: snd.setName(value); break;
		case SENDER_CONTACT_NAME: snd.setContactPerson(value); break;
		case SENDER_ADDRESS: snd.setAddress(value); break;
		case SENDER_CITY: snd.setCity(value); break;
		case SENDER_POSTAL_CODE: snd.setPostalCode(value); break;
		case SENDER_POSTAL_CODE_AND_CITY: setPostalCodeAndCity(snd, value); break;
		case SENDER_COUNTRY_CODE: setCountry(snd, value); break;
		case SENDER_PHONE: snd.setPhoneNr(value); break;
		case SENDER_FAX: snd.setFaxNr(value); break;
		case SENDER_GSM_TEL: snd.setGsmTel(value); s.setSenderNotificationGSM(value); break;
		case SENDER_EMAIL: snd.setEmail(value); s.setSenderNotificationEmail(value); break;
		case SENDER_BANK_ACCOUNT: snd.setBankAccoutID(value); break;
		// An empty description keeps whatever remark the shipment already had.
		case MERCHANDISE_DESCRIPTION: if (value.length() > 0) { s.setRemark(value); } break;
		case PERSONAL_DELIVERY_NAME: s.setPersonalDeliveryName(value); break;
		case NUMBER_OF_PACKETS:
			// Read from the entry's raw text: spaces are dropped, a comma counts as a decimal
			// point and the result is rounded, so "2,6" gives 3; unparsable text gives 0, which is
			// reported and stored as 1.
			final int parcels = m_entry.getIntValue(field);
			if (parcels < 1) {
				addError(String.format(Messages.ImportShipmentComposite_6, field.getLabelText(), value));
			}
			s.setNumberOfCollis(Math.max(parcels, 1));
			break;
		case CASH_ON_DELIVERY_VALUE:
			// A negative or unparsable amount is stored as 0; only a positive amount selects the
			// service, and a selected service with no positive amount is reported by
			// checkShipment.
			final double cod = number(field, value);
			s.setCashOnDeliveryValue(Math.max(cod, 0.0));
			if (cod > 0.0) {
				setService(field, EServiceCode.CASH_ON_DELIVERY, true, value);
			}
			break;
		// A payment option is only written on yes, so when several payment columns say yes the
		// last one in field order wins.
		case CASH_ON_PAYMENT_CASH: setPaymentOption(s, ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL, yes); break;
		case CASH_ON_PAYMENT_VIAMO: setPaymentOption(s, ECashOnDeliveryPaymentOption.VIAMO, yes); break;
		case CASH_ON_PAYMENT_CREDIT_CARD: setPaymentOption(s, ECashOnDeliveryPaymentOption.CREDIT_CARD, yes); break;
		case CASH_ON_PAYMENT_RETURN_CASH_CRC: setPaymentOption(s, ECashOnDeliveryPaymentOption.COD_RETURN_CASH_CRC, yes); break;
		case CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY:
			// Always written when the column is connected: yes gives the destination country
			// currency, anything else the national one.
			s.setCashOnDeliveryCurrency((yes ? ECashOnDeliveryCurrency.DESTINATION_COUNTRY : ECashOnDeliveryCurrency.NATIONAL).getNumericValue());
			break;
		// In per-parcel mode the shipment keeps only the first comma separated item, cut to the
		// field's maximum length; for example "A1,B2" keeps "A1", and the full list goes to the
		// cache in setReferenceCache.
		case REFERENCE_NR_1: s.setReference1(m_reference1PerParcel ? StringUtils.trimToMaxLength(first(value), field.getMaxLength()) : value); break;
		case REFERENCE_NR_2: s.setReference2(value); break;
		case REFERENCE_NR_3: s.setReference3(value); break;
		case INTERNATIONAL_REFERENCE: s.setInternationalReference(value); break;
		case WEIGHT: s.setTotalWeight(Math.max(number(field, value), 0.0)); break;
		case INSURANCE_VALUE:
			// Handled like the cash on delivery amount: clamped at 0, and a positive value selects
			// extra insurance.
			final double insurance = number(field, value);
			s.setInsuranceValue(Math.max(insurance, 0.0));
			if (insurance > 0.0) {
				setService(field, EServiceCode.EXTRA_INSURANCE, true, value);
			}
			break;
		case PICKUP_REMARK: s.setPickupRemark(value); break;
		case DELIVERY_REMARK: s.setDeliveryRemark(value); break;
		case SERVICE_CODE:
			// An unrecognised non-empty code is reported; an empty cell selects nothing and raises
			// no error.
			final ImportServiceCode serviceCode = ImportDataUtils.classifyServiceCode(value);
			if (serviceCode != null) {
				setService(field, serviceCode.getServiceCode(), true, value);
			} else if (value.length() > 0) {
				addError(String.format(Messages.ImportShipmentComposite_6, field.getLabelText(), value));
			}
			break;
		case BILL_BASE_TYPE:
			for (final EBillingOption option : EBillingOption.values()) {
				// Matched against each option's external code ignoring case; the return leaves
				// fillField at once, which is safe because nothing follows the switch.
				if (option.getExternalCode().equalsIgnoreCase(value)) {
					s.setBillBaseType(option.name());
					return;
				}
			}
			if (value.length() > 0) {
				addError(String.format(Messages.ImportShipmentComposite_6, field.getLabelText(), value));
			}
			break;
		// Can be overwritten by the weight at the end of fillShipmentTemplate when billing is by
		// weight.
		case BILL_BASE_VALUE: s.setBillBaseValue(Math.max(number(field, value), 0.0)); break;
		case BOXSIZE_WINEBOX:
			// Looked up by the cell's whole number; an unknown size leaves the shipment's wine box
			// type unchanged without an error.
			final EWineBox wineBox = EWineBox.getSizeByCommonDimUnitcode(m_entry.getIntValue(field));
			if (wineBox != null) {
				s.setWineBoxType(wineBox.getCommonUnitCode());
			}
			break;
		case BOXSIZE_DROPBOX:
			final EDropBoxSize boxSize = EDropBoxSize.getSizeByRecognizingBoxSizeString(value);
			if (boxSize != null) {
				s.setDropBoxType(boxSize.getBoxSizeCode());
			}
			break;
		case IS_DOCUMENT: s.setLetter(yes); break;
		case VEHICLE_NR: s.setVehicleUID(m_entry.getIntValue(field)); break;
		case PICKUP_ORDER_PICK_END_DATE:
		case PICKUP_ORDER_PICK_END_TIME:
			// Both the date and the time column land here, and each reads both cells, so the
			// timestamp is built once per connected column. A missing time means 23:59 of that
			// day; an empty date leaves the timestamp as it was.
			final String date = m_entry.getFormattedField(EImportShipmentConnectingField.PICKUP_ORDER_PICK_END_DATE).trim();
			final String time = m_entry.getFormattedField(EImportShipmentConnectingField.PICKUP_ORDER_PICK_END_TIME).trim();
			final Calendar latest = date.length() == 0 ? null : parseDateTime(field, time.length() == 0 ? date + " 23:59" : date + " " + time);
			if (latest != null) {
				s.setPickupOrderLatestTimestamp(latest);
			}
			break;
		// This column alone decides whether the gathered return data is applied after the loop.
		case HAS_RETOURE: retoure.setRetoureDefined(yes); break;
		case RETOURE_FULL_RECORD:
			// A full record names a stored return recipient; an unknown name is reported.
			if (value.length() > 0) {
				setRetoureRecipient(retoure, value);
			}
			break;
		case RETOURE_NAME: case RETOURE_CONTACT_NAME: case RETOURE_ADDRESS: case RETOURE_CITY: case RETOURE_POSTAL_CODE:
		case RETOURE_PHONE: case RETOURE_GSM_TEL: case RETOURE_EMAIL:
			// The first non-empty recipient field creates a new recipient, and later ones fill it
			// further.
			if (value.length() > 0) {
				setRetoureRecipientField(retoure, field, value);
			}
			break;
		case EXTENSION_CE01_FORCED_SENDER: s.setForcedSenderDataSet(yes); break;
		case EXTENSION_B2CPARTNER_SHIPMENT_TYPE:
			// An unrecognised non-empty type is reported; an empty cell is ignored.
			final EB2CShipmentType type = EB2CShipmentType.classifyValue(value);
			if (type != null) {
				s.setExShipmentType(type.getCode());
			} else if (value.length() > 0) {
				addError(String.format(Messages.ImportShipmentComposite_6, field.getLabelText(), value));
			}
			break;
		case EXTENSION_B2CPARTNER_SPECIAL_SHIPMENT_TYPE: s.setExSpecialShipmentType(value); break;
		case EXTENSION_B2CPARTNER_DIM_WIDTH: s.setExSizeWidth(m_entry.getIntValue(field)); break;
		case EXTENSION_B2CPARTNER_DIM_HEIGHT: s.setExSizeHeight(m_entry.getIntValue(field)); break;
		case EXTENSION_B2CPARTNER_DIM_DEPTH: s.setExSizeDepth(m_entry.getIntValue(field)); break;
		case EXTENSION_B2CPARTNER_REFERENCE_SHIPPING_LIST_NUMBER: s.setExShippingAccountNr(value); break;
		case EXTENSION_B2CPARTNER_FILE_UPLOAD_01: s.setExAttachedFileID(value); break;
		case EXTENSION_B2CPARTNER_FILE_UPLOAD_02: s.setExAttachedFileID02(value); break;
		case EXTENSION_B2CPARTNER_FILE_UPLOAD_03: s.setExAttachedFileID03(value); break;
		case EXTENSION_B2CPARTNER_SVC_CONNECTED_SHIPMENT_NOTICE: s.setExConnectedShipmentNotice(value); break;
		case EXTENSION_B2CPARTNER_SVC_DEFINED_DELIVERY_DATETIME:
			// Only a date that parses is stored, and only then is the defined delivery time
			// service selected; a bad date is reported by parseDateTime.
			final Calendar delivery = value.length() == 0 ? null : parseDateTime(field, value);
			if (delivery != null) {
				s.setExShippingDateTime(delivery);
				setService(field, EServiceCode.EX_DEFINED_DELIVERY_DATETIME, true, value);
			}
			break;
		default:
			// the other fields (ordinal number, pickup start, parcel shop search, CRC master) do not go into the shipment
			break;
		}
	}

	/** Selects or clears a service; selecting one of a single choice group clears the others of the group. */
	private void setService(final EImportShipmentConnectingField field, final EServiceCode code, final boolean selected, final String value) {
		// Clearing removes just this service and leaves the rest of its group alone.
		if (!selected) {
			m_services.remove(code);
			return;
		}
		// A service that is hidden, disabled or not in the catalogue is reported and the set stays
		// as it was.
		if (!isServiceEnabledBySystem(code)) {
			addError(String.format(Messages.ImportShipmentComposite_6, field.getLabelText(), value));
			return;
		}
		final ServiceGroup group = findGroup(code);
		// For example, when two service columns of the same single choice group both say yes, the
		// later one in field order is the one kept.
		if (group != null && !group.getMultipleSelect()) {
			for (final Service service : group.getServiceArray()) {
				m_services.remove(EServiceCode.getValueOfSafely(service.getCode()));
			}
		}
		m_services.add(code);
	}

	/** Each single choice group without a chosen service gets its default, else its first enabled service. */
	private void completeServices() {
		for (final ServiceGroup group : DataProvider.getInstance().getServiceGroups()) {
			// Groups that allow several services are left as imported.
			if (group.getMultipleSelect()) {
				continue;
			}
			EServiceCode choice = null;
			for (final Service service : group.getServiceArray()) {
				final EServiceCode code = EServiceCode.getValueOfSafely(service.getCode());
				// A group with any member already chosen is skipped entirely.
				if (m_services.contains(code)) {
					choice = null;
					break;
				}
				// The first enabled service becomes the candidate and a later enabled default
				// replaces it: for enabled A, default B and C in that order, A is taken, then B,
				// and C leaves B in place.
				if (isServiceEnabledBySystem(code) && (choice == null || service.getSelectedByDefault())) {
					choice = code;
				}
			}
			if (choice != null) {
				m_services.add(choice);
			}
		}
	}

	/**
	 * Returns the first group holding a service whose code string equals the name, or null when
	 * none does.
	 */
	private ServiceGroup findGroup(final EServiceCode code) {
		for (final ServiceGroup group : DataProvider.getInstance().getServiceGroups()) {
			for (final Service service : group.getServiceArray()) {
				if (code.name().equals(service.getCode())) {
					return group;
				}
			}
		}
		return null;
	}

	private void checkShipment(final Shipment s) {
		final Customer rcv = s.getReceiver();
		// The receiver's name and address must not be blank.
		if (rcv.getName().trim().length() == 0) {
			addError(String.format(Messages.ImportShipmentComposite_6, EImportShipmentConnectingField.RECEIVER_NAME.getLabelText(), rcv.getName()));
		}
		if (rcv.getAddress().trim().length() == 0) {
			addError(String.format(Messages.ImportShipmentComposite_6, EImportShipmentConnectingField.RECEIVER_ADDRESS.getLabelText(), rcv.getAddress()));
		}
		// The service can come from a service column or from the template without any amount,
		// which is what this catches.
		if (m_services.contains(EServiceCode.CASH_ON_DELIVERY) && s.getCashOnDeliveryValue() <= 0.0) {
			addError(String.format(Messages.ImportShipmentComposite_6, EImportShipmentConnectingField.CASH_ON_DELIVERY_VALUE.getLabelText(),
					m_entry.getFormattedField(EImportShipmentConnectingField.CASH_ON_DELIVERY_VALUE)));
		}
		checkPostalCode(rcv, true);
		// The shipper's postal code is checked only for pickup orders, and there an empty code is
		// accepted.
		if (m_services.contains(EServiceCode.PICKUP_ORDER)) {
			checkPostalCode(s.getShipper(), false);
		}
	}

	/** A customer of the default country needs a known postal code; its city and subarea are taken from it. */
	private void checkPostalCode(final Customer customer, final boolean required) {
		// Only customers of the default country are checked; foreign addresses pass unchanged.
		if (!AppConfiguration.getInstance().getDefaultCountryCode().name().equals(customer.getCountryCode())) {
			return;
		}
		final PostalCode code = PostalCode.getPostalCode(customer.getPostalCode(), customer.getCity(), true);
		// A known code replaces the typed postal code and city with the stored ones and sets the
		// suffix to its subarea code.
		if (code != null) {
			customer.setPostalCode(code.getPostalCode());
			customer.setCity(code.getCity());
			customer.setPostalCodeWithSuffix(code.getSubareaCode());
		} else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) || !required && customer.getPostalCode().trim().length() == 0) {
			customer.setPostalCodeWithSuffix(customer.getPostalCode());
		} else {
			addError(String.format(Messages.ImportShipmentComposite_0, PostalCode.getPostalCodeCityFormatted(customer.getPostalCode(), customer.getCity())));
		}
	}

	/** An empty country code leaves the default country. */
	private void setCountry(final Customer customer, final String value) {
		// A blank cell keeps the country the customer already has.
		if (value.trim().length() == 0) {
			return;
		}
		final ECountryCode country = CountryCodeUtils.getCountryCode(value);
		// The default country is always accepted.
		if (country == AppConfiguration.getInstance().getDefaultCountryCode()) {
			customer.setCountryCode(country.name());
			return;
		}
		final UserProfile profile = DataProvider.getInstance().getUserProfile();
		// Any other country needs abroad shipping in the user profile and must appear among its
		// allowed countries, compared ignoring case; an undefined code is always refused, and a
		// refused country leaves the customer's country unchanged.
		if (profile.getAbroadShippingAllowed() && country != ECountryCode._UNDEFINED) {
			for (final Country allowed : profile.getCountriesAllowedArray()) {
				if (allowed.getCode().equalsIgnoreCase(country.name())) {
					customer.setCountryCode(country.name());
					return;
				}
			}
		}
		addError(String.format("%s (%s)", Messages.ImportShipment_DEST_COUNTRY_NOT_ALLOWED, value)); //$NON-NLS-1$
	}

	private void setPostalCodeAndCity(final Customer customer, final String value) {
		// Text that is not recognised leaves postal code and city untouched, without an error.
		final PostalCode code = PostalCode.getPostalCode(value);
		if (code != null) {
			customer.setPostalCode(code.getPostalCode());
			customer.setCity(code.getCity());
		}
	}

	private void setPaymentOption(final Shipment s, final ECashOnDeliveryPaymentOption option, final boolean selected) {
		// A no leaves the current option as it was.
		if (selected) {
			s.setCashOnDeliveryPaymentOption(option.getNumericValue());
		}
	}

	private void setRetoureRecipient(final RetoureDescriptor retoure, final String name) {
		for (final RetoureRecipient recipient : DataProvider.getInstance().getRetoureRecipients()) {
			// Names are compared ignoring case and the first stored recipient that matches is
			// taken.
			if (recipient.getName().equalsIgnoreCase(name)) {
				retoure.setRetoureRecipient(DataTypesFactory.clone(recipient));
				retoure.setRetoureRecipientMode(ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT);
				return;
			}
		}
		addError(String.format("%s: %s", Messages.ImportShipmentComposite_UnknownRetoureRecipient, name)); //$NON-NLS-1$
	}

	private void setRetoureRecipientField(final RetoureDescriptor retoure, final EImportShipmentConnectingField field, final String value) {
		// A recipient chosen earlier by RETOURE_FULL_RECORD is edited by later fields instead of a
		// new one being made; a full record column that comes later replaces the recipient built
		// here.
		if (retoure.getRetoureRecipient() == null) {
			retoure.setRetoureRecipient(DataTypesFactory.createRetoureRecipient());
			retoure.setRetoureRecipientMode(ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT);
		}
		final RetoureRecipient recipient = retoure.getRetoureRecipient();
		switch (field) {
		case RETOURE_NAME: recipient.setName(value); break;
		case RETOURE_CONTACT_NAME: recipient.setContactPerson(value); break;
		case RETOURE_ADDRESS: recipient.setAddress(value); break;
		case RETOURE_CITY: recipient.setCity(value); break;
		case RETOURE_POSTAL_CODE: recipient.setPostalCode(value); break;
		case RETOURE_PHONE: recipient.setPhoneNr(value); break;
		case RETOURE_GSM_TEL: recipient.setGsmTel(value); break;
		// From fillField only RETOURE_EMAIL reaches this branch.
		default: recipient.setEmail(value); break;
		}
	}

	/** Reference 1 per parcel is a comma separated list, one per parcel; otherwise every parcel has the same one. */
	private void setReferenceCache(final Shipment s, final String value, final boolean imported) {
		// The list is only split when reference 1 was imported in per-parcel mode; otherwise it
		// stays empty and every parcel reuses the shipment's reference 1.
		final List<String> references = imported && m_reference1PerParcel ? StringUtils.splitAsList(value, ",", false, true) : new ArrayList<String>();
		final List<String> cache = new ArrayList<String>();
		for (int i = 0; i < s.getNumberOfCollis(); i++) {
			// For example, three parcels and a list of A and B give A, B and an empty reference;
			// two parcels with reference 1 "X" and an empty list give X and X.
			final String reference = i < references.size() ? references.get(i) : references.isEmpty() ? s.getReference1() : ""; //$NON-NLS-1$
			cache.add(StringUtils.trimToMaxLength(reference, EImportShipmentConnectingField.REFERENCE_NR_1.getMaxLength()));
		}
		// The per-parcel references are stored in one string, separated by "#@%".
		s.setReference1Cache(StringUtils.join(cache, "#@%", false, false)); //$NON-NLS-1$
	}

	private String first(final String value) {
		final List<String> parts = StringUtils.splitAsList(value, ",", false, true);
		// An empty list gives an empty reference.
		return parts.isEmpty() ? "" : parts.get(0); //$NON-NLS-1$
	}

	private double number(final EImportShipmentConnectingField field, final String value) {
		try {
			// A blank cell gives 0 without an error; a comma is read as a decimal point, but inner
			// spaces make the parse fail, so "1 200" is reported and read as 0.
			return value.trim().length() == 0 ? 0.0 : Double.parseDouble(value.trim().replace(',', '.'));
		} catch (final NumberFormatException e) {
			addError(String.format(Messages.ImportShipmentComposite_6, field.getLabelText(), value));
			return 0.0;
		}
	}

	/** Whether the session's service catalogue offers the service, read as ServicesManager reads it (that one needs the workbench). */
	private static boolean isServiceEnabledBySystem(final EServiceCode code) {
		// The first service with this code in any group decides; a code in no group counts as not
		// offered.
		for (final ServiceGroup group : DataProvider.getInstance().getServiceGroups()) {
			for (final Service service : group.getServiceArray()) {
				if (code == EServiceCode.getValueOfSafely(service.getCode())) {
					return service.getVisible() && service.getEnabled();
				}
			}
		}
		return false;
	}

	private Calendar parseDateTime(final EImportShipmentConnectingField field, final String text) {
		try {
			// The calendar uses the default time zone and is filled from the display date-time
			// format, so the text must match that format.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(DateTimeUtils.DATETIME_FORMAT_DISPLAY.parse(text));
			return calendar;
		} catch (final ParseException e) {
			addError(String.format(Messages.ImportShipmentComposite_6, field.getLabelText(), text));
			return null;
		}
	}

	private void addError(final String message) {
		// Called before any fill, the error would be paired with no entry, as m_entry is still
		// null then.
		m_valid = false;
		m_allErrors.add(new MutablePair<String, IImportDataEntry>(message, m_entry));
	}
}
