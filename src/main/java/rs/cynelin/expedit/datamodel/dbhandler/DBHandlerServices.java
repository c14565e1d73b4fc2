/*
 * Builds, in memory, the service groups and billing options offered on shipments from a fixed
 * table, without reading the database. load must run before the getters return anything. It clears
 * and refills both lists, so calling it again rebuilds them rather than duplicating entries. The
 * getters flatten or filter those lists: all services, the enabled billing options, or the codes
 * of services that are enabled and selected by default.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.BillingOption;
import e10.Service;
import e10.ServiceGroup;

import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The catalogue of services, in groups, and of billing options that shipments can use. In a group without multiple
 * selection the first service is selected by default. A service written CODE@CUSTOMER,... is offered to those
 * customers only.
 */
public class DBHandlerServices {

    /**
     * Each row holds the group name, the multiple-select flag as text, and space-separated service
     * codes. A code may carry @ followed by a comma-separated list of ECustomer names that limits
     * it to those customers.
     */
    private static final String[][] SERVICE_GROUPS = {
        { "GRP_DELIVERY_TIME", "false", "STANDARD UNTIL_1300 UNTIL_2100 EXPRESS_XP_BEFORE EXPRESS_XP_AFTER EX_DEFINED_DELIVERY_DATETIME" },
        { "GRP_PAYMENT", "false", "PAYMENT_BY_SENDER PAYMENT_BY_RECEIVER" },
        { "GRP_RECIPIENT_TYPE", "false", "BUSINESS_TO_BUSINESS BUSINESS_TO_CUSTOMER HYPERMARKET" },
        { "GRP_DELIVERY_OPTION", "true", "DELIVERY_ON_SATURDAY PERSONAL_DELIVERY PARCEL_SHOP DROPBOX_DELIVERY" },
        { "GRP_ADDITIONAL", "true", "CASH_ON_DELIVERY CASH_PREPAID EXTRA_INSURANCE INSURED_DELIVERY DOCUMENT_COLLECTION PICKUP_ORDER"
                + " PICKUP_ORDER_LOCAL LABELS_TO_CUSTOMER MULTICOLLI RETD_ON_DEMAND@EXPRESS_ONE_BOSNIA" },
        { "GRP_NOTIFICATION", "true", "NOTIFICATION_RECEIVER_EMAIL NOTIFICATION_RECEIVER_SMS NOTIFICATION_RECEIVER_PHONE_AVISO"
                + " NOTIFICATION_SENDER_EMAIL NOTIFICATION_SENDER_SMS OPERATIVE_ADDITIONAL_INFORMATION_TO_CUSTOMER"
                + " OPERATIVE_ADDITIONAL_INFORMATION_TO_SENDER" },
        { "GRP_SHIPMENT_TYPE", "true", "CARGO@EXPRESS_ONE_BOSNIA CARGO_NOSERVICE@EXPRESS_ONE_BOSNIA CARGO_OVERSIZED@EXPRESS_ONE_BOSNIA"
                + " EXPRESS_DOCUMENT_BA@EXPRESS_ONE_BOSNIA MEDICAL_TRANSPORT_BA@EXPRESS_ONE_BOSNIA"
                + " EX_CONNECTED_SHIPMENT@B2C_PARTNER_SERBIA EX_SEPARATE_SHIPMENT@B2C_PARTNER_SERBIA" },
    };

    private static final EBillingOption DEFAULT_BILLING_OPTION = EBillingOption.WEIGHT;

    /**
     * Both lists are replaced on each load and read by the getters; getServiceGroups returns this
     * list itself.
     */
    private final List<ServiceGroup> m_serviceGroups = new ArrayList<ServiceGroup>();
    private final List<BillingOption> m_billingOptions = new ArrayList<BillingOption>();

    /** Builds the catalogue for the installation's customer. */
    public void load() {
        m_serviceGroups.clear();
        for (final String[] definition : SERVICE_GROUPS) {
            final ServiceGroup group = ServiceGroup.Factory.newInstance();
            group.setMultipleSelect(Boolean.parseBoolean(definition[1]));
            for (final String entry : definition[2].split(" ")) {
                // Example: RETD_ON_DEMAND@EXPRESS_ONE_BOSNIA splits into the code and its customer
                // list. A plain code yields one element and is always added.
                final String[] codeAndCustomers = entry.split("@");
                if (codeAndCustomers.length > 1 && !isOfferedTo(codeAndCustomers[1])) {
                    continue;
                }
                final Service service = group.addNewService();
                service.setCode(codeAndCustomers[0]);
                service.setServiceGroupName(definition[0]);
                service.setVisible(true);
                service.setEnabled(true);
                service.setSelectableByUser(true);
                // Only the first service actually added to a single-select group is preselected.
                // If a customer filter skips the group's first code, the next added code becomes
                // the default. Multiple-select groups get no preselection.
                service.setSelectedByDefault(!group.getMultipleSelect() && group.sizeOfServiceArray() == 1);
                service.setPrintOrdinalNr(EServiceCode.getValueOfSafely(codeAndCustomers[0]).ordinal());
            }
            // A group is added even when the filter removed all its services, so there is always
            // one group per table row.
            m_serviceGroups.add(group);
        }
        m_billingOptions.clear();
        for (final EBillingOption option : EBillingOption.values()) {
            // Every billing option except UNDEFINED is offered and enabled; only WEIGHT is
            // preselected.
            if (option != EBillingOption.UNDEFINED) {
                final BillingOption billingOption = BillingOption.Factory.newInstance();
                billingOption.setCode(option.getName());
                billingOption.setEnabled(true);
                billingOption.setSelectedByDefault(option == DEFAULT_BILLING_OPTION);
                m_billingOptions.add(billingOption);
            }
        }
    }

    public List<ServiceGroup> getServiceGroups() {
        return m_serviceGroups;
    }

    public List<Service> getServices() {
        final List<Service> services = new ArrayList<Service>();
        for (final ServiceGroup group : m_serviceGroups) {
            for (final Service service : group.getServiceArray()) {
                services.add(service);
            }
        }
        return services;
    }

    /** @param includeDisabled also the options the user may not choose */
    public List<BillingOption> getBillingOptions(final boolean includeDisabled) {
        final List<BillingOption> options = new ArrayList<BillingOption>();
        for (final BillingOption option : m_billingOptions) {
            // With includeDisabled true every option is returned; with false only those whose
            // getEnabled is set.
            if (includeDisabled || option.getEnabled()) {
                options.add(option);
            }
        }
        return options;
    }

    public EServiceCode[] getServicesEnabledByDefault() {
        final List<EServiceCode> codes = new ArrayList<EServiceCode>();
        for (final Service service : getServices()) {
            // Straight after load this yields one code per single-select group: STANDARD,
            // PAYMENT_BY_SENDER and BUSINESS_TO_BUSINESS.
            if (service.getEnabled() && service.getSelectedByDefault()) {
                codes.add(EServiceCode.getValueOfSafely(service.getCode()));
            }
        }
        return codes.toArray(new EServiceCode[0]);
    }

    private static boolean isOfferedTo(final String customers) {
        for (final String customer : customers.split(",")) {
            // ECustomer.valueOf throws IllegalArgumentException for a name that is not a constant,
            // so every name after @ must match an ECustomer exactly. One configured customer in
            // the list is enough for the service to be offered.
            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.valueOf(customer))) {
                return true;
            }
        }
        return false;
    }
}
