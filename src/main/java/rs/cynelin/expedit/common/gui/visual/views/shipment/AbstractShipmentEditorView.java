/*
 * Base editor for shipment records that builds a two-tab SWT form and moves data between its
 * controls and a Shipment. createPartControlContent lays out numbered group composites and a
 * ServicesManager, then createUserInterface creates one label and control per
 * EEditorFieldsShipment constant and registers them in the page maps that every later method looks
 * up. updateInterfaceFromRecord fills the form, updateRecordFromInterface reads it back,
 * _internalPopulateMissingRequiredFieldsList validates the record, and postRecordSaved handles
 * printing, defaults and the follow-up record. The focused person, set by the tab, decides whether
 * an address-book customer replaces the receiver or the shipper, while tracking numbers reserved
 * per parcel feed the barcode info and the status bar.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;
import e10.AbstractRecordType;
import e10.AlternateAddress;
import e10.BillingOption;
import e10.Country;
import e10.Customer;
import e10.MerchandiseType;
import e10.SenderContact;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.progress.WorkbenchJob;
import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.JobsMutexSchedulingRule;
import rs.cynelin.expedit.common.constraints.AppConstraints;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.client.PrintShipmentHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SaveShipmentReceiverHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.listeners.IExpeditInteractiveSelectionListener;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.types.RetoureDescriptor;
import rs.cynelin.expedit.common.gui.types.ServiceCustomizationDescriptor;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.ShipmentGUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressListView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.custom.ShipmentDependantRequiredFieldActivatorListener;
import rs.cynelin.expedit.common.gui.visual.views.shipment.custom.ShipmentTRKClipboardCopyListener;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressBoxRemoteDelyServicesComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.B2CUploadFileComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.B2C_ShipmentTypeComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.BillingOptionsComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;
import rs.cynelin.expedit.common.gui.visual.widgets.RetoureInfoComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SenderComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerDoubleWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.custom.AutocompleteCustomerComponent;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences.ParcelReferenceComposite;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerServices;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.mail.MailUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Base abstract class for all shipment editors.
 * 
 */
@SuppressWarnings("unchecked")
public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> implements IExpeditRecordChangeListener, IBillBaseSelectionChangeListener {

  /**
   * Separator used to re-join the receiver's e-mail addresses when the form is read into the
   * record; it is not final, so an assignment anywhere changes how every later save joins them.
   */
  public static String   EMAIL_SEPARATOR                = ";";
  /**
   * Placeholder shown in the locked Reference 2 field when the workspace profile auto-fills that
   * reference; updateRecordFromInterface then stores the receiver's contact person instead, so the
   * placeholder text itself is not written to the record.
   */
  private final static String AUTO                        = "<" + Messages._AUTOFILL + ">";

  /**
   * Whose data an address-book customer replaces; only RECEIVER and SENDER are assigned in this
   * class, from the tab selection and when a record is loaded.
   */
  private enum FOCUSED_PERSON {
    RECEIVER, SENDER, RETOURE_RECEIVER, NOT_APPLICABLE;
  }

  /**
   * Current target for customer selections, read by isApplicableType, updateRecordPart and the
   * PART_TYPE branch of updateInterfaceFromRecord; it starts as RECEIVER to match the first tab.
   */
  private FOCUSED_PERSON         m_focusedPerson            = FOCUSED_PERSON.RECEIVER;

  private TabFolder              m_tabFolder                = null;
  /**
   * Five layout groups indexed by the FORM_* constants below; a slot left null sends its fields to
   * the hidden content composite through getGroupComposite.
   */
  private final Composite[]      m_groupComposites          = new Composite[5];

  /**
   * Group indexes; each field's getPanelOrdinalNr is matched against these to choose the composite
   * its label and control are created in.
   */
  public static final int        FORM_GENERAL_LEFT          = 0;
  public static final int        FORM_GENERAL_RIGHT         = 1;
  public static final int        FORM_RECEIVER              = 2;
  public static final int        FORM_SENDER                = 3;
  public static final int        FORM_SENDER_NOTIFICATION   = 4;

  /**
   * Created in createPartControlContent before createUserInterface runs, because many field cases
   * ask it for service visibility and customization descriptors.
   */
  private ServicesManager        m_servicesManager;
  /**
   * Compact shipper summary on the first tab; kept in step with the shipper fields by
   * m_shipperFieldModifyListener and re-initialised whenever pickup order is toggled.
   */
  private SenderComposite        m_senderMiniInfoComposite;

  private Composite              m_parentComposite;
  /**
   * Invisible holder returned for missing groups, so controls without a real group are still
   * created and registered but never shown.
   */
  private Composite              m_hiddenContentComposite;
  private Label                  m_shipmentInfoLabel        = null;
  /**
   * Kept in a field so onBillBaseSelectionChange can switch its text between parcels and pallets.
   */
  private Label                  m_numberOfPacketsLabel       = null;
  private Label                  m_barcodesInfoLabel          = null;
  private Label                  m_barcodesNoticeLabel        = null;
  /**
   * Copy buttons for the tracking numbers; both listeners share m_currentShipmentTRKNumbers and
   * the barcode label and differ only in their boolean flag. The second button is enabled only
   * when the shipment has more than one parcel and all of its numbers were obtained.
   */
  private Button[] m_barcodesCopyButtons = new Button[2];
  /**
   * Numbers shown for the current shipment. The same list object is handed to both copy listeners,
   * so it must be cleared and refilled in place; a new list would leave the buttons copying stale
   * numbers.
   */
  private final List<TrackingSerieEntry>    m_currentShipmentTRKNumbers      = new ArrayList<TrackingSerieEntry>();
  /**
   * Set by updateBarcodesInfo when fewer numbers than parcels could be obtained; updateStatusBar
   * then reports zero numbers instead of the parcel count.
   */
  private boolean                   m_numbersOverflow      = false;

  /**
   * Fields required in addition to their enum flag; only the plain-delivery branch of the
   * missing-fields check consults it, and the public getter lets other code add or remove entries.
   */
  private final List<EEditorFieldsShipment> m_customRequiredFieldsList = new ArrayList<EEditorFieldsShipment>();
  /**
   * Outermost control per field, such as the holder composite that pairs a text with its
   * notification checkbox, so a whole row can be hidden at once; cleared and refilled by
   * createUserInterface.
   */
  private final Map<EEditorFieldsShipment, Control> m_fieldVisibilityMap = new HashMap<EEditorFieldsShipment, Control>();
  /**
   * Services disabled by the destination country while a record loads; filled from
   * onDestinationCountryChange and cleared both before and after the services are loaded, so it is
   * empty outside updateInterfaceFromRecord.
   */
  private final List<EServiceCode>     m_forcedDisabledServicesListByDestinationCountryChange = new ArrayList<EServiceCode>();

  /**
   * Single rule instance given to every relayout job scheduled from onUserInteractionWithGUI, so
   * all those jobs run under the same rule.
   */
  private final ISchedulingRule  m_refreshGUIJobsSchedulingRule = new JobsMutexSchedulingRule();

  // Keeps the sender mini info in sync with the shipper fields while a pickup order is active,
  // and warns once per deadline when the pickup deadline for the shipper's postal code has passed.
  private final ModifyListener m_shipperFieldModifyListener = new ModifyListener() {
    // Deadline, in milliseconds, for which the check last ran; 0 before the first lookup. It is
    // updated whether or not the deadline has passed, so further keystrokes that resolve to the
    // same postal code and deadline do not repeat the message.
    long lastShownCutoffTime = 0L;

    @Override
    public void modifyText(ModifyEvent e) {
      // Reads the live service selection from the form, not from the record, so the check follows
      // the checkbox immediately.
      boolean pickupOrderActivated = AbstractShipmentEditorView.this.getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER);
      if( pickupOrderActivated ){
        Customer shipper = DataTypesFactory.createCustomer();
        // Builds a throwaway Customer from the shipper controls (part 3); false takes the contact
        // person from the text field rather than from the mini info, which is the composite being
        // updated here.
        AbstractShipmentEditorView.this.updateCustomerPartFromInterface(shipper, 3, false);
        AbstractShipmentEditorView.this.getSenderMiniInfoComposite().setValues(pickupOrderActivated, shipper.getName(), shipper.getContactPerson(),
            shipper.getAddress(), shipper.getPostalCode(), shipper.getCity(), shipper.getPhoneNr(), shipper.getGsmTel());
        // The pickup-deadline warning is skipped for two customer configurations.
        if( !WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) && !WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) ){
          // A postal code and city with no match yield null, in which case nothing is remembered
          // and no message appears.
          PostalCode code = PostalCode.getPostalCode(shipper.getPostalCode(), shipper.getCity());
          if( code != null && lastShownCutoffTime != code.getPickupDeadlineTime().getTimeInMillis() ){
            lastShownCutoffTime = code.getPickupDeadlineTime().getTimeInMillis();
            Calendar now = Calendar.getInstance();
            // Only a deadline that already lies before the current time triggers the asynchronous
            // info message.
            if( now.after(code.getPickupDeadlineTime()) ){
              String message = String.format(Messages.AbstractShipmentEditorView_19,
                  DateTimeUtils.TIME_FORMAT_DISPLAY_HHMM.format(code.getPickupDeadlineTime().getTime()),
                  code.getPostalCodeCityFormatted());
              GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, message);
            }
          }
        }
      }
    }
  };

  // A non-normal wine box fixes the weight to the box default and the parcel count to one.
  private final SelectionListener m_wineBoxListener = new SelectionAdapter() {
    // Re-entrancy guard: a selection event that arrives while this handler is still updating the
    // spinners returns at once.
    boolean active = false;

    @Override
    public void widgetSelected(SelectionEvent e) {
      if( active ){
        return;
      }
      active = true;
      EWineBox wineBoxSelection = (EWineBox) ((RadioGroupWrapper) AbstractShipmentEditorView.this.getPageControls().get(EEditorFieldsShipment.WINE_BOX)).getSelectionField();
      SpinnerDoubleWrapper spWeight = (SpinnerDoubleWrapper) AbstractShipmentEditorView.this.getPageControls().get(EEditorFieldsShipment.TOTAL_WEIGHT);
      SpinnerIntWrapper spParcels = (SpinnerIntWrapper) AbstractShipmentEditorView.this.getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS);
      // NORMAL only re-enables the spinners and keeps their values; any other box forces its
      // default weight and exactly one parcel and locks both. For example, choosing another box
      // and then NORMAL leaves that box's default weight and 1 in place, but editable.
      if( EWineBox.NORMAL.equals(wineBoxSelection) ){
        spWeight.setEnabled(true);
        spParcels.setEnabled(true);
      } else {
        spWeight.setValue(wineBoxSelection.getDefaultWeight());
        spParcels.setValue(1);
        spWeight.setEnabled(false);
        spParcels.setEnabled(false);
      }
      active = false;
    }
  };

  /**
   * Switches the shipper when the pickup-order checkbox changes: a checked box empties and unlocks
   * the shipper fields, an unchecked one refills them from the default sender profile and locks
   * them.
   */
  private final SelectionListener m_pickupOrderBtnCustomListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent e) {
      AbstractShipmentEditorView.this.m_pickupLocalBtnCustomListener.widgetSelected(e);
      boolean customSender = ((Button) e.widget).getSelection();
      AbstractShipmentEditorView.this.handleSenderInterfaceChange(true, customSender);
      // The mini info is re-initialised with the new state only after the fields have been
      // switched.
      AbstractShipmentEditorView.this.getSenderMiniInfoComposite().init(customSender);
    }
  };

  private final SelectionListener m_pickupLocalBtnCustomListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent e) {}
  };

  // Prefills the personal delivery name with the receiver's contact person when left empty.
  private final SelectionListener m_personalDeliveryNameBtnCustomListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent e) {
      boolean selected = ((Button) e.widget).getSelection();
      List<Control> controls = (List) AbstractShipmentEditorView.this.getServicesManager().getServicesGroupWrapper().getPageControls().get(EServiceCode.PERSONAL_DELIVERY);
      // Expects the second control registered for PERSONAL_DELIVERY to be its name Text; a
      // different order in that list would fail the cast.
      Text text = (Text) controls.get(1);
      // Checks both the new checkbox state and a blank name, so a typed name is kept and
      // unchecking changes nothing.
      if( selected && text.getText().trim().length() == 0 ){
        text.setText(((Text) AbstractShipmentEditorView.this.getPageControls().get(EEditorFieldsShipment.RECEIVER_CONTACT_PERSON)).getText());
      }
    }
  };

  /**
   * Pickup-order changes affect both the toolbar, where the field-visibility operation depends on
   * them, and the info text, which has its own wording for pickup orders, so both are refreshed on
   * every selection.
   */
  private final SelectionListener m_pickupSelectionListener = new IExpeditInteractiveSelectionListener() {
    @Override
    public void widgetSelected(SelectionEvent e) {
      AbstractShipmentEditorView.this.updateToolbar();
      AbstractShipmentEditorView.this.updateShipmentInfo(AbstractShipmentEditorView.this.getRecord());
    }

    public void widgetDefaultSelected(SelectionEvent e) {}
  };

  // Refreshes the available services for the receiver's postal code.
  private final ModifyListener m_localServicesChangeListener = new ModifyListener() {
    @Override
    public void modifyText(ModifyEvent e) {
      AddressComposite addressComposite = (AddressComposite) AbstractShipmentEditorView.this.getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
      Address address = addressComposite.getAddress();
      String code = address.getPostalCode();
      String city = address.getCity();
      // An unknown postal code and city give null and leave the services as they are; otherwise
      // the postal code goes to the services group and disableServices(null) re-evaluates which
      // services stay enabled.
      PostalCode postalCode = PostalCode.getPostalCode(code, city);
      if( postalCode != null ){
        AbstractShipmentEditorView.this.getServicesManager().getServicesGroupWrapper().setPostalCodeSelected(postalCode);
        AbstractShipmentEditorView.this.getServicesManager().disableServices(null);
      }
    }
  };

  /**
   * Registers the toolbar items this editor offers, keyed by EToolBar; the separator entry carries
   * no command item.
   */
  public AbstractShipmentEditorView(){
    super();
    Map<EToolBar, CommandToolbarItem> toolbarItemsMap= getToolbarEnabledItemsMap();
    toolbarItemsMap.put(EToolBar.NEW,      new CommandToolbarItem(Messages.ShipmentEditorView_CreateNew, Messages.ShipmentEditorView_CreateNewShipment));
    toolbarItemsMap.put(EToolBar.SAVE,     new CommandToolbarItem(Messages._C_SAVE, Messages._C_SAVE_CHANGES));
    toolbarItemsMap.put(EToolBar.CLONE,     new CommandToolbarItem(Messages._C_CLONE, Messages.AbstractShipmentEditorView_9));
    toolbarItemsMap.put(EToolBar.PRINT,    new CommandToolbarItem(Messages.ShipmentEditorView_Print, Messages.ShipmentEditorView_PrintShipment));
    toolbarItemsMap.put(EToolBar.DELETE,   new CommandToolbarItem(Messages._C_DELETE, Messages.ShipmentEditorView_DeleteShipment));
    toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);
    toolbarItemsMap.put(EToolBar.SAVE_RECEIVER,     new CommandToolbarItem(Messages._C_NEW_CLIENT, Messages.AbstractShipmentEditorView_7));
  }

  public ServicesManager getServicesManager() {
    return m_servicesManager;
  }

  /**
   * @return the senderMiniInfoComposite
   */
  protected SenderComposite getSenderMiniInfoComposite() {
    return m_senderMiniInfoComposite;
  }
  
  /**
   * The tracking-series field is always shown; one customer configuration adds the cut-off time
   * and internet connection fields.
   */
  @Override
  public List<EStatusBarField> setStatusBarFields(){
    List<EStatusBarField> fields= new ArrayList<EStatusBarField>();
    fields.add(EStatusBarField.TRKSERIE_INFO);
    if( WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA) ){
      fields.add(EStatusBarField.STATUS_INFO_CUTOFF_TIME);
      fields.add(EStatusBarField.STATUS_INFO_INTERNET_CONNECTION);
    }
    return fields;
  }

    /**
     * Creates one label and control per EEditorFieldsShipment constant inside the group chosen by
     * its panel index, then registers them in getPageLabels, getPageControls and the visibility
     * map. Requires the group composites and services manager set up by createPartControlContent.
     * A constant without a case reaches the default branch and throws, so a new field fails as
     * soon as the form is built.
     */
    protected void createUserInterface(final FormToolkitHelper toolkit) {
        // Cleared so a rebuilt form keeps no entries for controls of an earlier build.
        getFieldVisibilityMap().clear();

        // sets the services panel
        Composite servicesComposite = toolkit.createGroupWrappedComposite(getGroupComposite((EEditorFieldsShipment.SERVICES).getPanelOrdinalNr()), (EEditorFieldsShipment.SERVICES).getLabelText(), 2, 2, 2, 2, 5, true, true);
        // Must come before the loop: later cases call getServicesGroupWrapper and
        // getCustomizationDescriptor, which rely on the initialised services panel.
        getServicesManager().initInterface(servicesComposite, getDirtyButtonListener(), getDirtyTextListener());

        for (final EEditorFieldsShipment eField  : EEditorFieldsShipment.values()) {
            Label lbl = null;
            Control ctl = null;
            Composite c = getGroupComposite(eField);
            String lblText = eField.getLabelText();

            switch (eField) {
                case RECEIVER_NAME:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    ctl.setData("ID", eField.name());
                    // Autocomplete is attached only when the field is visible by default.
                    if (eField.isVisible()) {
                        // attach autocomplete component
                        new AutocompleteCustomerComponent((Text) ctl, this);
                    }
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case RECEIVER_CONTACT_PERSON:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case RECEIVER_ADDRESS:
                    lbl = toolkit.createLabel(c, lblText,true,5);
                    // Listener order matters: services are refreshed for the new postal code
                    // first, then the editor is marked dirty, then the destination country hook
                    // runs.
                    List<ModifyListener> listenersReceiver = new ArrayList<ModifyListener>();

                    // setup local listeners
                    listenersReceiver.add(m_localServicesChangeListener);
                    // add the general edit listener
                    listenersReceiver.add(getDirtyTextListener());

                    ModifyListener lstrAddress = new ModifyListener() {

                        public void modifyText(ModifyEvent e) {
                            // The listener is built before the AddressComposite exists, so it
                            // looks the control up in getPageControls when it fires rather than
                            // capturing it.
                            Control ctl = getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
                            // While the receiver address is hidden, its edits do not change the
                            // destination country.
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

                case RECEIVER_DROPBOX_ADDRESS:

                    lbl = toolkit.createLabel(c, lblText,true,5);
                    List<ModifyListener> listenersDropbox = new ArrayList<ModifyListener>();
                    // add the general edit listener
                    listenersDropbox.add(getDirtyTextListener());

                    // Mirrors the chosen box code into RECEIVER_NAME, or empties it when no box is
                    // chosen, and forwards a chosen country to onDestinationCountryChange.
                    ModifyListener lstrDropbox = new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            Control ctl = getPageControls().get(eField);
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


                    // resolveEFieldToService maps this field to DROPBOX_DELIVERY, which the
                    // composite receives.
                    ctl = new AddressBoxRemoteDelyServicesComposite(c, resolveEFieldToService(eField), listenersDropbox, eField.isRequired());
                    getFieldVisibilityMap().put(eField, ctl);
                    // Created hidden whatever the field's default visibility flag says.
                    GUIUtils.setControlVisible(lbl, false);
                    GUIUtils.setControlVisible(ctl, false);
                    break;

                case RECEIVER_DROPBOX_SIZE:
                    lbl = toolkit.createLabel(c, lblText,true,2);
                    ctl = new RadioGroupWrapper(c, new SelectionListener[]{getDirtyButtonListener()}, EDropBoxSize.values(), EDropBoxSize.getDefault());
                    GUIUtils.setControlVisible(lbl, false);
                    GUIUtils.setControlVisible(ctl, false);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                // Same construction as the dropbox address, but bound to PARCEL_SHOP through
                // resolveEFieldToService.
                case RECEIVER_PARCEL_SHOP_ADDRESS:
                    lbl = toolkit.createLabel(c, lblText,true,5);
                    List<ModifyListener> listenersParcelShop = new ArrayList<ModifyListener>();
                    listenersParcelShop.add(getDirtyTextListener());

                    ModifyListener lstrParcelShop = new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            Control ctl = getPageControls().get(eField);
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

                // Three layouts: a visible field with the phone aviso service gets a holder with
                // the text and the service's checkbox and stores the holder; a visible field
                // without it stores the text's parent; a hidden field uses a plain text. Storing
                // the outer composite lets hiding the field hide the whole row.
                case RECEIVER_PHONE:
                    lbl = toolkit.createLabel(c, lblText);
                    if (eField.isVisible()) {
                        if (getServicesManager().isServiceVisibleBySystem(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO)) {
                            Composite hc = toolkit.createComposite(c, SWT.NONE, 2, 0, 0, 5, SWT.NONE, true, false, 1, 1, true);
                            ctl = toolkit.createText(hc, true);
                            Composite sc = toolkit.createComponentHolderComposite(hc, 1);
                            ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO);
                            descriptor.setParentComposite(sc);
                            // The service checkbox gets a listener bound to this editor and this
                            // field.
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

                // Fax and GSM fields of both parties share one layout; visible ones store the
                // text's parent so the whole wrapper can be hidden.
                case RECEIVER_FAX:
                case SENDER_FAX:
                case SENDER_GSM:
                    lbl = toolkit.createLabel(c, lblText);
                    if (eField.isVisible()) {
                        ctl = toolkit.createText(c, 2);
                        getFieldVisibilityMap().put(eField, ctl.getParent());
                    } else {
                        ctl = toolkit.createText(c, true);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                // Same three layouts as RECEIVER_PHONE, tied to the receiver SMS notification
                // service.
                case RECEIVER_GSM:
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

                // Same pattern for the receiver e-mail service, except that without the service a
                // plain text is used and the text itself is stored.
                case RECEIVER_EMAIL:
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

                case DELIVERY_REMARK:
                case PICKUP_REMARK:
                    lbl = toolkit.createLabel(c, lblText,true,2);
                    ctl = toolkit.createTextArea(c, true, 40, 250, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                // When the personal delivery service is not visible by system, lbl and ctl stay
                // null, so this field gets no entry in the page maps and later lookups of it
                // return null.
                case PERSONAL_DELIVERY_NAME:
                    if (getServicesManager().isServiceVisibleBySystem(EServiceCode.PERSONAL_DELIVERY)) {
                        lbl = toolkit.createLabel(c, "");
                        ctl = toolkit.createComposite(c, SWT.NONE, 1, 2, 2, 10, 5, true, false);
                        ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.PERSONAL_DELIVERY);
                        descriptor.setParentComposite((Composite)ctl);
                        descriptor.addSelectionListener(m_personalDeliveryNameBtnCustomListener);
                        getFieldVisibilityMap().put(eField, ctl);
                    }
                    break;

                case B2C_SHIPMENT_DETAILS:
                    lbl = null; // not needed
                    ctl = new B2C_ShipmentTypeComposite(c, getDirtyTextListener());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case BILLING_OPTION:
                    lbl = toolkit.createLabel(c, eField.getLabelText(),true,1);
                    ctl = new BillingOptionsComposite(c, getDirtyTextListener(), this);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                // Both branches build the same spinner from 0 to 999999 with the weight suffix; a
                // field hidden by default is hidden after the switch like any other.
                case TOTAL_WEIGHT:
                    lbl = toolkit.createLabel(c, lblText);

                    if (eField.isVisible()) {
                        ctl = new SpinnerDoubleWrapper(c, 0.0, 999999.0, getDirtyTextListener(), EBillingOption.WEIGHT.getSuffix(), false);
                        getFieldVisibilityMap().put(eField, ctl);
                    }else{
                        ctl = new SpinnerDoubleWrapper(c, 0.0, 999999.0, getDirtyTextListener(), EBillingOption.WEIGHT.getSuffix(), false);
                        getFieldVisibilityMap().put(eField, ctl);
                    }

                    break;

                // The label is kept in m_numberOfPacketsLabel so the billing-option handler can
                // relabel it.
                case NUMBER_OF_PARCELS:


                    m_numberOfPacketsLabel = toolkit.createLabel(c, eField.getLabelText());
                    lbl = m_numberOfPacketsLabel;

                    // At least one parcel, at most the configured maximum per shipment.
                    ctl = new SpinnerIntWrapper(c, 1, AppConstraints.MAX_NUMBER_OF_PARCELS_PER_SHIPMENT(), getDirtyTextListener(), null, null);
                    getFieldVisibilityMap().put(eField, ctl);

                    ((SpinnerIntWrapper) ctl).getSpinner().setData("listenerEnabled", Boolean.TRUE); // flag read by the listener below
                    ((SpinnerIntWrapper) ctl).getSpinner().addModifyListener(new ModifyListener() // add this listener
                    {

                        @Override
                        public void modifyText(ModifyEvent e) {
                            // updateInterfaceFromRecord switches the flag off while it loads the
                            // parcel count, so only user edits start onNumberOfParcelsChange; a
                            // missing flag also counts as off.
                            Boolean enabled = (Boolean) e.widget.getData("listenerEnabled");
                            if (enabled != null && enabled) {
                                onNumberOfParcelsChange();
                            }
                        }
                    });


                    break;


                case IS_DOCUMENT:
                    lbl = toolkit.createLabel(c, EMPTY_STRING);
                    ctl = toolkit.createButton(c, eField.getLabelText(), SWT.CHECK);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case WINE_BOX:
                    lbl = toolkit.createLabel(c, lblText,true,2);
                    // The dirty listener runs before the wine-box listener that fixes weight and
                    // parcel count.
                    ctl = new RadioGroupWrapper(c, new SelectionListener[]{getDirtyButtonListener(),getWineBoxListener()}, EWineBox.values(), EWineBox.NORMAL);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case MERCHANT_TYPE:
                    lbl = toolkit.createLabel(c, eField.getLabelText());
                    ctl = toolkit.createCombo(c, false, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case REFERENCE_1:
                    lbl = toolkit.createLabel(c, lblText,true,1);
                    ctl = new ParcelReferenceComposite(eField, c, getDirtyTextListener());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case REFERENCE_2:
                case REFERENCE_3:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case B2C_REFERENCE_SHIPPING_LIST_NUMBER:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case B2C_FILE_UPLOAD_01:
                case B2C_FILE_UPLOAD_02:
                case B2C_FILE_UPLOAD_03:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = new B2CUploadFileComposite(c, getDirtyButtonListener());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case FEATURE_VEHICLE_SELECTION:
                    lbl = toolkit.createLabel(c, eField.getLabelText());
                    ctl = toolkit.createCombo(c, true, true);
                    getFieldVisibilityMap().put(eField, ctl);

                    // Offers vehicle numbers 1 through FEATURE_SHIPMENT_VEHICLE_MAX_VEHICLES as
                    // strings; with a maximum of 3 the combo lists 1, 2 and 3.
                    // updateRecordFromInterface parses the chosen text back and stores 0 for empty
                    // text.
                    for (int i=1; i<=AppConfiguration.FEATURE_SHIPMENT_VEHICLE_MAX_VEHICLES; i++) {
                        ((Combo)ctl).add(Integer.toString(i));
                    }

                    break;

                // The services group wrapper created by initInterface is registered as this
                // field's control and has no label.
                case SERVICES:
                    lbl = null;
                    ctl = getServicesManager().getServicesGroupWrapper();
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                // Up to two service checkboxes may sit above the sender name. With PICKUP_ORDER
                // visible, a label and text are created and replace the map entry made for
                // PICKUP_ORDER_LOCAL; with neither service visible, a plain label and text are
                // used.
                case SENDER_NAME:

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

                        // The checkbox holder is created before the label and text, so it precedes
                        // them among the group's children.
                        Composite pickupComposite = toolkit.createComposite(c, SWT.NONE, 1, 0, 0, 0, SWT.NONE, true, false, 2, 1);

                        lbl = toolkit.createLabel(c, lblText);
                        // The text also gets the shipper listener, which keeps the mini info in
                        // step while pickup order is active, and an AutocompleteCustomerComponent.
                        ctl = toolkit.createText(c, true);

                        ((Text)ctl).addModifyListener(getShipperFieldModifyListener());
                        ctl.setData("ID", eField.name());
                        new AutocompleteCustomerComponent((Text) ctl, this);

                        ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.PICKUP_ORDER);
                        descriptor.setParentComposite(pickupComposite);
                        // The first listener switches the shipper fields between custom and
                        // default, the second refreshes the toolbar and the shipment info.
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

                case SENDER_CONTACT_PERSON:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    ((Text) ctl).addModifyListener(getShipperFieldModifyListener());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                // Sender address edits both mark the editor dirty and update the sender mini info
                // through the shipper listener.
                case SENDER_ADDRESS:
                    lbl = toolkit.createLabel(c, lblText,true,5);
                    List<ModifyListener> listenersSender = new ArrayList<ModifyListener>();
                    // add the general edit listener
                    listenersSender.add(getDirtyTextListener());

                    // sender listener
                    listenersSender.add(getShipperFieldModifyListener());

                    ctl = new AddressComposite(c, listenersSender, false, eField.isRequired());
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case SENDER_PHONE:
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

                case SENDER_EMAIL:
                    lbl = toolkit.createLabel(c, lblText);
                    ctl = toolkit.createText(c, true);
                    getFieldVisibilityMap().put(eField, ctl);
                    break;

                case SENDER_NOTIFICATION_GSM:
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

                case SENDER_NOTIFICATION_EMAIL:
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

                case RETOURE_OPTIONS:

                    lbl = toolkit.createLabel(c, EMPTY_STRING);
                    // The retoure composite receives the group's parent as well as the group
                    // itself, plus this editor.
                    ctl = new RetoureInfoComposite(c.getParent(), c, this, null);

                    getFieldVisibilityMap().put(eField, ctl);

                    break;

                default:
                    // Every constant needs a case; one without it stops the form from being built.
                    throw new IllegalStateException("Components not initialized: " + eField.name());

            }

            if (lbl != null) {
                // Labels of required fields are bold; labels of fields hidden by default are
                // hidden along with their controls.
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
                // Text and combo controls get the dirty listener and, when the field defines a
                // positive maximum, a text limit. Composite controls already received the dirty
                // listener through their constructors.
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
                    // Only ctl is hidden here, not the holder stored in the visibility map.
                    GUIUtils.setControlVisible(ctl, false);
                }
                getPageControls().put(eField, ctl);
                // The subclass hook runs after registration, so it can find the new control
                // through getPageControls.
                postCreateControl(eField, ctl, c, toolkit);

            }
        }

        toolkit.createComponentHolderComposite(getGroupComposite(FORM_RECEIVER), SWT.NONE, 1, true, 1, false);

        // Called once every field exists, so subclass service tweaks can reach any control.
        customizeServicesPostCreate();

    }

	/**
	 * Subclass hooks with no default behaviour. onDestinationCountryChange returns the services to
	 * disable for the given destination; the empty default disables none.
	 */
	protected void customizeServicesPostCreate() {};
	protected List<EServiceCode> onDestinationCountryChange(ECountryCode countryCode) { return new ArrayList<>(); }
	protected void postCreateControl(EEditorFieldsShipment eField, Control ctl, Composite parent, FormToolkitHelper toolkitHelper) {}

	/**
	 * Builds the editor in a fixed order: services manager and hidden holder, the two-tab folder,
	 * the group composites for the active customer configuration, the shipment info box, and only
	 * then the fields through createUserInterface, which needs all of them. The sender
	 * notification group is hidden when neither sender notification service is enabled by system.
	 */
	@Override
	public void createPartControlContent(Composite parent, FormToolkitHelper toolkit) {
		m_parentComposite = parent;
		m_servicesManager = new ServicesManager();

		m_hiddenContentComposite = toolkit.createComponentHolderComposite(parent, 1);
		GUIUtils.setControlVisible(m_hiddenContentComposite, false);

		// create tab folder...
		m_tabFolder = toolkit.createTabFolder(parent);
		// Any tab other than the first makes the shipper the target of address-book selections.
		m_tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = m_tabFolder.getSelectionIndex ();
				if (index == 0) {
					m_focusedPerson = FOCUSED_PERSON.RECEIVER;
				}
				else {
					m_focusedPerson = FOCUSED_PERSON.SENDER;
				}
			}
		});

		// ...and its contents
		TabItem[] tabItems = new TabItem[2];
		tabItems[0] = toolkit.createTabItem(m_tabFolder, Messages.ShipmentEditorView_SemitabbedTitleReceiverAndGeneral);
		tabItems[1] = toolkit.createTabItem(m_tabFolder, Messages.ShipmentEditorView_TabTitleSender);

		// The first tab's content is a scrolled composite; getContentComposite unwraps it to the
		// inner composite that receives children.
		Composite tabMainComposite = toolkit.createScrolledComposite(m_tabFolder, SWT.NONE, 2, 0, 0, 0, 0, true, true, 1, 1, true );
		// One customer configuration puts the shipper mini info under the receiver in the left
		// column and gives the right general panel its own composite; otherwise the mini info and
		// both general panels sit in the center column.
		Composite leftSideComposite = toolkit.createComponentHolderComposite(getContentComposite(tabMainComposite), SWT.NONE, 1, true, 1, false );

		// customer-specific layout
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
			//receiver / consignee info composite
			setGroupComposite(FORM_RECEIVER, toolkit.createComposite(leftSideComposite, SWT.NONE, 2, 5, 9, 4, 4, true, true));

			//sender mini info composite (wrapped)
			Composite senderMiniInfoWrapperComposite = toolkit.createComposite(leftSideComposite, SWT.NONE, 1, 5, 5, 0, 10, true, false);
			Composite senderMiniInfoComposite = toolkit.createGroupWrappedComposite(senderMiniInfoWrapperComposite, Messages._F_SHIPPER, 2, 5, 4, 4, 4, true, false);
			m_senderMiniInfoComposite = new SenderComposite(leftSideComposite, senderMiniInfoComposite, getDirtyTextListener(), false);

			setGroupComposite(FORM_SENDER_NOTIFICATION, toolkit.createGroupWrappedComposite(leftSideComposite, Messages.AbstractShipmentEditorView_0, 2, 5, 5, 6, 2, true, false));

			Composite centerHolderComposite = toolkit.createComposite(getContentComposite(tabMainComposite), SWT.NONE, 1, 5, 5, 0, 10, true, true);
			//general data composite
			Composite generalComposite = toolkit.createGroupWrappedComposite(centerHolderComposite, Messages.ShipmentEditorView_GeneralData, 1, 1, 1, 1, 1, true, true, true);

			setGroupComposite(FORM_GENERAL_LEFT, toolkit.createComposite(generalComposite, SWT.NONE, 2, 2, 8, 2, 6, true, false));

			setGroupComposite(FORM_GENERAL_RIGHT, toolkit.createComposite(centerHolderComposite, SWT.NONE, 2, 0, 2, 1, 10, true, true));

			//sender tab composite
			setGroupComposite(FORM_SENDER, toolkit.createComposite(m_tabFolder, SWT.NONE, 2, 20, 20, 25, 10, true, true));
		}
		else {
			setGroupComposite(FORM_RECEIVER, toolkit.createComposite(leftSideComposite, SWT.NONE, 2, 5, 9, 4, 4, true, true));
			setGroupComposite(FORM_SENDER_NOTIFICATION, toolkit.createGroupWrappedComposite(leftSideComposite, Messages.AbstractShipmentEditorView_0, 2, 5, 5, 6, 2, true, false));

			Composite centerHolderComposite = toolkit.createComposite(getContentComposite(tabMainComposite), SWT.NONE, 1, 5, 5, 0, 10, true, true);

			Composite senderMiniInfoComposite = toolkit.createGroupWrappedComposite(centerHolderComposite, Messages._F_SHIPPER, 2, 5, 4, 4, 4, true, false);
			m_senderMiniInfoComposite = new SenderComposite(centerHolderComposite, senderMiniInfoComposite, getDirtyTextListener(), false);

			Composite generalComposite = toolkit.createGroupWrappedComposite(centerHolderComposite, Messages.ShipmentEditorView_GeneralData, 2, 1, 1, 1, 1, true, true, true);
			setGroupComposite(FORM_GENERAL_LEFT, toolkit.createComposite(generalComposite, SWT.NONE, 2, 2, 12, 2, 6, true, true));
			setGroupComposite(FORM_GENERAL_RIGHT, toolkit.createComposite(generalComposite, SWT.NONE, 2, 0, 2, 1, 10, true, true));

			//sender tab composite
			setGroupComposite(FORM_SENDER, toolkit.createComposite(m_tabFolder, SWT.NONE, 2, 20, 20, 25, 10, true, true));
		}

		// customer-specific notice below the main content
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			String mainLabelBelow = Messages._LBL_SHIPMENTEDITOR_NOTICE_MAIN_DOWN;
			// The notice row is added only when the message text is not blank.
			if (mainLabelBelow != null && mainLabelBelow.trim().length() > 0) {
				Composite mainBelowInfoComposite = toolkit.createComposite(getContentComposite(tabMainComposite), SWT.NONE, 1, 14, 1, 0, 0, true, false, 2, 1);
				Label label = toolkit.createLabel(mainBelowInfoComposite, mainLabelBelow);
				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
					GUIUtils.setFontBold(label);
				}
			}
		}

		//shipment info composite
		createShipmentInfoComposite(getContentComposite(tabMainComposite), toolkit, 2);

		// attach content to tab items...
		tabItems[0].setControl(tabMainComposite);
		// The sender group, created directly in the tab folder, becomes the second tab's control.
		tabItems[1].setControl(getGroupComposite(FORM_SENDER));

        // set focused person
		m_focusedPerson = FOCUSED_PERSON.RECEIVER;

		// ...and finally, let subclass place all of its controls inside appropriate groups
		createUserInterface(toolkit);

		registerCustomSelectionListener(AddressListView.ID);
		registerCustomSelectionListener(ShipmentsListView.ID);

		boolean isSenderNotificationGroupVisible = (
				getServicesManager().isServiceEnabledBySystem(EServiceCode.NOTIFICATION_SENDER_SMS) ||
				getServicesManager().isServiceEnabledBySystem(EServiceCode.NOTIFICATION_SENDER_EMAIL)
		);
		// The group's parent is toggled so the surrounding frame disappears along with its
		// content.
		GUIUtils.setControlVisible(getGroupComposite(FORM_SENDER_NOTIFICATION).getParent(), isSenderNotificationGroupVisible);

		// final part: customize scrolled composites
		resizeScrollableComposites();
	}

	/**
	 * Resolves where children go: null gives the hidden holder, a ScrolledComposite gives its
	 * content, anything else is returned as is.
	 */
	protected Composite getContentComposite(Composite composite) {
		if (composite == null) {
			return m_hiddenContentComposite;
		}
		else if (composite instanceof ScrolledComposite) {
			ScrolledComposite sc = (ScrolledComposite)composite;
			return (Composite)sc.getContent();
		}

		return composite;
	}

	/**
	 * Lays out a two-column caption and value grid: info text, tracking numbers, a notice and the
	 * copy buttons. For one customer configuration the spacer and notice labels are excluded from
	 * layout with GridData.exclude and only there are the copy buttons visible; otherwise the
	 * notice is set in italics.
	 */
	private void createShipmentInfoComposite(Composite parent, FormToolkitHelper toolkit, int horizontalSpan) {
		Composite infoCompositeHolder = toolkit.createComposite(parent, SWT.NONE, 1, 5, 5, 0, 0, true, false, horizontalSpan, 1);
		Composite infoComposite = toolkit.createGroupWrappedComposite(infoCompositeHolder, Messages.ShipmentEditorView_ShipmentInfo, 2, 5, 5, 10, 5, true, false);

		toolkit.createLabel(infoComposite, String.format("%s:", Messages._INFO));
		m_shipmentInfoLabel = toolkit.createLabel(infoComposite, "");

		toolkit.createLabel(infoComposite, String.format("%s:", Messages._BARCODE));
		m_barcodesInfoLabel = toolkit.createLabel(infoComposite, "");
		GUIUtils.setFontBold(m_barcodesInfoLabel);

		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			GridData data1 = new GridData();
			data1.exclude = true;
			toolkit.createLabel(infoComposite, "").setLayoutData(data1);

			GridData data2 = new GridData();
			data2.exclude = true;
			m_barcodesNoticeLabel = toolkit.createLabel(infoComposite, "", SWT.WRAP);
			m_barcodesNoticeLabel.setLayoutData(data2);
		}
		else {
			toolkit.createLabel(infoComposite, "");
			m_barcodesNoticeLabel = toolkit.createLabel(infoComposite, "", SWT.WRAP);
			GUIUtils.setFontItalic(m_barcodesNoticeLabel);
		}

		toolkit.createLabel(infoComposite, "");
		Composite barcodesComposite = toolkit.createComponentHolderComposite(infoComposite, 2);

		m_barcodesCopyButtons[0] = toolkit.createButton(barcodesComposite, "[ 1 ]", SWT.PUSH);
		m_barcodesCopyButtons[0].setImage(ImagesProvider.getImage(EExpeditImage.ICON_BARCODE_16));
		m_barcodesCopyButtons[0].setToolTipText(Messages.AbstractShipmentEditorView_3);
		m_barcodesCopyButtons[0].addSelectionListener(new ShipmentTRKClipboardCopyListener(m_currentShipmentTRKNumbers, m_barcodesInfoLabel, true));

		m_barcodesCopyButtons[1] = toolkit.createButton(barcodesComposite, "[ nn ]", SWT.PUSH);
		m_barcodesCopyButtons[1].setImage(ImagesProvider.getImage(EExpeditImage.ICON_BARCODE_16));
		m_barcodesCopyButtons[1].setToolTipText(Messages.AbstractShipmentEditorView_17);
		m_barcodesCopyButtons[1].addSelectionListener(new ShipmentTRKClipboardCopyListener(m_currentShipmentTRKNumbers, m_barcodesInfoLabel, false));

		GUIUtils.setControlVisible(barcodesComposite, WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA));
	}

	/**
	 * Does nothing until both labels exist; otherwise refreshes the info text and then the
	 * tracking numbers.
	 */
	private void updateShipmentInfo(Shipment shipment) {
		if (m_shipmentInfoLabel != null && m_barcodesNoticeLabel != null) {
			m_shipmentInfoLabel.setText(getShipmentInfo(shipment));
			m_shipmentInfoLabel.getParent().layout();

			updateBarcodesInfo(shipment);
		}
	}



	/**
	 * Decides whether the shipment needs tracking numbers and fills the barcode label, notice and
	 * copy buttons. Printed shipments look up their used numbers; unprinted ones reserve numbers
	 * under their UID. A shortage releases the reservation and sets m_numbersOverflow, and
	 * shipments without numbers release any reservation. The status bar is refreshed last so it
	 * sees the flag just set.
	 */
	private void updateBarcodesInfo(Shipment shipment) {

		// Reset first so a previous shortage does not carry over.
		m_numbersOverflow = false;

		SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
		DataProvider dataProvider = sessionDataProvider.getDataProvider();
		
		boolean remotePickupLabelsMailing = dataProvider.getUserLicence().getUseRemotePickupLabelsMailing();
		boolean noTRKCodeShipment;

		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
			noTRKCodeShipment = false;
		} else {
			// Outside one customer configuration, no numbers are needed for a pickup order when
			// labels are not mailed remotely, nor for shipments imported for label printing only.
			noTRKCodeShipment = (!remotePickupLabelsMailing && ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER))
					|| (shipment.getImported() && shipment.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue());
		}

		// In network mode the series is reloaded if another client changed it, before any numbers
		// are looked up or reserved.
		if (AppConfiguration.getInstance().isNetworkMode()) {
			dataProvider.getDBHandlerTrackingSeries().reloadIfChangedRemotely();
		}

		// Numbers are handled only for shipments that are not expedited and do need them.
		if (!shipment.getExpedited() && !noTRKCodeShipment) {

			int numberOfCollis = shipment.getNumberOfCollis();
			List<TrackingSerieEntry> reservations;

			// A printed shipment only looks its numbers up, while an unprinted one reserves them
			// under its UID, so the notice text differs for the two cases.
			if (shipment.getPrinted()) {
				reservations = dataProvider.getDBHandlerTrackingSeries().getNumbersLookup(numberOfCollis);
				m_barcodesNoticeLabel.setText(String.format("%s: %s", Messages._NOTICE, Messages.AbstractShipmentEditorView_27));
			}
            else {
    			reservations = dataProvider.getDBHandlerTrackingSeries().getNumberReservations(shipment.getUID(), numberOfCollis);
    			m_barcodesNoticeLabel.setText(String.format("%s: %s", Messages._NOTICE, Messages.AbstractShipmentEditorView_30));
            }

			// Refilled in place because the copy listeners hold this list.
			m_currentShipmentTRKNumbers.clear();
			if (reservations != null) {
				m_currentShipmentTRKNumbers.addAll(reservations);
			}

			// Null or fewer entries than parcels counts as a shortage. For example, 4 parcels with
			// only 2 numbers obtained go to the else branch, which releases the reservation and
			// makes the status bar show zero numbers.
			if (reservations != null && reservations.size() == numberOfCollis) {
				String m_barcodesInfoAppendix = !shipment.getPrinted() ? "" : String.format(" (%s)", Messages.AbstractShipmentEditorView_32);
				if (numberOfCollis != 1) {
					// At most three numbers are shown: 5 parcels show the first three followed by
					// "...", 2 parcels show both without it.
					int maxToShow = numberOfCollis > 3 ? 3 : numberOfCollis;
					String[] entries = new String[maxToShow];

					for (int i = 0; i < maxToShow; i++) {
						TrackingSerieEntry entry = reservations.get(i);
						if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
							// Zero-padded to eight digits, so a number code of 123 shows as
							// 00000123.
							entries[i] = String.format("%08d", entry.getNumberCode());
						}
						else {
							entries[i] = CargoNetUtils.getTrackingCodePreview(entry.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode(), true);
						}
					}

					if (numberOfCollis > 3) {
						m_barcodesInfoLabel.setText(String.format("%s... %s", StringUtils.join(entries, ", ", true, true), m_barcodesInfoAppendix));
					}
					else {
						m_barcodesInfoLabel.setText(String.format("%s %s", StringUtils.join(entries, ", ", true, true), m_barcodesInfoAppendix));
					}
					m_barcodesCopyButtons[0].setEnabled(true);
					m_barcodesCopyButtons[1].setEnabled(true);
				}
				else {
					// A single parcel has one number, so only the first copy button is enabled.
					TrackingSerieEntry entry = reservations.get(0);
					String preview;
					if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
						preview = String.format("%08d", entry.getNumberCode());
					} else {
						preview = CargoNetUtils.getTrackingCodePreview(entry.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode(), true);
					}
					m_barcodesInfoLabel.setText(String.format("%s %s", preview, m_barcodesInfoAppendix));
					m_barcodesCopyButtons[0].setEnabled(true);
					m_barcodesCopyButtons[1].setEnabled(false);
				}
			}
			else {
					m_barcodesInfoLabel.setText(Messages.AbstractShipmentEditorView_11);
					dataProvider.getDBHandlerTrackingSeries().releaseReservedNumbers(shipment.getUID());
					m_numbersOverflow = true;

					m_barcodesCopyButtons[0].setEnabled(false);
					m_barcodesCopyButtons[1].setEnabled(false);
			}
		}
		else {
			// Expedited shipments and shipments without numbers release anything reserved for the
			// UID and show the bracketed message instead.
			dataProvider.getDBHandlerTrackingSeries().releaseReservedNumbers(shipment.getUID());
			m_barcodesNoticeLabel.setText("");
			m_barcodesInfoLabel.setText(String.format("(%s)", Messages.AbstractShipmentEditorView_28));
			m_barcodesCopyButtons[0].setEnabled(false);
			m_barcodesCopyButtons[1].setEnabled(false);
		}

		// Both parents are laid out again because the new texts can change the labels' sizes.
		m_barcodesNoticeLabel.getParent().layout();
		m_barcodesInfoLabel.getParent().layout();

		// Update status bar in the end
		updateStatusBar(shipment);
	}

	private FOCUSED_PERSON getFocusedPerson() { return m_focusedPerson; }

	/**
	 * Read-only shipments cannot be saved.
	 */
	@Override
	protected boolean savingAllowed(Shipment record) {
		return !isReadOnly(record);
	}

	/**
	 * Printed shipments and shipments imported for label printing only are read-only;
	 * updateInterfaceState disables the form for printed ones only.
	 */
	@Override
	protected boolean isReadOnly(Shipment record) {
		if (record.getPrinted() || (record.getImported() && record.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue())) {
			return true;
		}

		return false;
	}

	/**
	 * On main-type loads with the billing option field visible, checks that the shipment's billing
	 * option is among the enabled options. If not, a printed shipment keeps it, while an unprinted
	 * one gets the default option with a zero base value and is marked modified; in both cases the
	 * record is marked invalid with a message built from the old option's label and a follow-up
	 * text.
	 */
	@Override
	protected void preloadRecordValidityCheck(Shipment s,
			EApplicableType refillType) {
		super.preloadRecordValidityCheck(s, refillType);

        if (EApplicableType.MAIN_TYPE.equals(refillType)) {
            if (EEditorFieldsShipment.BILLING_OPTION.isVisible()) {
                DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();

                List<BillingOption> m_billingOptions;
                EBillingOption m_defaultBillingOption;
                EBillingOption m_currentBillingOption;

                m_billingOptions = dataProvider.getBillingOptions(false);
                m_currentBillingOption = EBillingOption.getValueOfSafely(s.getBillBaseType());

                Iterator<BillingOption> iter = m_billingOptions.iterator();
                boolean bo_found = false;

                // the first option with a matching code decides whether it is enabled
                while (iter.hasNext()) {
                    BillingOption bo = iter.next();
                    // Names are compared with codes ignoring case, so a stored WEIGHT matches an
                    // option coded weight; a matching but disabled option still counts as not
                    // found.
                    if (m_currentBillingOption.getName().equalsIgnoreCase(bo.getCode())) {
                        bo_found = bo.getEnabled();
                        break;
                    }
                }

                if (!bo_found) {
                	String oldBillingOptionNotAllowedLbl = String.format(Messages.AbstractShipmentEditorView_26, m_currentBillingOption.getLabel());
                	String whatToDoLbl;

                	if (s.getPrinted()) {
                		whatToDoLbl = String.format(Messages.AbstractShipmentEditorView_31, Messages._COMPANY_NAME);
                	}
                	else {
                		m_defaultBillingOption = dataProvider.getDefaultBillingOption();
                		m_currentBillingOption = m_defaultBillingOption;
                		s.setBillBaseType(m_currentBillingOption.getName());
                		// The base value is reset because it belonged to the replaced option.
                		s.setBillBaseValue(0.0);
                		getValidityChecker().setRecordModified(true);

                		whatToDoLbl = String.format(Messages.AbstractShipmentEditorView_33, m_currentBillingOption.getLabel());
                	}

                	getValidityChecker().setRecordValid(false);
                	getValidityChecker().setErrorMessage(String.format("%s %s", oldBillingOptionNotAllowedLbl, whatToDoLbl));
                }
            }
        }
	}
	 
	
	/**
	 * Redraw is off for the whole update. For MAIN_TYPE every field, both customer parts, the
	 * billing option and the services are loaded, then bill-base rules, sender fields and the
	 * first tab are applied; for PART_TYPE only the focused person's controls are refilled and
	 * focus moves to the billing value or the parcel spinner.
	 */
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
					// With auto-fill on, the field shows the placeholder and is locked; the record
					// value is replaced when the form is read back.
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
				case TOTAL_WEIGHT: { ((SpinnerDoubleWrapper)getPageControls().get(key)).setValue(shipment.getTotalWeight()); break;}
				// The modify listener is switched off around setValue so loading a record does not
				// start onNumberOfParcelsChange.
				case NUMBER_OF_PARCELS: { ((SpinnerIntWrapper)getPageControls().get(key)).getSpinner().setData("listenerEnabled", false); ((SpinnerIntWrapper)getPageControls().get(key)).setValue(shipment.getNumberOfCollis()); ((SpinnerIntWrapper)getPageControls().get(key)).getSpinner().setData("listenerEnabled", true); break;} 
				case IS_DOCUMENT: { ((Button)getPageControls().get(key)).setSelection(shipment.getLetter()); break;}
				// An unknown stored code yields null and leaves the previous radio selection in
				// place; the drop box size below follows the same rule.
				case WINE_BOX: { final EWineBox wBox = EWineBox.getSizeByCommonDimUnitcode( shipment.getWineBoxType());if (wBox!=null){((RadioGroupWrapper) getPageControls().get(key)).setSelectionField(wBox);} break;}		 
				case RECEIVER_DROPBOX_SIZE: { EDropBoxSize dbSize = EDropBoxSize.getSizeByBoxSizeCode( shipment.getDropBoxType());if (dbSize!=null){((RadioGroupWrapper) getPageControls().get(key)).setSelectionField(dbSize);} break;}
				
				case B2C_REFERENCE_SHIPPING_LIST_NUMBER: { ((Text) getPageControls().get(key)).setText(shipment.getExShippingAccountNr()); break;}
				case FEATURE_VEHICLE_SELECTION: { ((Combo) getPageControls().get(key)).setText( Integer.toString(shipment.getVehicleUID())); break;} 
				case B2C_FILE_UPLOAD_01: { ((B2CUploadFileComposite)getPageControls().get(EEditorFieldsShipment.B2C_FILE_UPLOAD_01)).setFileID(shipment.getExAttachedFileID()); break;}
				case B2C_FILE_UPLOAD_02: { ((B2CUploadFileComposite)getPageControls().get(EEditorFieldsShipment.B2C_FILE_UPLOAD_02)).setFileID(shipment.getExAttachedFileID02()); break;}
				case B2C_FILE_UPLOAD_03: { ((B2CUploadFileComposite)getPageControls().get(EEditorFieldsShipment.B2C_FILE_UPLOAD_03)).setFileID(shipment.getExAttachedFileID03()); break;}
				
				
				case B2C_SHIPMENT_DETAILS:  {((B2C_ShipmentTypeComposite) getPageControls().get(EEditorFieldsShipment.B2C_SHIPMENT_DETAILS)).loadDataFromShipment(shipment); break;}
				case MERCHANT_TYPE:{((Combo) getPageControls().get(key)).setText(shipment.getRemark()); break;}
				// Box address controls are reinitialised with the allowed countries when abroad
				// shipping is allowed, or with null otherwise.
				case RECEIVER_DROPBOX_ADDRESS: {if(userProfile.getAbroadShippingAllowed()){((AddressBoxRemoteDelyServicesComposite)getPageControls().get(key)).initialize(userProfile.getCountriesAllowedArray());}else{((AddressBoxRemoteDelyServicesComposite)getPageControls().get(key)).initialize(null);} break;}
				case RECEIVER_PARCEL_SHOP_ADDRESS: {if(userProfile.getAbroadShippingAllowed()){((AddressBoxRemoteDelyServicesComposite)getPageControls().get(key)).initialize(userProfile.getCountriesAllowedArray());}else {((AddressBoxRemoteDelyServicesComposite)getPageControls().get(key)).initialize(null);} break;}
				
				case SENDER_NOTIFICATION_GSM:{
					// An empty or null stored number falls back to the user profile's GSM; the
					// notification e-mail below follows the same rule with the profile's e-mail.
					String exRef = shipment.getSenderNotificationGSM();if(exRef!=null && exRef.length()>0){((Text)getPageControls().get(key)).setText(exRef);}else{((Text)getPageControls().get(key)).setText(userProfile.getGsmTel());}
					break;}				
				case SENDER_NOTIFICATION_EMAIL:{String exRef = shipment.getSenderNotificationEmail();if(exRef!=null && exRef.length()>0){((Text)getPageControls().get(key)).setText(exRef);}else{((Text)getPageControls().get(key)).setText(userProfile.getEmail());}break;}
				case PICKUP_REMARK:{((Text)getPageControls().get(key)).setText(shipment.getPickupRemark());break;}
				
				case RETOURE_OPTIONS:   ((RetoureInfoComposite)getPageControls().get(key)).loadData(RetoureDescriptor.createRetoureDescriptorFromShipment(shipment)); break;
				
				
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
			
			// Cleared first so services from an earlier load are not carried over.
			m_forcedDisabledServicesListByDestinationCountryChange.clear();
			if (userProfile.getAbroadShippingAllowed()){
				// Only with abroad shipping allowed does the receiver's country produce
				// forced-disabled services; a null result adds nothing.
				final List<EServiceCode> list =onDestinationCountryChange(ECountryCode.getValueOfSafely(shipment.getReceiver().getCountryCode()));
				if (list!=null){
					m_forcedDisabledServicesListByDestinationCountryChange.addAll(list);
				}
			}
			
			// Interactive listeners are off while services are loaded, so loading a selection does
			// not run the handlers meant for user clicks.
			getServicesManager().getServicesGroupWrapper().disableInteractiveListeners();
			{
				getServicesManager().loadServicesToInterface(shipment, null);
				updateCustomServicesInterfaceFromRecord(shipment);
			}
			getServicesManager().getServicesGroupWrapper().enableInteractiveListeners();
			
			
			//DISABLE UNAVAILABLE SERVICES FOR CURRENT BILLING OPTION
			if (billBaseType!=null){
				// Runs after the services are loaded, so the loaded selection is checked against
				// the billing option non-interactively.
				onBillBaseSelectionChange(billBaseType, false);
			}
			
			// Cleared again so the list only affects this load.
			m_forcedDisabledServicesListByDestinationCountryChange.clear();
			
			boolean pickupOrderActivated = getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER);
			// senderSelected is false here, so a custom shipper's loaded values are kept, while
			// without pickup order the default sender profile is filled in and locked.
			handleSenderInterfaceChange(false,pickupOrderActivated);
			
			
			//HANDLE SENDER INFO
			m_tabFolder.setSelection(0);	
			// Every main-type load returns to the first tab and makes the receiver the selection
			// target again.
			m_focusedPerson = FOCUSED_PERSON.RECEIVER;
			
			// A new shipment without pickup order only initialises the mini info; otherwise the
			// mini info shows the shipper's values.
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
			
			// PART_TYPE refills only the person the current tab targets.
			final FOCUSED_PERSON fPerson =getFocusedPerson();
			if (fPerson.equals(FOCUSED_PERSON.RECEIVER)){
				updateInterfaceFromCustomerPart(shipment.getReceiver(), 2);
			}else if (fPerson.equals(FOCUSED_PERSON.SENDER)){
				updateInterfaceFromCustomerPart(shipment.getShipper(), 3);
			}
			
			// If the billing option does not take focus, the parcel spinner gets it when enabled
			// and visible.
			final boolean focusedSet = ((BillingOptionsComposite)getPageControls().get(EEditorFieldsShipment.BILLING_OPTION)).setFocusOnValueField();
			
			if (!focusedSet){
				final Control tmp =  getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS);
				if (tmp!=null && tmp.isEnabled() && tmp.getVisible()){
					tmp.setFocus();
				}
			}
			
		}
		
		getParentComposite().setRedraw(true);
		
	}
	
	
	/**
	 * Posted with asyncExec so it runs after the current event, once the spinner holds its new
	 * value. It takes the current record with getRecord(false), applies the parcel count and
	 * reference 1 values, refreshes the tracking numbers for the new count and then resets the
	 * parcel references from the updated shipment. For example, raising parcels from 2 to 3
	 * requests three numbers for the shipment's UID.
	 */
	protected void onNumberOfParcelsChange(){
		 Display.getDefault().asyncExec(new Runnable() {
				public void run() {
				
					// Skipped once shutdown is in progress.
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
	
	
	/**
	 * Called by the billing options composite on user changes and by updateInterfaceFromRecord
	 * with interactive false. It hands the option to the services group, re-evaluates disabled
	 * services, relabels the parcel count for pallets and then runs the subclass hook.
	 */
	@Override
	public void onBillBaseSelectionChange(EBillingOption seletedBillBaseType, final boolean interactive){
			
			getServicesManager().getServicesGroupWrapper().setBillingOptionSelected(seletedBillBaseType);
			getServicesManager().disableServices(null);		
			
			if (EBillingOption.NUMBER_OF_PALETTES.equals(seletedBillBaseType)){
				m_numberOfPacketsLabel.setText(Messages._LBL_NUMBER_OF_PALLETS);
			}else{
				m_numberOfPacketsLabel.setText(Messages._LBL_NUMBER_OF_PARCELS);
			}
			
			// pack resizes the label to fit its new text.
			m_numberOfPacketsLabel.pack();	
			
			customOnBillBaseSelectionChange(seletedBillBaseType, interactive);
			
	}
	
	protected void customOnBillBaseSelectionChange(EBillingOption seletedBillBaseType, final boolean interactive){
		
	}
	
	
	/**
	 * Applies an address-book customer to the record; read-only records and anything but a
	 * Customer are rejected. For the receiver with dropbox or parcel shop selected, the customer
	 * becomes the alternate end-customer address while name and address come from the selected
	 * box; otherwise the customer replaces the receiver. For the shipper, pickup order must be
	 * enabled by system and selected, or the user is asked to select it.
	 */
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
									
					// In box delivery the customer's name goes to the contact person, since the
					// receiver name holds the box code.
					receiver.setContactPerson(customer.getName());
					final AlternateAddress alternateAddress =DataTypesFactory.createAlternateAddress(customer, EServiceCode.DROPBOX_DELIVERY.name());
					receiver.setAlternateAddress(alternateAddress);
					
					// The landline is copied only for one customer configuration; the mobile
					// number always is.
					if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)){
						receiver.setPhoneNr(customer.getPhoneNr());
					}
					receiver.setGsmTel(customer.getGsmTel());					
										
					final AddressBoxRemoteDelyServicesComposite ctl= ((AddressBoxRemoteDelyServicesComposite)getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS));
										
					final BoxServiceAddressRecord machine =ctl.getAddress();
					
					// With no box chosen the receiver's name and address are emptied and the
					// country falls back to the default.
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
						// The end-customer address is handed to the box control's searchBy.
						ctl.searchBy(endCustomerAddress);
					}
					
				}else if (getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP)) {
					
					// Same steps as the dropbox branch, using the parcel shop control.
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
					
				
					// Without box delivery the selected customer object replaces the receiver.
					shipment.setReceiver(customer);
					
				}
				
				postReceiverLoadedFromAddressBook(shipment,customer);
				
				
				return EApplicableType.PART_TYPE;
		
		}else if (focusedPerson.equals(FOCUSED_PERSON.SENDER)){
				
				// Without pickup order enabled by system, the shipper cannot be replaced from the
				// address book.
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
						
						// A declined question leaves the record and the pickup selection
						// unchanged.
						return EApplicableType.NOT_APPLICABLE;
						
					}
					
				}

				
				return EApplicableType.PART_TYPE;
		
		}
		
		return EApplicableType.NOT_APPLICABLE;
		
	}
	
	
	/**
	 * Subclass hook called after every receiver selection from the address book; empty by default.
	 */
	protected void postReceiverLoadedFromAddressBook(Shipment shipment,	Customer customer) {
		
	}
	

  //===================================================================
  private void updateInterfaceFromCustomerPart(Customer customer, int partID)
  {
    // Writes one customer into the controls of one part: 2 fills the receiver fields, 3 the
    // shipper fields, and fields of the other part are skipped. Text controls receive one value,
    // address composites street, postal code, city and country, box controls the customer's name
    // as box code plus country. A field without a registered control matches no branch and is left
    // alone.
    String[] strValue = new String[3];

    // check all interface items
    for (EEditorFieldsShipment key : EEditorFieldsShipment.values())
    {
      // reset all values each time to ""
      strValue[0] = EMPTY_STRING;
      strValue[1] = EMPTY_STRING;
      strValue[2] = EMPTY_STRING;

      boolean process = true;
      //---------------------------- receiver -----------------------------
      if (partID == 2)
      {
        switch (key)
        {
          case RECEIVER_CONTACT_PERSON:
            strValue[0] = customer.getContactPerson();
            break;

          case RECEIVER_GSM:
            strValue[0] = customer.getGsmTel();
            break;

          case RECEIVER_EMAIL:
            strValue[0] = customer.getEmail();
            break;

          case RECEIVER_PHONE:
            strValue[0] = customer.getPhoneNr();
            break;

          case RECEIVER_FAX:
            strValue[0] = customer.getFaxNr();
            break;

          case RECEIVER_NAME:
            strValue[0] = customer.getName();
            break;

          case RECEIVER_ADDRESS:
            strValue[0] = customer.getAddress();

            strValue[1] = customer.getPostalCode();
            strValue[2] = customer.getCity();
            break;

          //=====================================================                      
          case RECEIVER_DROPBOX_ADDRESS:
          case RECEIVER_PARCEL_SHOP_ADDRESS:
            //---- dropbox or parcel shop code
            strValue[0] = customer.getName();
            break;

          // Fields outside the receiver part are skipped; for partID 3 the same happens in the
          // sender switch below.
          default:
          {
            process = false;
            break;
          }
        }
      }
      ;

      //---------------------------- sender -----------------------------
      if (partID == 3)
      {
        switch (key)
        {
          case SENDER_CONTACT_PERSON:
            strValue[0] = customer.getContactPerson();
            break;

          case SENDER_GSM:
            strValue[0] = customer.getGsmTel();
            break;

          case SENDER_EMAIL:
            strValue[0] = customer.getEmail();
            break;

          case SENDER_PHONE:
            strValue[0] = customer.getPhoneNr();
            break;

          case SENDER_FAX:
            strValue[0] = customer.getFaxNr();
            break;

          case SENDER_NAME:
            strValue[0] = customer.getName();
            break;

          case SENDER_ADDRESS:
            strValue[0] = customer.getAddress();

            strValue[1] = customer.getPostalCode();
            strValue[2] = customer.getCity();
            break;

          default:
          {
            process = false;
            break;
          }
        }
      }
      ;

      if (process)
      {
        // update GUI element
        Control control = getPageControls().get(key);

        if (control instanceof Text)
        {
          // input field for Name or Person
          Text fld = (Text) control;
          fld.setText(strValue[0]);
        }
        else if (control instanceof AddressComposite)
        {
          // 3 input fields for complete address information
          ECountryCode countryCode = ECountryCode.getValueOfSafely(customer.getCountryCode());
          AddressComposite fld = (AddressComposite) control;
          fld.setValues(strValue[0], strValue[1], strValue[2], countryCode);
        }
        else if (control instanceof AddressBoxRemoteDelyServicesComposite)
        {
          // address field of a remote delivery service (dropbox, parcel shop)
          ECountryCode countryCode = ECountryCode.getValueOfSafely(customer.getCountryCode());
          AddressBoxRemoteDelyServicesComposite fld = (AddressBoxRemoteDelyServicesComposite) control;
          fld.setValues(strValue[0], countryCode);
        }

      }
    }
  }

  //===================================================================
  /**
   * Updates a customer/person object. Call this method to get all data of the form into the Shipment-record
   */
  private void updateCustomerPartFromInterface(Customer c, int partID, boolean readSenderContactFromMiniInfo)
  {
    // Each control is first read into up to five strings: texts and combos fill slot 0, an address
    // composite fills street, postal code, postal code with suffix, city and country name. Only
    // then does the switch for the requested part copy the relevant slots, so fields of the other
    // part are read but ignored.
    String[] strValue = new String[5];

    // check all interface items
    for (EEditorFieldsShipment field : EEditorFieldsShipment.values())
    {
      // reset all values each time to ""
      strValue[0] = EMPTY_STRING;
      strValue[1] = EMPTY_STRING;
      strValue[2] = EMPTY_STRING;
      strValue[3] = EMPTY_STRING;
      strValue[4] = EMPTY_STRING;

      // get one form-element for at once
      Control control = getPageControls().get(field);

      if (control instanceof Text)
      {
        // input field for Name or Person
        Text fld = (Text) control;
        strValue[0] = fld.getText();
      }
      else if (control instanceof Combo)
      {
        // input field with pulldown possible
        Combo fld = (Combo) control;
        strValue[0] = fld.getText();
      }
      else if (control instanceof AddressComposite)
      {
        // 3 input fields for complete address information
        AddressComposite fld = (AddressComposite) control;
        Address address = fld.getAddress();
        strValue[0] = address.getStreetAddress();

        strValue[1] = address.getPostalCode();
        strValue[2] = address.getPostalCodeWithSuffix();
        strValue[3] = address.getCity();
        strValue[4] = address.getCountryCode().name();
      }

      //---------------------------- receiver -----------------------------
      if (partID == 2)
      {

        switch (field)
        {
          case RECEIVER_CONTACT_PERSON:
            c.setContactPerson(strValue[0]);
            break;

          case RECEIVER_GSM:
            c.setGsmTel(strValue[0]);
            break;

          case RECEIVER_EMAIL:
            // Receiver e-mail text is split into separate addresses and re-joined with
            // EMAIL_SEPARATOR before it is stored.
            c.setEmail(StringUtils.join(MailUtils.separateMailAddresses(strValue[0], false), EMAIL_SEPARATOR, true, true));
            break;

          case RECEIVER_PHONE:
            c.setPhoneNr(strValue[0]);
            break;

          case RECEIVER_FAX:
            c.setFaxNr(strValue[0]);
            break;

          case RECEIVER_NAME:
          {
            if (!getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY))
            {
              // only when dropbox delivery is not selected
              c.setName(strValue[0]);
              c.setDisplayName(EMPTY_STRING);
            }
            if (!getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP))
            {
              // only when parcel shop delivery is not selected
              c.setName(strValue[0]);
              c.setDisplayName(EMPTY_STRING);
            }
            break;
          }

          case RECEIVER_ADDRESS:
          {
            // The typed address is not taken while dropbox delivery is selected; the dropbox case
            // below supplies it.
            if (!getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY))
            {
              // only when dropbox delivery is not selected
              c.setAddress(strValue[0]);

              c.setPostalCode(strValue[1]);
              c.setPostalCodeWithSuffix(strValue[2]);
              c.setCity(strValue[3]);

              c.setCountryCode(strValue[4]);

              // countries without postal codes get empty postal code fields
              if (partID == 2)
              {
                if (!CountryCodeUtils.getCountryCode(c.getCountryCode()).countryHasPostalCodes())
                {
                  c.setPostalCode("");
                  c.setPostalCodeWithSuffix("");
                }

              }
            }
            break;
          }

          case RECEIVER_DROPBOX_ADDRESS:
          {
            if (getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY))
            {
              // copy the address of the selected dropbox to the receiver

              //-------------------------------
              // get dropbox record from the dropbox address field
              BoxServiceAddressRecord dbm = ((AddressBoxRemoteDelyServicesComposite) control).getAddress();

              // With dropbox delivery selected but no dropbox chosen, the address is emptied and
              // the default country is used.
              if (dbm == null)
              {
                // nothing found, reset values
                c.setName(EMPTY_STRING);
                c.setDisplayName(EMPTY_STRING);

                c.setAddress(EMPTY_STRING);

                c.setPostalCode(EMPTY_STRING);
                c.setPostalCodeWithSuffix(EMPTY_STRING);
                c.setCity(EMPTY_STRING);

                c.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
                break;
              }

              // copy the data to the record
              c.setName(dbm.getCode());
              c.setDisplayName(EMPTY_STRING);

              c.setAddress(dbm.getAddress());

              // The dropbox's virtual postal code fills both postal code fields, and its code has
              // become the receiver name.
              c.setPostalCode(dbm.getPostalCodeVirtual());
              c.setPostalCodeWithSuffix(dbm.getPostalCodeVirtual());

              c.setCity(dbm.getCity().toUpperCase()); // city in capitals

              // convert the ECountryCode to a String
              c.setCountryCode(dbm.getCountryCode().name());
            }
            break;
          }

          case RECEIVER_PARCEL_SHOP_ADDRESS:
          {
            if (getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP))
            {
              // copy the address of the selected parcel shop to the receiver

              //-------------------------------
              // get parcel shop record from the parcel shop address field
              BoxServiceAddressRecord dbm = ((AddressBoxRemoteDelyServicesComposite) control).getAddress();

              if (dbm == null)
              {
                // nothing found, reset values
                c.setName(EMPTY_STRING);
                c.setDisplayName(EMPTY_STRING);

                c.setAddress(EMPTY_STRING);

                c.setPostalCode(EMPTY_STRING);
                c.setPostalCodeWithSuffix(EMPTY_STRING);
                c.setCity(EMPTY_STRING);

                c.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
                break;
              }

              // copy the data to the record
              c.setName(dbm.getCode());
              c.setDisplayName(EMPTY_STRING);

              c.setAddress(dbm.getAddress());

              // The parcel shop's postal code fills both postal code fields.
              c.setPostalCode(dbm.getPostalCode());
              c.setPostalCodeWithSuffix(dbm.getPostalCode());

              c.setCity(dbm.getCity().toUpperCase()); // city in capitals

              // convert the ECountryCode to a String
              c.setCountryCode(dbm.getCountryCode().name());
            }
            break;
          }

          default:
            break;
        }
      }

      //---------------------------- sender -----------------------------
      if (partID == 3)
      {
        switch (field)
        {
          case SENDER_CONTACT_PERSON:
            // When requested, the contact person comes from the sender mini info instead of the
            // text field.
            if (readSenderContactFromMiniInfo)
            {
              // read the contact person from the sender mini info
              c.setContactPerson(getSenderMiniInfoComposite().getContactPerson());
              break;
            }

            c.setContactPerson(strValue[0]);
            break;

          case SENDER_GSM:
            c.setGsmTel(strValue[0]);
            break;

          case SENDER_EMAIL:
            c.setEmail(strValue[0]);
            break;

          case SENDER_PHONE:
            c.setPhoneNr(strValue[0]);
            break;

          case SENDER_FAX:
            c.setFaxNr(strValue[0]);
            break;

          case SENDER_NAME:
          {
            c.setName(strValue[0]);
            c.setDisplayName(EMPTY_STRING);
            break;
          }

          case SENDER_ADDRESS:
          {
            c.setAddress(strValue[0]);

            c.setPostalCode(strValue[1]);
            c.setPostalCodeWithSuffix(strValue[2]);
            c.setCity(strValue[3]);

            c.setCountryCode(strValue[4]);
            break;
          }

          default:
            break;
        }
      }
    }
  }

  //===================================================================
  @Override
  protected EApplicableType isApplicableType(AbstractRecordType object)
  {
    // Editable shipments load as the main record; customers apply to the focused receiver or
    // shipper part; everything else is not applicable.
    if (object instanceof Shipment)
    {
      Shipment s = (Shipment) object;

      boolean shipmentEditable = ShipmentUtils.isShipmentEditable(s);
      return shipmentEditable ? EApplicableType.MAIN_TYPE : EApplicableType.NOT_APPLICABLE;
    }

    if (object instanceof Customer)
    {
      FOCUSED_PERSON focusedPerson = getFocusedPerson();

      if (focusedPerson.equals(FOCUSED_PERSON.RECEIVER))
      {
        return EApplicableType.PART_TYPE;
      }

      if (focusedPerson.equals(FOCUSED_PERSON.SENDER))
      {
        return EApplicableType.PART_TYPE;
      }
    }

    return EApplicableType.NOT_APPLICABLE;

  }

  //===================================================================
  @Override
  protected Shipment _internalCreateRecord()
  {
    // Builds the new record from defaults and the last saved shipment through
    // createNewShipmentRecord.
    return createNewShipmentRecord(getServicesManager());
  }

  //===================================================================
  @Override
  protected void updateRecordFromInterface(Shipment s)
  {
    // Copies the whole form into the record: customer parts first, with the contact person from
    // the sender mini info, then services, notifications, general fields, billing, references and
    // configuration-specific values. Later steps can overwrite earlier ones: the billing value
    // replaces the weight, and a dropbox shipment may be forced to one parcel.
    DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
    WorkspaceConfigurationProfile configurationProfile = dataProvider.getUserProfile().getWorkspaceConfigurationProfile();

    //-------------------------------------------------------------------------------
    updateCustomerPartFromInterface(s.getReceiver(), 2, true);
    updateCustomerPartFromInterface(s.getShipper(), 3, true);

    //-------------------------------------------------------------------------------
    getServicesManager().loadInterfaceToServices(s);

    //-------------------------------------------------------------------------------
    // copy List<EServiceCode> to DB-String
    List<EServiceCode> receiverServicesSelection = getServicesManager().getServicesGroupWrapper().getReceiverServicesSelection();
    // The receiver's service selection is stored on the receiver as a string built by the customer
    // database handler.
    s.getReceiver().setReceiverServices(dataProvider.getDBHandlerCustomer().convertReceiverServicesToString(receiverServicesSelection));

    //-------------------------------------------------------------------------------
    // text-fields in right box
    updateRecordNotificationsFromInterface(s);
    s.setSenderNotificationGSM(((Text) getPageControls().get(EEditorFieldsShipment.SENDER_NOTIFICATION_GSM)).getText());
    s.setSenderNotificationEmail(((Text) getPageControls().get(EEditorFieldsShipment.SENDER_NOTIFICATION_EMAIL)).getText());

    s.setRemark(((Combo) getPageControls().get(EEditorFieldsShipment.MERCHANT_TYPE)).getText().trim());

    s.setNumberOfCollis(((SpinnerIntWrapper) getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS)).getValue());

    String vehicleNr = ((Combo) getPageControls().get(EEditorFieldsShipment.FEATURE_VEHICLE_SELECTION)).getText();
    // Empty text stores 0; any other text must be a number, as the listed vehicle numbers are.
    s.setVehicleUID(vehicleNr.isEmpty() ? 0 : Integer.parseInt(vehicleNr));

    if (EEditorFieldsShipment.TOTAL_WEIGHT.isVisible())
    {
      s.setTotalWeight(((SpinnerDoubleWrapper) getPageControls().get(EEditorFieldsShipment.TOTAL_WEIGHT)).getValue());
    }

    //-------------------------------------------------------------------------------
    if (EEditorFieldsShipment.BILLING_OPTION.isVisible())
    {
      BillingOptionsComposite b = (BillingOptionsComposite) getPageControls().get(EEditorFieldsShipment.BILLING_OPTION);
      s.setBillBaseType(b.getBillComboType().name());
      s.setBillBaseValue(b.getBillValue());

      // Weight-based billing overrides the weight spinner: a spinner at 3.0 with billing WEIGHT
      // and value 5.5 stores a total weight of 5.5.
      if (EBillingOption.WEIGHT.name().equals(s.getBillBaseType()))
      {
        s.setTotalWeight(s.getBillBaseValue());
      }

      if (EBillingOption.WEIGHT_PER_INSTANCE.name().equals(s.getBillBaseType()))
      {
        s.setTotalWeight(s.getBillBaseValue());
      }
    }

    // Reference 1 is read first because the simple cache below is built from it and the parcel
    // count already read.
    s.setReference1(((ParcelReferenceComposite) getPageControls().get(EEditorFieldsShipment.REFERENCE_1)).getReference());

    // set the length/consistency of reference-1 cache depending on application configuration
    if (configurationProfile.getEditorShipmentReference1PerParcel())
    {
      // shipment per parcel has references for EVERY parcel
      s.setReference1Cache(((ParcelReferenceComposite) getPageControls().get(EEditorFieldsShipment.REFERENCE_1)).getReferenceCache());
    }
    else
    {
      // shipment has only ONE reference
      s.setReference1Cache(ShipmentUtils.createSimpleReferenceCache(s.getReference1(), s.getNumberOfCollis()));
    }

    Text ref2 = (Text) getPageControls().get(EEditorFieldsShipment.REFERENCE_2);
    // Auto-filled reference 2 comes from the receiver contact person read above, so the
    // placeholder text is ignored.
    if (configurationProfile.getEditorAutoFillReference2FromContactPerson())
    {
      s.setReference2(s.getReceiver().getContactPerson());
    }
    else
    {
      s.setReference2(ref2.getText());
    }
    s.setReference3(((Text) getPageControls().get(EEditorFieldsShipment.REFERENCE_3)).getText());
    s.setPickupRemark(((Text) getPageControls().get(EEditorFieldsShipment.PICKUP_REMARK)).getText());
    s.setDeliveryRemark(((Text) getPageControls().get(EEditorFieldsShipment.DELIVERY_REMARK)).getText());

    //-------------------------------------------------------------------------------

    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA))
    {
      s.setExShippingAccountNr(((Text) getPageControls().get(EEditorFieldsShipment.B2C_REFERENCE_SHIPPING_LIST_NUMBER)).getText());
      s.setExAttachedFileID(((B2CUploadFileComposite) getPageControls().get(EEditorFieldsShipment.B2C_FILE_UPLOAD_01)).getFileID());
      s.setExAttachedFileID02(((B2CUploadFileComposite) getPageControls().get(EEditorFieldsShipment.B2C_FILE_UPLOAD_02)).getFileID());
      s.setExAttachedFileID03(((B2CUploadFileComposite) getPageControls().get(EEditorFieldsShipment.B2C_FILE_UPLOAD_03)).getFileID());

      ((B2C_ShipmentTypeComposite) getPageControls().get(EEditorFieldsShipment.B2C_SHIPMENT_DETAILS)).loadDataToShipment(s);
    }

    //-------------------------------------------------------------------------------
    if (getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY))
    {
      RadioGroupWrapper rgdbox = (RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_SIZE);
      // The selected drop box size is stored as its box size code.
      EDropBoxSize boxSize = (EDropBoxSize) rgdbox.getSelectionField();
      s.setDropBoxType(boxSize.getBoxSizeCode());

      if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
      {
        // City-Express: a dropbox shipment always has one parcel
        s.setNumberOfCollis(1);
      }
    }
    else
    {
      // normal delivery, not dropbox
      s.setDropBoxType(0);
    }

    //-------------------------------------------------------------------------------
    {
      RadioGroupWrapper winebox = (RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.WINE_BOX);
      // A hidden wine box selector stores the NORMAL code.
      if (winebox.isVisible())
      {
        EWineBox box = (EWineBox) winebox.getSelectionField();
        s.setWineBoxType(box.getCommonUnitCode());
      }
      else
      {
        s.setWineBoxType(EWineBox.NORMAL.getCommonUnitCode());
      }
    }

    Button b = (Button) getPageControls().get(EEditorFieldsShipment.IS_DOCUMENT);
    s.setLetter(b.getSelection());

    //-------------------------------------------------------------------------------
    // copy current cargo-net-ID to shipment-object in case we are not using pickup-order
    if (!getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER))
    {
      s.getShipper().setCargoNetID(dataProvider.getUserProfile().getCargoNetID());
    }

    //-------------------------------------------------------------------------------
    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
    {
      // read retoure values from composite
      RetoureInfoComposite retoureInfoComposite = (RetoureInfoComposite) getPageControls().get(EEditorFieldsShipment.RETOURE_OPTIONS);
      // Retoure data is read from the form only for one customer configuration.
      RetoureDescriptor retoureDescriptor = retoureInfoComposite.getRetoureDescriptor();

      RetoureDescriptor.fillShipmentWithRetoureData(s, retoureDescriptor); // copy data to shipment

    }
  }

  //===================================================================
  @Override
  public void setFocus()
  {

    // Focus then moves to the control of the first enum constant, which must be registered in
    // getPageControls.
    super.setFocus();

    // set focus to very first input-field
    getPageControls().get(EEditorFieldsShipment.values()[0]).setFocus();
  }

  //===================================================================


	@Override
	protected void onUserLogin() {
		// Refreshes everything that depends on the logged-in user: services, billing options,
		// merchant types, parcel references, country lists, wine box and vehicle visibility.
		// Relayout is posted to the UI thread, and change listeners for merchandise types and
		// sender contacts are registered; dispose removes them.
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
		// The sender address country list is never restricted.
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
			// The parent is laid out again so the hidden row stops taking space.
			wBoxCtl.getParent().layout();
		} else {
			controlRcv.initialize(null);
			controlDpBox.initialize(null);
			controlParcelShops.initialize(null);

			Control wBoxCtl = getFieldVisibilityMap().get(EEditorFieldsShipment.WINE_BOX);
			// Without abroad shipping the wine box follows its default visibility flag.
			GUIUtils.setControlVisible(getPageLabels().get(EEditorFieldsShipment.WINE_BOX), EEditorFieldsShipment.WINE_BOX.isVisible());
			GUIUtils.setControlVisible(wBoxCtl, EEditorFieldsShipment.WINE_BOX.isVisible());
			wBoxCtl.getParent().layout();
		}

		// vehicle selection is shown only if the profile has that feature
		Label lblFVS = getPageLabels().get(EEditorFieldsShipment.FEATURE_VEHICLE_SELECTION);
		Combo ctlFVS = (Combo) getPageControls().get(EEditorFieldsShipment.FEATURE_VEHICLE_SELECTION);
		GUIUtils.setControlVisible(lblFVS, profile.getFeatureVehicleSelection());
		GUIUtils.setControlVisible(ctlFVS, profile.getFeatureVehicleSelection());

		// asynchronously lay out the services and group composites again
		Display.getDefault().asyncExec( new Runnable() {
			@Override
			public void run() {
				// Redraw is suspended on the services panel and four groups during relayout and
				// restored afterwards.
				getServicesManager().getServicesGroupWrapper().setRedraw(false);
				getGroupComposite(FORM_RECEIVER).setRedraw(false);
				getGroupComposite(FORM_GENERAL_LEFT).setRedraw(false);
				getGroupComposite(FORM_SENDER).setRedraw(false);
				getGroupComposite(FORM_SENDER_NOTIFICATION).setRedraw(false);

				getServicesManager().getServicesGroupWrapper().layoutComponents();
				getGroupComposite(FORM_RECEIVER).layout(true, true);
				getGroupComposite(FORM_GENERAL_LEFT).layout(true, true);
				getGroupComposite(FORM_SENDER).layout(true, true);
				getGroupComposite(FORM_SENDER_NOTIFICATION).layout(true, true);
				getServicesManager().getServicesGroupWrapper().setRedraw(true);
				getGroupComposite(FORM_RECEIVER).setRedraw(true);
				getGroupComposite(FORM_GENERAL_LEFT).setRedraw(true);
				getGroupComposite(FORM_SENDER).setRedraw(true);
				getGroupComposite(FORM_SENDER_NOTIFICATION).setRedraw(true);

				// After relayout getRecord is called and the dirty flag cleared, leaving the
				// editor unmodified after login.
				getRecord();
				setDirty(false);
			}
		});
		// Merchandise type changes reach onRecordChanged; sender contact changes go to the mini
		// info.
		GlobalListenersManager.getInstance().registerRecordChangeListener(GlobalListenersManager.RecordChangeListenerType.MERCHANDISE_TYPES, this);
		GlobalListenersManager.getInstance().registerRecordChangeListener(GlobalListenersManager.RecordChangeListenerType.SENDER_CONTACTS, getSenderMiniInfoComposite());
	}

	/**
	 * Repopulates the merchant type combo from the current merchandise types. The dirty listener
	 * is removed during the refresh so the editor is not marked modified, and added back
	 * afterwards. When several types are flagged default, the last one sets the text.
	 */
	private void updateMerchantTypes() {
		// update the predefined merchant types combo
		Combo c = (Combo) getPageControls().get(EEditorFieldsShipment.MERCHANT_TYPE);
		// Nothing to do when the combo is missing or already disposed.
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
		// Merchandise type changes refresh the combo.
		updateMerchantTypes();
	}

	@Override
	public void onEditorClosed() {
		// Reloads the tracking series from the data provider when the editor closes.
		DataProvider.getInstance().getDBHandlerTrackingSeries().reload();
	}

	@Override
	public void dispose() {
		// Both listeners registered in onUserLogin are removed before the base class disposes the
		// view.
		GlobalListenersManager.getInstance().unregisterRecordChangeListener(GlobalListenersManager.RecordChangeListenerType.MERCHANDISE_TYPES, this);
		GlobalListenersManager.getInstance().unregisterRecordChangeListener(GlobalListenersManager.RecordChangeListenerType.SENDER_CONTACTS, getSenderMiniInfoComposite());
		super.dispose();
	}

	/**
	 * Called right after services are loaded; with pickup order selected the shipper controls are
	 * filled from the record again.
	 */
	private void updateCustomServicesInterfaceFromRecord(Shipment s) {
		// for the pick-up order service, fill the pick-up customer part (ID 3) from the shipper
		if (getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER)) {
			updateInterfaceFromCustomerPart(s.getShipper(), 3);
		}
	}

	/**
	 * Maps the selected notification services to a type per party: both selected give BOTH, one
	 * gives GSM or EMAIL, and none leaves the stored type unchanged.
	 */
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
		// Null keeps the built-in checks for every field.
		return null;
	}

	@Override
	public List<String> _internalPopulateMissingRequiredFieldsList(Shipment s) {
		// Collects messages for missing or invalid fields. Which fields are required depends on
		// the delivery mode: dropbox, parcel shop or plain delivery, where the enum flag and the
		// custom list apply. The subclass hook may replace a field's checks, e-mails are
		// format-checked, and remaining required fields are checked for presence. For example,
		// with dropbox delivery and an empty receiver contact person, the list gets the recipient
		// label followed by the field label.
		List<String> list = new ArrayList<>();
		Customer snd = s.getShipper();
		Customer rcv = s.getReceiver();

		// the switch cases are the 1-based positions of the fields in the switch table
		for (EEditorFieldsShipment fld : EEditorFieldsShipment.values()) {
			boolean isRequired;
			boolean checked = false;
			if (getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY)) {
				switch (fld) {
					case RECEIVER_NAME:
					case RECEIVER_CONTACT_PERSON:
					case RECEIVER_DROPBOX_ADDRESS:
					case NUMBER_OF_PARCELS:
					case SERVICES:
						isRequired = true;
						break;
					case RECEIVER_DROPBOX_SIZE:
						isRequired = false;
						break;
					case RECEIVER_GSM:
						isRequired = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
						break;
					case SENDER_NAME:
					case SENDER_CONTACT_PERSON:
					case SENDER_ADDRESS:
					case SENDER_PHONE:
					case SENDER_FAX:
					case SENDER_GSM:
						// In box delivery, sender fields are required only when flagged and pickup
						// order is selected.
						isRequired = fld.isRequired() && getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER);
						break;
					default:
						isRequired = false;
				}
			}
			else if (getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP)) {
				switch (fld) {
					case RECEIVER_NAME:
					case RECEIVER_CONTACT_PERSON:
					case RECEIVER_PARCEL_SHOP_ADDRESS:
					case NUMBER_OF_PARCELS:
					case SERVICES:
						isRequired = true;
						break;
					case RECEIVER_DROPBOX_ADDRESS:
					case RECEIVER_DROPBOX_SIZE:
						isRequired = false;
						break;
					case RECEIVER_GSM:
						isRequired = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
						break;
					case SENDER_NAME:
					case SENDER_CONTACT_PERSON:
					case SENDER_ADDRESS:
					case SENDER_PHONE:
					case SENDER_FAX:
					case SENDER_GSM:
						isRequired = fld.isRequired() && getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER);
						break;
					default:
						isRequired = false;
				}
			}
			else {
				switch (fld) {
					case RECEIVER_DROPBOX_ADDRESS:
					case RECEIVER_DROPBOX_SIZE:
					case RECEIVER_PARCEL_SHOP_ADDRESS:
						isRequired = false;
						break;
					default:
						isRequired = fld.isRequired() || getCustomRequiredFieldsList().contains(fld);
				}
			}

			// The hook is first asked with the computed required flag.
			List<String> errorMessages = customValidateFieldValue(s, fld, isRequired);
			if (errorMessages != null) {
				// non-null error messages replace the default checks of this field
				if (errorMessages.size() > 0) {
					list.addAll(errorMessages);
				}

				// only the services field still gets the default checks
				if (!EEditorFieldsShipment.SERVICES.equals(fld)) {
					// For SERVICES the built-in checks still run after the hook's messages.
					continue;
				}
			}

			if (EEditorFieldsShipment.SENDER_EMAIL.equals(fld)) {
				// The sender e-mail is validated whenever it is non-empty, and for one customer
				// configuration also whenever pickup order is selected. Marking it checked keeps
				// it out of the presence checks below, so an empty sender e-mail is never reported
				// as missing.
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
				// The hook is asked again with required set to true; any messages it returns
				// replace the built-in checks below.
				List<String> customCheckList = customValidateFieldValue(s, fld, true);
				if (customCheckList != null && customCheckList.size() > 0) {
					list.addAll(customCheckList);
				}
				else {
					switch (fld) {
						case SENDER_NAME:
							string = snd.getName();
							partName = null;
							break;
						case SENDER_CONTACT_PERSON:
							string = snd.getContactPerson();
							partName = Messages._F_SHIPPER;
							break;
						case SENDER_ADDRESS:
							// Address checks add separate messages for a missing street, country,
							// or postal code and city. Where the country has no postal codes the
							// postal code is cleared and only the city is required; for example, a
							// filled city with an empty postal code there produces no message.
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
						case SENDER_PHONE:
							string = snd.getPhoneNr();
							partName = Messages._F_SHIPPER;
							break;
						case SENDER_FAX:
							string = snd.getFaxNr();
							partName = Messages._F_SHIPPER;
							break;
						case SENDER_GSM:
							string = snd.getGsmTel();
							partName = Messages._F_SHIPPER;
							break;
						case SENDER_EMAIL:
							string = snd.getEmail();
							partName = Messages._F_SHIPPER;
							break;
						case PICKUP_REMARK:
							string = s.getPickupRemark();
							partName = Messages._F_SHIPPER;
							break;

						case RECEIVER_NAME:
							string = rcv.getName();
							partName = null;
							break;
						case RECEIVER_CONTACT_PERSON:
							string = rcv.getContactPerson();
							partName = Messages._F_RECIPIENT;
							break;
						case RECEIVER_ADDRESS:
							// Same checks as for the shipper address, reported under the
							// recipient.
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
						case RECEIVER_DROPBOX_ADDRESS:
						case RECEIVER_PARCEL_SHOP_ADDRESS:
							// A box field passes once the receiver has an address, which
							// updateCustomerPartFromInterface copies from the chosen box.
							if (rcv.getAddress().length() == 0) {
								list.add(fld.getLabelText());
							}
							checked = true;
							break;
						case RECEIVER_PHONE:
							string = rcv.getPhoneNr();
							partName = Messages._F_RECIPIENT;
							break;
						case RECEIVER_FAX:
							string = rcv.getFaxNr();
							partName = Messages._F_RECIPIENT;
							break;
						case RECEIVER_GSM:
							string = rcv.getGsmTel();
							partName = Messages._F_RECIPIENT;
							break;
						case RECEIVER_EMAIL:
							string = rcv.getEmail();
							// A non-empty receiver e-mail is format-checked and counts as present;
							// an empty one falls through to the presence check.
							if (string != null && string.length() > 0) {
								if (!CommonUtils.isEmailAddressValid(string)) {
									list.add(String.format("%s, %s: %s", Messages._F_RECIPIENT, fld.getLabelText(), string)); //$NON-NLS-1$
								}
								checked = true;
							}
							partName = Messages._F_RECIPIENT;
							break;
						case DELIVERY_REMARK:
							string = s.getDeliveryRemark();
							partName = Messages._F_RECIPIENT;
							break;

						case SENDER_NOTIFICATION_GSM:
							string = s.getSenderNotificationGSM();
							partName = Messages.AbstractShipmentEditorView_0;
							break;
						case SENDER_NOTIFICATION_EMAIL:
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

						case SERVICES:
							List<String> svcsList = getServicesManager().checkRequiredFields(s);
							for (String entry : svcsList) {
								list.add(String.format("%s: %s", fld.getLabelText(), entry)); //$NON-NLS-1$
							}
							checked = true;
							break;

						case BILLING_OPTION:
							EBillingOption billingOption = EBillingOption.getValueOfSafely(s.getBillBaseType());
							// UNDEFINED billing is always reported; WEIGHT is reported when
							// negative, or zero with the billing value check enabled, with the
							// value shown to two decimals such as 0.00.
							switch (billingOption) {
								case UNDEFINED:
									list.add(String.format("%s: %s", fld.getLabelText(), billingOption.getLabel())); //$NON-NLS-1$
									break;
								case WEIGHT:
									if (s.getBillBaseValue() < 0 || (s.getBillBaseValue() == 0 && AppConfiguration.getInstance().getClientAppConfiguration().getEditorCheckBillingValue())) {
										list.add(String.format("%s: %s [%.2f]", fld.getLabelText(), billingOption.getLabel(), Double.valueOf(s.getBillBaseValue()))); //$NON-NLS-1$
									}
									break;
								default:
									break;
							}
							checked = true;
							break;

						case B2C_SHIPMENT_DETAILS:
							// Always passes, since the placeholder string is non-empty.
							string = "OK"; //$NON-NLS-1$
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case TOTAL_WEIGHT:
							// A positive weight passes; zero leaves string null, so the presence
							// check reports the field.
							checked = s.getTotalWeight() > 0.0;
							break;
						case REFERENCE_1:
							string = s.getReference1();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case REFERENCE_2:
							string = s.getReference2();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case REFERENCE_3:
							string = s.getReference3();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;

						case B2C_REFERENCE_SHIPPING_LIST_NUMBER:
							string = s.getExShippingAccountNr();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;

						case B2C_FILE_UPLOAD_01:
							string = s.getExAttachedFileID();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case B2C_FILE_UPLOAD_02:
							string = s.getExAttachedFileID02();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case B2C_FILE_UPLOAD_03:
							string = s.getExAttachedFileID03();
							partName = Messages.ShipmentEditorView_GeneralData;
							break;
						case RECEIVER_DROPBOX_SIZE:
						case NUMBER_OF_PARCELS:
						case IS_DOCUMENT:
						case MERCHANT_TYPE:
						case FEATURE_VEHICLE_SELECTION:
							// These fields always pass.
							checked = true;
							break;
						default:
							break;
					}
					if (!checked) {
						// Remaining fields pass when their value is a non-empty string; partName,
						// when set, prefixes the message.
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
			// One customer configuration requires a receiver phone or GSM in every delivery mode.
			if ((rcv.getPhoneNr().length() == 0) && (rcv.getGsmTel().length() == 0)) {
				String errMsg = String.format(Messages._MSG_ENTER_EITHER_FLD_OR_FLD, EEditorFieldsShipment.RECEIVER_PHONE.getLabelText(), EEditorFieldsShipment.RECEIVER_GSM.getLabelText());
				list.add(errMsg);
			}
		}

		return list;
	}

	 
	protected ModifyListener getShipperFieldModifyListener() {
		return m_shipperFieldModifyListener;
	}
	
	protected SelectionListener getWineBoxListener() {
		return m_wineBoxListener;
	}
	
		
	/**
	 * Switches the shipper fields between a custom shipper and the default sender. With
	 * isCustomSender the fields are unlocked and, only when senderSelected is true, emptied,
	 * though one customer configuration prefills the sender name with the user's name. Otherwise
	 * the default sender's values are filled in and the fields locked. updateInterfaceFromRecord
	 * passes false for senderSelected so loaded shipper values survive.
	 */
	protected void handleSenderInterfaceChange(boolean senderSelected, boolean isCustomSender) {
		
		Customer profile = SessionDataProvider.getInstance().getDataProvider().getDefaultSender();
		
		Text tComponent = null;
	    boolean isProfileComponent = false;
		
		for (EEditorFieldsShipment fld : EEditorFieldsShipment.values()) {
			
			tComponent = null;
	
			switch (fld) {
			case SENDER_NAME:
			case SENDER_PHONE:
			case SENDER_FAX:
			case SENDER_GSM:
			case SENDER_CONTACT_PERSON:
			case SENDER_EMAIL:
				tComponent = (Text) getPageControls().get(fld);
				break;
			case SENDER_ADDRESS:
				AddressComposite fComponent = (AddressComposite) getPageControls().get(fld);
				if (isCustomSender) {
					if (senderSelected) {
						// A freshly selected custom sender starts with an empty address and the
						// default country.
						fComponent.setValues(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, AppConfiguration.getInstance().getDefaultCountryCode());
					}
				} else {
					fComponent.setValues(profile.getAddress(), profile.getPostalCode(), 
							profile.getCity(), ECountryCode.getValueOfSafely(profile.getCountryCode()));
				}
				// The address stays editable only for a custom sender.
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
					case SENDER_CONTACT_PERSON:
						tComponent.setText(profile.getContactPerson());	
						break;
					case SENDER_PHONE:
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
					case SENDER_NOTIFICATION_GSM:
						tComponent.setText(profile.getGsmTel());
						isProfileComponent = true;
						break;
					case SENDER_NOTIFICATION_EMAIL:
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

	/**
	 * Subclasses return true to have the receiver saved quietly after each shipment save.
	 */
	protected boolean postRecordSaved_saveReceiver() {
		return false;
	}
	
	@Override
	protected void postRecordSaved(Shipment record) {		
		
		// Runs after a save: queues the shipment for routing, optionally prints and saves the
		// receiver, caches a valid shipment as the last one for createNewShipmentRecord, records
		// the merchant type and sender contact as defaults, then opens a new record or refreshes
		// the info text.
		SessionDataProvider sdp = SessionDataProvider.getInstance();
		DataProvider dp = sdp.getDataProvider();
		WorkspaceConfigurationProfile wcp = dp.getUserProfile().getWorkspaceConfigurationProfile();	
		
		ShipmentGUIUtils.addToRoutingQueue(record);
		
		// Printing after save is a profile option carried out through the print command.
		if (wcp.getEditorShipmentSavePrintsSticker()) {
			executeCommand(PrintShipmentHandler.ID);
		}
		
		if (postRecordSaved_saveReceiver()) {
			Map<String, String> params = new HashMap<String, String>();
			// quietMode is passed as the string true to the save-receiver command.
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
			
			// Names must match exactly after trimming the remark, so Books and books are different
			// types and the second would be saved as new.
			if (merchandiseType.getName().equals(recordMerchantType)) {
				existingMerchantType = true;
				dp.getDBHandlerMerchandiseType().setAsDefault(merchandiseType.getUID());
				break;
			}
		}
		
		if (!existingMerchantType) {
			// An unknown merchant type is saved as the new default.
			merchandiseType = DataTypesFactory.createMerchandiseType(0, recordMerchantType, true, "");
			merchandiseType.setIsDefaultOption(true);
			dp.getDBHandlerMerchandiseType().saveRecord(merchandiseType);
		}
		
		// Notifies the registered merchandise-type listeners, which in this editor refresh the
		// combo through onRecordChanged.
		GlobalListenersManager.getInstance().informListeners(MerchandiseType.class);
		
		/*
		 * Determine if new sender contact should be saved to database.
		 */
	
		if (!getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER)) {
			
			String recordContact = record.getShipper().getContactPerson().trim();		
			
			// Without pickup order, the shipper's contact becomes the default sender's contact
			// person and is stored or marked as the default sender contact.
			dp.getDefaultSender().setContactPerson(recordContact);
			
			if (recordContact.length() >= 0) {
		
				List<SenderContact> senders = dp.getSenderContacts();
				SenderContact senderContact = null;
				
				for (Iterator<SenderContact> it = senders.iterator(); it.hasNext();) {
					
					SenderContact contact = it.next();
					
					// Sender contacts are matched by exact name; an unknown name is saved as a new
					// default contact, a known one is made the default.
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
			// Depending on the profile, a save opens a new record or just refreshes the info text
			// for the saved one.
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
			// The flag is static and cleared here, so only the first shipment editor activated
			// after it is set reinitialises its parcel references.
			SessionDataProvider.EDITOR_SHIPMENT_GUI_NEEDS_RECONFIGURATION = false;
		}	
		
		super.onPartActivated();
	}

	@Override
	public void updateInterfaceState(Shipment record) {
		
		// Only printed shipments disable the form; each group slot is disabled, with empty slots
		// resolving to the hidden holder.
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
		
		// Null means the record may be deleted.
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
		// The info text and tracking numbers are refreshed after the base class has loaded the
		// record.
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
				// Runs on the UI thread with the record taken through getRecord(false).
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
		
		// Finds the tracking-series item and shows how many numbers the shipment uses: zero when
		// expedited, printed or not needing numbers, zero after a shortage, otherwise the parcel
		// count.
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
		// update(false) refreshes the status line without forcing every item to update.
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
		
		// Picks one status text: new, invalidated, expedited with its modification time, or open
		// with its pickup or print state and its creation and modification times; each part ends
		// with a space.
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

	/**
	 * Creates a new shipment from defaults and, where the workspace profile asks for it, values of
	 * the last shipment cached by postRecordSaved. Merchant type and sender contact come from
	 * their default entries, the billing option falls back to the system default, cash-on-delivery
	 * values are set for two customer configurations, and the services are either the defaults or
	 * the last shipment's services filtered by what the system enables.
	 */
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
			// An empty or UNDEFINED billing option of the last shipment falls back to the default.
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
			// One customer configuration keeps the insurance value instead of the billing value.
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
			// The cache is rebuilt with the new shipment's parcel count, which the keep-packets
			// step above has already set.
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
				// The last used payment method is kept only if the current user may use it;
				// otherwise the user's default method applies.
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
		// Names of services to keep, separated by semicolons; they are compared with each code's
		// getName.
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
				// A service of the last shipment is kept only if the system enables it and either
				// all services are kept or it is named in the list.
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
						// For one customer configuration, the cash-on-delivery value and method
						// are copied only when the matching keep option is on and the last
						// shipment had that service; with the value option off the value is reset
						// to 0.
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
		// Auto-activation adds cash on delivery once, and only if the system enables it.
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
			// Each selected code becomes a new service entry with UID 0.
			ShipmentService shipmentService = DataTypesFactory.createShipmentService(0, serviceCode.name());
			shipmentServices.add(shipmentService);
		}
		shipment.setShipmentServicesArray(shipmentServices.toArray(new ShipmentService[shipmentServices.size()]));
		return shipment;
	}
	/**
	 * After the base class, narrows two items further: save-and-close requires a valid record, and
	 * the field-visibility operation is disabled while pickup order is selected, except in one
	 * customer configuration. Items already disabled are never re-enabled.
	 */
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
	/**
	 * An index past the array or an empty slot returns the hidden holder, so index 7 yields it; a
	 * ScrolledComposite is unwrapped to its content.
	 */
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
	/**
	 * Uses the stored slot rather than getGroupComposite, which would return the unwrapped
	 * content; each scrolled slot's minimum size is set to its content's preferred size.
	 */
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
	/**
	 * Schedules a UI job that sets the minimum height of the first tab-list control, if it is a
	 * scrolled composite, to its content's preferred height and lays it out. The job is a system
	 * job at BUILD priority, hidden from the user.
	 */
	@Override
	public void onUserInteractionWithGUI() {
		if(SessionDataProvider.isShutdownInProgress())
			return;
		// Relayout the first tab in a UI job, serialized by a mutex scheduling rule
		Job job = new WorkbenchJob("") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The job runs later, so it stops quietly if the tab folder has been disposed in
				// between.
				if (m_tabFolder.isDisposed()) return Status.OK_STATUS;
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

	/**
	 * Maps the two box address fields to their services; any other field yields null.
	 */
	private EServiceCode resolveEFieldToService(EEditorFieldsShipment eField) {
		if(eField == EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS) return EServiceCode.DROPBOX_DELIVERY;
		if(eField == EEditorFieldsShipment.RECEIVER_PARCEL_SHOP_ADDRESS) return EServiceCode.PARCEL_SHOP;
		return null;
	}

}
