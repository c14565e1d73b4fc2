/*
 * Edits one Customer record through a single-tab form with one control per
 * EEditorFieldsAddressListView value, kept in getPageControls keyed by that field.
 * createPartControlContent must run first, because it builds the controls and m_tabFolder.
 * updateInterfaceFromRecord copies a Customer into those controls, and updateRecordFromInterface
 * copies them back. populateMissingRequiredFieldsList checks a record before saving.
 * onReceiverServicesChange and withSystemDisabled share m_receiverServicesMap and
 * m_servicesManager to decide which receiver-service buttons are disabled, while onUserLogin fills
 * the address control with the countries the user profile allows.
 */
package rs.cynelin.expedit.common.gui.visual.views.addressbook;

import e10.AbstractRecordType;
import e10.Country;
import e10.Customer;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.CombinedButtonsGroupWrapper;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.mail.MailUtils;
import rs.cynelin.expedit.nebula.widgets.formattedtext.FormattedText;
import rs.cynelin.expedit.nebula.widgets.formattedtext.MaskFormatter;

public class AddressEditorView extends AbstractRecordEditorView<Customer> {
	public static final String ID = AddressEditorView.class.getSimpleName();
	
	/**
	 * Set in createPartControlContent; updateInterfaceFromRecord selects its first tab, so that
	 * call would fail if controls were never created.
	 */
	private TabFolder m_tabFolder;
	
	/**
	 * Tells whether the system enables a service; both the initial split at 245 and
	 * withSystemDisabled rely on it.
	 */
	final ServicesManager m_servicesManager = new ServicesManager();
	/**
	 * Maps each receiver service to the SWT style of its button. The LinkedHashMap keeps insertion
	 * order, which fixes the button order and the array slots filled at 118. It holds exactly
	 * three entries, matching the fixed array sizes at 115-116.
	 */
	final Map<EServiceCode, Integer> m_receiverServicesMap = new LinkedHashMap<EServiceCode, Integer>();
	
	/**
	 * Registers the four toolbar commands this editor offers, then fills m_receiverServicesMap.
	 */
	public AddressEditorView() {
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
		toolbarItemsMap.put(EToolBar.NEW, new CommandToolbarItem(Messages._C_NEW_CLIENT, Messages.AddressEditorView_KreiranjeNovogKlijenta));
		toolbarItemsMap.put(EToolBar.SAVE, new CommandToolbarItem(Messages._C_SAVE, Messages._C_SAVE_CHANGES));
		toolbarItemsMap.put(EToolBar.CLONE, new CommandToolbarItem(Messages._C_CLONE, Messages.AddressEditorView_SacuvajKaoNovogKlijenta));
		toolbarItemsMap.put(EToolBar.DELETE, new CommandToolbarItem(Messages._C_DELETE, Messages.AddressEditorView_ObrisiKlijenta));
		
		// Business-to-customer and business-to-business get radio-style buttons, while hypermarket
		// is an independent checkbox.
		m_receiverServicesMap.put(EServiceCode.BUSINESS_TO_CUSTOMER, SWT.RADIO);
		m_receiverServicesMap.put(EServiceCode.BUSINESS_TO_BUSINESS, SWT.RADIO);
		m_receiverServicesMap.put(EServiceCode.HYPERMARKET, SWT.CHECK);
	}

	@Override
	public void createPartControlContent(Composite parent, FormToolkitHelper toolkit) throws ExpeditException {
		m_tabFolder = toolkit.createTabFolder(parent);
		
		TabItem[] tabItems = new TabItem[1];
		tabItems[0] = toolkit.createTabItem(m_tabFolder, Messages._LBL_CLIENT_DATA);
		Composite c = toolkit.createComposite(m_tabFolder, SWT.NONE, 2, 20, 20, 25, 10, true, true);
		tabItems[0].setControl(c);
		
		// Each field adds a label and then its control to c, in enum order, so the enum order is
		// the on-screen order. Every control is stored under its field at 170, which is how all
		// other methods find it.
		for(EEditorFieldsAddressListView eField:EEditorFieldsAddressListView.values()) {
			Label lbl;
			Control ctl;
			final String lblText = eField.getLabelText();
			switch (eField) {
				case CUSTOMER_NAME:
				case CONTACT_NAME:
				case EMAIL:
				case EMAIL2:
					lbl = toolkit.createLabel(c, lblText);
					ctl = toolkit.createText(c, true);
					break;
				case CUSTOMER_PIB:
				case CUSTOMER_COMPANY_NUMBER:
				case PHONE_NR:
				case PHONE_NR2:
				case GSM_TEL:
				case FAX_NR:
					lbl = toolkit.createLabel(c, lblText);
					// Visible fields get a SWT.MULTI text and hidden ones use the other createText
					// overload; hiding itself happens at 164 and 169.
					if(eField.isVisible()) ctl = toolkit.createText(c, SWT.MULTI);
					else ctl = toolkit.createText(c, true);
					break;
				case CARGONET_ID:
					lbl = toolkit.createLabel(c, lblText);
					if(eField.isVisible()) ctl = toolkit.createText(c, SWT.MULTI);
					else ctl = toolkit.createText(c, true);
					// The six-'#' mask matches the "%06d" formatting used when the value is shown
					// at 238.
					new FormattedText((Text)ctl).setFormatter(new MaskFormatter("######"));
					break;
				case RECEIVER_SERVICES: {
					lbl = toolkit.createLabel(c, lblText);
					// Sized for the three services in m_receiverServicesMap; a fourth map entry
					// would make the loop below throw ArrayIndexOutOfBoundsException.
					EEnumLabel[] receiverServicesLabels = new EEnumLabel[3];
					int[] receiverServicesTypes = new int[3];
					int i = 0;
					for (EServiceCode svc: m_receiverServicesMap.keySet()) {
						receiverServicesLabels[i] = svc.getStandardEEnumLabel();
						receiverServicesTypes[i++] = m_receiverServicesMap.get(svc);
					}
					// Runs after the dirty listener on every button click, so the pairing rules
					// are reapplied on each change.
					SelectionListener serviceSelectionListener = new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							onReceiverServicesChange();
						}
					};
					ctl = new CombinedButtonsGroupWrapper(
							c, 
							new SelectionListener[] {getDirtyButtonListener(), serviceSelectionListener}, 
							receiverServicesLabels, 
							receiverServicesTypes,
							null, 
							3);
					break;
				}
				case ADDRESS: {
					// The address label is created with the same extra arguments as the INFO label
					// at 156, unlike the other labels.
					lbl = toolkit.createLabel(c, lblText, true, 5);
					List<ModifyListener> listeners = new ArrayList<ModifyListener>();
					listeners.add(getDirtyTextListener());
					// The dirty listener is passed in directly, because this control is not a Text
					// and so misses the generic listener added at 166.
					ctl = new AddressComposite(c, listeners, eField.isRequired());
					break;
				}
				case COD_ONLY:
					lbl = toolkit.createLabel(c, lblText);
					// The checkbox is wired to the dirty button listener here for the same reason:
					// step 165 only handles Text controls.
					ctl = toolkit.createButton(c, "", SWT.CHECK);			 //$NON-NLS-1$
					((Button)ctl).addSelectionListener(getDirtyButtonListener());
					break;
				case BANK_ACCOUNT_ID:
					lbl = toolkit.createLabel(c, lblText);
					if(eField.isVisible()) ctl = toolkit.createText(c, SWT.MULTI);
					else ctl = toolkit.createText(c, true);
					new FormattedText((Text)ctl).setFormatter(new MaskFormatter(Messages._GUI_FORMAT_BANK_ACCOUNT));
					break;
				case INFO:
					lbl = toolkit.createLabel(c, lblText, true, 5);
					ctl = toolkit.createTextArea(c, true, 60, 0, false);
					break;
				// Any enum value without a case here stops the view from being built, so a new
				// field needs a case in this switch.
				default:
					throw new IllegalStateException("Components not initialized."); //$NON-NLS-1$
			}
				
			// Required fields get a bold label; hidden fields hide both the label and, at 169, the
			// control.
			if(eField.isRequired()) GUIUtils.setFontBold(lbl);
			if(!eField.isVisible()) GUIUtils.setControlVisible(lbl, false);
			if(ctl instanceof Text) {
				((Text)ctl).addModifyListener(getDirtyTextListener());
				// A limit is set only when the field's max length is positive; zero or less leaves
				// the text unlimited.
				if(eField.getMaxLenth()>0) ((Text)ctl).setTextLimit(eField.getMaxLenth());
			}
			if(!eField.isVisible()) GUIUtils.setControlVisible(ctl, false);
			getPageControls().put(eField, ctl);
		}
		
		registerCustomSelectionListener(AddressListView.ID);
	}
	
	/**
	 * Maps the selected button labels back to service codes by comparing standard labels, then
	 * chooses the disabled set. With B2B plus hypermarket, B2C is disabled. With B2B alone, only
	 * system-disabled services are disabled. With B2C alone, hypermarket is disabled. If neither
	 * B2B nor B2C is selected, the disabled set is left unchanged.
	 */
	protected void onReceiverServicesChange() {
		CombinedButtonsGroupWrapper grp = (CombinedButtonsGroupWrapper)getPageControls().get(EEditorFieldsAddressListView.RECEIVER_SERVICES);
		EEnumLabel[] labels = grp.getSelectionFields();
		List<EServiceCode> active = new ArrayList<EServiceCode>();
		for (EEnumLabel label: labels) {
			for (EServiceCode code: m_receiverServicesMap.keySet()) {
				if (code.getStandardEEnumLabel().equals(label)) {
					active.add(code);
					break;
				}
			}
		}
		// B2B is tested before B2C, so whenever B2B is active its rules win.
		if (active.contains(EServiceCode.BUSINESS_TO_BUSINESS)) {
			if (active.contains(EServiceCode.HYPERMARKET)) { 
				EEnumLabel[] disabled = { 
						EServiceCode.BUSINESS_TO_CUSTOMER.getStandardEEnumLabel()
				};
				grp.setDisabledFields(withSystemDisabled(disabled));
			} else {
				grp.setDisabledFields(withSystemDisabled(new EEnumLabel[0]));
			}
		} else if (active.contains(EServiceCode.BUSINESS_TO_CUSTOMER)) {
			EEnumLabel[] disabled = { 
					EServiceCode.HYPERMARKET.getStandardEEnumLabel()
			};
			grp.setDisabledFields(withSystemDisabled(disabled));
		}
	}
	
	/**
	 * Copies labels into a new list, then appends the label of every mapped service the system
	 * does not enable, skipping ones already present. For example, input {B2C} with hypermarket
	 * system-disabled gives {B2C, HYPERMARKET}. The caller's array is not modified.
	 */
	private EEnumLabel[] withSystemDisabled(EEnumLabel[] labels) {
		List<EEnumLabel> result = new ArrayList<EEnumLabel>(Arrays.asList(labels));
		for (EServiceCode service: m_receiverServicesMap.keySet()) {
			if (!m_servicesManager.isServiceEnabledBySystem(service) && !result.contains(service.getStandardEEnumLabel())) {
				result.add(service.getStandardEEnumLabel());
			}
		}
		return result.toArray(new EEnumLabel[result.size()]);
	}
	
	@Override
	protected void updateInterfaceFromRecord(final Customer c, final EApplicableType type) {
		// Only Customer records, classified as MAIN_TYPE by isApplicableType, are shown; other
		// types leave the form untouched.
		if(!EApplicableType.MAIN_TYPE.equals(type)) return;
		String[] strValue = new String[3];
		for(EEditorFieldsAddressListView field:EEditorFieldsAddressListView.values()) {
			Control control = getPageControls().get(field);
			// Reset for every field so a value from the previous field never reaches a Text whose
			// case sets nothing.
			strValue[0] = EMPTY_STRING;
			strValue[1] = EMPTY_STRING;
			strValue[2] = EMPTY_STRING;
			switch (field) {
				case CUSTOMER_NAME:
					strValue[0] = c.getName();
					break;
				case CUSTOMER_PIB:
					strValue[0] = c.getPIB();
					break;
				case CUSTOMER_COMPANY_NUMBER:
					strValue[0] = c.getCompanyNumber();
					break;
				case CONTACT_NAME:
					strValue[0] = c.getContactPerson();
					break;
				case CARGONET_ID:
					// Negative IDs display as 000000; an ID of 42 displays as 000042.
					strValue[0] = String.format("%06d", c.getCargoNetID() < 0 ? 0 : c.getCargoNetID()); //$NON-NLS-1$
					break;
				case RECEIVER_SERVICES: {
					// Stored services are split into selected labels, for services the system
					// enables, and disabled labels, for those it does not.
					EServiceCode[] receiverServices = DataProvider.getInstance().getDBHandlerCustomer().convertStringToReceiverServices(c.getReceiverServices());
					List<EEnumLabel> receiverServiceLabels = new ArrayList<EEnumLabel>();
					List<EEnumLabel> disabledReceiverServiceLabels = new ArrayList<EEnumLabel>();
					for (EServiceCode svc: receiverServices) {
						if (m_servicesManager.isServiceEnabledBySystem(svc)) {
							receiverServiceLabels.add(svc.getStandardEEnumLabel());
						} else {
							disabledReceiverServiceLabels.add(svc.getStandardEEnumLabel());
						}
					}
					// A record with no stored services gets the default-enabled services that
					// appear in the map preselected. If none qualify, B2B is selected, so the
					// group never starts empty.
					if (receiverServices.length == 0) {
						for (EServiceCode service : SessionDataProvider.getInstance().getDataProvider().getDBHandlerServices().getServicesEnabledByDefault()) {
							if (m_receiverServicesMap.containsKey(service)) {
								receiverServiceLabels.add(service.getStandardEEnumLabel());
							}
						}
						if (receiverServiceLabels.size() == 0) {
							receiverServiceLabels.add(EServiceCode.BUSINESS_TO_BUSINESS.getStandardEEnumLabel());
						}
					}
					((CombinedButtonsGroupWrapper)control).setSelectionFields(receiverServiceLabels.toArray(new EEnumLabel[receiverServiceLabels.size()]));
					((CombinedButtonsGroupWrapper)control).setDisabledFields(withSystemDisabled(disabledReceiverServiceLabels.toArray(new EEnumLabel[disabledReceiverServiceLabels.size()])));
					// Reapplies the pairing rules on top of the state just set; its disabled sets
					// also pass through withSystemDisabled, so system-disabled services stay among
					// them.
					onReceiverServicesChange();
					break;
				}
				case ADDRESS:
					strValue[0] = c.getAddress();
					strValue[1] = c.getPostalCode();
					strValue[2] = c.getCity();
					break;
				case PHONE_NR:
					strValue[0] = c.getPhoneNr();
					break;
				case PHONE_NR2:
					strValue[0] = c.getPhoneNr2();
					break;
				case GSM_TEL:
					strValue[0] = c.getGsmTel();
					break;
				case EMAIL:
					strValue[0] = c.getEmail();
					break;
				case EMAIL2:
					strValue[0] = c.getEmail2();
					break;
				case COD_ONLY:
					((Button)control).setSelection(c.getCashOnDeliveryOnly());
					break;
				case FAX_NR:
					strValue[0] = c.getFaxNr();
					break;
				case BANK_ACCOUNT_ID:
					strValue[0] = c.getBankAccoutID();
					break;
				case INFO:
					strValue[0] = c.getDescription();
					break;
			}
			if(control instanceof Text) {
				Text fld = (Text) control;
				fld.setText(strValue[0]);
			} else if(control instanceof AddressComposite) {
				// The country code comes from the record itself, not from strValue, and goes to
				// the composite with the three address parts.
				ECountryCode countryCode = ECountryCode.getValueOfSafely(c.getCountryCode());
				AddressComposite fld = (AddressComposite) control;
				fld.setValues(strValue[0], strValue[1], strValue[2], countryCode);
			}
		}
		// Every load returns to the first tab.
		m_tabFolder.setSelection(0);
	}

	@Override
	protected void updateRecordFromInterface(Customer record) {
		String[] strValue = new String [5];
		for(EEditorFieldsAddressListView field:EEditorFieldsAddressListView.values()) {
			strValue[0] = EMPTY_STRING;
			strValue[1] = EMPTY_STRING;
			strValue[2] = EMPTY_STRING;
			strValue[3] = EMPTY_STRING;
			strValue[4] = EMPTY_STRING;
			Control control = getPageControls().get(field);
			if(control instanceof Text) {
				Text fld = (Text) control;
				strValue[0] = fld.getText();
			} else if(control instanceof AddressComposite) {
				AddressComposite fld = (AddressComposite) control;
				Address address = fld.getAddress();
				strValue[0] = address.getStreetAddress();
				strValue[1] = address.getPostalCode();
				strValue[2] = address.getPostalCodeWithSuffix();
				strValue[3] = address.getCity();
				strValue[4] = address.getCountryCode().name();
			}
			switch (field) {
				case CUSTOMER_NAME:
					record.setName(strValue[0]);
					// The display name is cleared each time the name is written.
					record.setDisplayName(EMPTY_STRING);
					break;
				case CUSTOMER_PIB:
					record.setPIB(strValue[0]);
					break;
				case CUSTOMER_COMPANY_NUMBER:
					record.setCompanyNumber(strValue[0]);
					break;
				case CONTACT_NAME:
					record.setContactPerson(strValue[0]);
					break;
				case CARGONET_ID:
					record.setCargoNetID(CommonUtils.parseIntSafely(strValue[0],0, 0));
					break;
				case RECEIVER_SERVICES: {
					EEnumLabel[] receiverServicesSelectionFields = ((CombinedButtonsGroupWrapper)control).getSelectionFields();
					record.setReceiverServices(DataProvider.getInstance().getDBHandlerCustomer().convertReceiverServicesToString(receiverServicesSelectionFields));
					break;
				}
				case ADDRESS:
					record.setAddress(strValue[0]);
					record.setPostalCode(strValue[1]);
					record.setPostalCodeWithSuffix(strValue[2]);
					record.setCity(strValue[3]);
					record.setCountryCode(strValue[4]);
					// For countries without postal codes, the postal code is blanked even if the
					// user typed one; the suffixed form stored at 358 is kept.
					if(!CountryCodeUtils.getCountryCode(record.getCountryCode()).countryHasPostalCodes())
						record.setPostalCode(""); //$NON-NLS-1$
					break;
				case PHONE_NR:
					record.setPhoneNr(strValue[0]); 
					break;
				case PHONE_NR2:
					record.setPhoneNr2(strValue[0]);
					break;
				case GSM_TEL:
					record.setGsmTel(strValue[0]);
					break;
				case EMAIL:
					// Addresses are split and rejoined with EMAIL_SEPARATOR. This is the same
					// separator populateMissingRequiredFieldsList passes to the validity check at
					// 434.
					record.setEmail(StringUtils.join(MailUtils.separateMailAddresses(strValue[0], false), AbstractShipmentEditorView.EMAIL_SEPARATOR, true, true));
					break;
				case EMAIL2:
					record.setEmail2(StringUtils.join(MailUtils.separateMailAddresses(strValue[0], false), AbstractShipmentEditorView.EMAIL_SEPARATOR, true, true));
					break;
				case COD_ONLY:
					record.setCashOnDeliveryOnly(((Button)control).getSelection());
					break;
				case FAX_NR:
					record.setFaxNr(strValue[0]);
					break;
				case BANK_ACCOUNT_ID:
					record.setBankAccoutID(strValue[0]);
					break;
				case INFO:
					record.setDescription(strValue[0]);
					break;
			}
	}
	}

	@Override
	protected EApplicableType isApplicableType(AbstractRecordType object) {
		// Anything other than a Customer is NOT_APPLICABLE, which makes updateInterfaceFromRecord
		// return early.
		return object instanceof Customer ? EApplicableType.MAIN_TYPE : EApplicableType.NOT_APPLICABLE;
	}

	@Override
	protected Customer _internalCreateRecord() {
		return DataTypesFactory.createCustomer();
	}
	
	@Override
	public void setFocus() {
		super.setFocus();
		// Focuses the control of the first enum value, which createPartControlContent always
		// creates.
		getPageControls().get(EEditorFieldsAddressListView.values()[0]).setFocus();
	}

	@Override
	protected List<String> _internalPopulateMissingRequiredFieldsList(Customer c) {
		return populateMissingRequiredFieldsList(c);
	}

	/**
	 * Static, so it can check a Customer without a view instance. It returns readable problem
	 * strings, and an empty list means nothing is missing. For a country without postal codes it
	 * also blanks the record's postal code.
	 */
	public static final List<String> populateMissingRequiredFieldsList(Customer c) {
		List<String> list = new ArrayList<String>();
		for(EEditorFieldsAddressListView fld:EEditorFieldsAddressListView.values()) {
			boolean checked = false;
			// The bank account is format-checked only when the workspace is configured for
			// CITY_EXPRESS_SERBIA and the value is non-empty and not the one literal excluded
			// here. It is never checked as a required field.
			if(EEditorFieldsAddressListView.BANK_ACCOUNT_ID.equals(fld)) {
				if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
					String bankAccoutID = c.getBankAccoutID();
					if(bankAccoutID.length() > 0 && !bankAccoutID.equals("000-0000000000000-00")) {  //$NON-NLS-1$
						if(!CommonUtils.checkBankAccountNr(bankAccoutID))
							list.add(String.format("%s: %s", fld.getLabelText(), Messages.LoginView_3)); //$NON-NLS-1$
					}
				}
				// Marking the field checked makes the generic required-field test at 450 skip it,
				// even if it is required; the two email fields below do the same.
				checked = true;
			}
			
			// Non-empty emails must pass validation with the same separator used when saving; an
			// empty email is accepted here.
			if(EEditorFieldsAddressListView.EMAIL.equals(fld)) {
				String email = c.getEmail();
				if(email!= null && email.length()>0) {
					if(!CommonUtils.isEmailAddressValid(email, AbstractShipmentEditorView.EMAIL_SEPARATOR, true)) {
						list.add(String.format("%s: %s", fld.getLabelText(), email)); //$NON-NLS-1$
					}
				}
				checked = true;
			}
			if(EEditorFieldsAddressListView.EMAIL2.equals(fld)) {
				String email = c.getEmail2();
				if(email!= null && email.length()>0) {
					if(!CommonUtils.isEmailAddressValid(email, AbstractShipmentEditorView.EMAIL_SEPARATOR, true)) {
						list.add(String.format("%s: %s", fld.getLabelText(), email)); //$NON-NLS-1$
					}
				}
				checked = true;
			}

			if(!checked && fld.isRequired()) {
				checked = false;
				String string = null;
				switch (fld) {
					case CUSTOMER_NAME:
						string = c.getName();
						break;
					case CUSTOMER_PIB:
						string = c.getPIB();
						break;
					case CUSTOMER_COMPANY_NUMBER:
						string = c.getCompanyNumber();
						break;
					case CONTACT_NAME:
						string = c.getContactPerson();
						break;
					// Integer.toString never yields an empty string, so a required CargoNet ID
					// always passes, including 0.
					case CARGONET_ID:
						string = Integer.toString(c.getCargoNetID());
						break;
					case RECEIVER_SERVICES:
						string = c.getReceiverServices();
						break;
					// The address reports each missing part as its own entry and sets checked, so
					// the generic label-only entry at 518 is not added as well.
					case ADDRESS:
						if(c.getAddress().length() == 0) {
							list.add(String.format("%s: %s", fld.getLabelText(), AddressComposite.ADDRESS)); //$NON-NLS-1$
						}
						if(c.getPostalCode().length() == 0 || c.getCity().length() == 0) {
							// Countries with postal codes need both postal code and city.
							// Elsewhere, the postal code is cleared on the record and only a blank
							// city is reported.
							if(CountryCodeUtils.getCountryCode(c.getCountryCode()).countryHasPostalCodes())
								list.add(String.format("%s: %s", fld.getLabelText(), AddressComposite.POSTAL_CODE_AND_CITY)); //$NON-NLS-1$
							else {
								c.setPostalCode(""); //$NON-NLS-1$
								if(c.getCity() == null || c.getCity().trim().length()==0)
									list.add(String.format("%s: %s", fld.getLabelText(), AddressComposite.POSTAL_CODE_AND_CITY)); //$NON-NLS-1$
							}
						}
						if(c.getCountryCode().length() == 0)
							list.add(String.format("%s: %s", fld.getLabelText(), AddressComposite.COUNTRY)); //$NON-NLS-1$
						checked = true;
						break;
					case PHONE_NR:
						string = c.getPhoneNr();
						break;
					case PHONE_NR2:
						string = c.getPhoneNr2();
						break;
					case GSM_TEL:
						string = c.getGsmTel();
						break;
					case EMAIL:
						string = c.getEmail();
						break;
					case EMAIL2:
						string = c.getEmail2();
						break;
					case COD_ONLY:
						checked = true;
						break;
					case FAX_NR:
						string = c.getFaxNr();
						break;
					case BANK_ACCOUNT_ID:
						checked = true;
						break;
					case INFO:
						string = c.getDescription();
						break;
				}
				// A field counts as present when its value is non-null and non-empty; otherwise
				// only its label is listed.
				if(!checked) checked = string != null && string.length()>0;
				if(!checked) list.add(fld.getLabelText());
			}
		}

		return list;
	}

	@Override
	protected void onUserLogin() {
		// When abroad shipping is allowed, the address control gets the allowed countries in
		// profile order without duplicates. The default country is appended if the profile omits
		// it. Otherwise initialize receives null.
		AddressComposite control = (AddressComposite)getPageControls().get(EEditorFieldsAddressListView.ADDRESS);
		UserProfile profile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		if (profile.getAbroadShippingAllowed()) {
			boolean localCountryIncluded = false;
			ECountryCode defaultCountryCode = AppConfiguration.getInstance().getDefaultCountryCode();
			List<Country> countries = new ArrayList<Country>();
			for (Country country: profile.getCountriesAllowedArray()) {
				if (!countries.contains(country)) {
					countries.add(country); 
					// Once the default country has been seen, the code lookup is skipped for the
					// remaining countries.
					if (!localCountryIncluded) {
						ECountryCode code = ECountryCode.getValueOfSafely(country.getCode());
						if (code == defaultCountryCode) {
							localCountryIncluded = true;
						}
					}
				}
			}
			if (!localCountryIncluded) {
				Country country = DataTypesFactory.createCountry(defaultCountryCode.name(), true);
				countries.add(country);
			}	
			control.initialize(countries.toArray(new Country[countries.size()]));
		} else {
			control.initialize(null);
		}
	}

	@Override
	protected void postRecordSaved(Customer record) {
		// If the workspace profile asks for it, a fresh record is opened after each successful
		// save.
		if(SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile().getEditorCustomerSaveOpensNew())
			createNewRecord(false);
	}

	@Override
	public String getDeleteQuestionCustomText() {
		// The delete confirmation is formatted with the current record's name.
		return String.format(Messages.AddressEditorView_0, getRecord().getName());
	}
}
