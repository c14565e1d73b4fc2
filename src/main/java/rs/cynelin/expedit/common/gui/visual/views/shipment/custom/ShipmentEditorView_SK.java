package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import e10.Customer;
import e10.Shipment;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.constraints.AppConstraints;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.listeners.CheckBoxTooltipSelectionListener;
import rs.cynelin.expedit.common.gui.listeners.PhoneNumberVerifyListener;
import rs.cynelin.expedit.common.gui.types.CurrencySet;
import rs.cynelin.expedit.common.gui.types.PhoneFormatDescriptor;
import rs.cynelin.expedit.common.gui.types.ServiceCustomizationDescriptor;
import rs.cynelin.expedit.common.gui.types.ShipmentValuesLimit;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressBoxRemoteDelyServicesComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerDoubleWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.types.DataTypesUtils;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECurrencyCode;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;

public class ShipmentEditorView_SK extends AbstractShipmentEditorView {

	/**
	 * Builds the editor through the base constructor, then turns off traversal between the
	 * editor's tab folders.
	 */
	public ShipmentEditorView_SK() {
		super();
		this.setTabFolderTraversalEnabled(false);
	}

	// ##################################################################################
	// INSTANCE VARIABLES
	// ##################################################################################

	private Label m_extraInsuranceLabel = null;

	/**
	 * Holder composite for the extra-insurance service. It is created together with
	 * m_extraInsuranceLabel in postCreateControl, and only when the system enables that service.
	 * While either one is null, handleLetterCheckboxSelection returns at once and
	 * customizeServicesPostCreate leaves the service in its default parent.
	 */
	private Composite m_extraInsuranceParent = null;

	/**
	 * Indicates whether COD service is applicable to the selected country
	 */
	private boolean m_enabledCOD = false;

	/**
	 * Indicates whether service of extra insurance is applicable to the selected coutry
	 */
	private boolean m_enabledInsurance = false;

	/**
	 * Currently selected destination country code which affects some UI parameters
	 */
	private ECountryCode m_countryCode_currentRecipientSelection = ECountryCode._UNDEFINED;

	/**
	 * Mobile phone control decorator activated when recipient's mobile phone is entered.
	 */
	private ControlDecoration m_mobilePhoneDecoration = null;

	// ##################################################################################
	// INSTANCE CODE
	// ##################################################################################

	/**
	 * Performs post create operations.
	 * 
	 * @param eField
	 *            logical field which is being post processed
	 * @param ctl
	 *            created control
	 * @param toolkit
	 *            a ready to use form UI toolkit
	 */
	protected void postCreateControl(EEditorFieldsShipment eField, Control ctl, Composite parent, FormToolkitHelper toolkit) {

		// Runs once per created control. Only the three fields below get extra setup; every other
		// field falls to the empty default.
		switch (eField) {

		case RECEIVER_GSM:
			// A profile that cannot ship abroad caps the field at the length of the Slovak mobile
			// format. An abroad-enabled profile gets no cap, because the valid format then depends
			// on the destination country.
			boolean abroadShippingAllowed = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed();
			final Text text = (Text) ctl;
			final PhoneFormatDescriptor descriptorMobile = AppConstraints.getPhoneFormatDescriptorMobile(ECountryCode.SLOVAKIA);
			if (!abroadShippingAllowed && descriptorMobile != null) {
				text.setTextLimit(descriptorMobile.getPhoneNumberMaxLength());
			}
			// Filters typed characters; the format itself is checked by the decoration and by
			// customValidateFieldValue.
			text.addVerifyListener(new PhoneNumberVerifyListener());
			// The error decoration starts hidden. updateMobilePhoneDecorator shows or hides it on
			// every text change and replaces the hint set here for abroad-enabled profiles.
			m_mobilePhoneDecoration = new ControlDecoration(text, SWT.TOP | SWT.LEFT);
			m_mobilePhoneDecoration.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_ERROR));
			m_mobilePhoneDecoration.setDescriptionText(Messages._GUI_FORMAT_MOBILE_PHONE_HINT);
			m_mobilePhoneDecoration.setShowHover(true);
			m_mobilePhoneDecoration.setShowOnlyOnFocus(false);
			m_mobilePhoneDecoration.setMarginWidth(1);
			m_mobilePhoneDecoration.hide();
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateMobilePhoneDecorator();
				}
			});
			break;

		// The insurance label and holder are created in the same parent, right after the
		// parcel-count control, and only when the system enables extra insurance.
		case NUMBER_OF_PARCELS:
			if (getServicesManager().isServiceEnabledBySystem(EServiceCode.EXTRA_INSURANCE)) {
				m_extraInsuranceLabel = toolkit.createLabel(parent, EServiceCode.EXTRA_INSURANCE.getLabel());
				m_extraInsuranceParent = toolkit.createComponentHolderComposite(parent, 1);
				GUIUtils.setFontBold(m_extraInsuranceLabel);
			}
			break;

		// Toggling the document checkbox locks or unlocks the merchant type and the insurance
		// holder through handleLetterCheckboxSelection.
		case IS_DOCUMENT:
			((Button) ctl).addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					Button btn = (Button) e.widget;
					handleLetterCheckboxSelection(btn.getSelection());
				}
			});

			break;

		default:
			// no default action
		}

	}

	/**
	 * Returns flag indicating whether shipment's receiver will be saved in address book after record is saved.
	 * 
	 * @return <code>true</code> when address book write permission is granted
	 */
	protected boolean postRecordSaved_saveReceiver() {
		return SessionDataProvider.getInstance().getDataProvider().getUserProfile().getCanEditAddressBook();
	}

	protected void updateInterfaceFromRecord(final Shipment shipment, final AbstractRecordEditorView.EApplicableType type) {

		// now call base method
		super.updateInterfaceFromRecord(shipment, type);

		// Letter state is re-applied after the base class has filled the controls, and only for
		// the main record type. This lets the forced merchant type and the insurance lock override
		// what the base populated.
		if (AbstractRecordEditorView.EApplicableType.MAIN_TYPE.equals(type)) {
			handleLetterCheckboxSelection(shipment.getLetter());
		}

	}

	protected void postReceiverLoadedFromAddressBook(final Shipment shipment, final Customer customer) {

		// The customer's COD-only flag replaces the shipment's flag in every case. COD is then
		// pre-selected when it is required and enabled by the system, but a false flag does not
		// deselect COD.
		shipment.setCodRequired(customer.getCashOnDeliveryOnly());

		if (shipment.getCodRequired() && getServicesManager().isServiceEnabledBySystem(EServiceCode.CASH_ON_DELIVERY)) {
			getServicesManager().setServiceSelection(EServiceCode.CASH_ON_DELIVERY, true);
		}

	}

	protected void updateRecordFromInterface(Shipment shipment) {

		// first call base method
		super.updateRecordFromInterface(shipment);

		// Extra insurance counts as selected only for a non-letter shipment with a positive
		// insured value. For example, a letter with insurance value 50.0 leaves the service
		// unselected, and customValidateFieldValue reports that combination.
		boolean insured = shipment.getInsuranceValue() > 0.0 && !shipment.getLetter();
		getServicesManager().setShipmentServiceSelection(EServiceCode.EXTRA_INSURANCE, insured);

	}

	protected List<String> customValidateFieldValue(Shipment shipment, EEditorFieldsShipment field, boolean valueRequired) {

		// Collects messages for the four handled fields, and the list stays empty when the value
		// passes. Every other field gets null from the default branch.
		List<String> list = new ArrayList<String>();

		switch (field) {

		case RECEIVER_GSM:
			String receiverGsmTel = shipment.getReceiver().getGsmTel();
			boolean receiverGsmTelValueEntered = receiverGsmTel != null && receiverGsmTel.length() > 0;
			boolean abroadShipping = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed();

			// An entered number is matched against the mobile pattern of the receiver's country
			// for abroad-enabled profiles, and against the national pattern otherwise. When no
			// descriptor exists, no format error is raised.
			if (receiverGsmTelValueEntered) {
				if (abroadShipping) {
					PhoneFormatDescriptor descriptor = AppConstraints.getPhoneFormatDescriptorMobile(CountryCodeUtils.getCountryCode(shipment.getReceiver().getCountryCode()));
					if (descriptor != null && !descriptor.getPhoneFormatPattern().matcher(receiverGsmTel).matches()) {
						// format: <Recipient> <hint>
						list.add(StringUtils.toLowerCaseAll(String.format("%s, %s - %s", Messages._F_RECIPIENT, field.getLabelText(), descriptor.getFormatDisplayHint()), true));
					}
				} else {
					PhoneFormatDescriptor descriptor = AppConstraints.getPhoneFormatDescriptorMobileNational();
					if (descriptor != null && !descriptor.getPhoneFormatPattern().matcher(receiverGsmTel).matches()) {
						// format: <Recipient> <hint>
						list.add(StringUtils.toLowerCaseAll(String.format("%s, %s - %s", Messages._F_RECIPIENT, field.getLabelText(), Messages._GUI_FORMAT_MOBILE_PHONE_HINT),
								true));
					}
				}
			} else {
				// An empty number is reported only when the caller marks it required. The national
				// variant adds the format hint to the message.
				if (valueRequired) {
					if (abroadShipping) {
						// format: <Recipient> <error>
						list.add(StringUtils.toLowerCaseAll(String.format("%s, %s", Messages._F_RECIPIENT, field.getLabelText()), true));
					} else {
						// format: <Recipient> <error>
						list.add(StringUtils.toLowerCaseAll(String.format("%s, %s - %s", Messages._F_RECIPIENT, field.getLabelText(), Messages._GUI_FORMAT_MOBILE_PHONE_HINT), true));
					}
				}
			}
			break;

		case RECEIVER_EMAIL:
			String rcvEmail = shipment.getReceiver().getEmail();
			boolean rcvEmailValueEntered = rcvEmail != null && rcvEmail.length() > 0;
			if (rcvEmailValueEntered) {
				// The receiver check passes EMAIL_SEPARATOR and a flag to the validator, unlike
				// the shipper check below. An empty receiver email is never reported here, even
				// when valueRequired is true.
				if (!CommonUtils.isEmailAddressValid(rcvEmail, EMAIL_SEPARATOR, true)) {
					list.add(String.format("%s, %s: %s", Messages._F_RECIPIENT, field.getLabelText(), rcvEmail));
				}
			}
			break;

		case SERVICES:
			/*
			 * Insurance is not allowed when the item is dispatched as a document (letter), and required otherwise
			 */
			if (shipment.getLetter() && shipment.getInsuranceValue() > 0.0) {
				// format: <Services>: <Extra Insurance> (<Deliver as documents>)
				list.add(String.format("%s: %s (%s)", field.getLabelText(), EServiceCode.EXTRA_INSURANCE.getLabel(), EEditorFieldsShipment.IS_DOCUMENT.getLabelText()));
			}
			// Together with the check above, this makes insurance exclusive to non-letter
			// shipments and mandatory for them. For example, a parcel with insurance value 0.0
			// yields a "Services: Extra Insurance" message.
			if (!shipment.getLetter() && shipment.getInsuranceValue() == 0.0) {
				list.add(String.format("%s: %s", field.getLabelText(), EServiceCode.EXTRA_INSURANCE.getLabel()));
			}
			// Each missing value reported by the services manager is prefixed with the Services
			// label.
			List<String> svcsList = getServicesManager().checkRequiredFields(shipment);
			for (String entry : svcsList) {
				list.add(String.format("%s: %s", field.getLabelText(), entry));
			}

			// A COD-only receiver without an override needs COD selected with a non-zero amount.
			// For example, COD selected with value 0.0 still adds the COD-only message naming the
			// receiver.
			if (shipment.getCodRequired() && !shipment.getAllowCODOnlyOverride()
					&& (!getServicesManager().isServiceSelected(EServiceCode.CASH_ON_DELIVERY) || shipment.getCashOnDeliveryValue() == 0.0)) {
				// format: <Receiver> <hint>
				list.add(String.format("%s %s: %s", Messages._F_RECIPIENT, shipment.getReceiver().getName(), Messages._LBL_COD_ONLY));
			}
			// With the override set, an unmet COD-only requirement is cleared on the shipment
			// instead of being reported, so this validation changes the record.
			if (shipment.getCodRequired() && shipment.getAllowCODOnlyOverride()) {
				if (!getServicesManager().isServiceSelected(EServiceCode.CASH_ON_DELIVERY) || shipment.getCashOnDeliveryValue() == 0.0) {
					// silently clear flag
					shipment.setCodRequired(false);
				}
			}

			// check if multicolli is allowed for POLAND at all.
			if (shipment.getNumberOfCollis() > 1 && ECountryCode.getValueOfSafely(shipment.getReceiver().getCountryCode()) == ECountryCode.POLAND) {
				// check date
				Calendar cal = Calendar.getInstance();
				// Builds a fixed cutoff instant on top of the current Calendar. Only year, month,
				// day, hour, minute and second are overwritten.
				cal.set(Calendar.YEAR, 2024);
				cal.set(Calendar.MONTH, Calendar.AUGUST);
				cal.set(Calendar.DATE, 31);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 1);
				Calendar now = Calendar.getInstance();
				// The comparison is strictly greater, so a multi-parcel shipment to Poland is
				// rejected only once the current time is past the cutoff.
				if (now.compareTo(cal) > 0) {
					list.add(MessageFormat.format(Messages._MULTICOLLI_NOT_ALLOWED_IN_XX, ECountryCode.POLAND.getCountryName()));
				}
			}
			break;

		case SENDER_EMAIL:
			String shipperEmail = shipment.getShipper().getEmail();
			boolean shipperEmailValueEntered = shipperEmail != null && shipperEmail.length() > 0;
			if (shipperEmailValueEntered) {
				if (!CommonUtils.isEmailAddressValid(shipperEmail)) {
					// format: <Shipper> <email>: <shipmentEmail>
					list.add(String.format("%s, %s: %s", Messages._F_SHIPPER, field.getLabelText(), shipperEmail));
				}
			} else {
				// An empty shipper email becomes required when a pickup order is selected, even if
				// the caller did not require it.
				if (!valueRequired) {
					if (getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER)) {
						valueRequired = true;
					}
				}
				if (valueRequired) {
					// format: <Shipper> <error>
					list.add(String.format("%s, %s", Messages._F_SHIPPER, field.getLabelText()));
				}
			}
			break;

		default:
			return null;
		}

		return list;

	}

	/**
	 * Performs additional functions to customize services composite. Called after services are created and initialized.
	 */
	protected void customizeServicesPostCreate() {

		// Each block customizes a service only when the system enables it. Drop box and parcel
		// shop get the listeners that reshape the receiver form.
		if (getServicesManager().isServiceEnabledBySystem(EServiceCode.DROPBOX_DELIVERY)) {
			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(
					EServiceCode.DROPBOX_DELIVERY);
			descriptor.addSelectionListener(m_dropBoxServiceListener);
		}

		if (getServicesManager().isServiceEnabledBySystem(EServiceCode.PARCEL_SHOP)) {
			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.PARCEL_SHOP);
			descriptor.addSelectionListener(m_parcelShopServiceListener);
		}

		if (getServicesManager().isServiceEnabledBySystem(EServiceCode.EXTRA_INSURANCE)) {
			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(
					EServiceCode.EXTRA_INSURANCE);
			// place the service into its own composite when one was created
			if (m_extraInsuranceParent != null) {
				descriptor.setParentComposite(m_extraInsuranceParent);
			}
			// The insurance service activates itself with its checkbox hidden and its own label
			// blanked. Its selection therefore follows the insured value, as set in
			// updateRecordFromInterface, and the name is shown by m_extraInsuranceLabel when that
			// label exists.
			descriptor.setAutoactivateServiceAndHideActivatorCheckBox(true);
			descriptor.setCustomLabel("");
		}

		// The notice tooltips for pickup order, phone aviso and SMS notification are attached only
		// for profiles that cannot ship abroad.
		if (getServicesManager().isServiceEnabledBySystem(EServiceCode.PICKUP_ORDER)
				&& !SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed()) {

			CheckBoxTooltipSelectionListener listener = new CheckBoxTooltipSelectionListener(Messages._NOTICE, Messages._LBL_TOOLTIP_PICKUP_ORDER);
			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(
					EServiceCode.PICKUP_ORDER);
			descriptor.addSelectionListener(listener);
		}

		if ((getServicesManager().isServiceEnabledBySystem(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO))
				&& !SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed()) {

			CheckBoxTooltipSelectionListener listener = new CheckBoxTooltipSelectionListener(Messages._NOTICE, Messages._LBL_TOOLTIP_NOTIFICATION_AVISO);
			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(
					EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO);
			descriptor.addSelectionListener(listener);
		}

		if ((getServicesManager().isServiceEnabledBySystem(EServiceCode.NOTIFICATION_RECEIVER_SMS))
				&& !SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed()) {

			CheckBoxTooltipSelectionListener listener = new CheckBoxTooltipSelectionListener(Messages._NOTICE, Messages._LBL_TOOLTIP_NOTIFICATION_SMSR);
			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(
					EServiceCode.NOTIFICATION_RECEIVER_SMS);
			descriptor.addSelectionListener(listener);
		}

		// Each COD payment suboption gets its own notice tooltip. This applies only to domestic
		// profiles, and only when the profile allows that payment option.
		if ((getServicesManager().isServiceEnabledBySystem(EServiceCode.CASH_ON_DELIVERY))
				&& DataProvider.getInstance().getUserProfile().getPaymentViamoAllowed()
				&& !SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed()) {

			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(
					EServiceCode.CASH_ON_DELIVERY);
			CheckBoxTooltipSelectionListener listener = new CheckBoxTooltipSelectionListener(Messages._NOTICE, Messages._LBL_TOOLTIP_NOTIFICATION_VIAMO);
			descriptor.addSuboptionSelectionListener(ECashOnDeliveryPaymentOption.VIAMO.getLabelText(), listener);
		}

		if ((getServicesManager().isServiceEnabledBySystem(EServiceCode.CASH_ON_DELIVERY))
				&& DataProvider.getInstance().getUserProfile().getPaymentCreditCardAllowed()
				&& !SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed()) {

			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(
					EServiceCode.CASH_ON_DELIVERY);
			CheckBoxTooltipSelectionListener listener = new CheckBoxTooltipSelectionListener(Messages._NOTICE, Messages._LBL_TOOLTIP_NOTIFICATION_CREDITCARD);
			descriptor.addSuboptionSelectionListener(ECashOnDeliveryPaymentOption.CREDIT_CARD.getLabelText(), listener);
		}

		// When the profile's option is set, COD selection also drives a listener bound to this
		// editor and REFERENCE_1.
		if ((getServicesManager().isServiceEnabledBySystem(EServiceCode.CASH_ON_DELIVERY))
				&& DataProvider.getInstance().getUserProfile().getOptionRef1COD()) {

			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(
					EServiceCode.CASH_ON_DELIVERY);
			ShipmentDependantRequiredFieldActivatorListener listener = new ShipmentDependantRequiredFieldActivatorListener(this, EEditorFieldsShipment.REFERENCE_1);
			descriptor.addSelectionListener(listener);
		}

	}

	/**
	 * Processing of record before it is loaded for editing
	 * 
	 * @param record
	 *            loaded record for editing
	 */
	protected void preRecordLoaded(final Shipment record) {

		// first call base method
		super.preRecordLoaded(record);

		// Only new records (UID 0) get a generated reference; records that already exist keep
		// their stored value.
		if (record.getUID() == 0) {

			final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
			final WorkspaceConfigurationProfile wsProfile = userProfile.getWorkspaceConfigurationProfile();

			// The next counter value is fetched from the session before the auto-increment setting
			// is checked.
			long nextRef1Value = SessionDataProvider.getInstance().getNextAutoIncrementRef1Value();

			if (wsProfile.getEditorAutoIncrementRef1()) {
				int formatLength = wsProfile.getEditorAutoIncrementRef1FormatLength();
				String prefixRaw = wsProfile.getEditorAutoIncrementRef1Prefix();
				// A null or empty prefix becomes an empty string, so the reference is then just
				// the padded counter.
				String prefix = prefixRaw != null && prefixRaw.length() > 0 ? prefixRaw : "";
				if (formatLength > 0) {
					String refValue;
					try {
						// Pads the counter with zeros to the configured width. For example, prefix
						// AB, width 6 and counter 42 give AB000042. A counter longer than the
						// width is not truncated.
						String fmt = new StringBuilder("%0").append(formatLength).append("d").toString();
						refValue = new StringBuilder(prefix).append(String.format(fmt, nextRef1Value)).toString();
					} catch (Exception ex) {
						// If formatting fails for any reason, the counter falls back to a
						// four-digit width.
						refValue = new StringBuilder(prefix).append(String.format("%04d", nextRef1Value)).toString();
					}
					record.setReference1(refValue);
					// update reference cache
					record.setReference1Cache(ShipmentUtils.createSimpleReferenceCache(refValue, record.getNumberOfCollis()));
				} else {
					// A width of zero or less also uses four digits; for example, counter 7 gives
					// the prefix followed by 0007.
					String refValue = new StringBuilder(prefix).append(String.format("%04d", nextRef1Value)).toString();
					record.setReference1(refValue);
					// update reference cache
					record.setReference1Cache(ShipmentUtils.createSimpleReferenceCache(refValue, record.getNumberOfCollis()));
				}
			}
		}

	}

	/**
	 * Enriches loaded record data when the record is loaded (postprocessing)
	 * 
	 * @param record
	 *            newly loaded record
	 */
	protected void postRecordLoaded(Shipment record) {

		super.postRecordLoaded(record);

		// A COD-only record re-selects COD on load when the system offers it.
		if (record.getCodRequired() && getServicesManager().isServiceEnabledBySystem(EServiceCode.CASH_ON_DELIVERY)) {
			getServicesManager().setServiceSelection(EServiceCode.CASH_ON_DELIVERY, true);
		}

		// The billing base is reset to VALUE on every load, whatever the record stored.
		record.setBillBaseType(EBillingOption.VALUE.name());

		final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		if (userProfile.getAbroadShippingAllowed()) {
			// m_enabledInsurance still holds the result of the previous country change, and false
			// before the first one. Insurance is disabled here first, then recomputed by
			// onDestinationCountryChange for the loaded receiver's country.
			if (!m_enabledInsurance) {
				getServicesManager().getServicesGroupWrapper().disableService(EServiceCode.EXTRA_INSURANCE, false);
			}

			// apply the recipient's country to the UI
			ECountryCode countryCode = ((AddressComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS)).getAddress().getCountryCode();

			onDestinationCountryChange(countryCode);

			// The dirty flag is cleared here and again below, so the programmatic UI updates do
			// not leave the freshly loaded record marked as modified.
			setDirty(false);
		}

		// Applied last, so the address-book permission is combined with the enable states set by
		// the hooks above.
		applyAddressBookEditabilityRestriction();
		setDirty(false);

	}

	/**
	 * Runs post save record logic.
	 * 
	 * @param record
	 *            record that has been just saved
	 */
	protected void postRecordSaved(final Shipment record) {

		final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		final WorkspaceConfigurationProfile wsProfile = userProfile.getWorkspaceConfigurationProfile();

		// With auto-increment on, the saved reference is split into a prefix and a trailing run of
		// digits. These become the profile's prefix and width for the next new record, and the
		// counter is confirmed or re-seeded.
		if (wsProfile.getEditorAutoIncrementRef1()) {
			String ref1String = record.getReference1().trim();
			int ref1stringLength = ref1String.length();
			if (ref1stringLength > 0) {
				try {
					boolean hasLetters = false;
					int digitsStart = 0;
					// Scans backward from the end for the first non-digit. digitsStart marks where
					// the trailing digits begin and stays 0 when the whole reference is digits.
					for (int i = ref1stringLength - 1; i >= 0; i--) {
						char c = ref1String.charAt(i);
						if (!Character.isDigit(c)) {
							// something other than digits found: the leading part is the prefix
							digitsStart = i + 1;
							// hasLetters is true only when the last character is not a digit, as
							// in AB12X. For AB12 the scan stops at B, with digitsStart 2.
							hasLetters = digitsStart == ref1stringLength;
							break;
						}
					}
					if (hasLetters) {
						// A reference without a trailing number drops the unconfirmed counter and
						// clears the stored prefix.
						SessionDataProvider.getInstance().removeUnconfirmedNextAutoIncrementRef1Value();
						wsProfile.setEditorAutoIncrementRef1Prefix("");
					} else {
						long value = -1l;
						// more than 18 digits: the leading part becomes the prefix
						if (ref1stringLength - digitsStart > 18) {
							wsProfile.setEditorAutoIncrementRef1FormatLength(18);
							String prefix = ref1String.substring(0, ref1stringLength - 18);
							wsProfile.setEditorAutoIncrementRef1Prefix(prefix);
							String parsable = ref1String.substring(ref1stringLength - 18);
							value = Long.parseLong(parsable);
						} else {
							// For example, AB0042 gives width 4, prefix AB and value 42.
							wsProfile.setEditorAutoIncrementRef1FormatLength(ref1stringLength - digitsStart);
							wsProfile.setEditorAutoIncrementRef1Prefix(ref1String.substring(0, digitsStart));
							String parsable = ref1String.substring(digitsStart);
							value = Long.parseLong(parsable);
						}
						// If the saved number equals the session's last counter value, that
						// counter is confirmed. Any other number re-seeds the stored counter at
						// value + 1, so 42 gives 43.
						if (value != SessionDataProvider.getInstance().getLastAutoIncrementRef1Value()) {
							// generate next auto increment reference value as the next safe value
							DBDirect.getInstance().setupNextAutoIncrementRef1Value(userProfile, value + 1);
						} else {
							// cached value was used, mark it as confirmed automatically
							SessionDataProvider.getInstance().confirmNextAutoIncrementRef1Value();
						}
					}
				} catch (Exception ex) {
					// Any parse or storage failure discards the unconfirmed counter and does not
					// propagate out of the save handling.
					SessionDataProvider.getInstance().removeUnconfirmedNextAutoIncrementRef1Value();
				}
			} else {
				// remove unconfirmed next auto increment value
				SessionDataProvider.getInstance().removeUnconfirmedNextAutoIncrementRef1Value();
			}
		}

		// The record's own service selection, not the UI, decides whether the COD value and
		// payment option are stored in the workspace profile.
		if (wsProfile.getEditorShipmentKeepCODPaymentMethod()) {
			if (ServicesManager.isServiceSelected(record, EServiceCode.CASH_ON_DELIVERY)) {
				wsProfile.setLastUsedCODValue(record.getCashOnDeliveryValue());
				wsProfile.setLastUsedCODPaymentMethod(record.getCashOnDeliveryPaymentOption());
			}
		}

		// call base
		super.postRecordSaved(record);

		// overweight notice for shipments above 30 kg
		if (record.getTotalWeight() > 30.0) {
			// The overweight notice is posted asynchronously, after the base save handling has
			// run.
			GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.AbstractShipmentEditorView_OverweightNotice30kg);
		}

	}

	/**
	 * Called when destination country clearly changes. Shall update necessary UI parts and ensure value compliance as necessary to new country selection.
	 * 
	 * @param countryCode
	 *            ECountryCode for the new recipient country
	 * @return List<EServiceCode> from services that need to disable
	 * @see rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView#onDestinationCountryChange(rs.cynelin.expedit.datamodel.types.ECountryCode)
	 */
	protected List<EServiceCode> onDestinationCountryChange(ECountryCode countryCode) {

		// The country is stored before the profile check, so updateMobilePhoneDecorator sees it.
		// Domestic profiles then return null without any other change.
		m_countryCode_currentRecipientSelection = countryCode;
		getServicesManager().getServicesGroupWrapper().setCountryCodeCurrentRecipientSelection(countryCode);
		final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		if (userProfile.getAbroadShippingAllowed()) {

			// When no limits exist for the country, COD and insurance stay disabled and the weight
			// spinner is left unchanged.
			ShipmentValuesLimit valueLimitsForeign = ShipmentValuesLimit.getValueLimits(countryCode);

			m_enabledCOD = false;
			m_enabledInsurance = false;

			if (valueLimitsForeign != null) {

				ECashOnDeliveryCurrency currencyOption = CountryCodeUtils.getCODCurrencyOption(userProfile, countryCode);
				// The currency comes from the profile's per-country COD option if one is set, and
				// from its national-currency flag otherwise. A true result means the destination
				// country's currency is offered.
				boolean currencyIsDestCountry = currencyOption != null ? currencyOption == ECashOnDeliveryCurrency.DESTINATION_COUNTRY : userProfile.getCurrencyNational();

				List<CurrencySet> currencySetsCOD = new ArrayList<CurrencySet>();
				if (currencyIsDestCountry) {
					// NaN marks a missing limit, and COD then stays disabled. For example, a
					// country with a local-currency limit but a NaN EUR limit offers COD only when
					// the destination currency is chosen.
					if (!Double.isNaN(valueLimitsForeign.getCodLimitLocalCurrency())) {
						currencySetsCOD.add(new CurrencySet(0.0, valueLimitsForeign.getCodLimitLocalCurrency(), countryCode.getCurrency()));
						// Besides the allowed range starting at 0.0, the record's COD currency is
						// written directly.
						getRecord(false).setCashOnDeliveryCurrency(ECashOnDeliveryCurrency.DESTINATION_COUNTRY.getNumericValue());
						m_enabledCOD = true;
					}
				} else {
					if (!Double.isNaN(valueLimitsForeign.getCodLimitEur())) {
						currencySetsCOD.add(new CurrencySet(0.0, valueLimitsForeign.getCodLimitEur(), ECurrencyCode.EUR));
						getRecord(false).setCashOnDeliveryCurrency(ECashOnDeliveryCurrency.EUR.getNumericValue());
						m_enabledCOD = true;
					}
				}
				getServicesManager().getServicesGroupWrapper().updateCurrencies(EServiceCode.CASH_ON_DELIVERY, currencySetsCOD);

				List<CurrencySet> currencySetsInsurance = new ArrayList<CurrencySet>();
				// Insurance is offered only in EUR, and only when its limit is defined.
				if (!Double.isNaN(valueLimitsForeign.getInsuranceLimitEur())) {
					currencySetsInsurance.add(new CurrencySet(0.0, valueLimitsForeign.getInsuranceLimitEur(), ECurrencyCode.EUR));
					m_enabledInsurance = true;
				}
				getServicesManager().getServicesGroupWrapper().updateCurrencies(EServiceCode.EXTRA_INSURANCE, currencySetsInsurance);

				// A defined, positive weight limit becomes the spinner maximum and the current
				// value is rechecked. Otherwise the range widens to 999999.0 and tooltips are
				// turned off.
				if (!Double.isNaN(valueLimitsForeign.getShipmentWeightLimit()) && valueLimitsForeign.getShipmentWeightLimit() > 0.0) {
					SpinnerDoubleWrapper spinnerWeight = (SpinnerDoubleWrapper) getPageControls().get(EEditorFieldsShipment.TOTAL_WEIGHT);
					spinnerWeight.setUseTooltips(true);
					spinnerWeight.setMinMaxValue(0.0, valueLimitsForeign.getShipmentWeightLimit());
					spinnerWeight.checkValue();
				} else {
					SpinnerDoubleWrapper spinnerWeight = (SpinnerDoubleWrapper) getPageControls().get(EEditorFieldsShipment.TOTAL_WEIGHT);
					spinnerWeight.setUseTooltips(false);
					spinnerWeight.setMinMaxValue(0.0, 999999.0);
				}
			}

			// Services without a defined limit are disabled and their currency lists cleared.
			List<EServiceCode> svcsToDisable = new ArrayList<EServiceCode>();
			if (!m_enabledCOD) {
				svcsToDisable.add(EServiceCode.CASH_ON_DELIVERY);
				getServicesManager().getServicesGroupWrapper().clearCurrencies(EServiceCode.CASH_ON_DELIVERY);
			}
			if (!m_enabledInsurance) {
				svcsToDisable.add(EServiceCode.EXTRA_INSURANCE);
				getServicesManager().getServicesGroupWrapper().clearCurrencies(EServiceCode.EXTRA_INSURANCE);
			}

			String allowanceString = userProfile.getAbroadServicePerDestCountryAllowance();
			// Every service named in the profile's per-country allowance is also disabled unless
			// the services manager enables it for this country.
			Map<EServiceCode, List<ECountryCode>> servicesPerCountryMap = DataTypesUtils.servicesPerCountryDeserialize(allowanceString);

			for (EServiceCode svcCode : servicesPerCountryMap.keySet()) {
				boolean serviceEnabledForDestinationCountry = getServicesManager().isServiceEnabledForDestinationCountry(svcCode, countryCode);
				if (!serviceEnabledForDestinationCountry) {
					svcsToDisable.add(svcCode);
				}
			}

			// The phone decoration is re-evaluated because the valid mobile format depends on the
			// new country.
			updateMobilePhoneDecorator();
			getServicesManager().disableServices(svcsToDisable);
			return svcsToDisable;
		}

		return null;

	}

	/**
	 * Needs the RECEIVER_GSM text and the decoration created in postCreateControl. An empty field
	 * hides the error without any format check.
	 */
	private void updateMobilePhoneDecorator() {
		Text text = (Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_GSM);
		if (text.getText().length() == 0) {
			m_mobilePhoneDecoration.hide();
		} else {
			UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
			PhoneFormatDescriptor descriptor;
			if (userProfile.getAbroadShippingAllowed()) {
				// Abroad-enabled profiles check against the format of the country last passed to
				// onDestinationCountryChange and show that format's hint. A missing descriptor
				// gives an empty hint and no error.
				descriptor = AppConstraints.getPhoneFormatDescriptorMobile(m_countryCode_currentRecipientSelection);
				m_mobilePhoneDecoration.setDescriptionText(descriptor != null ? descriptor.getFormatDisplayHint() : "");
			} else {
				descriptor = AppConstraints.getPhoneFormatDescriptorMobileNational();
				m_mobilePhoneDecoration.setDescriptionText(Messages._GUI_FORMAT_MOBILE_PHONE_HINT);
			}
			if (descriptor != null) {
				Matcher matcher = descriptor.getPhoneFormatPattern().matcher(text.getText());
				if (matcher.matches()) {
					m_mobilePhoneDecoration.hide();
				} else {
					m_mobilePhoneDecoration.show();
				}
			} else {
				m_mobilePhoneDecoration.hide();
			}
		}
	}

	/**
	 * Drop-box toggle handler that reshapes the receiver part of the form for delivery to a box.
	 */
	private final SelectionListener m_dropBoxServiceListener = new SelectionAdapter() {

		// Blocks nested selection events raised while the handler itself changes controls; the
		// flag is reset only at the end of the handler.
		boolean active = false;

		public void widgetSelected(SelectionEvent e) {

			if (active) {
				// prevent re-entrance
				return;
			}

			active = true;

			// suspend redraw while the UI is updated
			getParentComposite().setRedraw(false);

			// Both selections are read because every field's state depends on whether either box
			// service is active.
			boolean dropBoxServiceActive = getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY);
			boolean parcelShopServiceActive = getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP);

			// drop box delivery takes a single parcel
			if (dropBoxServiceActive) {
				((SpinnerIntWrapper) getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS)).setValue(1);
			}

			// Walks every editor field. Fields without a case below only get their group laid out
			// again.
			for (EEditorFieldsShipment key : EEditorFieldsShipment.values()) {
				switch (key) {

				// drop box address combo shown only with drop box service
				case RECEIVER_DROPBOX_ADDRESS:
					if (key.isVisible()) {
						setControlVisible(key, dropBoxServiceActive);
					}
					break;

				// drop box size selection shown only with drop box service
				case RECEIVER_DROPBOX_SIZE:
					if (key.isVisible()) {
						setControlVisible(key, dropBoxServiceActive);
					}
					break;

				// PS address combo shown only with parcel shop service
				case RECEIVER_PARCEL_SHOP_ADDRESS:
					if (key.isVisible()) {
						setControlVisible(key, parcelShopServiceActive);
					}
					break;

				// hidden while either box service is selected
				case PERSONAL_DELIVERY_NAME:
					// The personal delivery name is changed only when the system shows the
					// personal delivery service.
					if (key.isVisible()) {
						if (getServicesManager().isServiceVisibleBySystem(EServiceCode.PERSONAL_DELIVERY)) {
							setControlVisible(key, !dropBoxServiceActive && !parcelShopServiceActive);
						}
					}
					break;

				// hidden while either box service is selected
				case RECEIVER_PHONE:
				case RECEIVER_FAX:
				case DELIVERY_REMARK:
				case TOTAL_WEIGHT:
				case NUMBER_OF_PARCELS:
				case WINE_BOX:
					if (key.isVisible()) {
						setControlVisible(key, !dropBoxServiceActive && !parcelShopServiceActive);
					}
					break;

				// disabled while either box service is selected
				case RECEIVER_NAME:
					// The receiver name is filled from the box code further down, so it is
					// disabled rather than hidden.
					getPageControls().get(key).setEnabled(!dropBoxServiceActive && !parcelShopServiceActive);
					break;

				// always shown
				case RECEIVER_EMAIL:
					if (key.isVisible()) {
						setControlVisible(key, true);
					}
					break;

				case RECEIVER_ADDRESS:
					if (key.isVisible()) {
						Label label = getPageLabels().get(key);
						if (label != null) {
							// The label follows only the drop-box state, while the address
							// composite follows both services.
							label.setVisible(!dropBoxServiceActive);
							GUIUtils.setControlVisible(label, !dropBoxServiceActive && !parcelShopServiceActive);
						}
						AddressComposite addressComposite = (AddressComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
						addressComposite.setVisible(!dropBoxServiceActive && !parcelShopServiceActive);
						GUIUtils.setControlVisible(addressComposite, !dropBoxServiceActive && !parcelShopServiceActive);
					}
					break;

				// required while either box service is selected
				case RECEIVER_CONTACT_PERSON:
				case RECEIVER_GSM:
					// Entering box mode adds the field to the custom required list at most once
					// and bolds its label. Leaving it restores the normal font only if the field
					// was actually listed.
					if (dropBoxServiceActive || parcelShopServiceActive) {
						// mark as required
						Label label = getPageLabels().get(key);
						if (!getCustomRequiredFieldsList().contains(key)) {
							getCustomRequiredFieldsList().add(key);
						}
						// set font bold
						GUIUtils.setFontBold(label);
						// update size/layout
						label.pack();
					} else {
						Label label = getPageLabels().get(key);
						// make label non bold if it was in custom required fields
						boolean removed = getCustomRequiredFieldsList().remove(key);
						if (removed) {
							GUIUtils.setFontNormal(label);
							// update size/layout
							label.pack();
						}
					}
					break;
				}
				// Re-layout after each field, so changes in visibility and font size take effect.
				getGroupComposite(key.getPanelOrdinalNr()).layout();
			}

			if (dropBoxServiceActive) {
				// refresh dropbox and fill in related values
				AddressBoxRemoteDelyServicesComposite cmb2 = (AddressBoxRemoteDelyServicesComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS);
				// Reloads the box list and copies the selected box's code into the receiver name,
				// or clears the name when nothing is selected.
				cmb2.reloadBoxMachines(true);
				BoxServiceAddressRecord addr = cmb2.getAddress();
				if (addr == null) {
					((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(EMPTY_STRING);
				} else {
					((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(addr.getCode());
				}

				// clear the regular address
				AddressComposite addressComposite = (AddressComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
				addressComposite.clear();

				// reset wine box selection to normal
				((RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.WINE_BOX)).setSelectionField(EWineBox.NORMAL);

			} else {
				// set default size
				((RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_SIZE)).setSelectionField(EDropBoxSize.getDefault());
				AddressBoxRemoteDelyServicesComposite cmb2 = (AddressBoxRemoteDelyServicesComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS);
				cmb2.clear();
				// Leaving drop-box mode restores the default box size and clears the chosen box
				// before calling the wrapper's disableServices with null.
				getServicesManager().getServicesGroupWrapper().disableServices(null);
			}

			// Runs after the loop, so the permission check combines with the enable state just set
			// for RECEIVER_NAME.
			applyAddressBookEditabilityRestriction();

			// re-enable redraw
			getParentComposite().setRedraw(true);

			active = false;

		}

	};

	/**
	 * Receiver fields follow the address-book edit permission. While a box service is selected,
	 * fields that are already disabled stay disabled.
	 */
	private void applyAddressBookEditabilityRestriction() {
		List<EEditorFieldsShipment> fldsAffected = new ArrayList<EEditorFieldsShipment>();
		fldsAffected.add(EEditorFieldsShipment.RECEIVER_NAME);
		fldsAffected.add(EEditorFieldsShipment.RECEIVER_ADDRESS);
		fldsAffected.add(EEditorFieldsShipment.RECEIVER_CONTACT_PERSON);
		fldsAffected.add(EEditorFieldsShipment.RECEIVER_PHONE);
		fldsAffected.add(EEditorFieldsShipment.RECEIVER_GSM);
		fldsAffected.add(EEditorFieldsShipment.RECEIVER_EMAIL);
		fldsAffected.add(EEditorFieldsShipment.RECEIVER_FAX);

		// check if any of parcel delivery services is active
		boolean dbSvc = getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY) || getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP);

		final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		boolean addressFieldsEditable = userProfile.getCanEditAddressBook();
		for (EEditorFieldsShipment fld : fldsAffected) {
			Control control = getPageControls().get(fld);
			// The address composite is set from the permission alone, whichever service is
			// selected.
			if (control instanceof AddressComposite) {
				((AddressComposite) control).setEnabled(addressFieldsEditable);
			} else {
				if (dbSvc) {
					// For example, with the permission granted and a drop box selected,
					// RECEIVER_NAME stays disabled while RECEIVER_PHONE keeps its enabled state.
					GUIUtils.setEnabledRecursive(control, control.isEnabled() && addressFieldsEditable);
				} else {
					GUIUtils.setEnabledRecursive(control, addressFieldsEditable);
				}
			}
		}

	}

	/**
	 * Parcel-shop toggle handler; it follows the drop-box handler but fills the receiver name from
	 * the parcel-shop combo.
	 */
	private final SelectionListener m_parcelShopServiceListener = new SelectionAdapter() {

		boolean active = false;

		public void widgetSelected(SelectionEvent e) {

			if (active) {
				// prevent re-entrance
				return;
			}

			active = true;

			// suspend redraw while the UI is updated
			getParentComposite().setRedraw(false);

			boolean dropBoxServiceActive = getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY);
			boolean parcelShopServiceActive = getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP);

			// Parcel-shop delivery also forces a single parcel.
			if (parcelShopServiceActive) {
				((SpinnerIntWrapper) getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS)).setValue(1);
			}

			for (EEditorFieldsShipment key : EEditorFieldsShipment.values()) {
				switch (key) {

				// drop box address combo shown only with drop box service
				case RECEIVER_DROPBOX_ADDRESS:
					if (key.isVisible()) {
						setControlVisible(key, dropBoxServiceActive);
					}
					break;

				// drop box size selection shown only with drop box service
				case RECEIVER_DROPBOX_SIZE:
					if (key.isVisible()) {
						setControlVisible(key, dropBoxServiceActive);
					}
					break;

				// PS address combo shown only with parcel shop service
				case RECEIVER_PARCEL_SHOP_ADDRESS:
					if (key.isVisible()) {
						setControlVisible(key, parcelShopServiceActive);
					}
					break;

				// hidden while either box service is selected
				case PERSONAL_DELIVERY_NAME:
					if (key.isVisible()) {
						if (getServicesManager().isServiceVisibleBySystem(EServiceCode.PERSONAL_DELIVERY)) {
							setControlVisible(key, !dropBoxServiceActive && !parcelShopServiceActive);
						}
					}
					break;

				// hidden while either box service is selected
				case RECEIVER_PHONE:
				case RECEIVER_FAX:
				case DELIVERY_REMARK:
				case TOTAL_WEIGHT:
				case NUMBER_OF_PARCELS:
				case WINE_BOX:
					if (key.isVisible()) {
						setControlVisible(key, !dropBoxServiceActive && !parcelShopServiceActive);
					}
					break;

				// disabled while either box service is selected
				case RECEIVER_NAME:
					getPageControls().get(key).setEnabled(!dropBoxServiceActive && !parcelShopServiceActive);
					break;

				// always shown
				case RECEIVER_EMAIL:
					if (key.isVisible()) {
						setControlVisible(key, true);
					}
					break;

				case RECEIVER_ADDRESS:
					if (key.isVisible()) {
						Label label = getPageLabels().get(key);
						if (label != null) {
							// Here both the label and the address composite hide while either box
							// service is selected.
							label.setVisible(!dropBoxServiceActive && !parcelShopServiceActive);
							GUIUtils.setControlVisible(label, !dropBoxServiceActive && !parcelShopServiceActive);
						}
						AddressComposite addressComposite = (AddressComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
						addressComposite.setVisible(!dropBoxServiceActive && !parcelShopServiceActive);
						GUIUtils.setControlVisible(addressComposite, !dropBoxServiceActive && !parcelShopServiceActive);
					}
					break;

				// required while either box service is selected
				case RECEIVER_CONTACT_PERSON:
				case RECEIVER_GSM:
					if (dropBoxServiceActive || parcelShopServiceActive) {
						// mark as required
						Label label = getPageLabels().get(key);
						if (!getCustomRequiredFieldsList().contains(key)) {
							getCustomRequiredFieldsList().add(key);
						}
						// set font bold
						GUIUtils.setFontBold(label);
						// update size/layout
						label.pack();
					} else {
						Label label = getPageLabels().get(key);
						// make label non bold if it was in custom required fields
						boolean removed = getCustomRequiredFieldsList().remove(key);
						if (removed) {
							GUIUtils.setFontNormal(label);
							// update size/layout
							label.pack();
						}
					}
					break;
				}
				getGroupComposite(key.getPanelOrdinalNr()).layout();
			}

			if (parcelShopServiceActive) {
				// refresh PS and fill in related values
				AddressBoxRemoteDelyServicesComposite cmb2 = (AddressBoxRemoteDelyServicesComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_PARCEL_SHOP_ADDRESS);
				// Reloads the shop list and uses the selected shop's code as the receiver name, or
				// clears the name when nothing is selected.
				cmb2.reloadBoxMachines(true);
				BoxServiceAddressRecord addr = cmb2.getAddress();
				if (addr == null) {
					((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(EMPTY_STRING);
				} else {
					((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(addr.getCode());
				}

				// clear the regular address
				AddressComposite addressComposite = (AddressComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
				addressComposite.clear();

				// reset wine box selection to normal
				((RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.WINE_BOX)).setSelectionField(EWineBox.NORMAL);

			} else {
				// DBOX size restored
				((RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_SIZE)).setSelectionField(EDropBoxSize.getDefault());
				// clear PS
				AddressBoxRemoteDelyServicesComposite cmb2 = (AddressBoxRemoteDelyServicesComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_PARCEL_SHOP_ADDRESS);
				// Leaving parcel-shop mode resets the drop-box size, clears the chosen shop and
				// calls the wrapper's disableServices with null.
				cmb2.clear();

				getServicesManager().getServicesGroupWrapper().disableServices(null);
			}

			applyAddressBookEditabilityRestriction();

			// re-enable redraw
			getParentComposite().setRedraw(true);

			active = false;

		}

	};

	/**
	 * Perform on select <code>IS_DOCUMENT</code> event.
	 * 
	 * @param selected
	 */
	private final void handleLetterCheckboxSelection(boolean selected) {
		// Without the insurance widgets, which exist only when the system enables extra insurance,
		// the document checkbox has no effect here.
		if (m_extraInsuranceLabel == null || m_extraInsuranceParent == null) {
			return;
		}
		Button controlDoc = (Button) getPageControls().get(EEditorFieldsShipment.IS_DOCUMENT);
		Combo controlMerchantType = (Combo) getPageControls().get(EEditorFieldsShipment.MERCHANT_TYPE);
		boolean newState = selected;
		// Checked: the merchant type is forced to the document label and locked, insurance is
		// disabled with its currencies cleared, and the bold emphasis moves to the checkbox.
		// Unchecked: both are re-enabled, but the merchant type text and the insurance currencies
		// are not restored here.
		if (newState) {
			// select merchant type as letter explicitly
			controlMerchantType.setText(EEditorFieldsShipment.IS_DOCUMENT.getLabelText());
			controlMerchantType.setEnabled(false);
			// disable insurance composite
			m_extraInsuranceParent.setEnabled(false);
			getServicesManager().getServicesGroupWrapper().clearCurrencies(EServiceCode.EXTRA_INSURANCE);
			// set Letter check box bold and Extra Insurance label normal
			GUIUtils.setFontBold(controlDoc);
			GUIUtils.setFontNormal(m_extraInsuranceLabel);
		} else {
			// enable merchant type selection
			controlMerchantType.setEnabled(true);
			// enable insurance composite
			m_extraInsuranceParent.setEnabled(true);
			// set Letter check box normal and Extra Insurance label bold
			GUIUtils.setFontNormal(controlDoc);
			GUIUtils.setFontBold(m_extraInsuranceLabel);

		}
		// update needed pack
		controlDoc.pack();
		// Both widgets are packed so they resize to the changed font weight.
		m_extraInsuranceLabel.pack();
	}

	/**
	 * Normal field visibility handling.
	 * 
	 * @param field
	 * @param visible
	 */
	private void setControlVisible(EEditorFieldsShipment field, boolean visible) {
		// A field without a label or without a visibility-map entry skips that part.
		Label label = getPageLabels().get(field);
		if (label != null) {
			label.setVisible(visible);
			GUIUtils.setControlVisible(label, visible);
		}
		// The control comes from getFieldVisibilityMap, not from getPageControls.
		Control ctl = getFieldVisibilityMap().get(field);
		if (ctl != null) {
			ctl.setVisible(visible);
			GUIUtils.setControlVisible(ctl, visible);
		}
	}

}
