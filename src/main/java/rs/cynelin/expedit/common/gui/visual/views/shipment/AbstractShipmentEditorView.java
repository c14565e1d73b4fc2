package rs.cynelin.expedit.common.gui.visual.views.shipment;
import e10.Customer;
import e10.Shipment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import rs.cynelin.expedit.common.JobsMutexSchedulingRule;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.listeners.IExpeditInteractiveSelectionListener;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;
import rs.cynelin.expedit.common.gui.visual.widgets.SenderComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerDoubleWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

@SuppressWarnings("unchecked")
public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> implements IExpeditRecordChangeListener, IBillBaseSelectionChangeListener {

  public static String   EMAIL_SEPARATOR                = ";";
  private final static String AUTO                        = "<" + Messages._AUTOFILL + ">";

  private enum FOCUSED_PERSON {
    RECEIVER, SENDER, RETOURE_RECEIVER, NOT_APPLICABLE;
  }

  private FOCUSED_PERSON         m_focusedPerson            = FOCUSED_PERSON.RECEIVER;

  private TabFolder              m_tabFolder                = null;
  private final Composite[]      m_groupComposites          = new Composite[5];

  public static final int        FORM_GENERAL_LEFT          = 0;
  public static final int        FORM_GENERAL_RIGHT         = 1;
  public static final int        FORM_RECEIVER              = 2;
  public static final int        FORM_SENDER                = 3;
  public static final int        FORM_SENDER_NOTIFICATION   = 4;

  private ServicesManager        m_servicesManager;
  private SenderComposite        m_senderMiniInfoComposite;

  private Composite              m_parentComposite;
  private Composite              m_hiddenContentComposite;
  private Label                  m_shipmentInfoLabel        = null;
  private Label                  m_numberOfPacketsLabel       = null;
  private Label                  m_barcodesInfoLabel          = null;
  private Label                  m_barcodesNoticeLabel        = null;
  private Button[] m_barcodesCopyButtons = new Button[2];
  private final List<TrackingSerieEntry>    m_currentShipmentTRKNumbers      = new ArrayList<TrackingSerieEntry>();
  private boolean                   m_numbersOverflow      = false;

  private final List<EEditorFieldsShipment> m_customRequiredFieldsList = new ArrayList<EEditorFieldsShipment>();
  private final Map<EEditorFieldsShipment, Control> m_fieldVisibilityMap = new HashMap<EEditorFieldsShipment, Control>();
  private final List<EServiceCode>     m_forcedDisabledServicesListByDestinationCountryChange = new ArrayList<EServiceCode>();

  private final ISchedulingRule  m_refreshGUIJobsSchedulingRule = new JobsMutexSchedulingRule();

  // Keeps the sender mini info in sync with the shipper fields while a pickup order is active,
  // and warns once per deadline when the pickup deadline for the shipper's postal code has passed.
  private final ModifyListener m_shipperFieldModifyListener = new ModifyListener() {
    long lastShownCutoffTime = 0L;

    @Override
    public void modifyText(ModifyEvent e) {
      boolean pickupOrderActivated = AbstractShipmentEditorView.this.getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER);
      if( pickupOrderActivated ){
        Customer shipper = DataTypesFactory.createCustomer();
        AbstractShipmentEditorView.this.updateCustomerPartFromInterface(shipper, 3, false);
        AbstractShipmentEditorView.this.getSenderMiniInfoComposite().setValues(pickupOrderActivated, shipper.getName(), shipper.getContactPerson(),
            shipper.getAddress(), shipper.getPostalCode(), shipper.getCity(), shipper.getPhoneNr(), shipper.getGsmTel());
        if( !WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) && !WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) ){
          PostalCode code = PostalCode.getPostalCode(shipper.getPostalCode(), shipper.getCity());
          if( code != null && lastShownCutoffTime != code.getPickupDeadlineTime().getTimeInMillis() ){
            lastShownCutoffTime = code.getPickupDeadlineTime().getTimeInMillis();
            Calendar now = Calendar.getInstance();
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

  private final SelectionListener m_pickupOrderBtnCustomListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent e) {
      AbstractShipmentEditorView.this.m_pickupLocalBtnCustomListener.widgetSelected(e);
      boolean customSender = ((Button) e.widget).getSelection();
      AbstractShipmentEditorView.this.handleSenderInterfaceChange(true, customSender);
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
      Text text = (Text) controls.get(1);
      if( selected && text.getText().trim().length() == 0 ){
        text.setText(((Text) AbstractShipmentEditorView.this.getPageControls().get(EEditorFieldsShipment.RECEIVER_CONTACT_PERSON)).getText());
      }
    }
  };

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
      PostalCode postalCode = PostalCode.getPostalCode(code, city);
      if( postalCode != null ){
        AbstractShipmentEditorView.this.getServicesManager().getServicesGroupWrapper().setPostalCodeSelected(postalCode);
        AbstractShipmentEditorView.this.getServicesManager().disableServices(null);
      }
    }
  };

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
}
