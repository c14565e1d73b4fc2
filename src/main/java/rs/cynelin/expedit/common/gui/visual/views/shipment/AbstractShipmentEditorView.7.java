package rs.cynelin.expedit.common.gui.visual.views.shipment;
import e10.Customer;
import e10.MerchandiseType;
import e10.SenderContact;
import e10.Shipment;
import e10.WorkspaceConfigurationProfile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.client.PrintShipmentHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SaveShipmentReceiverHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.ShipmentGUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;
import rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences.ParcelReferenceComposite;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Base abstract class for all shipment editors.
 * 
 */
public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> implements IExpeditRecordChangeListener, IBillBaseSelectionChangeListener {
	 
	protected ModifyListener getShipperFieldModifyListener() {
		return m_shipperFieldModifyListener;
	}
	
	protected SelectionListener getWineBoxListener() {
		return m_wineBoxListener;
	}
	
	private final Composite[] m_groupComposites = new Composite[5];
	
	private boolean m_numbersOverflow = false;
		
	protected void handleSenderInterfaceChange(boolean senderSelected, boolean isCustomSender) {
		
		Customer profile = SessionDataProvider.getInstance().getDataProvider().getDefaultSender();
		
		Text tComponent = null;
	    boolean isProfileComponent = false;
		
		for (EEditorFieldsShipment fld : EEditorFieldsShipment.values()) {
			
			tComponent = null;
	
			switch (fld) {
			case SENDER_NAME:
			case SENDER_TEL:
			case SENDER_FAX:
			case SENDER_GSM:
			case CONTACT_PERSON:
			case SENDER_EMAIL:
				tComponent = (Text) getPageControls().get(fld);
				break;
			case SENDER_ADDRESS:
				AddressComposite fComponent = (AddressComposite) getPageControls().get(fld);
				if (isCustomSender) {
					if (senderSelected) {
						fComponent.setValues(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, AppConfiguration.getInstance().getDefaultCountryCode());
					}
				} else {
					fComponent.setValues(profile.getAddress(), profile.getPostalCode(), 
							profile.getCity(), ECountryCode.getValueOfSafely(profile.getCountryCode()));
				}
				fComponent.setEditable(isCustomSender);
				break;
			default:
				;
			}
			
			if (tComponent != null) {

				isProfileComponent = false;
				
				if (isCustomSender) {
					if (senderSelected) {
						if ((fld == EEditorFieldsShipment.SENDER_NAME) && WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
							tComponent.setText(DataProvider.getInstance().getUserProfile().getName());
						} else {
							tComponent.setText("");
						}
					}
				} else {
					switch (fld) {
					case SENDER_NAME:
						tComponent.setText(profile.getName());
						break;
					case CONTACT_PERSON:
						tComponent.setText(profile.getContactPerson());	
						break;
					case SENDER_TEL:
						tComponent.setText(profile.getPhoneNr());
						break;
					case SENDER_FAX:
						tComponent.setText(profile.getFaxNr());	
						break;
					case SENDER_GSM:
						tComponent.setText(profile.getGsmTel());
						break;
					case SENDER_EMAIL:
						tComponent.setText(profile.getEmail());
						break;
					case SENDER_SMS_TEL:
						tComponent.setText(profile.getGsmTel());
						isProfileComponent = true;
						break;
					case SENDER_SMS_EMAIL:
						tComponent.setText(profile.getEmail());
						isProfileComponent = true;
						break;
					default:
						;
					}
				}
				
				tComponent.setEnabled(isProfileComponent ? true : isCustomSender);
			}
		}	
	}

	protected boolean postRecordSaved_saveReceiver() {
		return false;
	}
	
	@Override
	protected void postRecordSaved(Shipment record) {		
		
		SessionDataProvider sdp = SessionDataProvider.getInstance();
		DataProvider dp = sdp.getDataProvider();
		WorkspaceConfigurationProfile wcp = dp.getUserProfile().getWorkspaceConfigurationProfile();	
		
		ShipmentGUIUtils.addToRoutingQueue(record);
		
		if (wcp.getEditorShipmentSavePrintsSticker()) {
			executeCommand(PrintShipmentHandler.ID);
		}
		
		if (postRecordSaved_saveReceiver()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("quietMode", Boolean.TRUE.toString());
			executeCommand(SaveShipmentReceiverHandler.ID, params);
		}		
		
		/*
		 * Last valid shipment is cached in the session.
		 */
		if (getValidityChecker().isRecordValid()) {
			sdp.setLastShipment(record);
		}
		
		/*
		 * Determine should we save a new merchant type or mark the stored one
		 * as default.
		 */
		
		String recordMerchantType = record.getRemark().trim();
		List<MerchandiseType> merchandiseTypes = dp.getMerchandiseTypes();
		MerchandiseType merchandiseType;
		
		boolean existingMerchantType = false;

		for (Iterator<MerchandiseType> it = merchandiseTypes.iterator(); it.hasNext();) {
			
			merchandiseType = it.next();
			
			if (merchandiseType.getName().equals(recordMerchantType)) {
				existingMerchantType = true;
				dp.getDBHandlerMerchandiseType().setAsDefault(merchandiseType.getUID());
				break;
			}
		}
		
		if (!existingMerchantType) {
			merchandiseType = DataTypesFactory.createMerchandiseType(0, recordMerchantType, true, "");
			merchandiseType.setIsDefaultOption(true);
			dp.getDBHandlerMerchandiseType().saveRecord(merchandiseType);
		}
		
		GlobalListenersManager.getInstance().informListeners(MerchandiseType.class);
		
		/*
		 * Determine if new sender contact should be saved to database.
		 */
	
		if (!getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER)) {
			
			String recordContact = record.getShipper().getContactPerson().trim();		
			
			dp.getDefaultSender().setContactPerson(recordContact);
			
			if (recordContact.length() >= 0) {
		
				List<SenderContact> senders = dp.getSenderContacts();
				SenderContact senderContact = null;
				
				for (Iterator<SenderContact> it = senders.iterator(); it.hasNext();) {
					
					SenderContact contact = it.next();
					
					if (contact.getName().equals(recordContact)) {
						senderContact = contact;
						break;
					}
				}				
							
				if (senderContact == null) {
					senderContact = DataTypesFactory.createSenderContact(0, recordContact, true);
					dp.getDBHandlerSenderContact().saveRecord(senderContact);
				} else {
					dp.getDBHandlerSenderContact().setAsDefault(senderContact);
				}
				
				GlobalListenersManager.getInstance().informListeners(SenderContact.class);
			}
		}			
		
		/*
		 * Clear EDITOR or update info text on current GUI.
		 */
		
		if (wcp.getEditorShipmentSaveOpensNew()) {
			createNewRecord(false);
		} else {		
			updateShipmentInfo(record);
		}	
	}

	@Override
	public String getDeleteQuestionCustomText() {
		return Messages.ShipmentEditorView_5;
	}

	@Override
	public void onPartActivated() {
		
		/*
		 * Check for GUI reconfiguration first.
		 */
		
		if (SessionDataProvider.EDITOR_SHIPMENT_GUI_NEEDS_RECONFIGURATION) {			
			((ParcelReferenceComposite) getPageControls().get(EEditorFieldsShipment.REFERENCE_1)).initControlGUI();
			SessionDataProvider.EDITOR_SHIPMENT_GUI_NEEDS_RECONFIGURATION = false;
		}	
		
		super.onPartActivated();
	}

	@Override
	public void updateInterfaceState(Shipment record) {
		
		boolean isReadOnly = (record != null) ? record.getPrinted() : false;
		
		for (int i = 0; i < m_groupComposites.length; i++) {
			getGroupComposite(i).setEnabled(!isReadOnly);
		}
		
		getSenderMiniInfoComposite().setEnabled(!isReadOnly);		
	}
	
	/**
	 * Creates message for not properly saved data to be displayed at saving.
	 * 
	 * @return message strings
	 */
	
	@Override
	protected String[] getCustomNonSavedContentMessage() {
		
		String[] msg = new String[2];
		msg[0] = Messages.AbstractShipmentEditorView_4;
		msg[1] = Messages.AbstractShipmentEditorView_5;
		
		return(msg);
	}
	
	@Override
	public String canDeleteRecord() {
		/*
		 * Can't delete printed shipment. 
		 */
		if (getRecord().getPrinted()) {
			return Messages.AbstractShipmentEditorView_6;
		}
		
		return(null);
	}
	
	
	@Override
	public String getCloneQuestionCustomText() {
		return Messages.AbstractShipmentEditorView_10;
	}
	
	@Override
	protected void preRecordLoaded(Shipment record) {
		
		/*
		 * Before any record load operation tracking series should be refreshed:
		 * fully for stored records, otherwise in network mode only if changed
		 * remotely.
		 */

		if (record.getUID() > 0) {
			DataProvider.getInstance().getDBHandlerTrackingSeries().reload();
		} else if (AppConfiguration.getInstance().isNetworkMode()) {
			DataProvider.getInstance().getDBHandlerTrackingSeries().reloadIfChangedRemotely();
		}
	}
	
	/**
	 * Base post record loaded processor. Updates shipment info value.
	 * @param record
	 */
	
	@Override
	protected void postRecordLoaded(Shipment record) {
		super.postRecordLoaded(record);
		updateShipmentInfo(record);
	}
	
	
	@Override
	public void updateStatusBar() {		
		
		/*
		 * Status line is updated on the UI thread.
		 */
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				updateStatusBar(getRecord(false));				
			}
		});
	}	
	
	
	/**
	 * Updates status bar contribution item that represents shipment editor with
	 * proper information.
	 * 
	 * In case when 'record' is not the same that is now shown on editor value
	 * fill may not be correct.
	 * 
	 * 
	 * @param record
	 *            Shipment from which information should be read.
	 */
	
	public void updateStatusBar(Shipment record) {
		
		super.updateStatusBar();
		
		DataProvider dp = DataProvider.getInstance();
		boolean remotePickupLabelsMailing = dp.getUserLicence().getUseRemotePickupLabelsMailing();
		IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();		
	
		for (IContributionItem item : statusLineManager.getItems()) {
			
			if (EStatusBarField.TRKSERIE_INFO.getFieldName().equals(item.getId())) {
				
				boolean noTRKCodeShipment;
				
				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
					noTRKCodeShipment = false;
				} else {
					noTRKCodeShipment = (!remotePickupLabelsMailing && ServicesManager.isServiceSelected(record, EServiceCode.PICKUP_ORDER));
				}
				
				if (record.getExpedited() || record.getPrinted() || noTRKCodeShipment) {
					GUIUtils.updateStatusBarTRKInfo(((StatusLineContributionItem) item), 0);
				} else {
					GUIUtils.updateStatusBarTRKInfo(((StatusLineContributionItem) item), m_numbersOverflow ? 0 : record.getNumberOfCollis());
				}
			}				
		}
		statusLineManager.update(false);
	}
	
	/**
	 * Create shipment info showing when shipment was created and when it was
	 * last updated.
	 * 
	 * @param edited
	 *            Shipment object
	 * @return Info string
	 */
	
	private String getShipmentInfo(Shipment edited) {
		
		StringBuffer info = new StringBuffer();
		
		if (edited.getUID() == 0) {
			info.append(Messages.AbstractShipmentEditorView_12).append(" "); //$NON-NLS-1$
		} else if (edited.getInvalidated()) {
			info.append(Messages.AbstractShipmentEditorView_14).append(" "); //$NON-NLS-1$
		} else if (edited.getExpedited()) {
			info.append(Messages.AbstractShipmentEditorView_16).append(" "); //$NON-NLS-1$
			info.append(String.format(Messages.AbstractShipmentEditorView_18, edited.getDateLastModified().getTime())).append(" "); //$NON-NLS-1$
		} else {
			info.append(Messages.AbstractShipmentEditorView_20).append(" "); //$NON-NLS-1$
			if (ServicesManager.isServiceSelected(edited, EServiceCode.PICKUP_ORDER)) {
				info.append(Messages.AbstractShipmentEditorView_21).append(" "); //$NON-NLS-1$
			} else {
				info.append(edited.getPrinted() ? Messages.AbstractShipmentEditorView_22 : Messages.AbstractShipmentEditorView_23).append(" "); //$NON-NLS-1$
			}
			info.append(String.format(Messages.AbstractShipmentEditorView_25, edited.getDateCreated().getTime(), edited.getDateLastModified().getTime())).append(" "); //$NON-NLS-1$
		}
		
		return(info.toString());
	}
}
