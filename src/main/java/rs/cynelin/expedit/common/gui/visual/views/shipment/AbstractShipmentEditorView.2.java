package rs.cynelin.expedit.common.gui.visual.views.shipment;
import e10.Shipment;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import rs.cynelin.expedit.common.constraints.AppConstraints;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.types.ServiceCustomizationDescriptor;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.custom.ShipmentDependantRequiredFieldActivatorListener;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressBoxRemoteDelyServicesComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.B2CUploadFileComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.B2C_ShipmentTypeComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.BillingOptionsComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;
import rs.cynelin.expedit.common.gui.visual.widgets.RetoureInfoComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerDoubleWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.custom.AutocompleteCustomerComponent;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences.ParcelReferenceComposite;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;

public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> implements IExpeditRecordChangeListener, IBillBaseSelectionChangeListener {

    private Label m_numberOfPacketsLabel = null;

    // lookup table from field ordinal to the case number used in createUserInterface
    private static int[] $SWITCH_TABLE$rs$cynelin$expedit$common$gui$visual$views$shipment$EEditorFieldsShipment;

    protected void createUserInterface(final FormToolkitHelper toolkit) {
        getFieldVisibilityMap().clear();

        // sets the services panel
        Composite servicesComposite = toolkit.createGroupWrappedComposite(getGroupComposite((EEditorFieldsShipment.SERVICES).getPanelOrdinalNr()), (EEditorFieldsShipment.SERVICES).getLabelText(), 2, 2, 2, 2, 5, true, true);
        getServicesManager().initInterface(servicesComposite, getDirtyButtonListener(), getDirtyTextListener());

        for (final EEditorFieldsShipment eField  : EEditorFieldsShipment.values()) {
            Label lbl = null;
            Control ctl = null;
            Composite c = getGroupComposite(eField);
            String lblText = eField.getLabelText();

            switch ($SWITCH_TABLE$rs$cynelin$expedit$common$gui$visual$views$shipment$EEditorFieldsShipment()[eField.ordinal()]) {
                case 1:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    ctl.setData("ID", eField.name());
                    if (eField.isVisible()) {
                        // attach autocomplete component
                        new AutocompleteCustomerComponent((Text) ctl, this);
                    }
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 2:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 3:
                    lbl = toolkit.createLabel(c, lblText,true,5);
                    List<ModifyListener> listenersReceiver = new ArrayList<ModifyListener>();

                    // setup local listeners
                    listenersReceiver.add(m_localServicesChangeListener);
                    // add the general edit listener
                    listenersReceiver.add(getDirtyTextListener());

                    ModifyListener lstrAddress = new ModifyListener() {

                        public void modifyText(ModifyEvent e) {
                            Control ctl = (Control) getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
                            if (ctl.isVisible()) {
                                AddressComposite addressComposite = (AddressComposite) ctl;
                                Address address = addressComposite.getAddress();
                                if (address != null) {
                                    onDestinationCountryChange(address.getCountryCode());
                                }
                            }
                        }
                    };
                    listenersReceiver.add(lstrAddress);

                    ctl = new AddressComposite(c, listenersReceiver, true, eField.isRequired());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 4:

                    lbl = toolkit.createLabel(c, lblText,true,5);
                    List<ModifyListener> listenersDropbox = new ArrayList<ModifyListener>();
                    // add the general edit listener
                    listenersDropbox.add(getDirtyTextListener());

                    ModifyListener lstrDropbox = new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            Control ctl = (Control) getPageControls().get(eField);
                            if (ctl.isVisible()) {
                                AddressBoxRemoteDelyServicesComposite dBox = (AddressBoxRemoteDelyServicesComposite)  ctl;
                               	BoxServiceAddressRecord address = dBox.getAddress();
                                if (address == null) {
                                    ((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(EMPTY_STRING);
                                } else {
                                    ((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(address.getCode());
                                }
                                ECountryCode countrySelection = dBox.getCountrySelection();
                                if (countrySelection != null) {
                                    onDestinationCountryChange(countrySelection);
                                }
                            }
                        }
                    };
                    listenersDropbox.add(lstrDropbox);


                    ctl = new AddressBoxRemoteDelyServicesComposite(c, resolveEFieldToService(eField), listenersDropbox, eField.isRequired());
                    getFieldVisibilityMap().put(eField, ctl);
                    GUIUtils.setControlVisible(lbl, false);
                    GUIUtils.setControlVisible(ctl, false);
                    break;

                case 5:
                    lbl = toolkit.createLabel(c, lblText,true,2);
                    ctl = new RadioGroupWrapper(c, new SelectionListener[]{getDirtyButtonListener()}, EDropBoxSize.values(), EDropBoxSize.getDefault());
                    GUIUtils.setControlVisible(lbl, false);
                    GUIUtils.setControlVisible(ctl, false);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 6:
                    lbl = toolkit.createLabel(c, lblText,true,5);
                    List<ModifyListener> listenersParcelShop = new ArrayList<ModifyListener>();
                    listenersParcelShop.add(getDirtyTextListener());

                    ModifyListener lstrParcelShop = new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            Control ctl = (Control) getPageControls().get(eField);
                            if (ctl.isVisible()) {
                                AddressBoxRemoteDelyServicesComposite dBox = (AddressBoxRemoteDelyServicesComposite)  ctl;
                               	BoxServiceAddressRecord address = dBox.getAddress();
                                if (address == null) {
                                    ((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(EMPTY_STRING);
                                } else {
                                    ((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(address.getCode());
                                }
                                ECountryCode countrySelection = dBox.getCountrySelection();
                                if (countrySelection != null) {
                                    onDestinationCountryChange(countrySelection);
                                }
                            }
                        }
                    };
                    listenersParcelShop.add(lstrParcelShop);

                    ctl = new AddressBoxRemoteDelyServicesComposite(c, resolveEFieldToService(eField), listenersParcelShop,eField.isRequired());
                    getFieldVisibilityMap().put(eField, ctl);
                    GUIUtils.setControlVisible(lbl, false);
                    GUIUtils.setControlVisible(ctl, false);
                    break;

                case 7:
                    lbl = toolkit.createLabel(c, lblText);
                    if (eField.isVisible()) {
                        if (getServicesManager().isServiceVisibleBySystem(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO)) {
                            Composite hc = toolkit.createComposite(c, SWT.NONE, 2, 0, 0, 5, SWT.NONE, true, false, 1, 1, true);
                            ctl = toolkit.createText(hc, true);
                            Composite sc = toolkit.createComponentHolderComposite(hc, 1);
                            ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO);
                            descriptor.setParentComposite(sc);
                            descriptor.addSelectionListener(new ShipmentDependantRequiredFieldActivatorListener(this, eField));
                            getFieldVisibilityMap().put(eField, hc);
                        } else {
                            ctl = toolkit.createText(c, 2);
                            getFieldVisibilityMap().put(eField, ctl.getParent());
                        }
                    } else {
                        ctl = toolkit.createText(c, true);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case 8:
                case 33:
                case 34:
                    lbl = toolkit.createLabel(c, lblText);
                    if (eField.isVisible()) {
                        ctl = toolkit.createText(c, 2);
                        getFieldVisibilityMap().put(eField, ctl.getParent());
                    } else {
                        ctl = toolkit.createText(c, true);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case 9:
                    lbl = toolkit.createLabel(c, lblText);
                    if (eField.isVisible()) {
                        if (getServicesManager().isServiceVisibleBySystem(EServiceCode.NOTIFICATION_RECEIVER_SMS)) {
                            Composite hc = toolkit.createComposite(c, SWT.NONE, 2, 0, 0, 5, SWT.NONE, true, false, 1, 1, true);
                            ctl = toolkit.createText(hc, true);
                            Composite sc = toolkit.createComponentHolderComposite(hc, 1);
                            ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.NOTIFICATION_RECEIVER_SMS);
                            descriptor.setParentComposite(sc);
                            descriptor.addSelectionListener(new ShipmentDependantRequiredFieldActivatorListener(this, eField));
                            getFieldVisibilityMap().put(eField, hc);
                        } else {
                            ctl = toolkit.createText(c, 2);
                            getFieldVisibilityMap().put(eField, ctl.getParent());
                        }
                    } else {
                        ctl = toolkit.createText(c, true);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case 10:
                    lbl = toolkit.createLabel(c, lblText);
                    if (eField.isVisible()) {
                        if (getServicesManager().isServiceVisibleBySystem(EServiceCode.NOTIFICATION_RECEIVER_EMAIL)) {
                            Composite hc = toolkit.createComposite(c, SWT.NONE, 2, 0, 0, 5, SWT.NONE, true, false, 1, 1, false);
                            // control
                            ctl = toolkit.createText(hc, true);
                            // customization composite
                            Composite sc = toolkit.createComposite(hc, SWT.NONE, 1, 0, 0, 0, SWT.NONE, false, false, 1, 1, false);
                            ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.NOTIFICATION_RECEIVER_EMAIL);
                            descriptor.setParentComposite(sc);
                            descriptor.addSelectionListener(new ShipmentDependantRequiredFieldActivatorListener(this, eField));
                            getFieldVisibilityMap().put(eField, hc);
                        } else {
                            ctl = toolkit.createText(c, true);
                            getFieldVisibilityMap().put(eField, ctl);
                        }
                    } else {
                        ctl = toolkit.createText(c, true);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case 11:
                case 38:
                    lbl = toolkit.createLabel(c, lblText,true,2);
                    ctl = toolkit.createTextArea(c, true, 40, 250, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 12:
                    if (getServicesManager().isServiceVisibleBySystem(EServiceCode.PERSONAL_DELIVERY)) {
                        lbl = toolkit.createLabel(c, "");
                        ctl = toolkit.createComposite(c, SWT.NONE, 1, 2, 2, 10, 5, true, false);
                        ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.PERSONAL_DELIVERY);
                        descriptor.setParentComposite((Composite)ctl);
                        descriptor.addSelectionListener(m_personalDeliveryNameBtnCustomListener);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case 13:
                    lbl = null; // not needed
                    ctl = new B2C_ShipmentTypeComposite(c, getDirtyTextListener());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 14:
                    lbl = toolkit.createLabel(c, eField.getLabelText(),true,1);
                    ctl = new BillingOptionsComposite(c, getDirtyTextListener(), this);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 15:
                    lbl = toolkit.createLabel(c, lblText);

                    if (eField.isVisible()) {
                        ctl = new SpinnerDoubleWrapper(c, 0.0, 999999.0, getDirtyTextListener(), EBillingOption.WEIGHT.getSuffix(), false);
                        getFieldVisibilityMap().put(eField, ctl);
                    }else{
                        ctl = new SpinnerDoubleWrapper(c, 0.0, 999999.0, getDirtyTextListener(), EBillingOption.WEIGHT.getSuffix(), false);
                        getFieldVisibilityMap().put(eField, ctl);
                    }

                    break;

                case 16:


                    m_numberOfPacketsLabel = toolkit.createLabel(c, eField.getLabelText());
                    lbl = m_numberOfPacketsLabel;

                    ctl = new SpinnerIntWrapper(c, 1, AppConstraints.MAX_NUMBER_OF_PARCELS_PER_SHIPMENT(), getDirtyTextListener(), null, null);
                    getFieldVisibilityMap().put(eField, ctl);

                    ((SpinnerIntWrapper) ctl).getSpinner().setData("listenerEnabled", Boolean.TRUE); // flag read by the listener below
                    ((SpinnerIntWrapper) ctl).getSpinner().addModifyListener(new ModifyListener() // add this listener
                    {

                        @Override
                        public void modifyText(ModifyEvent e) {
                            Boolean enabled = (Boolean) e.widget.getData("listenerEnabled");
                            if (enabled != null && enabled) {
                                onNumberOfParcelsChange();
                            }
                        }
                    });


                    break;


                case 17:
                    lbl = toolkit.createLabel(c, EMPTY_STRING);
                    ctl = toolkit.createButton(c, eField.getLabelText(), SWT.CHECK);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 18:
                    lbl = toolkit.createLabel(c, lblText,true,2);
                    ctl = new RadioGroupWrapper(c, new SelectionListener[]{getDirtyButtonListener(),getWineBoxListener()}, EWineBox.values(), EWineBox.NORMAL);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 19:
                    lbl = toolkit.createLabel(c, eField.getLabelText());
                    ctl = toolkit.createCombo(c, false, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 20:
                    lbl = toolkit.createLabel(c, lblText,true,1);
                    ctl = new ParcelReferenceComposite(eField, c, getDirtyTextListener());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 21:
                case 22:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 23:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 24:
                case 25:
                case 26:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = new B2CUploadFileComposite(c, getDirtyButtonListener());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 27:
                    lbl = toolkit.createLabel(c, eField.getLabelText());
                    ctl = toolkit.createCombo(c, true, true);
                    getFieldVisibilityMap().put(eField, ctl);

                    for (int i=1; i<=AppConfiguration.FEATURE_SHIPMENT_VEHICLE_MAX_VEHICLES; i++) {
                        ((Combo)ctl).add(Integer.toString(i));
                    }

                    break;

                case 28:
                    lbl = null;
                    ctl = getServicesManager().getServicesGroupWrapper();
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 29:

                    boolean senderNameFldCreated = false;

                    if (getServicesManager().isServiceVisibleBySystem(EServiceCode.PICKUP_ORDER_LOCAL)) {

                        Composite pickupComposite = toolkit.createComposite(c, SWT.NONE, 1, 0, 0, 0, SWT.NONE, true, false, 2, 1);
                        ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.PICKUP_ORDER_LOCAL);
                        descriptor.setParentComposite(pickupComposite);

                        descriptor.addSelectionListener(m_pickupLocalBtnCustomListener);
                        getFieldVisibilityMap().put(eField, pickupComposite);
                        senderNameFldCreated = true;

                    }

                    if (getServicesManager().isServiceVisibleBySystem(EServiceCode.PICKUP_ORDER)) {

                        Composite pickupComposite = toolkit.createComposite(c, SWT.NONE, 1, 0, 0, 0, SWT.NONE, true, false, 2, 1);

                        lbl = toolkit.createLabel(c, lblText);
                        ctl = toolkit.createText(c, true);

                        ((Text)ctl).addModifyListener(getShipperFieldModifyListener());
                        ctl.setData("ID", eField.name());
                        new AutocompleteCustomerComponent((Text) ctl, this);

                        ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.PICKUP_ORDER);
                        descriptor.setParentComposite(pickupComposite);
                        descriptor.addSelectionListener(m_pickupOrderBtnCustomListener);
                        descriptor.addSelectionListener(m_pickupSelectionListener);

                        getFieldVisibilityMap().put(eField, ctl);
                        senderNameFldCreated = true;
                    }

                    if (!senderNameFldCreated) {
                        lbl = toolkit.createLabel(c, lblText);
                        ctl = toolkit.createText(c, true);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case 30:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    ((Text) ctl).addModifyListener(getShipperFieldModifyListener());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 31:
                    lbl = toolkit.createLabel(c, lblText,true,5);
                    List<ModifyListener> listenersSender = new ArrayList<ModifyListener>();
                    // add the general edit listener
                    listenersSender.add(getDirtyTextListener());

                    // sender listener
                    listenersSender.add(getShipperFieldModifyListener());

                    ctl = new AddressComposite(c, listenersSender, false, eField.isRequired());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 32:
                    lbl = toolkit.createLabel(c, lblText);
                    if (eField.isVisible()) {
                        ctl = toolkit.createText(c, 2);
                        getFieldVisibilityMap().put(eField, ctl.getParent());
                        ((Text)ctl).addModifyListener(getShipperFieldModifyListener());
                    } else {
                        ctl = toolkit.createText(c, true);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case 35:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case 36:
                    lbl = toolkit.createLabel(c, lblText);
                    if (eField.isVisible()) {
                        Composite hc = toolkit.createComposite(c, SWT.NONE, 2, 0, 0, 5, SWT.NONE, true, false, 1, 1, true);
                        // control
                        ctl = toolkit.createText(hc, true);
                        // customization composite
                        Composite sc = toolkit.createComposite(hc, SWT.NONE, 1, 0, 0, 0, SWT.NONE, false, false, 1, 1, false);
                        ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.NOTIFICATION_SENDER_SMS);
                        descriptor.setParentComposite(sc);
                        descriptor.addSelectionListener(new ShipmentDependantRequiredFieldActivatorListener(this, eField));
                        getFieldVisibilityMap().put(eField, hc);
                    } else {
                        ctl = toolkit.createText(c, true);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case 37:
                    lbl = toolkit.createLabel(c, lblText);
                    if (eField.isVisible()) {
                        Composite hc = toolkit.createComposite(c, SWT.NONE, 2, 0, 0, 5, SWT.NONE, true, false, 1, 1, false);
                        // control
                        ctl = toolkit.createText(hc, true);
                        // customization composite
                        Composite sc = toolkit.createComposite(hc, SWT.NONE, 1, 0, 0, 0, SWT.NONE, false, false, 1, 1, false);
                        ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.NOTIFICATION_SENDER_EMAIL);
                        descriptor.setParentComposite(sc);
                        descriptor.addSelectionListener(new ShipmentDependantRequiredFieldActivatorListener(this, eField));
                        getFieldVisibilityMap().put(eField, hc);
                    } else {
                        ctl = toolkit.createText(c, true);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case 39:

                    lbl = toolkit.createLabel(c, EMPTY_STRING);
                    ctl = new RetoureInfoComposite(c.getParent(), c, this, null);

                    getFieldVisibilityMap().put(eField, ctl);

                    break;

                default:
                    throw new IllegalStateException("Components not initialized: " + eField.name());

            }

            if (lbl != null) {
                if (eField.isRequired()) {
                    GUIUtils.setFontBold(lbl);
                }

                // now hide the components which are invisible by default, if any
                if (!eField.isVisible()) {
                    GUIUtils.setControlVisible(lbl, false);
                }
                getPageLabels().put(eField, lbl);
            }
            if (ctl != null) {
                if (ctl instanceof Text) {
                    ((Text) ctl).addModifyListener(getDirtyTextListener());
                    if (eField.getMaxLenth() > 0) {
                        ((Text) ctl).setTextLimit(eField.getMaxLenth());
                    }
                }
                if (ctl instanceof Combo) {
                    ((Combo) ctl).addModifyListener(getDirtyTextListener());
                    if (eField.getMaxLenth() > 0) {
                        ((Combo) ctl).setTextLimit(eField.getMaxLenth());
                    }
                }

                // now hide the components which are invisible by default, if any
                if (!eField.isVisible()) {
                    GUIUtils.setControlVisible(ctl, false);
                }
                getPageControls().put(eField, ctl);
                postCreateControl(eField, ctl, c, toolkit);

            }
        }

        toolkit.createComponentHolderComposite(getGroupComposite(2), SWT.NONE, 1, true, 1, false);

        customizeServicesPostCreate();

    }

    // *************** Listeners ****************
    private final SelectionListener m_pickupLocalBtnCustomListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
        }
    };

}
