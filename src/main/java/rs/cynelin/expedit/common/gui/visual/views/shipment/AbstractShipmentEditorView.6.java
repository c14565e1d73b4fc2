package rs.cynelin.expedit.common.gui.visual.views.shipment;
import e10.Country;
import e10.Customer;
import e10.MerchandiseType;
import e10.Shipment;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressBoxRemoteDelyServicesComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.BillingOptionsComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;
import rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences.ParcelReferenceComposite;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> implements IExpeditRecordChangeListener, IBillBaseSelectionChangeListener {
	private static int[] $SWITCH_TABLE$rs$cynelin$expedit$common$gui$visual$views$shipment$EEditorFieldsShipment;
	private static int[] $SWITCH_TABLE$rs$cynelin$expedit$datamodel$types$EBillingOption;

	@Override
	protected void onUserLogin() {
		DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		getServicesManager().reload(dataProvider.getServiceGroups());
		// reload the billing options combo
		BillingOptionsComposite b = (BillingOptionsComposite) getPageControls().get(EEditorFieldsShipment.BILLING_OPTION);
		b.reload(dataProvider.getBillingOptions(false));
		updateMerchantTypes();

		// reinitialize the parcel reference controls
		((ParcelReferenceComposite) getPageControls().get(EEditorFieldsShipment.REFERENCE_1)).initControlGUI();

		// fill in available Countries to select in Address Composites
		AddressComposite controlSnd = (AddressComposite) getPageControls().get(EEditorFieldsShipment.SENDER_ADDRESS);
		controlSnd.initialize(null);
		// Countries allowed are only applied to receiver addresses when "abroad shipping allowed" is on
		AddressComposite controlRcv = (AddressComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
		AddressBoxRemoteDelyServicesComposite controlDpBox = (AddressBoxRemoteDelyServicesComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS);
		AddressBoxRemoteDelyServicesComposite controlParcelShops = (AddressBoxRemoteDelyServicesComposite) getPageControls().get(EEditorFieldsShipment.RECEIVER_PARCEL_SHOP_ADDRESS);
		UserProfile profile = dataProvider.getUserProfile();
		if (profile.getAbroadShippingAllowed()) {
			Country[] countries = profile.getCountriesAllowedArray();
			controlRcv.initialize(countries);
			controlDpBox.initialize(countries);
			controlParcelShops.initialize(countries);

			// NOTE: wine box is hidden when abroad shipping is allowed
			Control wBoxCtl = getFieldVisibilityMap().get(EEditorFieldsShipment.WINE_BOX);
			GUIUtils.setControlVisible(getPageLabels().get(EEditorFieldsShipment.WINE_BOX), false);
			GUIUtils.setControlVisible(wBoxCtl, false);
			wBoxCtl.getParent().layout();
		} else {
			controlRcv.initialize(null);
			controlDpBox.initialize(null);
			controlParcelShops.initialize(null);

			Control wBoxCtl = getFieldVisibilityMap().get(EEditorFieldsShipment.WINE_BOX);
			GUIUtils.setControlVisible(getPageLabels().get(EEditorFieldsShipment.WINE_BOX), EEditorFieldsShipment.WINE_BOX.isVisible());
			GUIUtils.setControlVisible(wBoxCtl, EEditorFieldsShipment.WINE_BOX.isVisible());
			wBoxCtl.getParent().layout();
		}

		// vehicle selection is shown only if the profile has that feature
		Label lblFVS = (Label) getPageLabels().get(EEditorFieldsShipment.FEATURE_VEHICLE_SELECTION);
		Combo ctlFVS = (Combo) getPageControls().get(EEditorFieldsShipment.FEATURE_VEHICLE_SELECTION);
		GUIUtils.setControlVisible(lblFVS, profile.getFeatureVehicleSelection());
		GUIUtils.setControlVisible(ctlFVS, profile.getFeatureVehicleSelection());

		// asynchronously lay out the services and group composites again
		Display.getDefault().asyncExec( new Runnable() {
			@Override
			public void run() {
				getServicesManager().getServicesGroupWrapper().setRedraw(false);
				getGroupComposite(2).setRedraw(false);
				getGroupComposite(0).setRedraw(false);
				getGroupComposite(3).setRedraw(false);
				getGroupComposite(4).setRedraw(false);

				getServicesManager().getServicesGroupWrapper().layoutComponents();
				getGroupComposite(2).layout(true, true);
				getGroupComposite(0).layout(true, true);
				getGroupComposite(3).layout(true, true);
				getGroupComposite(4).layout(true, true);
				getServicesManager().getServicesGroupWrapper().setRedraw(true);
				getGroupComposite(2).setRedraw(true);
				getGroupComposite(0).setRedraw(true);
				getGroupComposite(3).setRedraw(true);
				getGroupComposite(4).setRedraw(true);

				getRecord();
				setDirty(false);
			}
		});
		GlobalListenersManager.getInstance().registerRecordChangeListener(GlobalListenersManager.RecordChangeListenerType.MERCHANDISE_TYPES, this);
		GlobalListenersManager.getInstance().registerRecordChangeListener(GlobalListenersManager.RecordChangeListenerType.SENDER_CONTACTS, getSenderMiniInfoComposite());
	}

	private void updateMerchantTypes() {
		// update the predefined merchant types combo
		Combo c = (Combo) getPageControls().get(EEditorFieldsShipment.MERCHANT_TYPE);
		if (c == null || c.isDisposed()) {
			return;
		}
		c.removeModifyListener(getDirtyTextListener());
		c.removeAll();
		for (MerchandiseType type : SessionDataProvider.getInstance().getDataProvider().getMerchandiseTypes()) {
			String label = type.getName();
			c.add(label);
			if (type.getIsDefaultOption()) {
				c.setText(label);
			}
		}
		c.layout();
		c.addModifyListener(getDirtyTextListener());
	}

	@Override
	public void onRecordChanged() {
		updateMerchantTypes();
	}

	@Override
	public void onEditorClosed() {
		DataProvider.getInstance().getDBHandlerTrackingSeries().reload();
	}

	private void updateCustomServicesInterfaceFromRecord(Shipment s) {
		// for the pick-up order service, fill the pick-up customer part (ID 3) from the shipper
		if (getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER)) {
			updateInterfaceFromCustomerPart(s.getShipper(), 3);
		}
	}

	private void updateRecordNotificationsFromInterface(Shipment s) {
		boolean rcvSMS = getServicesManager().isServiceSelected(EServiceCode.NOTIFICATION_RECEIVER_SMS);
		boolean rcvEmail = getServicesManager().isServiceSelected(EServiceCode.NOTIFICATION_RECEIVER_EMAIL);
		boolean sndSMS = getServicesManager().isServiceSelected(EServiceCode.NOTIFICATION_SENDER_SMS);
		boolean sndEmail = getServicesManager().isServiceSelected(EServiceCode.NOTIFICATION_SENDER_EMAIL);

		if (rcvSMS && rcvEmail) {
			s.getReceiver().setNotificationType(ENotificationType.BOTH.name());
		} else if (rcvSMS) {
			s.getReceiver().setNotificationType(ENotificationType.GSM.name());
		} else if (rcvEmail){
			s.getReceiver().setNotificationType(ENotificationType.EMAIL.name());
		}

		if (sndSMS && sndEmail) {
			s.getShipper().setNotificationType(ENotificationType.BOTH.name());
		} else if (sndSMS) {
			s.getShipper().setNotificationType(ENotificationType.GSM.name());
		} else if (sndEmail){
			s.getShipper().setNotificationType(ENotificationType.EMAIL.name());
		}
	}

	/**
	 * Perform some extra validation on the concrete subclasses of this editor
	 * @param shipment the shipment
	 * @param field the field being checked
	 * @param valueRequired if <code>true</code> indicates that this field must not be empty
	 * @return the list of error messages, or <code>null</code> to apply the default checks
	 *         to this field
	 */
	protected List<String> customValidateFieldValue(Shipment shipment, EEditorFieldsShipment field, boolean valueRequired) {
		return null;
	}

	@Override
	public List<String> _internalPopulateMissingRequiredFieldsList(Shipment s) {
		List<String> list = new ArrayList<>();
		Customer snd = s.getShipper();
		Customer rcv = s.getReceiver();

		// the switch cases are the 1-based positions of the fields in the switch table
		for (EEditorFieldsShipment fld : EEditorFieldsShipment.values()) {
			boolean isRequired;
			boolean checked = false;
			if (getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY)) {
				switch ($SWITCH_TABLE$rs$cynelin$expedit$common$gui$visual$views$shipment$EEditorFieldsShipment()[fld.ordinal()]) {
					case 1:
					case 2:
					case 4:
					case 16:
					case 28:
						isRequired = true;
						break;
					case 5:
						isRequired = false;
						break;
					case 9:
						isRequired = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
						break;
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
						isRequired = fld.isRequired() && getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER);
						break;
					default:
						isRequired = false;
				}
			}
			else if (getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP)) {
				switch ($SWITCH_TABLE$rs$cynelin$expedit$common$gui$visual$views$shipment$EEditorFieldsShipment()[fld.ordinal()]) {
					case 1:
					case 2:
					case 6:
					case 16:
					case 28:
						isRequired = true;
						break;
					case 4:
					case 5:
						isRequired = false;
						break;
					case 9:
						isRequired = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
						break;
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
						isRequired = fld.isRequired() && getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER);
						break;
					default:
						isRequired = false;
				}
			}
			else {
				switch ($SWITCH_TABLE$rs$cynelin$expedit$common$gui$visual$views$shipment$EEditorFieldsShipment()[fld.ordinal()]) {
					case 4:
					case 5:
					case 6:
						isRequired = false;
						break;
					default:
						isRequired = fld.isRequired() || getCustomRequiredFieldsList().contains(fld);
				}
			}

			List<String> errorMessages = customValidateFieldValue(s, fld, isRequired);
			if (errorMessages != null) {
				// non-null error messages replace the default checks of this field
				if (errorMessages.size() > 0) {
					list.addAll(errorMessages);
				}

				// only the services field still gets the default checks
				if (!EEditorFieldsShipment.SERVICES.equals(fld)) {
					continue;
				}
			}

			if (EEditorFieldsShipment.SENDER_EMAIL.equals(fld)) {
				String email = snd.getEmail();
				if ((getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER) && WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) ||
					(email != null && email.length() > 0)) {
					try {
						InternetAddress emailAddr = new InternetAddress(email);
						emailAddr.validate();
					} catch (AddressException e) {
						list.add(String.format("%s, %s: %s", Messages._F_SHIPPER, fld.getLabelText(), email)); //$NON-NLS-1$
					}
				}
				checked = true;
			}
			if (!checked && isRequired) {
				checked = false;
				String string = null;
				String partName = null;
				List<String> customCheckList = customValidateFieldValue(s, fld, true);
				if (customCheckList != null && customCheckList.size() > 0) {
					list.addAll(customCheckList);
				}
				else {
					switch ($SWITCH_TABLE$rs$cynelin$expedit$common$gui$visual$views$shipment$EEditorFieldsShipment()[fld.ordinal()]) {
						case 29:
							string = snd.getName();
							partName = null;
							break;
						case 30:
							string = snd.getContactPerson();
							partName = Messages._F_SHIPPER;
							break;
						case 31:
							if (snd.getAddress().length() == 0) {
								list.add(String.format("%s, %s: %s", Messages._F_SHIPPER, fld.getLabelText(), AddressComposite.ADDRESS)); //$NON-NLS-1$
							}
							if (snd.getCountryCode().length() == 0) {
								list.add(String.format("%s, %s: %s", Messages._F_SHIPPER, fld.getLabelText(), AddressComposite.COUNTRY)); //$NON-NLS-1$
							}
							if (snd.getPostalCode() == null || snd.getCity() == null
								|| snd.getPostalCode().trim().length() == 0 || snd.getCity().trim().length() == 0) {
								if (CountryCodeUtils.getCountryCode(snd.getCountryCode()).countryHasPostalCodes()) {
									list.add(String.format("%s, %s: %s", Messages._F_SHIPPER, fld.getLabelText(), AddressComposite.POSTAL_CODE_AND_CITY)); //$NON-NLS-1$
								}
								else {
									snd.setPostalCode("");	//$NON-NLS-1$
									if (snd.getCity() == null || snd.getCity().trim().length() == 0) {
										list.add(String.format("%s, %s: %s", Messages._F_SHIPPER, fld.getLabelText(), AddressComposite.POSTAL_CODE_AND_CITY)); //$NON-NLS-1$
									}
								}
							}
							checked = true;
							break;
						case 32:
							string = snd.getPhoneNr();
							partName = Messages._F_SHIPPER;
							break;
						case 33:
							string = snd.getFaxNr();
							partName = Messages._F_SHIPPER;
							break;
						case 34:
							string = snd.getGsmTel();
							partName = Messages._F_SHIPPER;
							break;
						case 35:
							string = snd.getEmail();
							partName = Messages._F_SHIPPER;
							break;
						case 38:
							string = s.getPickupRemark();
							partName = Messages._F_SHIPPER;
							break;

						case 1:
							string = rcv.getName();
							partName = null;
							break;
						case 2:
							string = rcv.getContactPerson();
							partName = Messages._F_RECIPIENT;
							break;
						case 3:
							if (rcv.getAddress().length() == 0) {
								list.add(String.format("%s, %s: %s", Messages._F_RECIPIENT, fld.getLabelText(), AddressComposite.ADDRESS)); //$NON-NLS-1$
							}
							if (rcv.getCountryCode().length() == 0) {
								list.add(String.format("%s, %s: %s", Messages._F_RECIPIENT, fld.getLabelText(), AddressComposite.COUNTRY)); //$NON-NLS-1$
							}
							if (rcv.getPostalCode() == null || rcv.getCity() == null
								|| rcv.getPostalCode().trim().length() == 0 || rcv.getCity().trim().length() == 0) {
								if (CountryCodeUtils.getCountryCode(rcv.getCountryCode()).countryHasPostalCodes()) {
									list.add(String.format("%s, %s: %s", Messages._F_RECIPIENT, fld.getLabelText(), AddressComposite.POSTAL_CODE_AND_CITY)); //$NON-NLS-1$
								}
								else {
									rcv.setPostalCode("");	//$NON-NLS-1$
									if (rcv.getCity() == null || rcv.getCity().trim().length() == 0) {
										list.add(String.format("%s, %s: %s", Messages._F_RECIPIENT, fld.getLabelText(), AddressComposite.POSTAL_CODE_AND_CITY)); //$NON-NLS-1$
									}
								}
							}
							checked = true;
							break;
						case 4:
						case 6:
							if (rcv.getAddress().length() == 0) {
								list.add(fld.getLabelText());
							}
							checked = true;
							break;
						case 7:
							string = rcv.getPhoneNr();
							partName = Messages._F_RECIPIENT;
							break;
						case 8:
							string = rcv.getFaxNr();
							partName = Messages._F_RECIPIENT;
							break;
						case 9:
							string = rcv.getGsmTel();
							partName = Messages._F_RECIPIENT;
							break;
						case 10:
							string = rcv.getEmail();
							if (string != null && string.length() > 0) {
								if (!CommonUtils.isEmailAddressValid(string)) {
									list.add(String.format("%s, %s: %s", Messages._F_RECIPIENT, fld.getLabelText(), string)); //$NON-NLS-1$
								}
								checked = true;
							}
							partName = Messages._F_RECIPIENT;
							break;
						case 11:
							string = s.getDeliveryRemark();
							partName = Messages._F_RECIPIENT;
							break;

						case 36:
							string = s.getSenderNotificationGSM();
							partName = Messages.AbstractShipmentEditorView_0;
							break;
						case 37:
							string = s.getSenderNotificationEmail();
							if (string != null && string.length() > 0) {
								try {
									InternetAddress emailAddr = new InternetAddress(string);
									emailAddr.validate();
								} catch (AddressException e) {
									list.add(String.format("%s, %s: %s", Messages.AbstractShipmentEditorView_0, fld.getLabelText(), string)); //$NON-NLS-1$
								}
								checked = true;
							}
							partName = Messages.AbstractShipmentEditorView_0;
							break;

						case 28:
							List<String> svcsList = getServicesManager().checkRequiredFields(s);
							for (String entry : svcsList) {
								list.add(String.format("%s: %s", fld.getLabelText(), entry)); //$NON-NLS-1$
							}
							checked = true;
							break;

						case 14:
							EBillingOption billingOption = EBillingOption.getValueOfSafely(s.getBillBaseType());
							switch ($SWITCH_TABLE$rs$cynelin$expedit$datamodel$types$EBillingOption()[billingOption.ordinal()]) {
								case 1:
									list.add(String.format("%s: %s", fld.getLabelText(), billingOption.getLabel())); //$NON-NLS-1$
									break;
								case 4:
									if (s.getBillBaseValue() < 0 || (s.getBillBaseValue() == 0 && AppConfiguration.getInstance().getClientAppConfiguration().getEditorCheckBillingValue())) {
										list.add(String.format("%s: %s [%.2f]", fld.getLabelText(), billingOption.getLabel(), Double.valueOf(s.getBillBaseValue()))); //$NON-NLS-1$
									}
									break;
								default:
									break;
							}
							checked = true;
							break;

						case 13:
							string = "OK"; //$NON-NLS-1$
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case 15:
							checked = s.getTotalWeight() > 0.0;
							break;
						case 20:
							string = s.getReference1();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case 21:
							string = s.getReference2();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case 22:
							string = s.getReference3();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;

						case 23:
							string = s.getExShippingAccountNr();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;

						case 24:
							string = s.getExAttachedFileID();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case 25:
							string = s.getExAttachedFileID02();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case 26:
							string = s.getExAttachedFileID03();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case 5:
						case 16:
						case 17:
						case 19:
						case 27:
							checked = true;
							break;
						default:
							break;
					}
					if (!checked) {
						checked = (string != null) && (string.length() > 0);
					}
					if (!checked) {
						if (partName == null) {
							list.add(fld.getLabelText());
						} else {
							list.add(String.format("%s: %s", partName, fld.getLabelText())); //$NON-NLS-1$
						}
					}
				}
			}
		}

		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			if ((rcv.getPhoneNr().length() == 0) && (rcv.getGsmTel().length() == 0)) {
				String errMsg = String.format(Messages._MSG_ENTER_EITHER_FLD_OR_FLD, EEditorFieldsShipment.RECEIVER_PHONE.getLabelText(), EEditorFieldsShipment.RECEIVER_GSM.getLabelText());
				list.add(errMsg);
			}
		}

		return list;
	}

}
