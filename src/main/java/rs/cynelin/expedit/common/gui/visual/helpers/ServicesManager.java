/*
 * Holds the service groups of the logged-in session and connects them to a ServicesGroupWrapper
 * user interface and to the current Shipment. The constructor fills the groups from the session's
 * DataProvider, and reload replaces them and rebuilds the wrapper's controls. Query methods scan
 * the groups by service code to report visibility and enablement. Selection changes edit both the
 * remembered shipment's service array and the wrapper. initInterface must run before reload and
 * loadServicesToInterface, since both reach the wrapper without a null check, and
 * checkRequiredFields turns the selected services and shipment values into a list of error
 * messages.
 */
package rs.cynelin.expedit.common.gui.visual.helpers;

import e10.Service;
import e10.ServiceGroup;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.widgets.IExpeditReloadableComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.ServicesGroupWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerCurrencyWrapperWithCheckBox;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.DataTypesUtils;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ServicesManager implements
        IExpeditReloadableComposite<ServiceGroup> {

    /**
     * Created only by initInterface and null until then; the delegating methods below then do
     * nothing or return false.
     */
    private ServicesGroupWrapper m_servicesGroupWrapper;

    /**
     * Final list whose contents are replaced in place with clear and addAll, never reassigned.
     */
    private final List<ServiceGroup> m_serviceGroups = new ArrayList<ServiceGroup>();

    /**
     * Last shipment passed to loadServicesToInterface or loadInterfaceToServices;
     * setShipmentServiceSelection edits its service array and does nothing while it is null.
     */
    private Shipment m_shipment = null;

    public ServicesManager() {

        final SessionDataProvider sessionDataProvider = SessionDataProvider
                .getInstance();
        // Without a logged-in user the list stays empty, so every lookup below returns false or
        // null until reload supplies groups.
        if (sessionDataProvider.isUserLoggedIn()) {
            final DataProvider dataProvider = sessionDataProvider
                    .getDataProvider();

            m_serviceGroups.clear();
            m_serviceGroups.addAll(dataProvider.getServiceGroups());
        }
    }

    public void initInterface(Composite parent,
            SelectionListener dirtyButtonListener,
            ModifyListener dirtyTextListener) {

        m_servicesGroupWrapper = new ServicesGroupWrapper(this, parent,
                dirtyButtonListener, dirtyTextListener);

    }

    public ServicesGroupWrapper getServicesGroupWrapper() {
        return m_servicesGroupWrapper;
    }

    @Override
    public void reload(List<ServiceGroup> serviceGroups) {
        m_serviceGroups.clear();
        m_serviceGroups.addAll(serviceGroups);

        // The wrapper is built from the argument list itself; with no prior initInterface call
        // getServicesGroupWrapper returns null and this line throws.
        getServicesGroupWrapper().createInterface(serviceGroups);
        getServicesGroupWrapper().layoutComponents();
    }

    /**
     * Returns the visible flag of the first service whose code matches, searching groups in order;
     * a code found in no group counts as not visible.
     */
    public boolean isServiceVisibleBySystem(EServiceCode serviceCode) {
        for (final ServiceGroup serviceGroup : m_serviceGroups) {
            for (final Service service : serviceGroup.getServiceArray()) {
                final EServiceCode sc = EServiceCode.getValueOfSafely(service
                        .getCode());

                if (sc.equals(serviceCode)) {
                    return service.getVisible();
                }
            }
        }

        return false;
    }

    /**
     * A service counts as enabled only if it is both visible and enabled, so a hidden service
     * reports false even when its enabled flag is set.
     */
    public boolean isServiceEnabledBySystem(EServiceCode serviceCode) {

        for (final ServiceGroup serviceGroup : m_serviceGroups) {
            for (final Service service : serviceGroup.getServiceArray()) {
                final EServiceCode sc = EServiceCode.getValueOfSafely(service
                        .getCode());

                if (sc.equals(serviceCode)) {
                    if (!service.getVisible()) {
                        return false;
                    }
                    return service.getEnabled();
                }

            }
        }

        return false;
    }

    public boolean isServiceEnabledForDestinationCountry(
            EServiceCode serviceCode, ECountryCode countryCode) {

        // System mora da je dozvolio servis uopste
        if (!isServiceEnabledBySystem(serviceCode)) {
            return false;
        }

        // Korisnik mora da je dozvolio servis za odredisnu drzavu
        UserProfile userProfile = SessionDataProvider.getInstance()
                .getDataProvider().getUserProfile();

        // The per-country allowance string is read from the user profile and deserialized on every
        // call; nothing is cached.
        String data = userProfile.getAbroadServicePerDestCountryAllowance();
        Map<EServiceCode, List<ECountryCode>> servicesMap = DataTypesUtils
                .servicesPerCountryDeserialize(data);

        // Example: if the map holds a service mapped to a list containing only one country, asking
        // for that service with any other country returns false, while a service missing from the
        // map is allowed everywhere.
        List<ECountryCode> allowedCodes = servicesMap.get(serviceCode);
        if (allowedCodes == null) {
            // Ako za servis nema liste drzava, servis je dozvoljen za sve drzave
            return true;
        }

        return allowedCodes.contains(countryCode);
    }

    /**
     * Same visible-and-enabled rule as isServiceEnabledBySystem, but returns the matching Service
     * itself, or null when it is hidden, disabled or not found.
     */
    public Service getServiceIfEnabled(EServiceCode serviceCode) {

        for (final ServiceGroup serviceGroup : m_serviceGroups) {
            for (final Service service : serviceGroup.getServiceArray()) {
                final EServiceCode sc = EServiceCode.getValueOfSafely(service
                        .getCode());

                if (sc.equals(serviceCode)) {
                    if (!service.getVisible()) {
                        return null;
                    }

                    return service.getEnabled() ? service : null;
                }
            }
        }

        return null;
    }

    public void disableServices(List<EServiceCode> codes) {

        if (m_servicesGroupWrapper != null) {
            m_servicesGroupWrapper.disableServices(codes);
        }
    }

    public boolean isServiceSelected(EServiceCode serviceCode) {

        if (m_servicesGroupWrapper != null) {
            return m_servicesGroupWrapper.isServiceSelected(serviceCode);
        }

        return false;
    }

    /**
     * Remembers the shipment so that later calls to setServiceSelection edit this same object; a
     * null forced-disabled list is passed on as an empty list.
     */
    public void loadServicesToInterface(Shipment shipment,
            List<EServiceCode> forcedDisabledServices) {
        m_shipment = shipment;

        if (m_servicesGroupWrapper != null) {
            m_servicesGroupWrapper.loadServicesToInterface(m_serviceGroups,
                    shipment, forcedDisabledServices == null ? new ArrayList<EServiceCode>()
                            : forcedDisabledServices);
        }

        // Prvi checkbox za dodatno osiguranje se iskljucuje
        final List<Control> controls = getServicesGroupWrapper()
                .getPageControls().get(EServiceCode.EXTRA_INSURANCE);
        if (controls != null) {
            for (final Control c : controls) {
                if (c instanceof SpinnerCurrencyWrapperWithCheckBox) {
                    ((SpinnerCurrencyWrapperWithCheckBox) c)
                            .setCheckboxState(false);
                    // The break limits the reset to the first checkbox spinner; any later ones
                    // keep the state loaded above.
                    break;
                }
            }
        }
    }

    /**
     * Opposite direction to loadServicesToInterface: the wrapper writes the current control states
     * into the shipment.
     */
    public void loadInterfaceToServices(Shipment shipment) {
        m_shipment = shipment;

        if (m_servicesGroupWrapper != null) {
            m_servicesGroupWrapper.loadInterfaceToServices(shipment);
        }
    }

    public void setServiceSelection(EServiceCode serviceCode, boolean selection) {
        // With no wrapper neither the shipment nor the interface is changed, so the two stay
        // consistent.
        final boolean doChange = m_servicesGroupWrapper != null;
        if (doChange) {
            setShipmentServiceSelection(serviceCode, selection);

            m_servicesGroupWrapper.changeServiceSelection(serviceCode,
                    selection);
        }
    }

    public void setShipmentServiceSelection(EServiceCode serviceCode,
            boolean selected) {

        if (m_shipment == null) {
            return;
        }

        // Keying by service code string removes duplicate codes, with the later entry winning, and
        // the rebuilt array comes out sorted by code. Example: existing codes B and A, then
        // selecting C gives the array A, B, C.
        final Map<String, ShipmentService> services = new TreeMap<String, ShipmentService>();

        if (selected) {
            for (final ShipmentService svc : m_shipment
                    .getShipmentServicesArray()) {
                services.put(svc.getServiceCode(), svc);
            }

            final ShipmentService newSvc = DataTypesFactory
                    .createShipmentService(0,
                            serviceCode.name());
            // Selecting a code that is already present replaces its existing entry with the
            // freshly created one.
            services.put(serviceCode.name(), newSvc);
        } else {
            for (final ShipmentService svc : m_shipment
                    .getShipmentServicesArray()) {
                services.put(svc.getServiceCode(), svc);
            }

            // Deselecting a code that is not present leaves the set of codes unchanged, though the
            // array is still rebuilt in sorted order.
            services.remove(serviceCode.name());
        }

        final ShipmentService[] arr = services.values().toArray(
                new ShipmentService[services.size()]);

        // The whole array is replaced rather than edited in place.
        m_shipment.setShipmentServicesArray(arr);
    }

    /**
     * Selection is read from the wrapper, not from the shipment, and values are read from s; an
     * empty result means no errors. A code that appears in several groups is checked, and
     * reported, once per occurrence.
     */
    public List<String> checkRequiredFields(Shipment s) {
        final List<String> errorsList = new ArrayList<String>();

        for (final ServiceGroup serviceGroup : m_serviceGroups) {
            for (final Service service : serviceGroup.getServiceArray()) {
                final EServiceCode serviceCode = EServiceCode
                        .getValueOfSafely(service.getCode());

                switch (serviceCode) {
                case EX_CONNECTED_SHIPMENT: {
                    if (isServiceSelected(serviceCode)) {
                        final String notice = s.getExConnectedShipmentNotice();
                        // A note made only of whitespace is treated as missing.
                        final boolean isOK = notice != null
                                && notice.trim().length() != 0;
                        if (!isOK) {
                            errorsList.add("Napomena za povezivanje nije uneta.");
                        }
                    }

                    break;
                }
                case EX_DEFINED_DELIVERY_DATETIME: {
                    // Ne proveravamo za B2C_PARTNER_SERBIA
                    if (isServiceSelected(serviceCode)
                            && !WorkspaceUtils.isConfiguredFor(null,
                                    ECustomer.B2C_PARTNER_SERBIA)) {

                        // Saturday counts as a working day only when the system enables
                        // DELIVERY_ON_SATURDAY, which changes the reference calendar built by
                        // SQLUtils.
                        final boolean saturdayIsWorkingDay = isServiceEnabledBySystem(EServiceCode.DELIVERY_ON_SATURDAY);
                        final Calendar nextWorkingDay = SQLUtils
                                .createNextWorkingDayCalendar(
                                        saturdayIsWorkingDay, 8, 0);

                        final Calendar deliveryDateTime = s
                                .getExShippingDateTime();

                        // A missing date fails, and so does a date before the reference; a date
                        // exactly equal to the reference passes.
                        final boolean isOK = deliveryDateTime != null
                                && !deliveryDateTime.before(nextWorkingDay);
                        if (!isOK) {
                            errorsList.add("Izabrani datum/vreme dostave nije validan.");
                        }
                    }
                    break;
                }
                case CASH_ON_DELIVERY: {
                    if (isServiceSelected(serviceCode)) {
                        final double val = s.getCashOnDeliveryValue();
                        // Zero or a negative amount adds only the plain label; the range checks
                        // below are separate, so one value can produce more than one message.
                        final boolean isOK = val > 0.00;
                        if (!isOK) {
                            errorsList.add(serviceCode.getLabel());
                        }

                        if (WorkspaceUtils.isConfiguredFor(null,
                                ECustomer.EXPRESS_ONE_BOSNIA)) {
                            // The upper bound comes from the client configuration's SDS limit.
                            // Example: a limit of 5000 and a value of 6000 add "label (0.00 -
                            // 5000.00 KM)".
                            final Double maxValue = new Double(
                                    AppConfiguration.getInstance()
                                            .getClientAppConfiguration()
                                            .getSdsLimit());
                            final double minValue = 0.00D;

                            if (val > maxValue) {
                                errorsList.add(String.format("%s (%.2f - %.2f KM)",
                                        serviceCode.getLabel(), minValue,
                                        maxValue));
                            }
                        }

                        // These checks run only for an SPS_SLOVAKIA workspace when the shipment's
                        // payment option equals the numeric value of VIAMO.
                        if (WorkspaceUtils.isConfiguredFor(null,
                                ECustomer.SPS_SLOVAKIA)
                                && s.getCashOnDeliveryPaymentOption() == ECashOnDeliveryPaymentOption.VIAMO
                                        .getNumericValue()) {

                            // Viamo cash on delivery specifics
                            //   max value = 200
                            //   no Dropbox
                            //   no Parcel shop
                            if (val > 200.00) {
                                errorsList.add(serviceCode.getLabel() + " VIAMO (max. 200)");
                            }

                            // Each conflicting service adds its own message from the same format
                            // string, filled with the payment option label and that service's
                            // label.
                            if (isServiceSelected(EServiceCode.DROPBOX_DELIVERY)) {
                                final String errMsg = String
                                        .format(Messages.ImportShipmentComposite_16,
                                                ECashOnDeliveryPaymentOption.VIAMO.getLabelText(),
                                                EServiceCode.DROPBOX_DELIVERY
                                                        .getLabel());
                                errorsList.add(errMsg);
                            }

                            if (isServiceSelected(EServiceCode.PARCEL_SHOP)) {
                                final String errMsg = String
                                        .format(Messages.ImportShipmentComposite_16,
                                                ECashOnDeliveryPaymentOption.VIAMO.getLabelText(),
                                                EServiceCode.PARCEL_SHOP
                                                        .getLabel());
                                errorsList.add(errMsg);
                            }
                        }
                    }
                    break;
                }
                case EXTRA_INSURANCE: {
                    if (isServiceSelected(serviceCode)) {
                        final double val = s.getInsuranceValue();
                        final boolean isOK = val > 0.00;
                        if (!isOK) {
                            errorsList.add(serviceCode.getLabel());
                        }

                        // The Slovakia cap is strict: exactly 33000 passes and 33000.01 fails.
                        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)
                                && val > 33000.00) {
                            errorsList.add(serviceCode.getLabel() + " (0 - 33000)");
                        }

                        // Unlike the cash-on-delivery limit, this bound is fixed here and not read
                        // from configuration. Example: 600000 adds "label (0.00 - 500000.00 KM)".
                        final Double maxValue = new Double(500000);
                        final double minValue = 0.00D;

                        if (WorkspaceUtils.isConfiguredFor(null,
                                ECustomer.EXPRESS_ONE_BOSNIA) && val > maxValue) {
                            errorsList.add(String.format("%s (%.2f - %.2f KM)",
                                    serviceCode.getLabel(), minValue, maxValue));
                        }
                    }

                    break;
                }
                case PERSONAL_DELIVERY: {
                    if (isServiceSelected(serviceCode)) {
                        final String val = s.getPersonalDeliveryName();
                        // Unlike the connected-shipment note, a name made only of spaces passes
                        // this check.
                        final boolean isOK = val != null && val.length() != 0;
                        if (!isOK) {
                            errorsList.add(serviceCode.getLabel());
                        }
                    }

                    break;
                }
                default: {
                    break;
                }
                }
            }
        }

        return errorsList;
    }

    /**
     * Static check against the shipment's own service array rather than the wrapper; it matches on
     * serviceCode.getName(), whereas setShipmentServiceSelection stores entries under name().
     */
    public static boolean isServiceSelected(Shipment shipment,
            EServiceCode serviceCode) {

        final String code = serviceCode.getName();

        for (final ShipmentService service : shipment
                .getShipmentServicesArray()) {

            if (code.equals(service.getServiceCode())) {
                return true;
            }
        }

        return false;
    }
}
