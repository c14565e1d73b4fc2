package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.MerchandiseType;
import e10.SenderContact;
import e10.Shipment;
import e10.ShipmentService;
import e10.WorkspaceConfigurationProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.progress.WorkbenchJob;
import rs.cynelin.expedit.common.JobsMutexSchedulingRule;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerServices;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> 
														implements IExpeditRecordChangeListener, 
														IBillBaseSelectionChangeListener {
	public static final Shipment createNewShipmentRecord(ServicesManager servicesManager) {
		Shipment shipment = DataTypesFactory.createShipment();
		SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
		DataProvider dataProvider = sessionDataProvider.getDataProvider();
		// Default goods description
		List<MerchandiseType> merchandiseTypes = dataProvider.getMerchandiseTypes(); 
		for(MerchandiseType merchandiseType : merchandiseTypes) {
			if(merchandiseType.getIsDefaultOption()) {
				shipment.setRemark(merchandiseType.getName());
				break;
			}
		}
		// Default sender
		List<SenderContact> senderContacts = dataProvider.getSenderContacts();
		for(SenderContact contact : senderContacts) {
			if(contact.getIsDefaultOption()) {
				shipment.getShipper().setContactPerson(contact.getName());
				break;
			}
		}
		// Apply auto-fill options on the new shipment record
		WorkspaceConfigurationProfile configurationProfile = dataProvider.getUserProfile().getWorkspaceConfigurationProfile();
		Shipment lastShipment = sessionDataProvider.getLastShipment();
		if(configurationProfile.getEditorShipmentKeepBillBaseType()) {
			String billingOption = lastShipment.getBillBaseType();
			if(billingOption == null || billingOption.length() == 0 || 
					billingOption.equalsIgnoreCase(EBillingOption.UNDEFINED.getName())) 
			{
				shipment.setBillBaseType(dataProvider.getDefaultBillingOption().getName());
			}
			else {
				shipment.setBillBaseType(billingOption);
			}
		} else {
			shipment.setBillBaseType(dataProvider.getDefaultBillingOption().getName());
		}
		if(configurationProfile.getEditorShipmentKeepBillBaseData()) {
			if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
				shipment.setInsuranceValue(lastShipment.getInsuranceValue());
			else
				shipment.setBillBaseValue(lastShipment.getBillBaseValue());
		}
		if(configurationProfile.getEditorShipmentKeepNumberOfPackets())
			shipment.setNumberOfCollis(lastShipment.getNumberOfCollis());
		if(configurationProfile.getEditorShipmentKeepReceiver()) {
			shipment.setReceiver(lastShipment.getReceiver());
			shipment.setDeliveryRemark(lastShipment.getDeliveryRemark());
		}
		if(configurationProfile.getEditorShipmentKeepReference1()) {
			shipment.setReference1(lastShipment.getReference1());
			// Recalculate the simple reference cache with the proper number of collis
			String reference1Cache = ShipmentUtils.createSimpleReferenceCache(shipment.getReference1(), 
					shipment.getNumberOfCollis());
			shipment.setReference1Cache(reference1Cache);
		}
		if(configurationProfile.getEditorShipmentKeepReference2())
			shipment.setReference2(lastShipment.getReference2());
		if(configurationProfile.getEditorShipmentKeepReference3())
			shipment.setReference3(lastShipment.getReference3());
		if(configurationProfile.getEditorShipmentKeepGoodsDesription())
			shipment.setRemark(lastShipment.getRemark());
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) 
				|| WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) 
		{
			if(configurationProfile.getEditorShipmentKeepCODValue()) 
				shipment.setCashOnDeliveryValue(configurationProfile.getLastUsedCODValue());
			if(configurationProfile.getEditorShipmentKeepCODPaymentMethod()) {
				// We also need to make sure that the preferred payment method is allowed for
				// the currently logged user.
				ECashOnDeliveryPaymentOption code;
				code = ECashOnDeliveryPaymentOption.getValueByNumericCode(configurationProfile.getLastUsedCODPaymentMethod());
				if(ECashOnDeliveryPaymentOption.isOptionAllowedForUser(code, 
						sessionDataProvider.getDataProvider().getUserProfile()))
				{
					shipment.setCashOnDeliveryPaymentOption(code.getNumericValue());
				}
				else {
					code = ECashOnDeliveryPaymentOption.getValueOfSafely(sessionDataProvider.getDataProvider().getUserProfile().
							getPaymentCODDefaultOption());
					shipment.setCashOnDeliveryPaymentOption(code.getNumericValue());
				}
			} else {
				// Use the fallback default from the ones that the user has defined
				ECashOnDeliveryPaymentOption code = ECashOnDeliveryPaymentOption.getValueOfSafely(sessionDataProvider.getDataProvider().
						getUserProfile().getPaymentCODDefaultOption());
				shipment.setCashOnDeliveryPaymentOption(code.getNumericValue());
			}
		}
		// Services
		List<EServiceCode> selectedServices = new ArrayList<EServiceCode>();
		List<String> selectedServicesList = StringUtils.splitAsList(configurationProfile.getEditorShipmentKeepServicesList(), 
				";", true, true);
		boolean keepAllServices = configurationProfile.getEditorShipmentKeepServices();
		// If no service is selected, initialize it with the ones specified by default
		if(keepAllServices == false && selectedServicesList.size() <= 0) {
			DBHandlerServices dbHandlerServices = dataProvider.getDBHandlerServices();
			EServiceCode[] servicesEnabledByDefault = dbHandlerServices.getServicesEnabledByDefault();
			for(EServiceCode code : servicesEnabledByDefault)
				selectedServices.add(code);
		}
		else {
			for(ShipmentService service : lastShipment.getShipmentServicesArray()) {
				EServiceCode code = EServiceCode.getValueOfSafely(service.getServiceCode());
				// We need to make sure that the service is enabled 
				if(servicesManager.isServiceEnabledBySystem(code) && 
						(keepAllServices || selectedServicesList.contains(code.getName())) ) 
				{
					selectedServices.add(code);
					// Services data
					switch(code) {
					case LABELS_TO_CUSTOMER:
						shipment.setPickupRemark(lastShipment.getPickupRemark());
						break;
					case PICKUP_ORDER:
						shipment.setShipper(lastShipment.getShipper());
						shipment.setPickupRemark(lastShipment.getPickupRemark());
						break;
					case CASH_ON_DELIVERY:
						if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
							if(configurationProfile.getEditorShipmentKeepCODValue()) {
								if(ServicesManager.isServiceSelected(lastShipment, EServiceCode.CASH_ON_DELIVERY)==true)
									shipment.setCashOnDeliveryValue(lastShipment.getCashOnDeliveryValue());
							}
							else
								shipment.setCashOnDeliveryValue(0.0);
							if(configurationProfile.getEditorShipmentKeepCODPaymentMethod()) {
								if(ServicesManager.isServiceSelected(lastShipment, EServiceCode.CASH_ON_DELIVERY)==true)
									shipment.setCashOnDeliveryPaymentOption(lastShipment.getCashOnDeliveryPaymentOption());
							}
						} else {
							shipment.setCashOnDeliveryValue(lastShipment.getCashOnDeliveryValue());
							shipment.setCashOnDeliveryPaymentOption(lastShipment.getCashOnDeliveryPaymentOption());
						}
						shipment.setCashOnDeliveryCurrency(lastShipment.getCashOnDeliveryCurrency());
						break;
					case PERSONAL_DELIVERY:
						shipment.setPersonalDeliveryName(lastShipment.getPersonalDeliveryName());
						break;
					case OPERATIVE_ADDITIONAL_INFORMATION_TO_CUSTOMER:
						shipment.setSenderNotificationGSM(lastShipment.getSenderNotificationGSM());
						break;
					case OPERATIVE_ADDITIONAL_INFORMATION_TO_SENDER:
						shipment.setSenderNotificationEmail(lastShipment.getSenderNotificationEmail());
						break;
					case INSURED_DELIVERY:
						if(!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
							shipment.setInsuranceValue(lastShipment.getInsuranceValue());
						}
						break;
					default:
						break;
					}
				}
			}
		}
		if(configurationProfile.getEditorAutoActivateCOD() && 
				servicesManager.isServiceEnabledBySystem(EServiceCode.CASH_ON_DELIVERY) && 
					!selectedServices.contains(EServiceCode.CASH_ON_DELIVERY)) 
		{
			// Add the service to the services list
			selectedServices.add(EServiceCode.CASH_ON_DELIVERY);
		}
		// Create the services collection from the ones we currently have
		List<ShipmentService> shipmentServices = new ArrayList<ShipmentService>();
		for(EServiceCode serviceCode : selectedServices) {
			ShipmentService shipmentService = DataTypesFactory.createShipmentService(0, serviceCode.name());
			shipmentServices.add(shipmentService);
		}
		shipment.setShipmentServicesArray(shipmentServices.toArray(new ShipmentService[shipmentServices.size()]));
		return shipment;
	}
	@Override
	protected void updateToolbar() {
		super.updateToolbar();
		for(EToolBar key : EToolBar.values()) {
			ToolItem item = getToolbarItemsMap().get(key);
			if(item != null) {
				boolean enabled = item.getEnabled();
				switch(key) {
				case EDITOR_SAVE_AND_CLOSE_OPERATION:
					if(enabled) {
						// Perform a validity check over the shipment record
						item.setEnabled(getValidityChecker().isRecordValid());
					}
					break;
				case SHIPMENT_EDITOR_UPDATE_VISIBILITY_OF_FIELDS_OPERATION:
				{
					if(enabled) {
						if(WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA))
							item.setEnabled(true);
						else
							item.setEnabled(!getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER));
					}
				}
				break;
				default:
					break;
				}
			}
		}
	}
	public List<EEditorFieldsShipment> getCustomRequiredFieldsList() { return m_customRequiredFieldsList; }
	protected Map<EEditorFieldsShipment, Control> getFieldVisibilityMap() { return m_fieldVisibilityMap; }

	protected Composite getParentComposite() { return m_parentComposite; }
	protected Composite getGroupComposite(int i) {
		if(m_groupComposites.length <= i)
			return m_hiddenContentComposite;
		Composite composite = m_groupComposites[i];
		if(composite == null)
			return m_hiddenContentComposite;
		if(composite instanceof ScrolledComposite) {
			ScrolledComposite sc = (ScrolledComposite)composite;
			return (Composite)sc.getContent();
		}
		return composite;
	}
	protected Composite getGroupComposite(EEditorFieldsShipment eField) {
		return getGroupComposite(eField.getPanelOrdinalNr());
	}
	private void setGroupComposite(int i, Composite composite) { 
		m_groupComposites[i] = composite;
	}
	protected void resizeScrollableComposites() {
		for(int i=0; i<m_groupComposites.length; i++) {
			// The stored composite itself, not its unwrapped content
			Composite composite = m_groupComposites[i];
			if(composite != null) {
				if(composite instanceof ScrolledComposite) {
					ScrolledComposite sc = (ScrolledComposite)composite;
					Point size = sc.getContent().computeSize(-1, -1);
					sc.setMinSize(size);
					sc.pack();
				}
			}
		}
	}
	@Override
	public void onUserInteractionWithGUI() {
		if(SessionDataProvider.isShutdownInProgress())
			return;
		// Relayout the first tab in a UI job, serialized by a mutex scheduling rule
		Job job = new WorkbenchJob("") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				Control cmp = m_tabFolder.getTabList()[0];
				if(cmp instanceof ScrolledComposite) {
		            ScrolledComposite sc = (ScrolledComposite)cmp;
		            Point size = sc.getContent().computeSize(-1, -1);
		            // Resize the first tab only
		            sc.setMinHeight(size.y);
		            sc.layout(true, true);
				}
				return Status.OK_STATUS;
			}};
		job.setRule(m_refreshGUIJobsSchedulingRule);
		job.setUser(false);
		job.setSystem(true);
		job.setPriority(Job.BUILD);
		job.schedule();        
	}
	private final ISchedulingRule m_refreshGUIJobsSchedulingRule = new JobsMutexSchedulingRule();
	private TabFolder m_tabFolder = null;
	private final Composite[] m_groupComposites = new Composite[5];
	private Composite m_parentComposite;
	private Composite m_hiddenContentComposite;
	private final List<EEditorFieldsShipment> m_customRequiredFieldsList = new ArrayList<EEditorFieldsShipment>();
	private final Map<EEditorFieldsShipment, Control> m_fieldVisibilityMap = new HashMap<EEditorFieldsShipment, Control>();

	private EServiceCode resolveEFieldToService(EEditorFieldsShipment eField) {
		if(eField == EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS) return EServiceCode.DROPBOX_DELIVERY;
		if(eField == EEditorFieldsShipment.RECEIVER_PARCEL_SHOP_ADDRESS) return EServiceCode.PARCEL_SHOP;
		return null;
	}

}
