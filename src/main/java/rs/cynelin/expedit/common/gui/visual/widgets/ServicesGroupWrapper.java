/*
 * Builds and drives an SWT panel of service activator buttons for a shipment editor, each with
 * optional input controls such as amounts, dates, free text, palette counts or radio groups.
 * createInterface discards the old widgets and rebuilds them from service groups through
 * createServiceInterface, which fills the per-service maps that every other method reads, so it
 * must run before either load method. loadServicesToInterface copies a Shipment into the widgets
 * and loadInterfaceToServices copies them back. A button click goes through m_internalListener to
 * changeServiceSelection. That method merges the postal-code, billing-option and
 * destination-country policies with each checked service's disables list, enables or clears
 * buttons to match, enforces one radio per single-select group and then runs
 * handleServiceStateChange to restyle buttons, show or hide controls and notify listeners.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.BillingOption;
import e10.Service;
import e10.ServiceGroup;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.ExpeditServiceTooltip;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.listeners.IExpeditInteractiveSelectionListener;
import rs.cynelin.expedit.common.gui.types.CurrencySet;
import rs.cynelin.expedit.common.gui.types.ServiceCustomizationDescriptor;
import rs.cynelin.expedit.common.gui.types.ShipmentValuesLimit;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.DataTypesUtils;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECurrencyCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.types.EEnvelopeSize;
import rs.cynelin.expedit.datamodel.types.EPaletteType;
import rs.cynelin.expedit.datamodel.types.EPalettesPolicy;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.userpolicy.ExpeditUserProfileDefaultPolicy;
import rs.cynelin.expedit.datamodel.userpolicy.ExpeditUserProfileDefaultPolicySet;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Composite that owns the service buttons and their extra controls. Widgets are rebuilt by
 * createInterface, while customization descriptors registered through getCustomizationDescriptor
 * persist across rebuilds because that map is never cleared.
 */
public class ServicesGroupWrapper extends Composite {

  public static final int CUSTOM_INTERFACE_CREATE_EVENT_ID = -123456;

  /**
   * Per-service customization, created on demand by getCustomizationDescriptor.
   * createServiceInterface reads the parent composite, the auto-activate flag and the listeners
   * from it at build time, so a descriptor only affects widgets built after it was configured.
   */
  private final Map<EServiceCode, ServiceCustomizationDescriptor> m_serviceCustomizationsMap = new HashMap<>();
  /**
   * Activator button per service. A service has no entry when it was skipped or is auto-activated,
   * and readers treat a missing button as not selected unless the descriptor auto-activates the
   * service.
   */
  private final Map<EServiceCode, Button> m_buttons = new HashMap<>();
  /**
   * Extra controls per service, kept in creation order. The load methods index into these lists by
   * position; for example, PERSONAL_DELIVERY reads index 1 because index 0 is its label.
   */
  private final Map<EServiceCode, List<Control>> m_pageControls = new HashMap<>();
  /**
   * Whether each built service was enabled and user-selectable at creation time, recorded even for
   * auto-activated services that have no button.
   */
  private final Map<EServiceCode, Boolean> m_defaultButtonStates = new HashMap<>();
  /**
   * Service definition for every code that passed the visibility and defined-code checks in
   * createServiceInterface. The disabling passes iterate this map, not m_buttons.
   */
  private final Map<EServiceCode, Service> m_servicesMap = new HashMap<>();

  /**
   * Dirty-marking listeners supplied by the owner; they are attached to every activator button,
   * payment radio and input control built here.
   */
  private final SelectionListener m_dirtyButtonListener;
  private final ModifyListener m_dirtyTextListener;

  /**
   * Receives each selection change from m_internalListener and answers the per-country allowance
   * checks in the destination policy.
   */
  private final ServicesManager m_servicesManager;

  /**
   * Current postal code; when null, the local-services policy disables nothing.
   */
  private PostalCode m_postalCodeSelected = null;
  /**
   * Selected billing option; when null, the billing policy disables nothing.
   */
  private EBillingOption m_billingOptionSelected = null;
  /**
   * Shipment most recently passed to loadServicesToInterface; handleServiceStateChange reads its
   * COD requirement to decide whether to show the COD-only warning.
   */
  private Shipment m_currentShipment = null;
  /**
   * Recipient country that drives the destination-country policy and the currency switch in
   * updateCurrencies; it starts as _UNDEFINED until the owner sets it.
   */
  private ECountryCode m_countryCode_currentRecipientSelection = ECountryCode._UNDEFINED;
  /**
   * Receiver-type services (B2B, B2C, hypermarket) found selected by the last
   * loadInterfaceToServices call; that method clears the list first and then refills it.
   */
  private final List<EServiceCode> m_receiverServicesSelection = new ArrayList<>();
  /**
   * Tracks whether interactive listeners are attached. It starts true because
   * createServiceInterface attaches every descriptor listener when building a button, and it stops
   * enableInteractiveListeners from adding them twice.
   */
  private boolean m_interaciveListenersEnabled = true;

  /**
   * Last state reported to each service's non-interactive listeners, so they fire only when the
   * state changes. createInterface does not clear this map, so after a rebuild a listener fires
   * only if the new state differs from the last one reported.
   */
  private Map<EServiceCode, Boolean> m_lastServicesStateMap = new HashMap<>();
  /**
   * The most recent (service, state) pair passed to handleServiceStateChange, used to drop an
   * immediately repeated identical call; createInterface resets both halves to null.
   */
  private MutablePair<EServiceCode, Boolean> m_lastServiceStateChange = new MutablePair<>();

  /**
   * Added to each button after the dirty listener and the descriptor listeners, so it runs after
   * them. It maps the clicked button back to its service code and starts the policy recomputation.
   */
  private final SelectionListener m_internalListener = new SelectionAdapter() {

    @Override
    public void widgetSelected(SelectionEvent e) {

      Button btn = (Button) e.getSource();
      boolean isEnabled = btn.getSelection();

      // Linear search for the clicked button; each code has at most one button, so at most one
      // entry matches.
      for (EServiceCode serviceCode : m_buttons.keySet()) {

        Button button = m_buttons.get(serviceCode);

        if (button == null) {
          continue;
        }

        if (button.equals(btn)) {
          // The manager is updated before the widgets are recomputed, so any manager state that
          // the policies consult already reflects the click.
          m_servicesManager.setShipmentServiceSelection(serviceCode, isEnabled);
          changeServiceSelection(serviceCode, isEnabled);
        }
      }
    }
  };

  /**
   * The constructor only sets up the layout; the buttons are built later by createInterface. For
   * EXPRESS_ONE_BOSNIA the grid has two equal-width columns, which hold the left and right
   * composites createInterface adds; otherwise it has a single column.
   */
  public ServicesGroupWrapper(ServicesManager servicesManager, Composite parent, SelectionListener dirtyButtonListener, ModifyListener dirtyTextListener) {
    super(parent, SWT.NONE);

    m_servicesManager = servicesManager;
    m_dirtyButtonListener = dirtyButtonListener;
    m_dirtyTextListener = dirtyTextListener;

    int numColumns = WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA) ? 2 : 1;
    GridLayout layout = new GridLayout(numColumns, numColumns > 1 ? true : false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 3;
    layout.verticalSpacing = 7;
    setLayout(layout);

    setBackground(parent.getBackground());

    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }

  /**
   * Returns the stored descriptor, or creates and stores an empty one on first access. Callers
   * configure it before createInterface so that its parent composite, listeners and auto-activate
   * flag take effect when the button is built.
   */
  public ServiceCustomizationDescriptor getCustomizationDescriptor(EServiceCode serviceCode) {

    ServiceCustomizationDescriptor descriptor = m_serviceCustomizationsMap.get(serviceCode);

    if (descriptor != null) {
      return descriptor;
    }

    ServiceCustomizationDescriptor customizationDescriptor = new ServiceCustomizationDescriptor();
    m_serviceCustomizationsMap.put(serviceCode, customizationDescriptor);

    return customizationDescriptor;
  }

  /**
   * Switches every currency spinner of the service to the given sets, keyed by the current
   * recipient country. A service without controls returns immediately.
   */
  public void updateCurrencies(EServiceCode serviceCode, List<CurrencySet> currencySets) {

    List<Control> list = getPageControls().get(serviceCode);

    if (list == null) {
      return;
    }

    for (Control control : list) {

      if (control instanceof SpinnerCurrencyWrapper) {
        SpinnerCurrencyWrapper scw = (SpinnerCurrencyWrapper) control;
        scw.switchCurrencies(getCountryCodeCurrentRecipientSelection(), currencySets);
      }
    }
  }

  /**
   * Clears every currency spinner of the service; nothing happens when the service has no
   * controls.
   */
  public void clearCurrencies(EServiceCode serviceCode) {

    List<Control> list = getPageControls().get(serviceCode);

    if (list == null) {
      return;
    }

    for (Control control : list) {

      if (control instanceof SpinnerCurrencyWrapper) {
        SpinnerCurrencyWrapper scw = (SpinnerCurrencyWrapper) control;
        scw.clear();
      }
    }
  }

  /**
   * Re-lays out the parent of each customization's external composite that is still alive, then
   * this panel's own parent, so controls placed outside this panel are resized as well.
   */
  public void layoutComponents() {

    for (EServiceCode code : m_serviceCustomizationsMap.keySet()) {

      ServiceCustomizationDescriptor customizationDescriptor = m_serviceCustomizationsMap.get(code);

      if (customizationDescriptor != null) {

        if (customizationDescriptor.getParentComposite() != null) {

          Composite composite = customizationDescriptor.getParentComposite();

          if (composite != null && !composite.isDisposed()) {

            if (composite.getParent() != null) {
              composite.getParent().layout(true);
            }
          }
        }
      }
    }

    getParent().layout(true);
  }

  /**
   * Builds the activator button and extra controls for one service inside the given composite with
   * the given button style. Invisible services and codes that resolve to _UNDEFINED return before
   * touching any map, so they never appear in m_servicesMap, m_buttons or m_pageControls.
   */
  private void createServiceInterface(Service service, Composite composite, int buttonStyle) {

    if (!service.getVisible()) {
      return;
    }

    EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getCode());

    if (serviceCode == EServiceCode._UNDEFINED) {
      return;
    }

    // Registered before the button is built, so the disabling passes also see auto-activated
    // services that never get a button.
    m_servicesMap.put(serviceCode, service);

    FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
    String buttonLabel, buttonTooltip;

    // Chooses the button caption and plain tooltip. For example, NOTIFICATION_RECEIVER_SMS shows
    // its short service code with the full label as tooltip, while an unlisted code shows its full
    // label with no tooltip.
    switch (serviceCode) {

      case PICKUP_ORDER_LOCAL:
      case PICKUP_ORDER:
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
          buttonLabel = Messages._LBL_ACTIVATE;
        } else {
          buttonLabel = serviceCode.getLabel();
        }
        buttonTooltip = null;
        break;

      case NOTIFICATION_RECEIVER_PHONE_AVISO:
        // short service code label and tooltip only for a specific customer
        // configuration, otherwise default label and no tooltip
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
          buttonLabel = serviceCode.getShortServiceCode();
          buttonTooltip = serviceCode.getLabel();
        } else {
          buttonLabel = serviceCode.getLabel();
          buttonTooltip = null;
        }
        break;

      case NOTIFICATION_RECEIVER_SMS:
      case NOTIFICATION_RECEIVER_EMAIL:
      case NOTIFICATION_SENDER_SMS:
      case NOTIFICATION_SENDER_EMAIL:
        // short service code label and custom tooltip
        buttonLabel = serviceCode.getShortServiceCode();
        buttonTooltip = serviceCode.getLabel();
        break;

      default:
        // default service code label and no tooltip
        buttonLabel = serviceCode.getLabel();
        buttonTooltip = null;
        break;
    }

    // A descriptor created here is not stored in the map, so the parent composite set on it
    // applies only to this call.
    ServiceCustomizationDescriptor customizationDescriptor = m_serviceCustomizationsMap.get(serviceCode);

    if (customizationDescriptor == null) {
      customizationDescriptor = new ServiceCustomizationDescriptor();
    }

    // Without a live external parent the service is built in the supplied composite. For
    // EXPRESS_ONE_BOSNIA, every service except PICKUP_ORDER that has an external parent gets an
    // empty label placed there and its descriptor repointed to the supplied group composite. That
    // change is stored, so later builds also use the group composite.
    if (customizationDescriptor.getParentComposite() == null || customizationDescriptor.getParentComposite().isDisposed()) {
      customizationDescriptor.setParentComposite(composite);
    } else {

      if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
        if (serviceCode != EServiceCode.PICKUP_ORDER) {

          toolkit.createLabel(customizationDescriptor.getParentComposite(), "");
          customizationDescriptor.setParentComposite(composite);
        }
      }
    }

    Composite parent = customizationDescriptor.getParentComposite();

    // An auto-activated service gets no button; it is marked selected in the manager immediately
    // and is later treated as always selected by both load methods.
    if (!customizationDescriptor.isAutoactivateServiceAndHideActivatorCheckBox()) {

      Button button = toolkit.createButton(parent, buttonLabel, buttonStyle);

      // In EXPRESS_ONE_BOSNIA a code's own tooltip description takes priority and is shown as a
      // rich tooltip; the plain tooltip from the switch is the fallback.
      if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {

        String tooltipDescription = serviceCode.getTooltipDescription();

        if (tooltipDescription != null) {
          new ExpeditServiceTooltip(button, buttonLabel, tooltipDescription);
        } else if (buttonTooltip != null) {
          button.setToolTipText(buttonTooltip);
        }

      } else if (buttonTooltip != null) {
        button.setToolTipText(buttonTooltip);
      }

      // Clickable only when the service is both enabled and user-selectable; the initial check
      // state is the service default.
      button.setEnabled(service.getEnabled() && service.getSelectableByUser());
      button.setSelection(service.getSelectedByDefault());
      button.addSelectionListener(m_dirtyButtonListener);

      // Descriptor listeners are attached here, which is why m_interaciveListenersEnabled starts
      // as true.
      for (SelectionListener listener : customizationDescriptor.getSelectionListeners()) {
        button.addSelectionListener(listener);
      }

      button.addSelectionListener(m_internalListener);

      m_buttons.put(serviceCode, button);

    } else {
      m_servicesManager.setShipmentServiceSelection(serviceCode, true);
    }

    m_defaultButtonStates.put(serviceCode, service.getEnabled() && service.getSelectableByUser());

    // create controls for text and combo inputs
    List<Control> btnControls = new ArrayList<>();
    // Holder for the extra controls. handleServiceStateChange hides the parent of the first
    // control in the list that has no SPEC_HANDLING_TYPE tag, so each case puts its untagged
    // controls directly into one such composite.
    Composite c = null;

    switch (serviceCode) {

      case EX_DEFINED_DELIVERY_DATETIME: {
        c = toolkit.createComposite(parent, SWT.NONE, 1, 18, 0, 6, 0, true, false);
        DateTimeNumericComposite texddd = new DateTimeNumericComposite(c, m_dirtyTextListener, false);
        btnControls.add(texddd);
      }
        break;

      // COD list order: warning composite, exception check box, currency spinner, then, when
      // payment options exist, the payment group composite followed by one radio per option.
      case CASH_ON_DELIVERY: {

        Composite codOnlyExceptionComposite = toolkit.createComposite(parent, SWT.BORDER, 1, 2, 0, 0, 1, true, false);
        // The tag lets handleServiceStateChange apply the COD-only visibility rule to this box.
        // Its label and check box are tagged NONE, so the search for an untagged control skips
        // them and reaches the currency spinner, whose holder is the composite that gets hidden.
        codOnlyExceptionComposite.setData("SPEC_HANDLING_TYPE", "COD_ONLY_WARNING");

        Composite codOnlyExceptionInnerComposite = toolkit.createComposite(codOnlyExceptionComposite, SWT.NONE, 1, 0, 3, 0, 0, true, false);
        codOnlyExceptionInnerComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));

        Label lbl = toolkit.createLabel(codOnlyExceptionInnerComposite, Messages._LBL_COD_ONLY);
        lbl.setData("SPEC_HANDLING_TYPE", "NONE");
        lbl.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        lbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        GUIUtils.setFontBold(lbl);

        Button btnCODException = toolkit.createButton(codOnlyExceptionComposite, Messages._LBL_ALLOW_EXCEPTION, SWT.CHECK);
        btnCODException.setData("SPEC_HANDLING_TYPE", "NONE");

        btnControls.add(codOnlyExceptionComposite);
        btnControls.add(btnCODException);

        c = toolkit.createComposite(parent, SWT.NONE, 2, 0, 0, 3, 0, true, false);
        SpinnerCurrencyWrapper codCurrencyWrapper = new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true);
        btnControls.add(codCurrencyWrapper);

        // Payment options are offered only for these two customer configurations and follow the
        // user profile flags in fixed order: cash, Viamo, credit card, return cash. With no flag
        // set, no group is built.
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {

          UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();

          List<ECashOnDeliveryPaymentOption> options = new ArrayList<>();

          if (userProfile.getPaymentCODCashAllowed()) {
            options.add(ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL);
          }

          if (userProfile.getPaymentViamoAllowed()) {
            options.add(ECashOnDeliveryPaymentOption.VIAMO);
          }

          if (userProfile.getPaymentCreditCardAllowed()) {
            options.add(ECashOnDeliveryPaymentOption.CREDIT_CARD);
          }

          if (userProfile.getPaymentReturnCashCRCAllowed()) {
            options.add(ECashOnDeliveryPaymentOption.COD_RETURN_CASH_CRC);
          }

          if (options.size() > 0) {

            Composite paymentMethodGroup = toolkit.createGroupWrappedComposite(c, Messages._LBL_PAYMENT_OPTION, 1, 5, 2, 1, 1, true, false, 2, 1);
            btnControls.add(paymentMethodGroup);

            // The pre-selected radio comes from the NATIONAL policy set, regardless of whether
            // abroad shipping is allowed.
            ECashOnDeliveryPaymentOption codDefaultPaymentOption = ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(EMandatsShipping.NATIONAL).getCodDefaultPaymentOption();

            for (ECashOnDeliveryPaymentOption option : options) {

              boolean isSelectedByDefault = codDefaultPaymentOption == option;
              Button btnOption = toolkit.createRadioButton(paymentMethodGroup, option.getLabelText(), true, isSelectedByDefault);
              btnOption.addSelectionListener(m_dirtyButtonListener);

              // Descriptor sub-option listeners are looked up by the option's label text, so they
              // must be registered under that same text.
              for (SelectionListener listener : customizationDescriptor.getSuboptionSelectionListeners(option.getLabelText())) {
                btnOption.addSelectionListener(listener);
              }

              btnControls.add(btnOption);
            }

            // For SPS_SLOVAKIA a single payment option leaves nothing to choose, so the group's
            // parent is hidden while the radio still exists and can be read.
            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) && options.size() == 1) {
              GUIUtils.setControlVisible(paymentMethodGroup.getParent(), false);
            }

          }

        }

      }
        break;

      case PERSONAL_DELIVERY: {
        c = toolkit.createComposite(parent, SWT.NONE, 2, 18, 0, 6, 0, true, false);
        btnControls.add(toolkit.createLabel(c, Messages.ServicesGroupWrapper_6));
        Text tpd = toolkit.createText(c, true);
        tpd.setTextLimit(EEditorFieldsShipment.PERSONAL_DELIVERY_NAME.getMaxLenth());
        btnControls.add(tpd);
      }
        break;

      // Three label variants: a null custom label shows the generic amount label, an empty custom
      // label shows no label in a one-column holder, and any other text is used as the label in a
      // two-column holder. Each variant then differs by customer only in the spinner's warning
      // levels.
      case EXTRA_INSURANCE:
        if (customizationDescriptor.getCustomLabel() != null) {

          String customLabel = customizationDescriptor.getCustomLabel();

          if (customLabel.length() == 0) {

            c = toolkit.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0, true, false);

            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
              SpinnerCurrencyWrapper currencyWrapper = new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true);

              // The format yields the max-allowed message followed by the limit to two decimals
              // and KM, for example the message followed by "500000.00 KM".
              String warningMessage = String.format("%s %.2f KM", Messages._LBL_MAX_ALLOWED_VALUE_IS, 500000.0);
              currencyWrapper.setWarningLevel(EMandatsShipping.NATIONAL, 500000.0, warningMessage);

              btnControls.add(currencyWrapper);
            } else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
              SpinnerCurrencyWrapper currencyWrapper = new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true);
              // Two warning thresholds keyed by shipping mandate: 1000.0 for NATIONAL and 2500.0
              // for NATIONAL_INTERNATIONAL, each with its own message.
              currencyWrapper.setWarningLevel(EMandatsShipping.NATIONAL, 1000.0, Messages._LBL_CUSTOM_EXTRA_INSURANCE_WARNING_MESSAGE_MDT001);
              currencyWrapper.setWarningLevel(EMandatsShipping.NATIONAL_INTERNATIONAL, 2500.0, Messages._LBL_CUSTOM_EXTRA_INSURANCE_WARNING_MESSAGE_MDT002);
              btnControls.add(currencyWrapper);
            } else {
              btnControls.add(new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true));
            }
          } else {

            c = toolkit.createComposite(parent, SWT.NONE, 2, 0, 0, 3, 0, true, false);

            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
              Label label = toolkit.createLabelWithHorizontalIndent(c, customLabel, 10);
              GridData layoutData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
              layoutData.horizontalIndent = 10;
              layoutData.verticalIndent = 3;
              label.setLayoutData(layoutData);
              btnControls.add(label);

              SpinnerCurrencyWrapper currencyWrapper = new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true);
              String warningMessage = String.format("%s %.2f KM", Messages._LBL_MAX_ALLOWED_VALUE_IS, 500000.0);
              currencyWrapper.setWarningLevel(EMandatsShipping.NATIONAL, 500000.0, warningMessage);
              btnControls.add(currencyWrapper);

            } else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {

              btnControls.add(toolkit.createLabelWithHorizontalIndent(c, customLabel, 10));
              SpinnerCurrencyWrapper currencyWrapper = new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true);
              currencyWrapper.setWarningLevel(EMandatsShipping.NATIONAL, 1000.0, Messages._LBL_CUSTOM_EXTRA_INSURANCE_WARNING_MESSAGE_MDT001);
              currencyWrapper.setWarningLevel(EMandatsShipping.NATIONAL_INTERNATIONAL, 2500.0, Messages._LBL_CUSTOM_EXTRA_INSURANCE_WARNING_MESSAGE_MDT002);
              btnControls.add(currencyWrapper);

            } else {
              btnControls.add(toolkit.createLabelWithHorizontalIndent(c, customLabel, 10));
              btnControls.add(new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true));
            }
          }
        } else {

          c = toolkit.createComposite(parent, SWT.NONE, 2, 0, 0, 3, 0, true, false);

          if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {

            Label label = toolkit.createLabelWithHorizontalIndent(c, Messages._LBL_AMOUNT, 10);
            GridData layoutData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
            layoutData.horizontalIndent = 10;
            layoutData.verticalIndent = 3;
            label.setLayoutData(layoutData);

            btnControls.add(label);

            SpinnerCurrencyWrapper currencyWrapper = new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true);
            String warningMessage = String.format("%s %.2f KM", Messages._LBL_MAX_ALLOWED_VALUE_IS, 500000.0);
            currencyWrapper.setWarningLevel(EMandatsShipping.NATIONAL, 500000.0, warningMessage);
            btnControls.add(currencyWrapper);

          } else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
            btnControls.add(toolkit.createLabelWithHorizontalIndent(c, Messages._LBL_AMOUNT, 10));
            SpinnerCurrencyWrapper currencyWrapper = new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true);
            currencyWrapper.setWarningLevel(EMandatsShipping.NATIONAL, 1000.0, Messages._LBL_CUSTOM_EXTRA_INSURANCE_WARNING_MESSAGE_MDT001);
            currencyWrapper.setWarningLevel(EMandatsShipping.NATIONAL_INTERNATIONAL, 2500.0, Messages._LBL_CUSTOM_EXTRA_INSURANCE_WARNING_MESSAGE_MDT002);
            btnControls.add(currencyWrapper);
          } else {
            btnControls.add(toolkit.createLabelWithHorizontalIndent(c, Messages._LBL_AMOUNT, 10));
            btnControls.add(new SpinnerCurrencyWrapper(c, m_dirtyTextListener, true));
          }
        }

        break;

      case CARGO:
        // The palette composite goes straight into the service parent rather than a holder. Its
        // PALETTE_TYPE_SELECTION tag makes handleServiceStateChange apply the palette-policy rule
        // instead of hiding its parent, which would hide the shared parent.
        PaletteTypeSpinnerGroupComposite paletteTypeSpinnerGroupComposite = new PaletteTypeSpinnerGroupComposite(parent, m_dirtyTextListener);
        paletteTypeSpinnerGroupComposite.setData("SPEC_HANDLING_TYPE", "PALETTE_TYPE_SELECTION");

        // Modify listeners for this composite are looked up in the descriptor under the CARGO
        // name.
        for (ModifyListener listener : customizationDescriptor.getSubcontrolModifyListeners(EServiceCode.CARGO.getName())) {
          paletteTypeSpinnerGroupComposite.addModifyListener(listener);
        }

        btnControls.add(paletteTypeSpinnerGroupComposite);
        break;

      case EXPRESS_DOCUMENT_BA:
        c = toolkit.createComposite(parent, SWT.NONE, 2, 18, 0, 6, 0, true, false);

        c.setBackground(parent.getBackground());

        // Envelope-size radio group, pre-set to A4; loading reads and writes it as list index 0.
        RadioGroupWrapper edbaRg = new RadioGroupWrapper(c, null, EEnvelopeSize.values(), EEnvelopeSize.A4);
        btnControls.add(edbaRg);
        break;

      case EX_CONNECTED_SHIPMENT:
        c = toolkit.createComposite(parent, SWT.NONE, 1, 18, 0, 6, 0, true, false);
        btnControls.add(toolkit.createLabel(c, Messages.ShipmentEditorView_ConnectedShipmentNoticeShort));
        Text tcs = toolkit.createText(c, true);
        // Caps the connected-shipment note at 255 characters; the note text field sits at index 1
        // after its label.
        tcs.setTextLimit(255);
        btnControls.add(tcs);
        break;

      default:
        break;
    }

    // Only services that built controls get an entry, so getPageControls().get can return null for
    // the rest.
    if (btnControls.size() > 0) {
      getPageControls().put(serviceCode, btnControls);
    }
  }

  /**
   * Copies a shipment into the widgets: it clears every button, applies selection from the
   * shipment or from the service defaults, fills each service's controls, and finally restyles
   * every button it touched. Services listed in forcedDisabledServices are shown disabled
   * regardless of their definition. Redraw is suspended throughout so the intermediate states are
   * not painted.
   */
  public void loadServicesToInterface(List<ServiceGroup> serviceGroups, Shipment shipment, List<EServiceCode> forcedDisabledServices) {

    m_currentShipment = shipment;

    Map<EServiceCode, Boolean> servicesToChangeState = new HashMap<>();

    // 1. make all unchecked after restore Services default
    setRedraw(false);

    UserProfile profile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();

    ShipmentService[] servicesArray = shipment.getShipmentServicesArray();
    // A shipment with no stored services is treated as new, so the service defaults decide
    // selection; otherwise only the shipment's own service list does.
    boolean setDefault = servicesArray == null || servicesArray.length == 0;

    // Recording false for every button ensures each one gets a state-change call at the end, even
    // if nothing later selects it.
    for (EServiceCode code : m_buttons.keySet()) {

      Button button = m_buttons.get(code);

      if (button != null) {
        button.setSelection(false);
        servicesToChangeState.put(code, false);
      }
    }

    for (ServiceGroup serviceGroup : serviceGroups) {

      for (Service service : serviceGroup.getServiceArray()) {

        if (!service.getVisible()) {
          continue;
        }

        EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getCode());

        boolean isSelected = false;
        Button button = m_buttons.get(serviceCode);

        // Without a button, only auto-activated services continue, as selected; other buttonless
        // services skip value loading entirely.
        if (button == null) {

          ServiceCustomizationDescriptor customizationDescriptor = m_serviceCustomizationsMap.get(serviceCode);

          if (customizationDescriptor != null) {

            if (customizationDescriptor.isAutoactivateServiceAndHideActivatorCheckBox()) {
              isSelected = true;
            } else {
              continue;
            }
          } else {
            continue;
          }
        } else {

          boolean isServiceEnabled = service.getEnabled() && service.getSelectableByUser();
          isServiceEnabled = isServiceEnabled && !forcedDisabledServices.contains(serviceCode);
          button.setEnabled(isServiceEnabled);

          if (!setDefault) {

            // Matches the shipment's stored codes against this service. A match checks the button;
            // otherwise it stays cleared from the first pass.
            for (ShipmentService s : shipment.getShipmentServicesArray()) {

              EServiceCode shipmentServiceCode = EServiceCode.getValueOfSafely(s.getServiceCode());

              if (serviceCode.equals(shipmentServiceCode)) {
                button.setSelection(true);
                servicesToChangeState.put(serviceCode, true);
                break;
              }
            }
          } else {
            button.setSelection(service.getSelectedByDefault());
            servicesToChangeState.put(serviceCode, service.getSelectedByDefault());
          }

          isSelected = button.getSelection();
        }

        // The switch below only handles services whose build step always creates controls, so the
        // positional casts find the expected widgets.
        List<Control> list = m_pageControls.get(serviceCode);

        switch (serviceCode) {

          case EX_DEFINED_DELIVERY_DATETIME:
            if (isSelected) {

              ((DateTimeNumericComposite) list.get(0)).setValue(shipment.getExShippingDateTime());
            }
            break;

          case CASH_ON_DELIVERY:

            // Set when a payment radio matches the shipment's stored option. If none matches, the
            // policy default is selected afterwards.
            boolean codSelectionMade = false;

            for (Control control : list) {

              if (control instanceof SpinnerCurrencyWrapper) {

                // Currency choice for the COD spinner: abroad shipping with national currency uses
                // the receiver country's currency, abroad shipping otherwise uses the default
                // country's currency, and without abroad shipping the spinner is first narrowed to
                // one set from the default country's limits.
                if (profile.getAbroadShippingAllowed()) {

                  if (profile.getCurrencyNational()) {

                    ECurrencyCode currencyCode = ECountryCode.valueOf(shipment.getReceiver().getCountryCode()).getCurrency();
                    ((SpinnerCurrencyWrapper) control).setValue(isSelected ? shipment.getCashOnDeliveryValue() : 0.0, currencyCode);

                  } else {

                    ECurrencyCode currencyCode = AppConfiguration.getInstance().getDefaultCountryCode().getCurrency();
                    ((SpinnerCurrencyWrapper) control).setValue(isSelected ? shipment.getCashOnDeliveryValue() : 0.0, currencyCode);
                  }

                } else {

                  ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
                  ShipmentValuesLimit valueLimits = ShipmentValuesLimit.getValueLimits(countryCode);

                  if (valueLimits != null) {

                    ECurrencyCode currencyCode = countryCode.getCurrency();

                    // The limit follows the currency; for example, a default country whose
                    // currency is EUR caps COD at getCodLimitEur, and any other currency at
                    // getCodLimitLocalCurrency.
                    boolean isCurrencyEUR = ECurrencyCode.EUR == currencyCode;
                    CurrencySet currencySet = new CurrencySet(0.0, isCurrencyEUR ? valueLimits.getCodLimitEur() : valueLimits.getCodLimitLocalCurrency(), currencyCode);
                    List<CurrencySet> sets = new ArrayList<>();
                    sets.add(currencySet);

                    ((SpinnerCurrencyWrapper) control).switchCurrencies(null, sets);
                  }

                  ((SpinnerCurrencyWrapper) control).setValue(isSelected ? shipment.getCashOnDeliveryValue() : 0.0, null);
                }
              }

              // The exception check box is recognised by its caption, since the COD list mixes it
              // with the payment radios.
              if (control instanceof Button && ((Button) control).getText().equals(Messages._LBL_ALLOW_EXCEPTION)) {
                ((Button) control).setSelection(shipment.getAllowCODOnlyOverride());
              }

              if (control instanceof Button) {

                // Radios are matched by caption against the allowed payment options. A radio is
                // checked when its option equals the one decoded from the shipment's numeric code,
                // and any match marks the selection as made.
                if (profile.getPaymentCODCashAllowed() || profile.getPaymentViamoAllowed() || profile.getPaymentCreditCardAllowed() || profile.getPaymentReturnCashCRCAllowed()) {

                  Button btn = (Button) control;

                  for (ECashOnDeliveryPaymentOption value : ECashOnDeliveryPaymentOption.GET_ALLOWED_VALUES()) {

                    if (btn.getText().equals(value.getLabelText())) {

                      boolean selected = (value == ECashOnDeliveryPaymentOption.getValueByNumericCode(shipment.getCashOnDeliveryPaymentOption()));
                      btn.setSelection(selected);
                      codSelectionMade |= selected;
                    }
                  }
                }
              }
            }

            if (!codSelectionMade) {

              // The fallback default depends on the abroad-shipping flag, unlike the build step,
              // which always uses the NATIONAL set; the first radio whose caption matches that
              // default is checked.
              ExpeditUserProfileDefaultPolicySet defaultPolicySet = ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(profile.getAbroadShippingAllowed() ? EMandatsShipping.NATIONAL_INTERNATIONAL : EMandatsShipping.NATIONAL);
              ECashOnDeliveryPaymentOption defaultPaymentOption = defaultPolicySet.getCodDefaultPaymentOption();

              for (Control control : list) {

                if (control instanceof Button) {

                  if (profile.getPaymentCODCashAllowed() || profile.getPaymentViamoAllowed() || profile.getPaymentCreditCardAllowed() || profile.getPaymentReturnCashCRCAllowed()) {

                    Button btn = (Button) control;

                    for (ECashOnDeliveryPaymentOption value : ECashOnDeliveryPaymentOption.GET_ALLOWED_VALUES()) {

                      if (btn.getText().equals(value.getLabelText())) {

                        if (value == defaultPaymentOption) {
                          btn.setSelection(true);
                          break;
                        }
                      }
                    }
                  }
                }
              }
            }
            break;

          case PERSONAL_DELIVERY:
            if (isSelected) {
              ((Text) list.get(1)).setText(shipment.getPersonalDeliveryName());
            } else {
              ((Text) list.get(1)).setText("");

            }
            break;

          // Only the first currency spinner is loaded. For SPS_SLOVAKIA its range is narrowed to
          // the EUR insurance limit of the destination country when abroad shipping is allowed, or
          // of the default country otherwise.
          case EXTRA_INSURANCE:
            for (Control control : list) {

              if (control instanceof SpinnerCurrencyWrapper) {

                ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
                ShipmentValuesLimit valueLimits = null;

                if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {

                  if (profile.getAbroadShippingAllowed()) {
                    ECountryCode destCountryCode = ECountryCode.valueOf(shipment.getReceiver().getCountryCode());
                    valueLimits = ShipmentValuesLimit.getValueLimits(destCountryCode);
                  } else {
                    valueLimits = ShipmentValuesLimit.getValueLimits(countryCode);
                  }

                  if (valueLimits != null) {
                    CurrencySet currencySet = new CurrencySet(0.0, valueLimits.getInsuranceLimitEur(), ECurrencyCode.EUR);
                    List<CurrencySet> sets = new ArrayList<>();
                    sets.add(currencySet);
                    ((SpinnerCurrencyWrapper) control).switchCurrencies(null, sets);
                  }

                  ((SpinnerCurrencyWrapper) control).setValue(isSelected ? shipment.getInsuranceValue() : 0.0, null);

                } else {
                  ((SpinnerCurrencyWrapper) control).setValue(isSelected ? shipment.getInsuranceValue() : 0.0, null);
                }

                break;
              }
            }

            break;

          case CARGO:

            for (Control control : list) {

              if (control instanceof PaletteTypeSpinnerGroupComposite) {

                // Palette counts are passed by type; the CARGO control list holds a single palette
                // composite.
                Map<EPaletteType, Integer> palettesMap = new HashMap<>();
                palettesMap.put(EPaletteType.COMMON, shipment.getPalletsCommon());
                palettesMap.put(EPaletteType.EURO, shipment.getPalletsEuro());
                palettesMap.put(EPaletteType.THERMO, shipment.getPalletsThermo());

                ((PaletteTypeSpinnerGroupComposite) control).setValues(palettesMap);
              }
            }
            break;

          case EXPRESS_DOCUMENT_BA:
            if (isSelected) {

              // The stored format text is resolved through getValueOfSafely before the radio group
              // is set.
              EEnvelopeSize envelopeSize = EEnvelopeSize.getValueOfSafely(shipment.getExpressDocumentBAFormat());
              ((RadioGroupWrapper) list.get(0)).setSelectionField(envelopeSize);
            }
            break;

          case EX_CONNECTED_SHIPMENT:
            if (isSelected) {
              ((Text) list.get(1)).setText(shipment.getExConnectedShipmentNotice());
            } else {
              ((Text) list.get(1)).setText("");
            }
            break;

          default:
            break;
        }
      }
    }

    // Restyles every button touched above and shows or hides its controls; a map iteration gives
    // no fixed order between services.
    for (EServiceCode code : servicesToChangeState.keySet()) {
      handleServiceStateChange(code, servicesToChangeState.get(code));
    }

    setRedraw(true);
  }

  /**
   * Reverse of loadServicesToInterface: it walks the session's service groups, reads each widget
   * back into the shipment, and replaces the shipment's service list with the selected codes.
   * Buttonless services count as selected only when their descriptor auto-activates them.
   */
  public void loadInterfaceToServices(Shipment shipment) {

    getReceiverServicesSelection().clear();

    List<ShipmentService> shipmentServices = new ArrayList<>();
    List<ServiceGroup> serviceGroups = SessionDataProvider.getInstance().getDataProvider().getServiceGroups();

    for (ServiceGroup serviceGroup : serviceGroups) {

      for (Service service : serviceGroup.getServiceArray()) {

        if (!service.getVisible()) {
          continue;
        }

        EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getCode());
        Button button = m_buttons.get(serviceCode);

        boolean isSelected = false;

        if (button == null) {

          ServiceCustomizationDescriptor customizationDescriptor = m_serviceCustomizationsMap.get(serviceCode);

          if (customizationDescriptor == null) {
            isSelected = false;
          } else if (customizationDescriptor.isAutoactivateServiceAndHideActivatorCheckBox()) {
            isSelected = true;
          } else {
            isSelected = false;
          }
        } else {
          isSelected = button.getSelection();
        }

        if (isSelected) {
          // Each selected service becomes a new shipment service entry with id 0 and the code's
          // enum name.
          shipmentServices.add(DataTypesFactory.createShipmentService(0, serviceCode.name()));
        }

        List<Control> list = m_pageControls.get(serviceCode);

        switch (serviceCode) {

          case EX_DEFINED_DELIVERY_DATETIME:
            if (isSelected) {
              shipment.setExShippingDateTime(((DateTimeNumericComposite) list.get(0)).getValue());
            } else {
              shipment.setExShippingDateTime(SQLUtils.createNullCalendar());
            }
            break;

          case CASH_ON_DELIVERY:

            // Set payment option based on user selection

            EMandatsShipping mandat = DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed() ? EMandatsShipping.NATIONAL_INTERNATIONAL : EMandatsShipping.NATIONAL;
            // The policy default is written first, so it remains in place when COD is not selected
            // or when no allowed radio is checked.
            int cashOnDeliveryDefaultPaymentOption = ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(mandat).getCodDefaultPaymentOption().getNumericValue();
            shipment.setCashOnDeliveryPaymentOption(cashOnDeliveryDefaultPaymentOption);

            if (isSelected) {

              for (Control control : list) {

                if (control instanceof SpinnerCurrencyWrapper) {

                  SpinnerCurrencyWrapper scw = (SpinnerCurrencyWrapper) control;
                  ECurrencyCode currencyCode = scw.getCurrencyCode();

                  shipment.setCashOnDeliveryValue(scw.getValue());

                  // Currency code mapping: the default country's currency becomes EUR when that
                  // currency is EUR and NATIONAL otherwise, while any other spinner currency
                  // becomes DESTINATION_COUNTRY.
                  boolean myCountryCurrency = currencyCode == AppConfiguration.getInstance().getDefaultCountryCode().getCurrency();

                  if (myCountryCurrency) {

                    if (AppConfiguration.getInstance().getDefaultCountryCode().getCurrency() == ECurrencyCode.EUR) {
                      shipment.setCashOnDeliveryCurrency(ECashOnDeliveryCurrency.EUR.getNumericValue());
                    } else {
                      shipment.setCashOnDeliveryCurrency(ECashOnDeliveryCurrency.NATIONAL.getNumericValue());
                    }

                  } else {
                    shipment.setCashOnDeliveryCurrency(ECashOnDeliveryCurrency.DESTINATION_COUNTRY.getNumericValue());
                  }
                }

                if (control instanceof Button) {

                  UserProfile profile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();

                  if (profile.getPaymentCODCashAllowed() || profile.getPaymentViamoAllowed() || profile.getPaymentCreditCardAllowed() || profile.getPaymentReturnCashCRCAllowed()) {

                    Button btn = (Button) control;

                    for (ECashOnDeliveryPaymentOption value : ECashOnDeliveryPaymentOption.GET_ALLOWED_VALUES()) {

                      if (btn.getText().equals(value.getLabelText())) {

                        if (btn.getSelection()) {
                          shipment.setCashOnDeliveryPaymentOption(value.getNumericValue());
                          break;
                        }
                      }
                    }
                  }
                }
              }
            } else {

              // When COD is off the amount is zeroed and only the exception check box is saved;
              // with COD on, that check box is not written back.
              shipment.setCashOnDeliveryValue(0.0);

              for (Control control : list) {

                if (control instanceof Button) {

                  Button btn = (Button) control;

                  if (btn.getText().equals(Messages._LBL_ALLOW_EXCEPTION)) {
                    shipment.setAllowCODOnlyOverride(btn.getSelection());
                  }
                }
              }
            }

            break;

          case PERSONAL_DELIVERY:
            if (isSelected) {
              shipment.setPersonalDeliveryName(((Text) list.get(1)).getText());
            } else {
              shipment.setPersonalDeliveryName("");
            }
            break;

          case EXTRA_INSURANCE:
            if (isSelected) {
              // Only the first currency spinner supplies the insurance amount.
              for (Control control : list) {

                if (control instanceof SpinnerCurrencyWrapper) {

                  SpinnerCurrencyWrapper scw = (SpinnerCurrencyWrapper) control;

                  shipment.setInsuranceValue(scw.getValue());
                  break;
                }
              }
            } else {
              shipment.setInsuranceValue(0.0);
            }
            break;

          case CARGO:

            if (isSelected) {

              for (Control control : list) {

                if (control instanceof PaletteTypeSpinnerGroupComposite) {

                  // Each palette count is copied from the composite's map by type.
                  Map<EPaletteType, Integer> map = ((PaletteTypeSpinnerGroupComposite) control).getValues();

                  shipment.setPalletsCommon(map.get(EPaletteType.COMMON));
                  shipment.setPalletsEuro(map.get(EPaletteType.EURO));
                  shipment.setPalletsThermo(map.get(EPaletteType.THERMO));
                }
              }
            } else {

              shipment.setPalletsCommon(0);
              shipment.setPalletsEuro(0);
              shipment.setPalletsThermo(0);

            }
            break;

          // Receiver-type services are also collected into the receiver selection list for the
          // owner to read.
          case BUSINESS_TO_BUSINESS:
          case BUSINESS_TO_CUSTOMER:
          case HYPERMARKET:
            if (isSelected) {
              getReceiverServicesSelection().add(serviceCode);
            }
            break;

          case EXPRESS_DOCUMENT_BA:
            if (isSelected) {
              // The chosen radio label is resolved to an envelope size and stored by enum name.
              EEnumLabel label = ((RadioGroupWrapper) list.get(0)).getSelectionField();
              EEnvelopeSize envelopeSize = EEnvelopeSize.getValueOfSafely(label.getEnumName());
              shipment.setExpressDocumentBAFormat(envelopeSize.name());
            } else {
              // When the service is off, the format falls back to whatever getValueOfSafely
              // returns for null.
              shipment.setExpressDocumentBAFormat(EEnvelopeSize.getValueOfSafely(null).name());
            }
            break;

          case EX_CONNECTED_SHIPMENT:
            if (isSelected) {
              shipment.setExConnectedShipmentNotice(((Text) list.get(1)).getText());
            } else {
              shipment.setExConnectedShipmentNotice("");
            }
            break;

          default:
            break;
        }
      }
    }

    // The collected list replaces the shipment's previous services entirely.
    shipment.setShipmentServicesArray(shipmentServices.toArray(new ShipmentService[shipmentServices.size()]));
  }

  /**
   * Rebuilds the whole panel: clears the widget maps and last-change marker, disposes this panel's
   * children and the children of every external parent composite, builds buttons per service
   * group, then runs the state pass for every button. Customization descriptors and the
   * last-reported-state map survive the rebuild.
   */
  public void createInterface(List<ServiceGroup> groups) {

    setRedraw(false);

    m_buttons.clear();
    m_defaultButtonStates.clear();
    m_pageControls.clear();
    m_servicesMap.clear();
    m_lastServiceStateChange.setLeft(null);
    m_lastServiceStateChange.setRight(null);

    // first clear all children

    Control[] controls = getChildren();
    // Disposing children removes the old buttons and controls that the cleared maps used to
    // reference.
    for (Control control : controls) {
      control.dispose();
    }

    layout(true, true);

    // clear the children of the customized parent composites

    for (EServiceCode code : m_serviceCustomizationsMap.keySet()) {

      ServiceCustomizationDescriptor customizationDescriptor = m_serviceCustomizationsMap.get(code);

      if (customizationDescriptor != null) {

        if (customizationDescriptor.getParentComposite() != null) {

          Composite composite = customizationDescriptor.getParentComposite();

          if (composite != null && !composite.isDisposed()) {

            // Services with an external parent were built outside this panel, so that composite's
            // children are disposed here as well.
            if (composite.getParent() != null) {

              composite.getParent().layout(true);

              controls = composite.getChildren();

              for (Control control : controls) {
                control.dispose();
              }

              composite.layout(true, true);
            }
          }
        }
      }
    }

    setBackground(getBackground());
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // For EXPRESS_ONE_BOSNIA, services are regrouped by code into titled boxes across a left and a
    // right column, ignoring the server's own grouping and its multiple-select flag.
    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {

      /*
       * Group services into titled group boxes
       */
      Map<String, Composite> mapSvcGroupParents = new LinkedHashMap<>();
      // LinkedHashMap insertion order fixes the box order: time of delivery, payment, express,
      // additional services, type of shipment, type of recipient, others, then _RANDOM_STRING.
      // Each box goes into the column assigned in mapSvcGroupParents.
      Map<String, List<Pair<Service, Integer>>> mapSvcs = new LinkedHashMap<>();

      FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());

      Composite grpLeft = toolkit.createComposite(this, SWT.NONE, 1, 1, 1, 1, 5, true, false);
      Composite grpRight = toolkit.createComposite(this, SWT.NONE, 1, 1, 1, 1, 5, true, false);

      mapSvcGroupParents.put(Messages._SVCGROUPTITLE_TIME_OF_DELIVERY, grpLeft);
      mapSvcGroupParents.put(Messages._SVCGROUPTITLE_PAYMENT, grpLeft);
      mapSvcGroupParents.put(Messages._SVCGROUPTITLE_TYPE_OF_RECIPIENT, grpLeft);
      mapSvcGroupParents.put(Messages._SVCGROUPTITLE_TYPE_OF_SHIPMENT, grpLeft);
      mapSvcGroupParents.put(Messages._SVCGROUPTITLE_OTHERS, grpLeft);

      mapSvcGroupParents.put(Messages._SVCGROUPTITLE_EXPRESS, grpRight);
      mapSvcGroupParents.put(Messages._SVCGROUPTITLE_ADDITIONAL_SERVICES, grpRight);
      mapSvcGroupParents.put(Messages._RANDOM_STRING, grpRight);

      mapSvcs.put(Messages._SVCGROUPTITLE_TIME_OF_DELIVERY, new ArrayList<Pair<Service, Integer>>());
      mapSvcs.put(Messages._SVCGROUPTITLE_PAYMENT, new ArrayList<Pair<Service, Integer>>());
      mapSvcs.put(Messages._SVCGROUPTITLE_EXPRESS, new ArrayList<Pair<Service, Integer>>());
      mapSvcs.put(Messages._SVCGROUPTITLE_ADDITIONAL_SERVICES, new ArrayList<Pair<Service, Integer>>());
      mapSvcs.put(Messages._SVCGROUPTITLE_TYPE_OF_SHIPMENT, new ArrayList<Pair<Service, Integer>>());
      mapSvcs.put(Messages._SVCGROUPTITLE_TYPE_OF_RECIPIENT, new ArrayList<Pair<Service, Integer>>());
      mapSvcs.put(Messages._SVCGROUPTITLE_OTHERS, new ArrayList<Pair<Service, Integer>>());
      mapSvcs.put(Messages._RANDOM_STRING, new ArrayList<Pair<Service, Integer>>());

      for (ServiceGroup serviceGroup : groups) {

        for (Service service : serviceGroup.getServiceArray()) {
          if (service.getVisible()) {

            EServiceCode svc = EServiceCode.getValueOfSafely(service.getCode());

            if (svc == EServiceCode._UNDEFINED) {
              continue;
            }

            switch (svc) {

              case STANDARD:
              case UNTIL_2100:
              case UNTIL_1300:
              case EX_DEFINED_DELIVERY_DATETIME:
              case EXPRESS_XP_BEFORE:
              case EXPRESS_XP_AFTER:
                // Time-of-delivery codes use radio buttons, so only one can be chosen; the
                // additional-services list below uses check boxes.
                mapSvcs.get(Messages._SVCGROUPTITLE_TIME_OF_DELIVERY).add(new MutablePair<Service, Integer>(service, SWT.RADIO));
                break;

              case CASH_ON_DELIVERY:
              case PERSONAL_DELIVERY:
              case EXTRA_INSURANCE:
              case DELIVERY_ON_SATURDAY:
              case DOCUMENT_COLLECTION:
              case RETD_ON_DEMAND:
              case NOTIFICATION_RECEIVER_PHONE_AVISO:
              case NOTIFICATION_RECEIVER_SMS:
              case NOTIFICATION_RECEIVER_EMAIL:
              case NOTIFICATION_SENDER_SMS:
              case NOTIFICATION_SENDER_EMAIL:
              case MEDICAL_TRANSPORT_BA:
              case EX_CONNECTED_SHIPMENT:
              case EX_SEPARATE_SHIPMENT:
                mapSvcs.get(Messages._SVCGROUPTITLE_ADDITIONAL_SERVICES).add(new MutablePair<Service, Integer>(service, SWT.CHECK));
                break;

              case PICKUP_ORDER_LOCAL:
              case PICKUP_ORDER:
                mapSvcs.get(Messages._RANDOM_STRING).add(new MutablePair<Service, Integer>(service, SWT.CHECK));
                break;

              case BUSINESS_TO_BUSINESS:
              case BUSINESS_TO_CUSTOMER:
                mapSvcs.get(Messages._SVCGROUPTITLE_TYPE_OF_RECIPIENT).add(new MutablePair<Service, Integer>(service, SWT.RADIO));
                break;

              case CARGO_NOSERVICE:
              case CARGO_OVERSIZED:
              case CARGO:
                mapSvcs.get(Messages._SVCGROUPTITLE_TYPE_OF_SHIPMENT).add(new MutablePair<Service, Integer>(service, SWT.RADIO));
                break;

              case HYPERMARKET:
                mapSvcs.get(Messages._SVCGROUPTITLE_TYPE_OF_RECIPIENT).add(new MutablePair<Service, Integer>(service, SWT.CHECK));
                break;

              case EXPRESS_DOCUMENT_BA:
                mapSvcs.get(Messages._SVCGROUPTITLE_EXPRESS).add(new MutablePair<Service, Integer>(service, SWT.CHECK));
                break;

              case PAYMENT_BY_SENDER:
              case PAYMENT_BY_RECEIVER:
              case CASH_PREPAID:
                mapSvcs.get(Messages._SVCGROUPTITLE_PAYMENT).add(new MutablePair<Service, Integer>(service, SWT.RADIO));
                break;

              default:
                // Any code not named above lands in the others box as a check box.
                mapSvcs.get(Messages._SVCGROUPTITLE_OTHERS).add(new MutablePair<Service, Integer>(service, SWT.CHECK));
                break;
            }

          }
        }
      }

      // a group with only one visible service (except time of delivery)
      // uses a check box instead of a radio button

      /*
       * Put the group boxes in the window
       */
      for (String title : mapSvcs.keySet()) {

        // Only visible services were added, so this count equals the list size.
        int cntVisible = 0;

        for (Pair<Service, Integer> p : mapSvcs.get(title)) {
          if (p.getLeft().getVisible()) {
            cntVisible++;
          }
        }

        if (cntVisible == 0) {
          continue;
        }

        // For example, a payment box holding only CASH_PREPAID gets a check box rather than a lone
        // radio, while a time-of-delivery box with one entry keeps its radio.
        if (cntVisible == 1 && !title.equals(Messages._SVCGROUPTITLE_TIME_OF_DELIVERY)) {

          for (Pair<Service, Integer> p : mapSvcs.get(title)) {
            p.setValue(SWT.CHECK);
          }
        }

        Composite c = toolkit.createGroupWrappedComposite(mapSvcGroupParents.get(title), title, 1, 2, 2, 4, 5, true, false);

        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {

          if (title.equalsIgnoreCase(Messages._SVCGROUPTITLE_EXPRESS)) {

            Color color = new Color(getDisplay(), 244, 188, 66);
            ((Group) c.getParent()).setBackground(color);
            ((Group) c.getParent()).setBackgroundImage(ImagesProvider.getImage(EExpeditImage.SERVICES_BACK));
            c.setBackground(color);
            color.dispose();

          } else {
            ((Group) c.getParent()).setBackgroundImage(ImagesProvider.getImage(EExpeditImage.SERVICES_BACK));
          }
        }

        // Each service is built into its box with the style chosen above, so m_buttons and the
        // maps are filled in box order.
        for (Pair<Service, Integer> p : mapSvcs.get(title)) {
          createServiceInterface(p.getLeft(), c, p.getRight());
        }

        // for local services - hide group box (simulate)
        if (Messages._RANDOM_STRING.equalsIgnoreCase(title)) {
          GUIUtils.setControlVisible(c.getParent(), false);
        }

      }
    } else {

      // True when the previous group's last visible service was built in this panel (no external
      // parent). A separator is then drawn before the next group; for example, a group whose last
      // service lives in an external composite adds no separator.
      boolean localPosition = false;

      for (ServiceGroup serviceGroup : groups) {

        // Multiple-select groups get check boxes; single-select groups get radio buttons, which
        // handleServiceGroupsStateChange keeps at exactly one selection.
        int buttonStyle = serviceGroup.getMultipleSelect() ? SWT.CHECK : SWT.RADIO;
        FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());

        if (localPosition) {
          toolkit.createHorizontalSeparator(this, false);
        }

        Composite btnGroupComposite;

        btnGroupComposite = toolkit.createComposite(this, SWT.NONE, 1, 1, 1, 1, 5, true, false);

        for (Service service : serviceGroup.getServiceArray()) {

          if (!service.getVisible()) {
            continue;
          }

          createServiceInterface(service, btnGroupComposite, buttonStyle);

          EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getCode());
          ServiceCustomizationDescriptor customizationDescriptor = m_serviceCustomizationsMap.get(serviceCode);

          localPosition = customizationDescriptor == null || customizationDescriptor.getParentComposite() == null;
        }

      }
    }

    // Initial restyle and visibility pass so that hidden controls match each button's default
    // selection.
    for (EServiceCode code : m_buttons.keySet()) {

      Button button = m_buttons.get(code);

      if (button != null) {
        handleServiceStateChange(code, button.getSelection());
      }
    }

    layout(true, true);
    layout();

    setRedraw(true);
  }

  /**
   * Only buttons count, so an auto-activated service without a button reports false here.
   */
  public boolean isServiceSelected(EServiceCode code) {

    Button button = m_buttons.get(code);

    if (button == null) {
      return false;
    }

    return button.getSelection();
  }

  /**
   * Attaches an extra listener to the service's button; nothing happens when the service has no
   * button.
   */
  public void addServiceSelectionListener(EServiceCode code, SelectionListener selectionListener) {

    Button button = m_buttons.get(code);

    if (button != null) {
      button.addSelectionListener(selectionListener);
    }
  }

  public void removeServiceSelectionListener(EServiceCode code, SelectionListener selectionListener) {

    Button button = m_buttons.get(code);

    if (button != null) {
      button.removeSelectionListener(selectionListener);
    }
  }

  /**
   * Applies one selection change. It collects the disabled services from the three policies, then
   * from the changed service's disables list when it is being selected, then from every other
   * checked button's disables list and every disabled or invisible definition. It updates
   * enablement and selection, fixes radio groups and restyles all buttons.
   */
  public void changeServiceSelection(EServiceCode serviceCode, boolean selected) {

    List<Service> disabledServices = new ArrayList<>();

    // The policies are merged without duplicates. The billing policy already includes the
    // local-service codes, so the contains checks absorb the overlap.
    for (EServiceCode code : getServicesToDisableByLocalServicesPolicy()) {
      Service svc = m_servicesMap.get(code);

      if (!disabledServices.contains(svc)) {
        disabledServices.add(svc);
      }
    }

    for (EServiceCode code : getServicesToDisableByBillingOptionPolicy()) {
      Service svc = m_servicesMap.get(code);

      if (!disabledServices.contains(svc)) {
        disabledServices.add(svc);
      }
    }

    for (EServiceCode code : getServicesToDisableByDestinationCountryPolicy()) {
      Service svc = m_servicesMap.get(code);

      if (!disabledServices.contains(svc)) {
        disabledServices.add(svc);
      }
    }

    // The changed code must be present in m_servicesMap, since its disables list is read when it
    // is being selected.
    Service service = m_servicesMap.get(serviceCode);

    if (selected) {

      String[] disablesServicesArray = service.getDisablesServicesArray();

      if (disablesServicesArray != null) {

        for (String name : disablesServicesArray) {

          Service svc = m_servicesMap.get(EServiceCode.getValueOfSafely(name));

          if (svc != null && !disabledServices.contains(svc)) {
            disabledServices.add(svc);
          }
        }
      }
    }

    // 2. collect all remaining disabled services
    for (EServiceCode code : m_servicesMap.keySet()) {

      Service nextSvc = m_servicesMap.get(code);

      // The changed service is skipped here; its own disables list was handled above.
      if (nextSvc.equals(service)) {
        continue;
      }

      if (disabledServices.contains(nextSvc)) {
        continue;
      }

      if (!nextSvc.getEnabled() || !nextSvc.getVisible()) {
        disabledServices.add(nextSvc);
        continue;
      }

      // 1. collect disable lists for checked buttons
      Button button = m_buttons.get(code);

      // Only checked buttons contribute their disables lists; unchecked or buttonless services
      // impose nothing.
      if (button == null) {
        continue;
      }

      if (!button.getSelection()) {
        continue;
      }

      String[] disablesServicesArray = nextSvc.getDisablesServicesArray();

      if (disablesServicesArray == null) {
        continue;
      }

      for (String name : disablesServicesArray) {

        Service svc = m_servicesMap.get(EServiceCode.getValueOfSafely(name));

        if (svc != null && !disabledServices.contains(svc)) {
          disabledServices.add(svc);
        }
      }
    }

    // 3. set enabled and checked for all non-disabled services
    for (EServiceCode code : m_servicesMap.keySet()) {

      Service nextSvc = m_servicesMap.get(code);

      // A button stays clickable only when its service is not disabled and is user-selectable; a
      // disabled service that was checked is also cleared.
      boolean isServiceEnabled = !disabledServices.contains(nextSvc);
      boolean isButtonEnabled = isServiceEnabled && nextSvc.getSelectableByUser();

      Button button = m_buttons.get(code);

      if (button == null) {
        continue;
      }

      boolean isSelected = button.getSelection();

      button.setEnabled(isButtonEnabled);

      if (!isServiceEnabled && isSelected) {
        button.setSelection(false);
      } else if (isServiceEnabled) {

        // Only the changed service takes the requested selection, and only when no policy or other
        // service disables it.
        if (code.equals(serviceCode)) {
          button.setSelection(selected);
        }
      }
    }

    // Radio groups are fixed before the state pass, so restyling sees the final selection.
    handleServiceGroupsStateChange();

    for (EServiceCode code : m_servicesMap.keySet()) {

      Button button = m_buttons.get(code);

      if (button != null) {
        handleServiceStateChange(code, button.getSelection());
      }
    }
  }

  /**
   * Disables one service. With keepSelection, the prior check state is restored after
   * disableServices clears it and is re-announced, so the button stays checked while greyed out.
   * This branch requires the service to have a button.
   */
  public void disableService(EServiceCode code, boolean keepSelection) {

    List<EServiceCode> list = new ArrayList<>();
    list.add(code);

    if (keepSelection) {

      // keep state of the checked button
      Button button = m_buttons.get(code);
      boolean selection = button.getSelection();

      disableServices(list);

      button.setSelection(selection);

      handleServiceStateChange(code, selection);

    } else {
      disableServices(list);
    }
  }

  /**
   * Same recomputation as changeServiceSelection, but with a forced list in place of a clicked
   * service and without the destination-country policy. Buttons are only cleared, never checked,
   * apart from the radio-group fix-up.
   */
  public void disableServices(List<EServiceCode> servicesToDisable) {

    List<Service> disabledServices = new ArrayList<>();

    for (EServiceCode code : getServicesToDisableByLocalServicesPolicy()) {
      Service svc = m_servicesMap.get(code);

      if (!disabledServices.contains(svc)) {
        disabledServices.add(svc);
      }
    }

    for (EServiceCode code : getServicesToDisableByBillingOptionPolicy()) {
      Service svc = m_servicesMap.get(code);

      if (!disabledServices.contains(svc)) {
        disabledServices.add(svc);
      }
    }

    if (servicesToDisable != null) {

      // 1. collect forced disabled services
      for (EServiceCode code : servicesToDisable) {
        Service svc = m_servicesMap.get(code);

        if (!disabledServices.contains(svc)) {
          disabledServices.add(svc);
        }
      }
    }

    // 2. collect all remaining disabled services
    for (EServiceCode code : m_servicesMap.keySet()) {

      Service nextSvc = m_servicesMap.get(code);

      if (nextSvc == null) {
        continue;
      }

      if (disabledServices.contains(nextSvc)) {
        continue;
      }

      if (!nextSvc.getEnabled() || !nextSvc.getVisible()) {

        if (!disabledServices.contains(nextSvc)) {
          disabledServices.add(nextSvc);
        }

        continue;
      }

      // 1. collect disable lists for checked buttons
      Button button = m_buttons.get(code);

      if (button == null) {
        continue;
      }

      if (!button.getSelection()) {
        continue;
      }

      String[] disablesServicesArray = nextSvc.getDisablesServicesArray();

      if (disablesServicesArray == null) {
        continue;
      }

      for (String name : disablesServicesArray) {

        Service svc = m_servicesMap.get(EServiceCode.getValueOfSafely(name));

        if (!disabledServices.contains(svc)) {
          disabledServices.add(svc);
        }
      }
    }

    // 3. set enabled and checked for all non-disabled services
    for (EServiceCode code : m_servicesMap.keySet()) {

      Service nextSvc = m_servicesMap.get(code);

      boolean isServiceEnabled = !disabledServices.contains(nextSvc);
      boolean isButtonEnabled = isServiceEnabled && nextSvc.getSelectableByUser();

      Button button = m_buttons.get(code);

      if (button == null) {
        continue;
      }

      boolean isSelected = button.getSelection();

      button.setEnabled(isButtonEnabled);

      if (!isServiceEnabled && isSelected) {
        button.setSelection(false);
      }
    }

    handleServiceGroupsStateChange();

    for (EServiceCode code : m_servicesMap.keySet()) {

      Button button = m_buttons.get(code);

      if (button != null) {
        handleServiceStateChange(code, button.getSelection());
      }
    }
  }

  /**
   * Enforces exactly one selected radio in each single-select group. When zero or several are
   * checked, all are cleared and one is chosen: the default if enabled, else the first enabled,
   * else the default, else the first radio. For example, with radios A (default, disabled) and B
   * (enabled) and none checked, B is selected.
   */
  private void handleServiceGroupsStateChange() {

    setRedraw(false);

    for (ServiceGroup serviceGroup : SessionDataProvider.getInstance().getDataProvider().getServiceGroups()) {

      if (serviceGroup.getMultipleSelect()) {
        continue;
      }

      EServiceCode defaultService = null;

      List<EServiceCode> selectedServices = new ArrayList<>();
      List<EServiceCode> enabledServices = new ArrayList<>();
      List<EServiceCode> allGroupedServices = new ArrayList<>();

      for (Service s : serviceGroup.getServiceArray()) {

        EServiceCode serviceCode = EServiceCode.getValueOfSafely(s.getCode());

        Button btn = m_buttons.get(serviceCode);

        if (btn == null) {
          continue;
        }

        // Check boxes are ignored, so a Bosnia box converted to check boxes is never forced to one
        // selection.
        if ((btn.getStyle() & SWT.RADIO) == SWT.RADIO) {

          allGroupedServices.add(serviceCode);

          if (s.getSelectedByDefault()) {
            // If several radios are marked default, the last one in group order wins.
            defaultService = serviceCode;
          }

          if (btn.isEnabled()) {
            enabledServices.add(serviceCode);
          }

          if (btn.getSelection()) {
            selectedServices.add(serviceCode);
          }
        }
      }

      // Groups with no radio buttons are skipped, and a group that already has exactly one radio
      // checked is left as it is.
      if (allGroupedServices.size() <= 0) {
        continue;
      }

      if (selectedServices.size() == 1) {
        continue;
      }

      for (EServiceCode c : selectedServices) {

        Button btn = m_buttons.get(c);

        if (btn != null) {
          btn.setSelection(false);
        }
      }

      EServiceCode c = null;

      if (enabledServices.size() > 0) {

        if (defaultService == null) {
          c = enabledServices.get(0);
        } else {

          if (enabledServices.contains(defaultService)) {
            c = defaultService;
          } else {
            c = enabledServices.get(0);
          }
        }
      } else {

        if (defaultService == null) {
          c = allGroupedServices.get(0);
        } else {
          c = defaultService;
        }
      }

      Button btn = m_buttons.get(c);

      if (btn != null) {
        btn.setSelection(true);
      }
    }

    setRedraw(true);
  }

  /**
   * Re-attaches every descriptor listener that implements the interactive interface; the flag
   * check prevents attaching them twice.
   */
  public void enableInteractiveListeners() {

    if (m_interaciveListenersEnabled) {
      return;
    }

    for (EServiceCode code : EServiceCode.values()) {

      List<SelectionListener> list = getInteractiveCustomListenersOnly(code);

      if (list == null) {
        continue;
      }

      for (SelectionListener listener : list) {
        addServiceSelectionListener(code, listener);
      }
    }

    m_interaciveListenersEnabled = true;
  }

  /**
   * Detaches the interactive descriptor listeners from every button so that programmatic changes
   * do not trigger them; non-interactive ones stay attached.
   */
  public void disableInteractiveListeners() {

    for (EServiceCode code : EServiceCode.values()) {

      List<SelectionListener> list = getInteractiveCustomListenersOnly(code);

      if (list == null) {
        continue;
      }

      for (SelectionListener listener : list) {
        removeServiceSelectionListener(code, listener);
      }
    }

    m_interaciveListenersEnabled = false;
  }

  /**
   * Interactive listeners are the descriptor's selection listeners that implement
   * IExpeditInteractiveSelectionListener; an empty list is returned when there is no descriptor.
   */
  private List<SelectionListener> getInteractiveCustomListenersOnly(EServiceCode serviceCode) {

    List<SelectionListener> result = new ArrayList<>();

    ServiceCustomizationDescriptor customizationDescriptor = m_serviceCustomizationsMap.get(serviceCode);

    if (customizationDescriptor == null) {
      return result;
    }

    for (SelectionListener lsnr : customizationDescriptor.getSelectionListeners()) {

      if (lsnr instanceof IExpeditInteractiveSelectionListener) {
        result.add(lsnr);
      }
    }

    return result;
  }

  /**
   * Complement of the interactive filter; these listeners are invoked directly by
   * handleServiceStateChange rather than only by SWT.
   */
  private List<SelectionListener> getNonInteractiveCustomListenersOnly(EServiceCode serviceCode) {

    List<SelectionListener> result = new ArrayList<>();

    ServiceCustomizationDescriptor customizationDescriptor = m_serviceCustomizationsMap.get(serviceCode);

    if (customizationDescriptor == null) {
      return result;
    }

    for (SelectionListener lsnr : customizationDescriptor.getSelectionListeners()) {

      if (!(lsnr instanceof IExpeditInteractiveSelectionListener)) {
        result.add(lsnr);
      }
    }

    return result;
  }

  /**
   * Applies one service's state to the UI. It sets the button caption and weight, shows or hides
   * the service's controls according to their tags, re-lays out the panel and notifies
   * non-interactive listeners on a real change.
   */
  private void handleServiceStateChange(EServiceCode serviceCode, boolean isSelected) {

    EServiceCode lastService = m_lastServiceStateChange.getLeft();
    Boolean lastServiceState = m_lastServiceStateChange.getRight();

    // Only an exact repeat of the immediately previous call is dropped. For example, (COD, true)
    // twice skips the second call, but (COD, true), (CARGO, false), (COD, true) runs all three.
    if (lastService != null && lastServiceState != null) {

      if (lastService == serviceCode) {

        if (lastServiceState.booleanValue() == isSelected) {
          return;
        }
      }
    }

    m_lastServiceStateChange.setLeft(serviceCode);
    m_lastServiceStateChange.setRight(isSelected);

    setRedraw(false);

    Button button = m_buttons.get(serviceCode);

    if (button != null) {

      String buttonLabel = getButtonLabel(serviceCode, isSelected);

      if (buttonLabel != null) {
        button.setText(buttonLabel);
      }

      if (isSelected) {
        GUIUtils.setFontBold(button);
      } else {
        GUIUtils.setFontNormal(button);
      }

      // pack resizes the button after the caption or bold font changes its width.
      button.pack();
    }

    List<Control> list = getPageControls().get(serviceCode);

    if (list != null && list.size() > 0) {

      boolean done = false;

      // Stops at the first untagged control: its holder is shown or hidden with the selection and
      // the grandparent is re-laid out. Tagged controls before it get their own rule. For COD, the
      // warning composite and check box come first, then the currency spinner's holder is toggled.
      for (Control control : list) {

        if (done) {
          break;
        }

        Object selectionType = control.getData("SPEC_HANDLING_TYPE");

        if (selectionType == null) {

          Composite composite = control.getParent();
          GUIUtils.setControlVisible(composite, isSelected);
          composite.getParent().getParent().layout();

          done = true;
        } else {

          if (selectionType.toString().equalsIgnoreCase("COD_ONLY_WARNING")) {

            Composite composite = (Composite) (control instanceof Composite ? control : control.getParent());
            boolean isVisible;

            if (m_currentShipment != null) {
              if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
                // The COD-only warning shows only for SPS_SLOVAKIA, when COD is not selected and
                // the current shipment requires COD; without a loaded shipment it stays hidden.
                isVisible = !isSelected && m_currentShipment.getCodRequired();
              } else {
                isVisible = false;
              }
            } else {
              isVisible = false;
            }

            GUIUtils.setControlVisible(composite, isVisible);

          }

          if (selectionType.toString().equalsIgnoreCase("PALETTE_TYPE_SELECTION")) {

            Composite composite = (Composite) (control instanceof Composite ? control : control.getParent());
            boolean isVisible;

            if (m_currentShipment != null && WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {

              EPalettesPolicy palettesPolicy = EPalettesPolicy.getPolicyForUserProfile(DataProvider.getInstance().getUserProfile());
              // Palette counts show only for EXPRESS_ONE_BOSNIA with a loaded shipment, CARGO
              // selected and a SHIPMENT_BASED palette policy; otherwise they are hidden.
              isVisible = isSelected && palettesPolicy == EPalettesPolicy.SHIPMENT_BASED;
              GUIUtils.setControlVisible(composite, isVisible);

            } else {
              isVisible = false;
              GUIUtils.setControlVisible(composite, isVisible);
            }
          }
        }
      }
    }

    layout();

    List<SelectionListener> lsnrList = getNonInteractiveCustomListenersOnly(serviceCode);

    if (lsnrList != null) {

      // lastState is read once before the loop, so when the state changed, every listener in the
      // list fires, not just the first. The first report for a service always fires.
      Boolean lastState = m_lastServicesStateMap.get(serviceCode);

      for (SelectionListener lsnr : lsnrList) {

        Button button2 = m_buttons.get(serviceCode);

        if (button2 != null) {

          // A synthetic event whose widget is the service's button is used to call the listener
          // directly.
          Event e = new Event();
          e.widget = button2;

          if (lastState == null) {
            m_lastServicesStateMap.put(serviceCode, isSelected);
            lsnr.widgetSelected(new SelectionEvent(e));
          } else if (lastState.booleanValue() != isSelected) {
            m_lastServicesStateMap.put(serviceCode, isSelected);
            lsnr.widgetSelected(new SelectionEvent(e));
          }
        }
      }
    }

    setRedraw(true);
  }

  /**
   * Returns the state-dependent caption, or null to keep the current text. Only SPS_SLOVAKIA
   * pickup orders switch between the activate and activated captions.
   */
  private String getButtonLabel(EServiceCode serviceCode, boolean isSelected) {

    String buttonLabel = null;

    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {

      switch (serviceCode) {

        case PICKUP_ORDER_LOCAL:
        case PICKUP_ORDER:
          buttonLabel = isSelected ? Messages._LBL_ACTIVATED : Messages._LBL_ACTIVATE;
          break;
        default:
          break;
      }
    }

    return buttonLabel;
  }

  public Map<EServiceCode, List<Control>> getPageControls() {
    return m_pageControls;
  }

  public void setBillingOptionSelected(EBillingOption billingOptionSelected) {
    this.m_billingOptionSelected = billingOptionSelected;
  }

  public EBillingOption getBillingOptionSelected() {
    return m_billingOptionSelected;
  }

  public void setPostalCodeSelected(PostalCode postalCodeSelected) {
    this.m_postalCodeSelected = postalCodeSelected;
  }

  public PostalCode getPostalCodeSelected() {
    return m_postalCodeSelected;
  }

  /**
   * Disables every service code that the selected postal code does not allow as a local service;
   * with no postal code, nothing is disabled.
   */
  private final List<EServiceCode> getServicesToDisableByLocalServicesPolicy() {

    List<EServiceCode> codes = new ArrayList<>();

    PostalCode postalCode = getPostalCodeSelected();

    if (postalCode == null) {
      return codes;
    }

    for (EServiceCode serviceCode : EServiceCode.values()) {

      if (postalCode.isLocalServiceEnabled(serviceCode)) {
        continue;
      }

      codes.add(serviceCode);
    }

    return codes;
  }

  /**
   * Applies only when abroad shipping is allowed. COD is disabled unless the limit for the chosen
   * currency is a number, insurance is disabled unless the EUR insurance limit is a number, and
   * services in the per-country allowance are disabled when the manager rejects the recipient
   * country. A country with no limits disables both COD and insurance.
   */
  private final List<EServiceCode> getServicesToDisableByDestinationCountryPolicy() {

    List<EServiceCode> codes = new ArrayList<>();

    UserProfile userProfile = DataProvider.getInstance().getUserProfile();

    if (userProfile.getAbroadShippingAllowed()) {

      ShipmentValuesLimit valueLimitsForeign = ShipmentValuesLimit.getValueLimits(getCountryCodeCurrentRecipientSelection());

      boolean m_enabledCOD = false;
      boolean m_enabledInsurance = false;

      if (valueLimitsForeign != null) {

        ECashOnDeliveryCurrency currencyOption = CountryCodeUtils.getCODCurrencyOption(userProfile, getCountryCodeCurrentRecipientSelection());

        // Uses the CountryCodeUtils option when present (true only for DESTINATION_COUNTRY),
        // otherwise the profile's national-currency flag. For example, a NaN local COD limit with
        // a destination-country currency disables COD.
        boolean currencyIsDestCountry = currencyOption != null ? (currencyOption != ECashOnDeliveryCurrency.DESTINATION_COUNTRY ? false : true) : userProfile.getCurrencyNational();

        if (currencyIsDestCountry) {
          if (!Double.isNaN(valueLimitsForeign.getCodLimitLocalCurrency())) {
            m_enabledCOD = true;
          }
        } else {
          if (!Double.isNaN(valueLimitsForeign.getCodLimitEur())) {
            m_enabledCOD = true;
          }
        }

        if (!Double.isNaN(valueLimitsForeign.getInsuranceLimitEur())) {
          m_enabledInsurance = true;
        }
      }

      if (m_enabledCOD == false) {
        codes.add(EServiceCode.CASH_ON_DELIVERY);
      }

      if (m_enabledInsurance == false) {
        codes.add(EServiceCode.EXTRA_INSURANCE);
      }

      String allowanceString = userProfile.getAbroadServicePerDestCountryAllowance();
      // Only services named in the profile's serialized allowance are checked against the
      // recipient country; all others pass this step.
      Map<EServiceCode, List<ECountryCode>> servicesPerCountryMap = DataTypesUtils.servicesPerCountryDeserialize(allowanceString);

      for (EServiceCode svcCode : servicesPerCountryMap.keySet()) {

        boolean serviceEnabledForDestinationCountry = m_servicesManager.isServiceEnabledForDestinationCountry(svcCode, getCountryCodeCurrentRecipientSelection());

        if (!serviceEnabledForDestinationCountry) {
          codes.add(svcCode);
        }
      }

      return codes;
    } else {
      return codes;
    }
  }

  /**
   * Finds the enabled billing option whose code equals the selected option's enum name and returns
   * its disables list without duplicates. For any matching option, the local-service codes are
   * added as well.
   */
  private final List<EServiceCode> getServicesToDisableByBillingOptionPolicy() {

    List<EServiceCode> codes = new ArrayList<>();

    if (getBillingOptionSelected() == null) {
      return codes;
    }

    List<BillingOption> billingOptions = SessionDataProvider.getInstance().getDataProvider().getBillingOptions(false);

    for (BillingOption type : billingOptions) {

      if (!type.getEnabled()) {
        continue;
      }

      if (!type.getCode().equals(getBillingOptionSelected().name())) {
        continue;
      }

      String[] disablesServicesArray = type.getDisablesServicesArray();

      if (disablesServicesArray != null) {
        for (String name : disablesServicesArray) {

          EServiceCode code = EServiceCode.getValueOfSafely(name);

          if (!codes.contains(code)) {
            codes.add(code);
          }
        }
      }

      // The local-services policy is merged in for each matching option, so this list also covers
      // the postal-code restrictions.
      List<EServiceCode> localServicesPolicy = getServicesToDisableByLocalServicesPolicy();

      for (EServiceCode code : localServicesPolicy) {

        if (!codes.contains(code)) {
          codes.add(code);
        }
      }
    }

    return codes;
  }

  /**
   * Live list, refilled by loadInterfaceToServices; callers read it after that call.
   */
  public List<EServiceCode> getReceiverServicesSelection() {
    return m_receiverServicesSelection;
  }

  /**
   * The recipient country feeds the destination-country policy and the currency switch; callers
   * set it before changeServiceSelection or updateCurrencies for it to take effect.
   */
  public void setCountryCodeCurrentRecipientSelection(ECountryCode countryCode_currentRecipientSelection) {
    this.m_countryCode_currentRecipientSelection = countryCode_currentRecipientSelection;
  }

  public ECountryCode getCountryCodeCurrentRecipientSelection() {
    return m_countryCode_currentRecipientSelection;
  }
}
