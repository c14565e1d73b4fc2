package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.AbstractRecordType;
import e10.AlternateAddress;
import e10.Customer;
import e10.Shipment;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.RetoureDescriptor;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressBoxRemoteDelyServicesComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.B2CUploadFileComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.B2C_ShipmentTypeComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.BillingOptionsComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;
import rs.cynelin.expedit.common.gui.visual.widgets.RetoureInfoComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerDoubleWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences.ParcelReferenceComposite;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> implements IExpeditRecordChangeListener,IBillBaseSelectionChangeListener 
 
	

{
	private static final String AUTO = String.format("<%s>", Messages._AUTOFILL);
	private static enum FOCUSED_PERSON{RECEIVER,SENDER,RETOURE_RECEIVER,NOT_APPLICABLE};
	private FOCUSED_PERSON m_focusedPerson = FOCUSED_PERSON.RECEIVER;
	
	
	private TabFolder m_tabFolder = null;
	private Label m_numberOfPacketsLabel=null;
	
	private final List<EServiceCode> m_forcedDisabledServicesListByDestinationCountryChange = new ArrayList<EServiceCode>();
	 
	
	@Override
	protected void updateInterfaceFromRecord(Shipment shipment, EApplicableType type) {
		final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		final UserProfile userProfile = dataProvider.getUserProfile();
		
		getParentComposite().setRedraw(false);
		
		EBillingOption billBaseType = null;
		if (EApplicableType.MAIN_TYPE.equals(type)) {
			
			for (EEditorFieldsShipment key:EEditorFieldsShipment.values()) {
				
				switch (key) {
				case REFERENCE_1:{ParcelReferenceComposite parRefCtl = (ParcelReferenceComposite) getPageControls().get(key);parRefCtl.setReference(shipment);break;}
				case REFERENCE_2:{
					Text ref2 = (Text) getPageControls().get(key);
					if (userProfile.getWorkspaceConfigurationProfile().getEditorAutoFillReference2FromContactPerson()){
						ref2.setText(AUTO);
						ref2.setEditable(false);
						ref2.setEnabled(false);
					}else{
						ref2.setText(shipment.getReference2());
						ref2.setEditable(true);
						ref2.setEnabled(true);
					}
					break;}
				
				case REFERENCE_3:{((Text) getPageControls().get(key)).setText(shipment.getReference3());break;}		

				case DELIVERY_REMARK: {((Text) getPageControls().get(key)).setText(shipment.getDeliveryRemark()); break;} 
				case WEIGHT: { ((SpinnerDoubleWrapper)getPageControls().get(key)).setValue(shipment.getTotalWeight()); break;}
				case NUMBER_OF_PARCELS: { ((SpinnerIntWrapper)getPageControls().get(key)).getSpinner().setData("listenerEnabled", false); ((SpinnerIntWrapper)getPageControls().get(key)).setValue(shipment.getNumberOfCollis()); ((SpinnerIntWrapper)getPageControls().get(key)).getSpinner().setData("listenerEnabled", true); break;} 
				case LETTER: { ((Button)getPageControls().get(key)).setSelection(shipment.getLetter()); break;}
				case WINEBOX: { final EWineBox wBox = EWineBox.getSizeByCommonDimUnitcode( shipment.getWineBoxType());if (wBox!=null){((RadioGroupWrapper) getPageControls().get(key)).setSelectionField(wBox);} break;}		 
				case DROPBOX_SIZE: { EDropBoxSize dbSize = EDropBoxSize.getSizeByBoxSizeCode( shipment.getDropBoxType());if (dbSize!=null){((RadioGroupWrapper) getPageControls().get(key)).setSelectionField(dbSize);} break;}
				
				case EXTERNAL_SHIPPING_ACCOUNT: { ((Text) getPageControls().get(key)).setText(shipment.getExShippingAccountNr()); break;}
				case EXTERNAL_VEHICLE_UID: { ((Combo) getPageControls().get(key)).setText( Integer.toString(shipment.getVehicleUID())); break;} 
				case EXTERNAL_UPLOAD_LIST_FILEID: { ((B2CUploadFileComposite)getPageControls().get(EEditorFieldsShipment.EXTERNAL_UPLOAD_LIST_FILEID)).setFileID(shipment.getExAttachedFileID()); break;}
				case EXTERNAL_UPLOAD_LIST_FILEID_02: { ((B2CUploadFileComposite)getPageControls().get(EEditorFieldsShipment.EXTERNAL_UPLOAD_LIST_FILEID_02)).setFileID(shipment.getExAttachedFileID02()); break;}
				case EXTERNAL_UPLOAD_LIST_FILEID_03: { ((B2CUploadFileComposite)getPageControls().get(EEditorFieldsShipment.EXTERNAL_UPLOAD_LIST_FILEID_03)).setFileID(shipment.getExAttachedFileID03()); break;}
				
				
				case SHIPMENT_TYPE:  {((B2C_ShipmentTypeComposite) getPageControls().get(EEditorFieldsShipment.SHIPMENT_TYPE)).loadDataFromShipment(shipment); break;}
				case REMARK:{((Combo) getPageControls().get(key)).setText(shipment.getRemark()); break;}
				case RECEIVER_DROPBOX_ADDRESS: {if(userProfile.getAbroadShippingAllowed()){((AddressBoxRemoteDelyServicesComposite)getPageControls().get(key)).initialize(userProfile.getCountriesAllowedArray());}else{((AddressBoxRemoteDelyServicesComposite)getPageControls().get(key)).initialize(null);} break;}
				case RECEIVER_PARCEL_SHOP_ADDRESS: {if(userProfile.getAbroadShippingAllowed()){((AddressBoxRemoteDelyServicesComposite)getPageControls().get(key)).initialize(userProfile.getCountriesAllowedArray());}else {((AddressBoxRemoteDelyServicesComposite)getPageControls().get(key)).initialize(null);} break;}
				
				case SENDER_NOTIFICATION_GSM:{
					String exRef = shipment.getSenderNotificationGSM();if(exRef!=null && exRef.length()>0){((Text)getPageControls().get(key)).setText(exRef);}else{((Text)getPageControls().get(key)).setText(userProfile.getGsmTel());}
					break;}				
				case SENDER_NOTIFICATION_EMAIL:{String exRef = shipment.getSenderNotificationEmail();if(exRef!=null && exRef.length()>0){((Text)getPageControls().get(key)).setText(exRef);}else{((Text)getPageControls().get(key)).setText(userProfile.getEmail());}break;}
				case PICKUP_REMARK:{((Text)getPageControls().get(key)).setText(shipment.getPickupRemark());break;}
				
				case RETOURE_INFO_REMARK:   ((RetoureInfoComposite)getPageControls().get(key)).loadData(RetoureDescriptor.createRetoureDescriptorFromShipment(shipment)); break;
				
				
				default: break;
				}
				
			}//FOR
			
			
			//LAST SECTION
			
			// 2 = receiver part
			updateInterfaceFromCustomerPart(shipment.getReceiver(), 2);
			
			final Customer shipper =shipment.getShipper();
			// 3 = shipper part
			updateInterfaceFromCustomerPart(shipper, 3);
			
			
			//INIT BILLING OPTION
			billBaseType = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
			final double billBaseValue =shipment.getBillBaseValue();
			
			((BillingOptionsComposite)getPageControls().get(EEditorFieldsShipment.BILLING_OPTION)).setValue(billBaseType, billBaseValue);
			
			m_forcedDisabledServicesListByDestinationCountryChange.clear();
			if (userProfile.getAbroadShippingAllowed()){
				final List<EServiceCode> list =onDestinationCountryChange(ECountryCode.getValueOfSafely(shipment.getReceiver().getCountryCode()));
				if (list!=null){
					m_forcedDisabledServicesListByDestinationCountryChange.addAll(list);
				}
			}
			
			getServicesManager().getServicesGroupWrapper().disableInteractiveListeners();
			{
				getServicesManager().loadServicesToInterface(shipment, null);
				updateCustomServicesInterfaceFromRecord(shipment);
			}
			getServicesManager().getServicesGroupWrapper().enableInteractiveListeners();
			
			
			//DISABLE UNAVAILABLE SERVICES FOR CURRENT BILLING OPTION
			if (billBaseType!=null){
				onBillBaseSelectionChange(billBaseType, false);
			}
			
			m_forcedDisabledServicesListByDestinationCountryChange.clear();
			
			boolean pickupOrderActivated = getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER);
			handleSenderInterfaceChange(false,pickupOrderActivated);
			
			
			//HANDLE SENDER INFO
			m_tabFolder.setSelection(0);	
			m_focusedPerson = FOCUSED_PERSON.RECEIVER;
			
			if (!pickupOrderActivated && shipment.getUID()==0) {
				
				getSenderMiniInfoComposite().init(pickupOrderActivated);
				
			}else{
				
				getSenderMiniInfoComposite().setValues(
						pickupOrderActivated, 
						shipper.getName(), 
						shipper.getContactPerson(), 
						shipper.getAddress(), 
						shipper.getPostalCode(), 
						shipper.getCity(), 
						shipper.getPhoneNr(),
						shipper.getGsmTel()
				);
			}
			
			
		} else if (EApplicableType.PART_TYPE.equals(type)) {
			
			final FOCUSED_PERSON fPerson =getFocusedPerson();
			if (fPerson.equals(FOCUSED_PERSON.RECEIVER)){
				updateInterfaceFromCustomerPart(shipment.getReceiver(), 2);
			}else if (fPerson.equals(FOCUSED_PERSON.SENDER)){
				updateInterfaceFromCustomerPart(shipment.getShipper(), 3);
			}
			
			final boolean focusedSet = ((BillingOptionsComposite)getPageControls().get(EEditorFieldsShipment.BILLING_OPTION)).setFocusOnValueField();
			
			if (!focusedSet){
				final Control tmp =  (Control) getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS);
				if (tmp!=null && tmp.isEnabled() && tmp.getVisible()){
					tmp.setFocus();
				}
			}
			
		}
		
		getParentComposite().setRedraw(true);
		
	}
	
	
	protected void onNumberOfParcelsChange(){
		 Display.getDefault().asyncExec(new Runnable() {
				public void run() {
				
					if (SessionDataProvider.isShutdownInProgress())return; 
					
						final Shipment shipment = getRecord(false);
						shipment.setNumberOfCollis(((SpinnerIntWrapper)getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS)).getValue());
						
						final ParcelReferenceComposite parcelReferenceComposite =(ParcelReferenceComposite)getPageControls().get(EEditorFieldsShipment.REFERENCE_1);
						
						shipment.setReference1(parcelReferenceComposite.getReference());
						shipment.setReference1Cache(parcelReferenceComposite.getReferenceCache());
					
						updateBarcodesInfo(shipment);
						
						parcelReferenceComposite.setReference(shipment);
					
				}
			});
	    
	}   
	
	
	@Override
	public void onBillBaseSelectionChange(EBillingOption seletedBillBaseType, final boolean interactive){
			
			getServicesManager().getServicesGroupWrapper().setBillingOptionSelected(seletedBillBaseType);
			getServicesManager().disableServices(null);		
			
			if (EBillingOption.NUMBER_OF_PALETTES.equals(seletedBillBaseType)){
				m_numberOfPacketsLabel.setText(Messages._LBL_NUMBER_OF_PALLETS);
			}else{
				m_numberOfPacketsLabel.setText(Messages._LBL_NUMBER_OF_PARCELS);
			}
			
			m_numberOfPacketsLabel.pack();	
			
			customOnBillBaseSelectionChange(seletedBillBaseType, interactive);
			
	}
	
	protected void customOnBillBaseSelectionChange(EBillingOption seletedBillBaseType, final boolean interactive){
		
	}
	
	
	@Override
	protected EApplicableType updateRecordPart(final Shipment shipment,final AbstractRecordType object) {
		
		if (!(object instanceof Customer) || isReadOnly(shipment)){
			return EApplicableType.NOT_APPLICABLE;	
		}
		
		final Customer customer = (Customer) object;

		final FOCUSED_PERSON focusedPerson =getFocusedPerson();
			
		if (focusedPerson.equals(FOCUSED_PERSON.RECEIVER)){
				
				if (getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY)) {
					
					final Customer receiver= shipment.getReceiver();
									
					receiver.setContactPerson(customer.getName());
					final AlternateAddress alternateAddress =DataTypesFactory.createAlternateAddress(customer, EServiceCode.DROPBOX_DELIVERY.name());
					receiver.setAlternateAddress(alternateAddress);
					
					if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)){
						receiver.setPhoneNr(customer.getPhoneNr());
					}
					receiver.setGsmTel(customer.getGsmTel());					
										
					final AddressBoxRemoteDelyServicesComposite ctl= ((AddressBoxRemoteDelyServicesComposite)getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS));
										
					final BoxServiceAddressRecord machine =ctl.getAddress();
					
					if (machine == null ) {
						
						receiver.setName(EMPTY_STRING);
						receiver.setAddress(EMPTY_STRING);
						receiver.setCity(EMPTY_STRING);
						receiver.setPostalCode(EMPTY_STRING);
						receiver.setPostalCodeWithSuffix(EMPTY_STRING);
						receiver.setCountryCode( AppConfiguration.getInstance().getDefaultCountryCode().name());
						
						
					}else{
						
						receiver.setName( machine.getCode() );
						receiver.setAddress( machine.getAddress() );
						receiver.setCity( machine.getCity() );
						receiver.setPostalCode( machine.getPostalCodeVirtual() );
						receiver.setPostalCodeWithSuffix ( machine.getPostalCodeVirtual() );
						receiver.setCountryCode ( machine.getCountryCode().name() );
						
					}
																
					final AlternateAddress endCustomerAddress =   receiver.getAlternateAddress();
					
					if (endCustomerAddress!=null) {
						ctl.searchBy(endCustomerAddress);
					}
					
				}else if (getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP)) {
					
					final Customer receiver= shipment.getReceiver();
										
					receiver.setContactPerson(customer.getName());
					final AlternateAddress alternateAddress =DataTypesFactory.createAlternateAddress(customer, EServiceCode.PARCEL_SHOP.name());
					receiver.setAlternateAddress(alternateAddress);
					if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)){
						receiver.setPhoneNr(customer.getPhoneNr());
					}
					receiver.setGsmTel(customer.getGsmTel());					
									
					
					final AddressBoxRemoteDelyServicesComposite ctl= ((AddressBoxRemoteDelyServicesComposite)getPageControls().get(EEditorFieldsShipment.RECEIVER_PARCEL_SHOP_ADDRESS));
										
					final BoxServiceAddressRecord machine =ctl.getAddress();
					
					if (machine == null ) {
						
						receiver.setName(EMPTY_STRING);
						receiver.setAddress(EMPTY_STRING);
						receiver.setCity(EMPTY_STRING);
						receiver.setPostalCode(EMPTY_STRING);
						receiver.setPostalCodeWithSuffix(EMPTY_STRING);
						receiver.setCountryCode( AppConfiguration.getInstance().getDefaultCountryCode().name());
						
						
					}else{
						
						receiver.setName( machine.getCode() );
						receiver.setAddress( machine.getAddress() );
						receiver.setCity( machine.getCity() );
						receiver.setPostalCode( machine.getPostalCodeVirtual() );
						receiver.setPostalCodeWithSuffix ( machine.getPostalCodeVirtual() );
						receiver.setCountryCode ( machine.getCountryCode().name() );
						
					}
					
																
					final AlternateAddress endCustomerAddress =   receiver.getAlternateAddress();
					
					if (endCustomerAddress!=null) {
						ctl.searchBy(endCustomerAddress);
					}
					
				}else{
					
				
					shipment.setReceiver(customer);
					
				}
				
				postReceiverLoadedFromAddressBook(shipment,customer);
				
				
				return EApplicableType.PART_TYPE;
		
		}else if (focusedPerson.equals(FOCUSED_PERSON.SENDER)){
				
				final boolean serviceEnabledBySystem = getServicesManager().isServiceEnabledBySystem(EServiceCode.PICKUP_ORDER);				
				if (!serviceEnabledBySystem) {
					return EApplicableType.NOT_APPLICABLE;
				}
				
				final boolean isServiceSelected = getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER);
				
				if (isServiceSelected) {
					
					shipment.setShipper(customer);
					
				}else{
					
					if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), Messages.ShipmentEditorView_Question, Messages.ShipmentEditorView_MsgActivatePickupOrder)) {
						
						
						getServicesManager().setServiceSelection(EServiceCode.PICKUP_ORDER, true);
						
						handleSenderInterfaceChange(true, true);
						
						getSenderMiniInfoComposite().init(true);
						
						shipment.setShipper(customer);
						
					}else{
						
						return EApplicableType.NOT_APPLICABLE;
						
					}
					
				}

				
				return EApplicableType.PART_TYPE;
		
		}
		
		return EApplicableType.NOT_APPLICABLE;
		
	}
	
	
	protected void postReceiverLoadedFromAddressBook(Shipment shipment,	Customer customer) {
		
	}
	
}
