/*
 * Builds and drives the editor form for a single retoure recipient record.
 * createPartControlContent creates one widget per editor-field enum constant and stores it in the
 * page-controls map. updateInterfaceFromRecord, updateRecordFromInterface, setFocus and
 * onUserLogin later read widgets back from that map by the same constant, so the map must be
 * filled before any of them runs. Values flow from the record into the widgets when a record is
 * shown and back into the record on save. populateMissingRequiredFieldsList checks a record
 * against the country-dependent requiredness rules.
 */
package rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook;

import e10.AbstractRecordType;
import e10.Country;
import e10.RetoureRecipient;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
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
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.exchange.mail.MailUtils;

/***
 * 
 * Editor for the "retoure recipients" data
 *
 */
public class RetoureRecipientEditorView  extends AbstractRecordEditorView<RetoureRecipient>  {
	
	/**
	 * The identifier is the simple class name, "RetoureRecipientEditorView".
	 */
	public static final String ID = RetoureRecipientEditorView.class.getSimpleName();
	
	/**
	 * Holds the single tab so that updateInterfaceFromRecord can bring it back to the front.
	 */
	private TabFolder m_tabFolder;
	
	public RetoureRecipientEditorView() {
		super();
		// Registers the label and tooltip text for the new, save, clone and delete toolbar
		// commands in the inherited map.
		final Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();				
		toolbarItemsMap.put(EToolBar.NEW, new CommandToolbarItem(Messages._C_NEW_CLIENT, 
				Messages.AddressEditorView_KreiranjeNovogKlijenta));
		toolbarItemsMap.put(EToolBar.SAVE, new CommandToolbarItem(Messages._C_SAVE, 
				Messages._C_SAVE_CHANGES));
		toolbarItemsMap.put(EToolBar.CLONE, new CommandToolbarItem(Messages._C_CLONE, 
				Messages.AddressEditorView_SacuvajKaoNovogKlijenta));
		toolbarItemsMap.put(EToolBar.DELETE, new CommandToolbarItem(Messages._C_DELETE,  
				Messages.AddressEditorView_ObrisiKlijenta));
	}

	@Override
	public void createPartControlContent(Composite parent, FormToolkitHelper toolkit)
			throws ExpeditException {
		m_tabFolder = toolkit.createTabFolder(parent);		
		final TabItem[] tabItems = new TabItem[1];
				
		tabItems[0] = toolkit.createTabItem(m_tabFolder, Messages._LBL_CLIENT_DATA);
		Composite tabComposite = toolkit.createComposite(m_tabFolder, SWT.NONE, 2,								
								20, 20, 
								25, 10, 
								true, true);
		tabItems[0].setControl(tabComposite);
		
		// Every enum constant must be handled by the switch below; a constant added without a case
		// makes the default branch throw IllegalStateException.
		for (EEditorFieldsRetoureRecipientListView eField : EEditorFieldsRetoureRecipientListView.values()) {
			Control ctl;
			Label lbl;
			Composite composite = tabComposite;
			String lblText = eField.getLabelText();	
			
			switch (eField) {	
				case NAME:	
					case CONTACT_NAME:
						case EMAIL:
							lbl = toolkit.createLabel(composite, lblText);
							ctl = toolkit.createText(composite, true);
							break;
				case ADDRESS:
					lbl = toolkit.createLabel(composite, lblText, true, 5);
					List<ModifyListener> listeners = new ArrayList<>();
					listeners.add(getDirtyTextListener());					
					// The address widget receives the dirty listener at construction, since the
					// Text-only listener step below skips it.
					ctl = new AddressComposite(composite, listeners, eField.isRequired());
					break;										
				case PHONE_NR:
					case GSM_TEL:
						lbl = toolkit.createLabel(composite, lblText);
						// When Serbia is the default country, both phone fields are visible and
						// take the first branch. Otherwise they are created with the other
						// overload and hidden further down.
						if (eField.isVisible()) {
							ctl = toolkit.createText(composite, 2);
						} else {
							ctl = toolkit.createText(composite, true);
						}
						
						break;									
				default:
					throw new IllegalStateException("Components not initialized.");		
			}		
			
			
			// Required fields are marked by a bold label.
			if (eField.isRequired()) {
				GUIUtils.setFontBold(lbl);
			}
			
			if (!eField.isVisible()) {
				GUIUtils.setControlVisible(lbl, false);
			}
			
			// Only plain text widgets get the dirty listener and the length limit here; for
			// example NAME is limited to 35 characters and EMAIL to 70.
			if (ctl instanceof Text) {
				((Text)ctl).addModifyListener(getDirtyTextListener());
				if (eField.getMaxLenth() > 0) {
					((Text)ctl).setTextLimit(eField.getMaxLenth());
				}
			}
			
			if (!eField.isVisible()) {
				GUIUtils.setControlVisible(ctl, false);
			}
			
			getPageControls().put(eField, ctl);
		}  	
		
		// Listens for selections coming from the retoure recipient list view.
		registerCustomSelectionListener(RetoureRecipientListView.ID);
	}

	@Override
	protected void updateInterfaceFromRecord(RetoureRecipient record, EApplicableType type) {
		// Only a RetoureRecipient, which isApplicableType classifies as MAIN_TYPE, is copied into
		// the form.
		if (!EApplicableType.MAIN_TYPE.equals(type)) {
			return;
		}
		String[] strValue = new String[3];			
		for (EEditorFieldsRetoureRecipientListView field : EEditorFieldsRetoureRecipientListView.values()) {			
			Control control = getPageControls().get(field);										

			// The buffer is reset for each field so that a value from the previous field never
			// leaks into the next widget.
			strValue[0] = EMPTY_STRING;
			strValue[1] = EMPTY_STRING;
			strValue[2] = EMPTY_STRING;
			
			switch (field) {
				case NAME:					
					strValue[0] = record.getName();	
					break;
								
				case CONTACT_NAME:					
					strValue[0] = record.getContactPerson();		
					break;
								
				case ADDRESS: 
					strValue[0] = record.getAddress();
					strValue[1] = record.getPostalCode();				
					strValue[2] = record.getCity();										
					break;
				
				case PHONE_NR:					 
					strValue[0] = record.getPhoneNr();
					break;
					
				case GSM_TEL:
					strValue[0] = record.getGsmTel();
					break;
					
				case EMAIL:
					strValue[0] = record.getEmail();
					break;
			}								
			
			if (control instanceof Text) {
				Text fld = (Text)control;					
				fld.setText(strValue[0]);					
			} else if (control instanceof AddressComposite) {
				// The stored country code string is converted leniently, and the address widget
				// receives the address, postal code, city and that code together.
				ECountryCode countryCode = ECountryCode.getValueOfSafely(record.getCountryCode());								
				AddressComposite fld = (AddressComposite)control;				
				fld.setValues(strValue[0], strValue[1], strValue[2], countryCode);				
			}				
		}				
		
		// Brings the only tab to the front after filling.
		m_tabFolder.setSelection(0);
	}

	@Override
	protected void updateRecordFromInterface(RetoureRecipient record) {		
		// Five slots cover the address case (street, postal code, postal code with suffix, city
		// and country name); plain text fields use only slot 0.
		String[] strValue = new String[5];
		for (EEditorFieldsRetoureRecipientListView field : EEditorFieldsRetoureRecipientListView.values()) {			
			strValue[0] = EMPTY_STRING;
			strValue[1] = EMPTY_STRING;
			strValue[2] = EMPTY_STRING;
			strValue[3] = EMPTY_STRING;
			strValue[4] = EMPTY_STRING;
					
			Control control = getPageControls().get(field);						
			
			if (control instanceof Text) {
				Text fld = (Text)control;
				strValue[0] = fld.getText();							
			} else if (control instanceof AddressComposite) {				
				AddressComposite fld = (AddressComposite)control;		
				Address address = fld.getAddress();
				strValue[0] = address.getStreetAddress();
				strValue[1] = address.getPostalCode();
				strValue[2] = address.getPostalCodeWithSuffix();
				strValue[3] = address.getCity();
				strValue[4] = address.getCountryCode().name();
			}							
			
			switch (field) {
				case NAME:
					record.setName(strValue[0]);
					break;
										
				case CONTACT_NAME:
					record.setContactPerson(strValue[0]);
					break;
					
				case ADDRESS: 
					record.setAddress(strValue[0]);
					record.setPostalCode(strValue[1]);				
					// The city comes from slot 3, not slot 2, because slot 2 holds the postal code
					// with suffix.
					record.setCity(strValue[3]);
					record.setCountryCode(strValue[4]);
					// For a country without postal codes, the postal code just copied is cleared,
					// so only the street, city and country remain stored.
					if (!CountryCodeUtils.getCountryCode(record.getCountryCode()).countryHasPostalCodes()) {
						record.setPostalCode("");
					}
					break;
				
				case PHONE_NR:
					record.setPhoneNr(strValue[0]);
					break;
					
				case GSM_TEL:
					record.setGsmTel(strValue[0]);
					break;
					
				case EMAIL:					
					// The entered addresses are split and rejoined with the shipment editor's
					// separator before being stored.
					record.setEmail(StringUtils.join(
							MailUtils.separateMailAddresses(strValue[0], false),
							AbstractShipmentEditorView.EMAIL_SEPARATOR, true, true));
					break;
			}
		}		
	}

	@Override
	protected EApplicableType isApplicableType(AbstractRecordType object) {		
		// Any other record type is ignored by updateInterfaceFromRecord.
		return (object instanceof RetoureRecipient) 
				? EApplicableType.MAIN_TYPE : EApplicableType.NOT_APPLICABLE;
	}

	@Override
	protected RetoureRecipient _internalCreateRecord() {		
		return DataTypesFactory.createRetoureRecipient();
	}
	
	@Override
	public void setFocus() {
		// After the inherited handling, focus goes to the widget of the first enum constant, NAME.
		super.setFocus();	
		
		getPageControls().get(
				EEditorFieldsRetoureRecipientListView.values()[0]).setFocus();
	}
	
	@Override
	protected List<String> _internalPopulateMissingRequiredFieldsList(
			RetoureRecipient c) {		
		return populateMissingRequiredFieldsList(c);
	}
	
	/**
	 * Returns one human-readable entry per problem, or an empty list when the record passes. EMAIL
	 * is only format-checked, and only when it is non-empty, whatever its requiredness; the other
	 * fields are checked only when required. For example, an email "abc" that fails the format
	 * check yields "<email label>: abc". If NAME and ADDRESS are required, an empty name yields
	 * the bare name label and an empty street yields "<address label>: " followed by the ADDRESS
	 * text.
	 */
	public static final List<String> populateMissingRequiredFieldsList(RetoureRecipient record) {
		List<String> list = new ArrayList<>();
			
		for (EEditorFieldsRetoureRecipientListView fld : EEditorFieldsRetoureRecipientListView.values()) {
			boolean checked = false;
			if (EEditorFieldsRetoureRecipientListView.EMAIL.equals(fld)) {
				String email = record.getEmail();
				if ((email != null) && (email.length() > 0) && 
						!CommonUtils.isEmailAddressValid(email, AbstractShipmentEditorView.EMAIL_SEPARATOR, true)) {
					list.add(String.format("%s: %s", fld.getLabelText(), email));
				}				
				
				checked = true;
			} 
			
			// The checked flag set by the EMAIL branch keeps the email out of the generic required
			// check below.
			if (!checked && fld.isRequired()) {
				checked = false;
				String string = null;
						
				switch (fld) {
					case NAME:
						string = record.getName();
						break;							
												
					case CONTACT_NAME:
						string = record.getContactPerson();
						break;
						
					case ADDRESS:
						if (record.getAddress().length() == 0) {
							list.add(String.format("%s: %s", fld.getLabelText(), 
									AddressComposite.ADDRESS));
						}
						if (record.getPostalCode().length() == 0 || record.getCity().length() == 0) {
							// When the postal code or city is missing, a country with postal codes
							// reports both together. A country without postal codes has the
							// record's postal code cleared as a side effect and only reports a
							// blank city.
							if (CountryCodeUtils.getCountryCode(record.getCountryCode()).countryHasPostalCodes()) {
								list.add(String.format("%s: %s", fld.getLabelText(), 
										AddressComposite.POSTAL_CODE_AND_CITY));
							} else {
								//the country does not have postal codes...
								record.setPostalCode("");
								if (record.getCity() == null || record.getCity().trim().length() == 0) {
									list.add(String.format("%s: %s", fld.getLabelText(), 
										AddressComposite.POSTAL_CODE_AND_CITY));
								}
							}
							
						}
						
						if (record.getCountryCode().length() == 0) {
							list.add(String.format("%s: %s", fld.getLabelText(), 
									AddressComposite.COUNTRY));
						}
						
						// The address entries were already added directly above, so the generic
						// empty-value test is skipped.
						checked = true;
						break;
						
					case PHONE_NR:
						string = record.getPhoneNr();
						break;
						
					case GSM_TEL: 
						string = record.getGsmTel();
						break;
						
					case EMAIL:
						string = record.getEmail();
						break;
						
					default:
						break; 
				}
								
				// For the remaining fields, a null or empty value counts as missing and adds the
				// bare label.
				if (!checked) {
					checked = string != null && string.length() > 0;
				}
				
				if (!checked) {
					list.add(fld.getLabelText());
				}
			}						
		}								
		
		return list;
	}
	
	/**
	 * Load countries into the country combo box of the address field.
	 */
	@Override
	protected void onUserLogin() {		
		// Assumes createPartControlContent has already stored an AddressComposite under ADDRESS.
		AddressComposite control = (AddressComposite) getPageControls()
				.get(EEditorFieldsRetoureRecipientListView.ADDRESS);
		
		UserProfile profile = SessionDataProvider.getInstance().getDataProvider().
				getUserProfile();			
		if (profile.getAbroadShippingAllowed()) {
			boolean localCountryIncluded = false;
			ECountryCode defaultCountryCode = AppConfiguration.getInstance().getDefaultCountryCode();			
			List<Country> countries = new ArrayList<>();				
			
			// Duplicates in the profile's allowed countries are dropped in first-seen order, while
			// the loop notes whether the default country appears.
			for (Country country : profile.getCountriesAllowedArray()) {
				if (!countries.contains(country)) {
					countries.add(country);
					if (!localCountryIncluded) {
						ECountryCode code = ECountryCode.getValueOfSafely(country.getCode());
						if (code == defaultCountryCode) {							
							localCountryIncluded = true;
						}
					}
				}
			}			
			
			// If the profile omitted the default country, a Country for it is appended at the end,
			// so the default country is always offered.
			if (!localCountryIncluded) {
				Country country = DataTypesFactory.createCountry(
						defaultCountryCode.name(), true);
				countries.add(country);
			}
			 
			control.initialize(countries.toArray(
					new Country[countries.size()]));
		} else { 
			// Without abroad shipping, the widget is initialized with null instead of a country
			// list.
			control.initialize(null);
		}
	}
	
	@Override
	protected void postRecordSaved(RetoureRecipient record) {
		// When the workspace profile asks for it, a fresh record is created after each save.
		if (SessionDataProvider.getInstance().getDataProvider().getUserProfile().
				getWorkspaceConfigurationProfile().getEditorCustomerSaveOpensNew()) {
			createNewRecord(false);
		}
	}
	
	@Override
	public String getDeleteQuestionCustomText() {		
		// The record's name is substituted into the delete confirmation text.
		return String.format(Messages.AddressEditorView_0, getRecord().getName());
	}

}
