/*
 * Bosnian shipment editor that extends the shared shipment editor through its hooks, changing
 * layout, services, phone input, validation and save behaviour. createUserInterface routes the
 * billing, remark, parcel and reference fields into two extra columns, which getGroupComposite
 * then serves. Service hooks tie the on-demand return service to reference 1, and the cargo
 * service to the parcel count and billing choice, through the shared m_palletPreviousState flag.
 * Before a save it shows delivery-day hints and nags about the document collection service; after
 * a save it offers to merge the shipment with mergeable shipments of the same signature.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import e10.Customer;
import e10.Shipment;
import e10.WorkspaceConfigurationProfile;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.constraints.AppConstraints;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.listeners.PhoneNumberVerifyListener;
import rs.cynelin.expedit.common.gui.types.PhoneFormatDescriptor;
import rs.cynelin.expedit.common.gui.types.ServiceCustomizationDescriptor;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.ShipmentGUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.gui.visual.widgets.PaletteTypeSpinnerGroupComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences.ParcelReferenceComposite;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DeliveryDaysByPostalCode;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.EDaysOfWeek;
import rs.cynelin.expedit.datamodel.types.EPalettesPolicy;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;

/**
 * Shipment editor view for Bosnia and Herzegovina.
 *
 */
public class ShipmentEditorView_BA extends AbstractShipmentEditorView {
		
	/**
	 * Cargo selection remembered before pallet billing forces Cargo on; set on every record load
	 * and on each interactive switch to pallet billing, and read back when the user picks another
	 * billing option.
	 */
	private boolean m_palletPreviousState = false;
	
	/**
	 * Per-field override of the parent composite; only the seven fields put in createUserInterface
	 * are present, and every other field falls through to the base layout.
	 */
	private final Map<EEditorFieldsShipment, Composite> m_customControlParentCompositeMap = new HashMap<EEditorFieldsShipment, Composite>();
	
	public ShipmentEditorView_BA() {
		// disable Tab key traverse for Editor
		setTabFolderTraversalEnabled(false);
	}

	/**
	 * Builds two side-by-side columns inside the general-left group, each with a minimum width of
	 * 172, and registers them as parents for the custom fields before the base form is built.
	 */
	@Override
	protected void createUserInterface(FormToolkitHelper toolkit) {
		// custom parent groups for additional controls
		Composite c = getGroupComposite(FORM_GENERAL_LEFT);
		
		Composite cLeft  = toolkit.createComposite(c, SWT.NONE, 2, 2, SWT.NONE, 2, 6, true, true);
		Composite cRight = toolkit.createComposite(c, SWT.NONE, 2, 2, SWT.NONE, 2, 6, true, true);
		
		((GridData)cLeft.getLayoutData()).minimumWidth  = 172;
		((GridData)cRight.getLayoutData()).minimumWidth = 172;
		
		// Billing option, delivery remark and number of parcels go to the left column; the
		// merchant type and the three references go to the right.
		m_customControlParentCompositeMap.put(EEditorFieldsShipment.BILLING_OPTION, cLeft);
		m_customControlParentCompositeMap.put(EEditorFieldsShipment.DELIVERY_REMARK, cLeft);
		m_customControlParentCompositeMap.put(EEditorFieldsShipment.NUMBER_OF_PARCELS, cLeft);
		
		m_customControlParentCompositeMap.put(EEditorFieldsShipment.MERCHANT_TYPE, cRight);
		m_customControlParentCompositeMap.put(EEditorFieldsShipment.REFERENCE_1, cRight);
		m_customControlParentCompositeMap.put(EEditorFieldsShipment.REFERENCE_2, cRight);
		m_customControlParentCompositeMap.put(EEditorFieldsShipment.REFERENCE_3, cRight);
		
		// Filling the map before delegating means any getGroupComposite call made while the base
		// builds the form already sees the overrides.
		super.createUserInterface(toolkit);
	}


	@Override
	protected Composite getGroupComposite(EEditorFieldsShipment field) {
		// Overridden fields get their column composite; every other field, or a lookup made before
		// createUserInterface fills the map, gets the base group.
		Composite composite = m_customControlParentCompositeMap.get(field);
		if( composite!=null ){
			return composite;
		}
		return super.getGroupComposite(field);
	}


	/**
	 * Selects the "Receiver services" contracted by the customer; B2B and B2C exclude each other.
	 */
	@Override
	protected void postReceiverLoadedFromAddressBook(Shipment shipment, Customer customer) {
		// The customer's stored receiver-services string is turned into service codes; only
		// services the system enables are acted on.
		EServiceCode[] receiverServices = DataProvider.getInstance().getDBHandlerCustomer()
			.convertStringToReceiverServices(customer.getReceiverServices());
		
		for( EServiceCode serviceCode : receiverServices )
		{
			if( getServicesManager().isServiceEnabledBySystem(serviceCode) )
			{
				getServicesManager().setServiceSelection(serviceCode, true);
				
				EServiceCode opositeService = null;
				
				// Example: a customer listing B2B then B2C first gets B2B selected; the B2C pass
				// then selects B2C and clears B2B, so the later entry wins.
				if( serviceCode==EServiceCode.BUSINESS_TO_BUSINESS ){
					opositeService = EServiceCode.BUSINESS_TO_CUSTOMER;
				}
				if( serviceCode==EServiceCode.BUSINESS_TO_CUSTOMER ){
					opositeService = EServiceCode.BUSINESS_TO_BUSINESS;
				}
				if( getServicesManager().isServiceEnabledBySystem(opositeService)){
					getServicesManager().setServiceSelection(opositeService, false);
				}
			}
		}
		
		// The base handling runs after the service selections are made, so it sees them already
		// applied.
		super.postReceiverLoadedFromAddressBook(shipment, customer);
	}
	
	@Override
	protected boolean postRecordSaved_saveReceiver(){
		
		// Adds nothing; the receiver save decision is left entirely to the base class.
		return super.postRecordSaved_saveReceiver();
	}

	@Override
	protected void customizeServicesPostCreate() {
		// Each customization below is attached only when the system enables that service.
		if( getServicesManager().isServiceEnabledBySystem(EServiceCode.RETD_ON_DEMAND) )
		{
			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.RETD_ON_DEMAND);
			descriptor.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					// Checking the on-demand return service writes its label into reference 1 and
					// its cache, then locks the reference control; unchecking writes an empty
					// string to both and unlocks it.
					Button btn = (Button)e.widget; 
					Shipment shipment = getRecord(false);
					ParcelReferenceComposite parcelReferenceComposite = (ParcelReferenceComposite)getPageControls().get(EEditorFieldsShipment.REFERENCE_1);
					
					String ref1 = btn.getSelection() ? EServiceCode.RETD_ON_DEMAND.getLabel() : "";
					
					shipment.setReference1(ref1);
					shipment.setReference1Cache(ref1);					
					
					// The composite is refreshed from the shipment so it shows the reference just
					// written.
					parcelReferenceComposite.setReference(shipment);
					GUIUtils.setEnabledRecursive(parcelReferenceComposite, !btn.getSelection());
				}
			});
		}
		
		if( getServicesManager().isServiceEnabledBySystem(EServiceCode.CARGO) )
		{
			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.CARGO);
			// Swaps the number-of-parcels label between the given alternate text and the label's
			// current text when Cargo is toggled, the current text being captured once, here.
			SelectionListener listener = new ShipmentDependantFieldLabelModifyListener(
					this, EEditorFieldsShipment.NUMBER_OF_PARCELS, "Broj paleta",
					getPageLabels().get(EEditorFieldsShipment.NUMBER_OF_PARCELS).getText());
			descriptor.addSelectionListener(listener);
			
			// if EPalettesPolicy.SHIPMENT_BASED palettes policy
			if( EPalettesPolicy.getPolicyForUserProfile(DataProvider.getInstance().getUserProfile())==EPalettesPolicy.SHIPMENT_BASED )
			{
				// add listener to the cargo service selection
				descriptor.addSelectionListener( new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Button btn = (Button)e.widget; 
						// Checking Cargo disables the parcel count; unchecking enables it again,
						// but the pallet total is copied in both cases.
						GUIUtils.setEnabledRecursive(getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS), !btn.getSelection());
						SpinnerIntWrapper spinner = (SpinnerIntWrapper)getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS);						
						
						List<Control> list = getServicesManager().getServicesGroupWrapper().getPageControls().get(EServiceCode.CARGO);
						// Only the first pallet spinner group found among the Cargo controls is
						// used; if none exists the parcel count keeps its value.
						for( Control ctl : list ){
							if( ctl instanceof PaletteTypeSpinnerGroupComposite ){
								spinner.setValue(((PaletteTypeSpinnerGroupComposite)ctl).getTotal());
								break;
							}
						}
					}
				});
				
				// add listener to the part "Quantity" for cargo service
				descriptor.addSubcontrolModifyListener(EServiceCode.CARGO.getName(), new ModifyListener() {
					
					@Override
					public void modifyText(ModifyEvent e) {
						
						SpinnerIntWrapper spinner = (SpinnerIntWrapper)getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS);
						List<Control> list = getServicesManager().getServicesGroupWrapper().getPageControls().get(EServiceCode.CARGO);
						for( Control ctl : list ){
							if( ctl instanceof PaletteTypeSpinnerGroupComposite ){
								spinner.setValue(((PaletteTypeSpinnerGroupComposite)ctl).getTotal());
								break;
							}
						}
						
					}
				});
				
			} // if( ... ) PalettesPolicy
			
			
		} // if service Cargo
		
		// The base customization runs last, after these listeners are attached.
		super.customizeServicesPostCreate();
	}
	
	@Override
	public boolean preSaveRecordHints(Shipment record) {
		/////////////////////////////////////////////////////////////////////////////////////////////////
		// if service "na sub." enabled by system and not selected validate.
		/////////////////////////////////////////////////////////////////////////////////////////////////
		if( getServicesManager().isServiceEnabledBySystem(EServiceCode.DELIVERY_ON_SATURDAY) )
		{
			// Saturday-delivery hints apply only when the system enables that service; the rest of
			// this block decides between asking, informing and staying silent.
			boolean satServiceSelected = getServicesManager().isServiceSelected(EServiceCode.DELIVERY_ON_SATURDAY);
			// Defaults to true, so a failed postal-code lookup below is treated as Saturday
			// delivery being available locally.
			boolean satServiceEnabled  = true;
			
			try{
				satServiceEnabled = getServicesManager().getServicesGroupWrapper().getPostalCodeSelected()
					.isLocalServiceEnabled(EServiceCode.DELIVERY_ON_SATURDAY);
			}
			catch(Exception e){
				AppUtils.getLogger().logException(e);
			}
			
			boolean showNextWorkingDayInfo = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile().getEditorShipmentShowNextWorkingDayInfo();
			
			// Hints need a receiver postal code; with an empty or blank one the whole Saturday
			// block is skipped.
			String postalCode = record.getReceiver().getPostalCode().trim();
			
			//////////////////////////////////////////////////////////////////////////////////////////////////////
			// In case postal code is entered, ask system for next delivery day
			//////////////////////////////////////////////////////////////////////////////////////////////////////
			if( postalCode.length() > 0 )
			{
				// This branch asks about Saturday delivery when it is locally available and
				// unchecked, and otherwise only informs.
				if( DateTimeUtils.isToday(6) )
				{
					if( satServiceEnabled )
					{
						if( satServiceSelected==false ){
							// HINT 1: ask system for next delivery day
							
							EDaysOfWeek nextDeliveryDay = DeliveryDaysByPostalCode.getInstance().getNextDeliveryDay(postalCode, true);
							// skip reporting the info of next delivery day if Monday selected
							if( nextDeliveryDay!=null && nextDeliveryDay!=EDaysOfWeek.MONDAY )
							{
								String city = record.getReceiver().getCity();
								String msg = String.format( Messages._MSG_NEXT_DELIVERY_DAY_SATDELY_QUESTION,
										EServiceCode.DELIVERY_ON_SATURDAY.getLabel(),
										postalCode, city, nextDeliveryDay.getLabelText(), EServiceCode.DELIVERY_ON_SATURDAY.getLabel());
								
								// A yes answer returns false before the base hints run; a no
								// answer lets the flow continue to the next block.
								boolean shouldWait = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, msg);
								if( shouldWait ){
									return false;
								}
							}
						}
					}
					else
					{
						// The informational hint depends on the workspace profile flag; without it
						// nothing is shown.
						if( showNextWorkingDayInfo )
						{
							// HINT 2: Show: only inform the user 
							EDaysOfWeek nextDeliveryDay = DeliveryDaysByPostalCode.getInstance().getNextDeliveryDay(postalCode, true);
							// skip reporting the info of next delivery day if Monday selected
							if( nextDeliveryDay!=null && nextDeliveryDay!=EDaysOfWeek.MONDAY )
							{
								String city = record.getReceiver().getCity();
								String msg = String.format( Messages._MSG_NEXT_DELIVERY_DAY_INFO,
										postalCode, city, nextDeliveryDay.getLabelText());
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, msg);
							}
						}
					}
				}
				else
				{
					// Outside the isToday(6) case, only the informational hint exists, again gated
					// by the profile flag.
					if( showNextWorkingDayInfo )
					{
						// HINT 2: Show: only inform the user
						EDaysOfWeek today = EDaysOfWeek.getToday();
						EDaysOfWeek nextDeliveryDay = DeliveryDaysByPostalCode.getInstance().getNextDeliveryDay(postalCode, true);
						// The hint is shown only when the next delivery day is not the day after
						// today, with Saturday and Sunday both expecting Monday. Example: on a
						// Tuesday a Wednesday result stays silent, a Friday result is shown. On a
						// Friday no clause matches, so nothing is shown.
						if( nextDeliveryDay!=null )
						{
							/////////////////////////////////////////////////////////////////////////////////////
							// Hide hint if nextDeliveryDay is expected delivey day for all except Friday
							/////////////////////////////////////////////////////////////////////////////////////
							boolean displayInfo =
								(
								(today==EDaysOfWeek.SATURDAY || today==EDaysOfWeek.SUNDAY) &&
								(nextDeliveryDay!=EDaysOfWeek.MONDAY)
								)
								||
								(
								(today==EDaysOfWeek.MONDAY) &&
								(nextDeliveryDay!=EDaysOfWeek.TUESDAY)
								)
								||
								(
								(today==EDaysOfWeek.TUESDAY) &&
								(nextDeliveryDay!=EDaysOfWeek.WEDNESDAY)
								)
								||
								(
								(today==EDaysOfWeek.WEDNESDAY) &&
								(nextDeliveryDay!=EDaysOfWeek.THURSDAY)
								)
								||
								(
								(today==EDaysOfWeek.THURSDAY) &&
								(nextDeliveryDay!=EDaysOfWeek.FRIDAY)
								)
								;
							
							if( displayInfo )
							{
								String city = record.getReceiver().getCity();
								String msg = String.format( Messages._MSG_NEXT_DELIVERY_DAY_INFO,
										postalCode, city, nextDeliveryDay.getLabelText());
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, msg);							
							}
						}
					}
				}
			}
		}
        ///////////////////////////////////////////////////////////////////////////////////////////////
		// Doc. collection service
		///////////////////////////////////////////////////////////////////////////////////////////////
		if( getServicesManager().isServiceEnabledBySystem(EServiceCode.DOCUMENT_COLLECTION) )
		{
			// Document collection usage is tracked in the workspace profile as
			// "shows:activations"; both counters are capped at 10.
			boolean serviceSelected = getServicesManager().isServiceSelected(EServiceCode.DOCUMENT_COLLECTION);
			WorkspaceConfigurationProfile configurationProfile = DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile();
			
			String selectionStatsDoCo = configurationProfile.getSvcSelectionStatsDoCo();
			List<String> list = StringUtils.splitAsList(selectionStatsDoCo, ":", true, true);
			
			// A missing or malformed record, one without exactly two parts, restarts counting at
			// "1:1" or "1:0" with no prompt.
			if( list.size()!=2 )
			{
				configurationProfile.setSvcSelectionStatsDoCo(serviceSelected ? "1:1" : "1:0");
				return super.preSaveRecordHints(record);
			}
			try{
				// A non-numeric part throws here, and the catch below resets the record the same
				// way.
				int numShows = Integer.parseInt(list.get(0));
				int numActivations = Integer.parseInt(list.get(1));
				
				// When selected, both counters rise, e.g. "5:4" becomes "6:5" and "10:10" stays
				// "10:10".
				if( serviceSelected )
				{
					configurationProfile.setSvcSelectionStatsDoCo( String.format("%d:%d",
						numShows<10 ? numShows+1 : 10,
						numActivations<10 ? numActivations+1 : 10));
					
					return super.preSaveRecordHints(record);
				}
				else
				{
					// Nags only after more than two shows while activations stay within one of
					// shows. Example: "5:4" asks, while "5:2" and "2:2" do not.
					if( numShows>2 && numShows-numActivations < 2 )
					{
						// A yes answer returns false and leaves the counters untouched.
						boolean shouldWait = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
							String.format(Messages._Q_SERVICE_NOT_ACTIVATED, EServiceCode.DOCUMENT_COLLECTION.getLabel()));
						if( shouldWait ){
							return false;
						}
						
						// When the save continues unselected, shows rise and activations drop,
						// floored at 0: "5:4" becomes "6:3". The no-question branch below updates
						// them the same way.
						configurationProfile.setSvcSelectionStatsDoCo( String.format("%d:%d",
								numShows<10 ? numShows+1 : 10,
								numActivations>0 ? numActivations-1 : 0));
						
						return super.preSaveRecordHints(record);
					}
					else
					{
						configurationProfile.setSvcSelectionStatsDoCo( String.format("%d:%d",
								numShows<10 ? numShows+1 : 10,
								numActivations>0 ? numActivations-1 : 0));
						
						return super.preSaveRecordHints(record);
					}
				}
			}
			catch(Exception e)
			{
				// Any parse failure resets the record according to the current selection and
				// continues normally.
				configurationProfile.setSvcSelectionStatsDoCo(serviceSelected ? "1:1" : "1:0");
				return super.preSaveRecordHints(record);
			}
		}
		
		return super.preSaveRecordHints(record);
	}
	
	@Override
	protected void postCreateControl(
			EEditorFieldsShipment eField, Control ctl, Composite parent,
			FormToolkitHelper toolkit) {
	
		// Only the six phone, fax and GSM fields of sender and receiver get phone handling; all
		// other controls are left as created.
		switch( eField ){
		case RECEIVER_PHONE:
		case RECEIVER_FAX:
		case RECEIVER_GSM:
		case SENDER_PHONE:
		case SENDER_FAX:
		case SENDER_GSM:
			// Input is limited to 13 characters, filtered by the phone verify listener, and given
			// an error decoration.
			final Text text = (Text)ctl;
			text.setTextLimit(13);
			text.addVerifyListener(new PhoneNumberVerifyListener());
			createPhoneDecorator(text, eField);
			// Registered after the decoration's listener, so on each edit the decoration runs
			// first; the setText calls here raise a fresh modify event that re-checks the
			// rewritten text.
			text.addModifyListener(new ModifyListener(){
				@Override
				public void modifyText(ModifyEvent e) {
					String txt = extractPhoneNr(text.getText());
					// Normalizes to the "+387" prefix: "+3870" drops the 0, "061234" becomes
					// "+38761234", and a single "6" becomes "+3876". The rewritten text no longer
					// matches these cases, so the nested event leaves it alone.
					if( txt.equals("+3870")){
						text.setText("+387");
					}
					else if( txt.length()>0 && txt.charAt(0)=='0' ){
						text.setText("+387" + txt.substring(1));
					}
					else if( txt.length()==1 && txt.charAt(0)!='+' ){
						text.setText("+387" + txt.charAt(0));
					}
					// Moves the caret to the end, since replacing the text would otherwise leave
					// it elsewhere.
					text.setSelection(text.getText().length());
				}
			});
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Keeps digits plus a leading '+' only at the first position after trimming; null gives "".
	 * Example: " +387 61-123" gives "+38761123".
	 */
	private String extractPhoneNr(String text)
	{
		if (text == null)
			return "";
		
		String txt = text.trim();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < txt.length(); i++) {
			char c = txt.charAt(i);
			if (i == 0 && c == '+')
				sb.append(c);
			if (Character.isDigit(c))
				sb.append(c);
		}

		return sb.toString();
	}
	
	/**
	 * Optional validation of the form data, called while saving the shipment.
	 * Depending on the flag valueRequired, decides whether the given
	 * field violates validation rules and collects the violation messages.
	 * @param s The {@link Shipment} to be saved
	 * @param field The {@link EEditorFieldsShipment} that is being validated
	 * @param valueRequired True if field may be NULL or has to be correct value (string content matters)
	 * @return The list of violation messages (empty if valid), or NULL for fields not validated here.
	 */
	@Override
	protected List<String> customValidateFieldValue(Shipment s, EEditorFieldsShipment field,
			boolean valueRequired) {

		// Phone fields and SERVICES return this list, empty when valid; every other field returns
		// null below.
		List<String> list = new ArrayList<String>(); 
		
		switch (field) {
		
		case RECEIVER_PHONE:
			String receiverTel = s.getReceiver().getPhoneNr();
			boolean receiverTelValueEntered = null != receiverTel && receiverTel.length() > 0;
			
			// A non-empty number must fully match the national landline pattern; if no pattern is
			// configured any value passes. An empty or null number fails only when valueRequired
			// is true.
			if( receiverTelValueEntered ){
				Pattern pattern = AppConstraints.PHONE_FORMAT_LANDLINE_NATIONAL();				
				if( pattern!=null && !pattern.matcher(receiverTel).matches() ){
					list.add(StringUtils.toLowerCaseAll(String.format("%s, %s - %s",
						rs.cynelin.expedit.common.gui.i18n.Messages._F_RECIPIENT,
						field.getLabelText(),
						rs.cynelin.expedit.common.gui.i18n.Messages._GUI_FORMAT_LANDLINE_PHONE_HINT), true));
				}
			}else{
				if (valueRequired){
					list.add(StringUtils.toLowerCaseAll(String.format("%s, %s - %s",
						rs.cynelin.expedit.common.gui.i18n.Messages._F_RECIPIENT,
						field.getLabelText(),
						rs.cynelin.expedit.common.gui.i18n.Messages._GUI_FORMAT_LANDLINE_PHONE_HINT), true));
				}
			}
			break;
			
			
		case RECEIVER_FAX:
			String receiverFax = s.getReceiver().getFaxNr();
			boolean receiverFaxValueEntered = null != receiverFax && receiverFax.length() > 0;
			
			if( receiverFaxValueEntered ){
				Pattern pattern = AppConstraints.PHONE_FORMAT_LANDLINE_NATIONAL();
				if( pattern!=null && !pattern.matcher(receiverFax).matches() ){
					list.add(StringUtils.toLowerCaseAll(String.format("%s, %s - %s",
						rs.cynelin.expedit.common.gui.i18n.Messages._F_RECIPIENT,
						field.getLabelText(),
						rs.cynelin.expedit.common.gui.i18n.Messages._GUI_FORMAT_LANDLINE_PHONE_HINT),true));
				}
			}else{
				if (valueRequired){
					list.add(StringUtils.toLowerCaseAll(String.format("%s, %s - %s",
						rs.cynelin.expedit.common.gui.i18n.Messages._F_RECIPIENT,	
						field.getLabelText(),
						rs.cynelin.expedit.common.gui.i18n.Messages._GUI_FORMAT_LANDLINE_PHONE_HINT), true));
				}
			}
			break;
			
		case RECEIVER_GSM:
			String receiverGsmTel = s.getReceiver().getGsmTel();
			boolean receiverGsmTelValueEntered = null != receiverGsmTel && receiverGsmTel.length() > 0;
			
			if( receiverGsmTelValueEntered ){
				// The mobile format comes from a descriptor; a null descriptor lets any value
				// pass.
				PhoneFormatDescriptor descriptor = AppConstraints.getPhoneFormatDescriptorMobileNational();				
				if( descriptor!=null && !descriptor.getPhoneFormatPattern().matcher(receiverGsmTel).matches() ){
					// invalid mobile numbers are allowed in debug mode
					if( !AppConfiguration.getInstance().isDebugMode() ){
						list.add(StringUtils.toLowerCaseAll(String.format("%s, %s - %s",
							rs.cynelin.expedit.common.gui.i18n.Messages._F_RECIPIENT,
							field.getLabelText(),
							rs.cynelin.expedit.common.gui.i18n.Messages._GUI_FORMAT_MOBILE_PHONE_HINT), true));
					}
				}
			}else{
				if (valueRequired){
					list.add(StringUtils.toLowerCaseAll(String.format("%s, %s - %s",
							rs.cynelin.expedit.common.gui.i18n.Messages._F_RECIPIENT,
							field.getLabelText(),
							rs.cynelin.expedit.common.gui.i18n.Messages._GUI_FORMAT_MOBILE_PHONE_HINT), true));
				}
			}
			break;
			
		case SERVICES:
				// Under the shipment-based pallet policy, selecting Cargo requires at least one
				// common, euro or thermo pallet; a total of 0 yields one message.
				if( EPalettesPolicy.getPolicyForUserProfile(
					DataProvider.getInstance().getUserProfile())==EPalettesPolicy.SHIPMENT_BASED )
				{
					if( getServicesManager().isServiceSelected(EServiceCode.CARGO))
					{
						int paletteCnt = 0;
						paletteCnt += s.getPalletsCommon();
						paletteCnt += s.getPalletsEuro();
						paletteCnt += s.getPalletsThermo();
						
						if( paletteCnt==0 ){
							list.add(String.format("%s: ukupan broj paleta je %d", EServiceCode.CARGO.getLabel(), paletteCnt));
						}
					}
				}
			break;
		
		default:
			return null;
		}

		return list;
	
	}
	
	@Override
	protected void customOnBillBaseSelectionChange(EBillingOption selectedBillBaseType, boolean interactive) {
		// The base reacts first; the Cargo adjustments run only for interactive changes, not
		// programmatic ones.
		super.customOnBillBaseSelectionChange(selectedBillBaseType, interactive);
		if( interactive )
		{
			if( EBillingOption.NUMBER_OF_PALETTES.equals(selectedBillBaseType) )
			{
				// store -> check -> disable Cargo
				m_palletPreviousState = getServicesManager().isServiceSelected(EServiceCode.CARGO);
				getServicesManager().setServiceSelection(EServiceCode.CARGO, true);				
				getServicesManager().getServicesGroupWrapper().disableService(EServiceCode.CARGO, true);
			}
			else
			{
				// restore previous Cargo selection
				getServicesManager().setServiceSelection(EServiceCode.CARGO, m_palletPreviousState);
			}
		}
	}
	
	@Override
	protected void postRecordLoaded(Shipment record) {
		super.postRecordLoaded(record);
		
		// Refreshes the remembered Cargo state from the loaded record's selection after the base
		// has applied it.
		m_palletPreviousState = getServicesManager().isServiceSelected(
				EServiceCode.CARGO);
		
		// A record saved with pallet billing reopens with Cargo disabled, matching the interactive
		// path.
		EBillingOption billingOption = EBillingOption.getValueOfSafely(record.getBillBaseType());
		if( EBillingOption.NUMBER_OF_PALETTES.equals(billingOption) )
		{
			getServicesManager().getServicesGroupWrapper().disableService(EServiceCode.CARGO, true);
		}
		
		record.getReceiver();
	}

	@Override
	protected void postRecordSaved(Shipment record) {
		ShipmentGUIUtils shipmentGUIUtils = new ShipmentGUIUtils();
		// The saved shipment's signature is looked up among the session shipments grouped by the
		// merge pre-sort.
		String signature = ShipmentUtils.getShipmentSignature(record);
		List<Shipment> shipments = SessionDataProvider.getInstance().getDataProvider().getShipments();
		Map<String, List<Shipment>> candidates = shipmentGUIUtils.presortMergeableCandidates(shipments, false);
		
		for( String key : candidates.keySet() ){
			if( key.equals(signature) ){
				final List<Shipment> list = new ArrayList<Shipment>();
				// The group is copied into a final list so the background runnable can reach it.
				list.addAll( candidates.get(key) );
				// The merge is offered only when the quick check passes and the user agrees.
				if( shipmentGUIUtils.fastCheckMergeable(list) ){
					// merge these shipments ?
					if( MessageDialog.openQuestion( Display.getDefault().getActiveShell(),
							AppUtils.APPLICATION_TITLE, rs.cynelin.expedit.common.gui.i18n.Messages._MERGE_QUESTION_EDITOR_INTERACTIVE))
					{
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
						try{
							// Runs the merge off the UI thread with an indeterminate,
							// non-cancelable progress dialog.
							dialog.run(true, false, new IRunnableWithProgress() {
								
								public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
									DBHandlerShipment dbHandler = SessionDataProvider.getInstance().getDataProvider().getDBHandlerShipment();
									monitor.beginTask(String.format("%s...", rs.cynelin.expedit.common.gui.i18n.Messages._MERGE_IN_PROGRESS), -1);
									DBResponse dbResponse = dbHandler.mergeRecords(list);
									
									if( dbResponse.isOK() )
									{
										// On success, creating a new record and focusing the
										// editor are posted back to the UI thread, since this
										// runnable runs forked.
										Display.getDefault().asyncExec( new Runnable() {
											public void run() {
												createNewRecord(false);
												setFocus();
											}
										});
										return;
									}
									// A failed response is passed out as an exception with no
									// target, carrying "responseType###message" for the handler
									// below to split.
									throw new InvocationTargetException(null,
										String.format("%s###%s", dbResponse.getResponseType().name(), dbResponse.getMessage()));
								}
							});
						}
						catch(InvocationTargetException e){
							// A null target means the failure came from the response above; a
							// two-part split shows the response type as the dialog title and its
							// message as the text.
							if( e.getTargetException()==null )
							{
								List<String> errlist = StringUtils.splitAsList(e.getMessage(), "###", true, true);
								if( errlist!=null && errlist.size()==2 )
								{
									MessageDialog.openError( Display.getDefault().getActiveShell(), errlist.get(0), errlist.get(1));
								}
								else
								{
									AppUtils.getLogger().logException(e);
									MessageDialog.openError( Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, e.getMessage());
								}
							}
							else
							{
								// A non-null target holds an exception raised inside the merge
								// itself; it is logged and its message shown.
								AppUtils.getLogger().logException(e.getTargetException());
								MessageDialog.openError( Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, e.getTargetException().getMessage());
							}
						}
						catch(Exception e){
							AppUtils.getLogger().logException(e);
							MessageDialog.openError( Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, e.getMessage());
						}
						finally{
							// The dialog is closed whether the merge succeeded, failed or threw.
							dialog.close();
						}
					}
				}
			}
		}
		
		// The base post-save handling runs in every case, merged or not.
		super.postRecordSaved(record);
	}
	
	/////////////////////////////////////////////////////////////
	// PRIVATE HELPERS
	/////////////////////////////////////////////////////////////
	private void createPhoneDecorator( final Text text, EEditorFieldsShipment eField )
	{
		// The decoration sits at the top-left of the field and shows the shared error icon with a
		// hover text describing the expected format.
		final ControlDecoration decoration = new ControlDecoration(text, SWT.LEFT|SWT.TOP);
		final Pattern pattern;
		
		// Receiver phone and fax check against the landline pattern, receiver GSM against the
		// mobile one; sender fields get no pattern, so their decoration never shows.
		switch( eField ){
		case RECEIVER_PHONE:
		case RECEIVER_FAX:
			decoration.setDescriptionText(rs.cynelin.expedit.common.gui.i18n.Messages._GUI_FORMAT_LANDLINE_PHONE_HINT);
			pattern = AppConstraints.PHONE_FORMAT_LANDLINE_NATIONAL();
			break;
		case RECEIVER_GSM:
			decoration.setDescriptionText(rs.cynelin.expedit.common.gui.i18n.Messages._GUI_FORMAT_MOBILE_PHONE_HINT);
			PhoneFormatDescriptor desc = AppConstraints.getPhoneFormatDescriptorMobileNational();
			pattern = desc != null ? desc.getPhoneFormatPattern() : null;
			break;
		default:
			pattern = null;
			break;
		}

		decoration.setImage( PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_ERROR));
		decoration.setShowHover(true);
		decoration.setShowOnlyOnFocus(false);
		
		// thin margin
		decoration.setMarginWidth(1);
		
		// Hidden at creation; only the modify listener below shows it.
		decoration.hide();
		
		text.addModifyListener(new ModifyListener() {	
			@Override
			public void modifyText(ModifyEvent e) {
				// The decoration shows only when the text is non-empty, a pattern exists and the
				// whole text fails to match it; empty text always hides it.
				if( text.getText().length()==0){
					decoration.hide();
				}
				else if( pattern!=null )
				{
					Matcher matcher = pattern.matcher(text.getText());
					if( matcher.matches() ){
						decoration.hide();
					}
					else{
						decoration.show();
					}
				}
				else{
					decoration.hide();
				}
			}
		});
	}
	
}
