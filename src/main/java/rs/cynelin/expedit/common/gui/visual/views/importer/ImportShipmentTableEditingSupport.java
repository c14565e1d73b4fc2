/*
 * Supplies the cell editor and the value conversion for one column of the shipment import table.
 * The constructor picks a single CellEditor from the column's field: free text, a checkbox, or a
 * combo filled from postal codes, allowed countries, services, billing options, box sizes, retoure
 * recipients or B2C shipment types. JFace then calls canEdit, getCellEditor, getValue and setValue
 * for each row. getValue turns an ImportShipmentEntry field into the editor's value type (String,
 * Boolean, or combo index). setValue writes the result back, mostly by reading the combo's text
 * and mapping a label to a stored code. The user profile's abroad-shipping flag is read in the
 * constructor, getValue and setValue, and it decides the editor kind for the receiver postal code
 * and country columns.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.BillingOption;
import e10.Country;
import e10.RetoureRecipient;
import e10.Service;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Control;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.utils.ImportDataUtils;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo.CComboListenerRetoureRecipient;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo.CComboListenerString;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EB2CShipmentType;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.PostalCode;

/**
 * Editing support for one column of the shipment import table;
 * works with ImportShipmentEntry.
 */
public class ImportShipmentTableEditingSupport extends EditingSupport {
  /**
   * Column this instance edits; every switch in the class branches on it.
   */
  private final EImportShipmentConnectingField m_field;
  /**
   * Built once in the constructor and shared by every row of the column; setValue casts its
   * control to CCombo and getComboIndex casts it to ComboBoxCellEditor, which holds only for the
   * combo cases.
   */
  private CellEditor m_cellEditor;  // editor for selected column
  
	public ImportShipmentTableEditingSupport(TableViewer viewer, EImportShipmentConnectingField field) {
		super(viewer);

		// Read once at construction; the editor chosen here must match the branches getValue and
		// setValue take later from their own reads of the same flag.
		UserProfile userProfile = DataProvider.getInstance().getUserProfile(); 
    boolean abroadShipping = userProfile.getAbroadShippingAllowed();
		
		m_field = field;

		// process all possible cases		
		switch (m_field) {

		// abroad shipping -> user text input, otherwise postal code selection
		case RECEIVER_POSTAL_CODE_AND_CITY:
			// With abroad shipping allowed the value is typed freely; otherwise the user picks
			// from the known postal code list.
			if(abroadShipping) {
        m_cellEditor = new TextCellEditor(viewer.getTable());
			} else {
				// user checks/selects postal code (PLZ)
	      List<String> list = new ArrayList<String>();
	      for(PostalCode pc : PostalCode.getPostalCodes()) {
	        // getComboIndex finds a row's current value only if the entry's formatted field equals
	        // one of these strings exactly; otherwise the combo opens with index -1.
	        list.add(PostalCode.getPostalCodeCityFormatted(pc.getPostalCode(), pc.getCity()));
	      }
	      String[] plzCodes = list.toArray(new String[list.size()]);
	      
	      // Read-only drop-down; the shared CComboListenerString gets the same item list and is
	      // registered for both mouse and key events.
	      m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), plzCodes, SWT.DROP_DOWN | SWT.READ_ONLY);
	      Control control = m_cellEditor.getControl();
	      CComboListenerString keyMouseListener = new CComboListenerString((CCombo)control, list, Messages.CComboPLZKeyListener_0);
	      control.addMouseListener(keyMouseListener);
	      control.addKeyListener(keyMouseListener);				
			}
			break;
			
		// user selects country code
		case RECEIVER_COUNTRY_CODE: 			
			if(abroadShipping) {
				List<String> listCountries = new ArrayList<String>();
				
				// Each allowed country becomes an item "abbrev - name"; setValue splits the chosen
				// text at "-" and looks up the first piece, so this format and that split must
				// stay in step.
				for(Country country : userProfile.getCountriesAllowedArray()) {
					ECountryCode countryCode = CountryCodeUtils.getCountryCode(country.getCode());
					listCountries.add(String.format("%s - %s", countryCode.getCountryCodeAbbrev(), countryCode.getCountryName()));				
				}

				String[] items = listCountries.toArray(new String[listCountries.size()]);

				m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), items, SWT.DROP_DOWN | SWT.READ_ONLY);
				Control controlCountries = m_cellEditor.getControl();
				CComboListenerString keyMouseListenerCountries = new CComboListenerString((CCombo)controlCountries, listCountries, Messages.CComboPLZKeyListener_0);
				controlCountries.addMouseListener(keyMouseListenerCountries);
				controlCountries.addKeyListener(keyMouseListenerCountries);					
	  		} else {
        // Without abroad shipping the country code is plain text, and setValue stores the String
        // as given.
        m_cellEditor = new TextCellEditor(viewer.getTable());
			}
			break;
			
		// boolean fields
		// One column with checkbox 
		case IS_DOCUMENT:
		case SERVICE_PICKUP_ORDER:
		case SERVICE_PAYMENT_BY_RECEIVER:
		case SERVICE_DELIVERY_ON_SATURDAY:
		case SERVICE_DOCUMENTS_RETURN:
		case SERVICE_PERSONAL_DELIVERY:
		case SERVICE_CASH_ON_DELIVERY:
		case CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY:
		case SERVICE_RETD_ON_DEMAND: 		
		case SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO:
		case SERVICE_NOTIFICATION_RECEIVER_SMS:
		case SERVICE_NOTIFICATION_RECEIVER_EMAIL:
		case SERVICE_NOTIFICATION_SENDER_SMS:
		case SERVICE_NOTIFICATION_SENDER_EMAIL:
		case SERVICE_DROPBOX_DELIVERY:
		case SERVICE_B2CPARTNER_CONNECTED_SHIPMENT:
		case SERVICE_B2CPARTNER_SEPARATE_SHIPMENT:
			// One checkbox editor serves all these flags; getValue hands it a Boolean and setValue
			// stores it back as "1" or "0".
			m_cellEditor = new CheckboxCellEditor(viewer.getTable(), SWT.CHECK | SWT.READ_ONLY);
			break;

		// select one from list:
		case SERVICE_CODE:
			List<String> list = new ArrayList<String>();
			List<Service> allServices = DataProvider.getInstance().getServices();
			for (Service service:allServices) {
				// Only enabled services in group GRP_DELIVERY_OPTION whose code
				// classifyServiceCode recognises get an item; the item is the label, not the code.
				if ("GRP_DELIVERY_OPTION".equals(service.getServiceGroupName())  && service.getEnabled()) {
					ImportServiceCode serviceCode = ImportDataUtils.classifyServiceCode(service.getCode());
					if (serviceCode != null)
						list.add(serviceCode.getServiceCode().getLabel());
				}
			}
			
			// Not read-only, so text can be typed; setValue passes whatever text the combo holds
			// back to classifyServiceCode.
			m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), list.toArray(new String[list.size()]), SWT.NONE);
			m_cellEditor.getControl().addMouseListener(new CComboMouseListener());
			break;
			
		case BILL_BASE_TYPE:
			list = new ArrayList<String>();
			List<BillingOption> allOptions = DataProvider.getInstance().getBillingOptions(true);
			for (BillingOption option: allOptions) {
				if (!option.getEnabled())
					continue;
				
				// Only enabled options are listed; setValue maps the chosen label back by scanning
				// every EBillingOption, not just the enabled ones.
				EBillingOption billingOption = EBillingOption.getValueOfSafely(option.getCode());
				list.add(billingOption.getLabel());
			}
			m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), list.toArray(new String[list.size()]), SWT.NONE);
			m_cellEditor.getControl().addMouseListener(new CComboMouseListener());
			break;
			
		case BOXSIZE_WINEBOX:
			list = new ArrayList<String>();
			// All wine box labels, in enum order; setValue stores the matching common unit code.
			for (EWineBox option : EWineBox.values()) {
				list.add(option.getLabelText());
			}
			m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), list.toArray(new String[list.size()]), SWT.NONE);
			m_cellEditor.getControl().addMouseListener(new CComboMouseListener());			
			break;
			
		case BOXSIZE_DROPBOX:
			list = new ArrayList<String>();
			// All drop box size labels; setValue stores the matching box size code.
			for (EDropBoxSize option : EDropBoxSize.values()) {
				list.add(option.getLabelText());
			}
			m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), list.toArray(new String[list.size()]), SWT.NONE);
			m_cellEditor.getControl().addMouseListener(new CComboMouseListener());			
			break;
			
		// user selects postal code (PLZ) and city
		case SENDER_POSTAL_CODE_AND_CITY:
      // Same postal code combo as the receiver column, but with no abroad-shipping alternative.
      list = new ArrayList<String>();
      for(PostalCode pc : PostalCode.getPostalCodes()) {
        list.add(PostalCode.getPostalCodeCityFormatted(pc.getPostalCode(), pc.getCity()));
      }
      String[] plzCodes = list.toArray(new String[list.size()]);
      
      m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), plzCodes, SWT.DROP_DOWN | SWT.READ_ONLY);
      Control control = m_cellEditor.getControl();
      CComboListenerString keyMouseListener = new CComboListenerString((CCombo)control, list, Messages.CComboPLZKeyListener_0);
      control.addMouseListener(keyMouseListener);
      control.addKeyListener(keyMouseListener);
			break;

		case RETOURE_FULL_RECORD:
      List<String> listRetoureRcpts = new ArrayList<String>();
      for (RetoureRecipient rcpt : DataProvider.getInstance().getDBHandlerRetoureRecipient().getRecords()) {
        // Item text: name, address, postal code and city, then contact person, with phone and
        // mobile numbers in brackets.
        String entry = String.format("%s, %s, %s %s / %s [%s, %s]", //$NON-NLS-1$
            rcpt.getName(), rcpt.getAddress(), rcpt.getPostalCode(), rcpt.getCity(), 
            rcpt.getContactPerson(), rcpt.getPhoneNr(), rcpt.getGsmTel());
        listRetoureRcpts.add(entry);
      }      
      String[] arrayRetoureRcpts = listRetoureRcpts.toArray(new String[listRetoureRcpts.size()]);
      
      m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), arrayRetoureRcpts, SWT.DROP_DOWN | SWT.READ_ONLY);
      Control controlRetoureRcpts = m_cellEditor.getControl();
      // The listener gets its own fetch of the recipient records alongside the formatted strings
      // above.
      CComboListenerRetoureRecipient listenerRetoureRecipient = new CComboListenerRetoureRecipient((CCombo)controlRetoureRcpts, 
          DataProvider.getInstance().getDBHandlerRetoureRecipient().getRecords(), "TEST");

      // setValue has no branch that writes this field, so picking an item is not stored by this
      // class.
      controlRetoureRcpts.addMouseListener(listenerRetoureRecipient);
      controlRetoureRcpts.addKeyListener(listenerRetoureRecipient);
			break;

		case EXTENSION_B2CPARTNER_SHIPMENT_TYPE:
			// select one from list:			
			List<String> listB2CST = new ArrayList<String>();					
			// setValue maps the chosen label to the type's code.
			for (EB2CShipmentType option : EB2CShipmentType.values()) {				
				listB2CST.add(option.getLabel());
			}
			m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), listB2CST.toArray(new String[listB2CST.size()]), SWT.NONE);
			m_cellEditor.getControl().addMouseListener(new CComboMouseListener());			
			break;

		// all other fields: user text input
		default:
			// Text editor; getValue and setValue pass the formatted String through unchanged.
			m_cellEditor = new TextCellEditor(viewer.getTable());
			break;
		}		
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// The same instance is returned for every row.
		return m_cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {                
		// Editability depends only on the column, never on the row's data.
		return m_field.isEditable();
	}

	@Override
	protected Object getValue(Object element) {
		// Read again on each call; the branch taken must match the editor built in the
		// constructor.
		UserProfile userProfile = DataProvider.getInstance().getUserProfile(); 
    boolean abroadShipping = userProfile.getAbroadShippingAllowed();
  
		ImportShipmentEntry entry = (ImportShipmentEntry)element;

		switch (m_field) {
		case RECEIVER_POSTAL_CODE_AND_CITY:
			if(abroadShipping) {
				return entry.getFormattedField(m_field);
			} else {
				// Combo index of the row's value, or -1 when it isn't among the items.
				return getComboIndex(entry);				
			}
			
		case RECEIVER_COUNTRY_CODE:
			if(abroadShipping) {
				return getComboIndex(entry);				
			} else {
				return entry.getFormattedField(m_field);
			}
			
		case IS_DOCUMENT:
		case SERVICE_PICKUP_ORDER:
		case SERVICE_PAYMENT_BY_RECEIVER:
		case SERVICE_DELIVERY_ON_SATURDAY:
		case SERVICE_DOCUMENTS_RETURN:
		case SERVICE_PERSONAL_DELIVERY:
		case SERVICE_CASH_ON_DELIVERY:
		case CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY:
		case SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO:
		case SERVICE_NOTIFICATION_RECEIVER_SMS:
		case SERVICE_NOTIFICATION_RECEIVER_EMAIL:
		case SERVICE_NOTIFICATION_SENDER_SMS:
		case SERVICE_NOTIFICATION_SENDER_EMAIL:
		case SERVICE_RETD_ON_DEMAND:
		case SERVICE_DROPBOX_DELIVERY:
		case SERVICE_B2CPARTNER_CONNECTED_SHIPMENT:
		case SERVICE_B2CPARTNER_SEPARATE_SHIPMENT:		
			// Any value other than "0" shows as checked, including null or empty, because
			// "0".equals(null) is false.
			String field = entry.getFormattedField(m_field);
			if (!"0".equals(field)) {
				return true;
			}
			return false;

		case SENDER_POSTAL_CODE_AND_CITY:
		case RETOURE_FULL_RECORD:
		case SERVICE_CODE:
		case BILL_BASE_TYPE:  
		case BOXSIZE_WINEBOX:
		case BOXSIZE_DROPBOX:		
		case EXTENSION_B2CPARTNER_SHIPMENT_TYPE:
			return getComboIndex(entry);

		default:
			return entry.getFormattedField(m_field);
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		// A null value leaves the entry untouched and skips the refresh at the end.
		if (value == null) {
			return;                        
		}

		UserProfile userProfile = DataProvider.getInstance().getUserProfile(); 
		boolean abroadShipping = userProfile.getAbroadShippingAllowed();
  
		ImportShipmentEntry entry = (ImportShipmentEntry)element;
		

		switch (m_field) {

		case RECEIVER_POSTAL_CODE_AND_CITY:
			if(abroadShipping) {
				entry.setFieldValue(m_field, (String)value);
			} else {
				// user checks/selects postal code (PLZ)
		  	String t = ((CCombo)m_cellEditor.getControl()).getText(); 
		  	PostalCode c = PostalCode.getPostalCode(t); 
		  	if (c != null) { 
		  		// One combined cell feeds two separate entry fields, postal code and city, and
		  		// then clears the error on the combined field.
		  		entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE, c.getPostalCode()); 
		  		entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_CITY, c.getCity());		  		
		  		entry.setFieldState(m_field, EDataErrorState.NO_ERROR, false);
          		}								
			}
			break;
			
		case RECEIVER_COUNTRY_CODE:
			if(abroadShipping) {				
				String t = ((CCombo)m_cellEditor.getControl()).getText();
				// Example: the item "XX - Name" splits into ["XX", "Name"] and "XX" is looked up;
				// text that yields no pieces falls to the else branch.
				List<String> list = StringUtils.splitAsList (t, "-", true, true);				
				if (list.size() > 0) {
					ECountryCode code = CountryCodeUtils.getCountryCode(list.get(0));
					entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_COUNTRY_CODE, code.getCountryCodeAbbrev());
				} else {
					//setting "_UNDEFINED" as country code
					entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_COUNTRY_CODE, ECountryCode._UNDEFINED.getCountryCodeAbbrev());
					// An empty choice stores the undefined country code and marks the field as an
					// error.
					entry.setFieldState(m_field, EDataErrorState.ERROR, true);
				}				
			} else {
				entry.setFieldValue(m_field, (String)value);
			}
			break;
			
  	case CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY:
    	case IS_DOCUMENT:
		case SERVICE_PICKUP_ORDER:
		case SERVICE_PAYMENT_BY_RECEIVER:
		case SERVICE_DELIVERY_ON_SATURDAY:
		case SERVICE_DOCUMENTS_RETURN:
		case SERVICE_PERSONAL_DELIVERY: 
		case SERVICE_CASH_ON_DELIVERY:
    	case SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO:
    	case SERVICE_NOTIFICATION_RECEIVER_SMS:
    	case SERVICE_NOTIFICATION_RECEIVER_EMAIL:
    	case SERVICE_NOTIFICATION_SENDER_SMS:
    	case SERVICE_NOTIFICATION_SENDER_EMAIL:
    	case SERVICE_RETD_ON_DEMAND:            
      	case SERVICE_DROPBOX_DELIVERY:          
      	case SERVICE_B2CPARTNER_CONNECTED_SHIPMENT:
      	case SERVICE_B2CPARTNER_SEPARATE_SHIPMENT:      	 
			// Stores "1" or "0", so getValue's test against "0" reads it back as true or false.
			entry.setFieldValue(m_field, ((Boolean)value).booleanValue() ? "1" : "0");
			break;

		case SERVICE_CODE:
			// Cleared first, so text that classifyServiceCode rejects leaves the field empty
			// instead of keeping the old code.
			entry.setFieldValue(m_field, "");
			String t3 = ((CCombo)m_cellEditor.getControl()).getText();
			ImportServiceCode importServiceCode = ImportDataUtils.classifyServiceCode(t3);
			if (importServiceCode != null)
				entry.setFieldValue(m_field, importServiceCode.getImportValue());	
			break;
			
		case BILL_BASE_TYPE:
			// Cleared first; typed text that matches no label leaves the field empty.
			entry.setFieldValue(m_field, "");
			String t4 = ((CCombo)m_cellEditor.getControl()).getText(); 
			for (EBillingOption type : EBillingOption.values()) {
				if (type.getLabel().equals(t4)) {
					entry.setFieldValue(m_field, type.getExternalCode());
					break;
				}
			}
			break;
		
		case BOXSIZE_WINEBOX:
			entry.setFieldValue(m_field, "");
			String t5 = ((CCombo)m_cellEditor.getControl()).getText();
			for (EWineBox type: EWineBox.values()) {
				if (type.getLabelText().equals(t5)) {
					// Stored as a decimal string of the unit code, for example code 3 becomes "3".
					entry.setFieldValue(m_field, Integer.toString(type.getCommonUnitCode()));
					break;
				}
			}
			break;
			
		case BOXSIZE_DROPBOX:
			entry.setFieldValue(m_field, "");
			String t6 = ((CCombo)m_cellEditor.getControl()).getText();
			for (EDropBoxSize type: EDropBoxSize.values()) {
				if (type.getLabelText().equals(t6)) {
					// Same label-to-code mapping as the wine box case, using the box size code.
					entry.setFieldValue(m_field, Integer.toString(type.getBoxSizeCode()));
					break;
				}
			}
			break;
			
		case SENDER_POSTAL_CODE_AND_CITY:

		  	String t2 = ((CCombo)m_cellEditor.getControl()).getText(); 
		  	// Same lookup as the receiver postal code column, writing the sender postal code and
		  	// city fields instead.
		  	PostalCode c = PostalCode.getPostalCode(t2); 
		  	if (c != null) { 
		  		entry.setFieldValue(EImportShipmentConnectingField.SENDER_POSTAL_CODE, c.getPostalCode()); 
		  		entry.setFieldValue(EImportShipmentConnectingField.SENDER_CITY, c.getCity());		  		
		  		entry.setFieldState(m_field, EDataErrorState.NO_ERROR, false);
          		}	
			break;
		case EXTENSION_B2CPARTNER_SHIPMENT_TYPE:
			// Cleared first; with no matching label the field stays empty.
			entry.setFieldValue(m_field, "");
			String tB2CST = ((CCombo)m_cellEditor.getControl()).getText(); 
			for (EB2CShipmentType type : EB2CShipmentType.values()) {
				if (type.getLabel().equals(tB2CST)) {
					entry.setFieldValue(m_field, type.getCode());
					break;
				}
			}
			break;
			
		case RETOURE_FULL_RECORD:
			// Intentionally writes nothing for this column.
			break;
		default:			  
			// Text editors deliver a String, so the cast holds for the text-editor columns.
			entry.setFieldValue(m_field, (String)value);
			break;
		}
		
		// The selection is saved before refresh and restored after it, so the highlighted row
		// survives the redraw that makes changes like a split city field show up.
		ISelection selection = getViewer().getSelection();
		getViewer().refresh();
		getViewer().setSelection(selection);
	}

	/**
	 * Linear search for an exact match of the formatted field among the combo items; returns the
	 * first matching index, or -1 when nothing matches or the field is null.
	 */
	private int getComboIndex(ImportShipmentEntry entry) {
		String value = entry.getFormattedField(m_field);
		String[] entries = ((ComboBoxCellEditor)m_cellEditor).getItems();
		for (int i=0; i < entries.length; i++) {
			if (entries[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
