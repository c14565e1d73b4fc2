/*
 * Enumerates shipment services, each tying together a localized label, a short code, a numeric CIF
 * code, a label-printing flag and an optional tooltip. Records persist the constant name, so
 * renaming a constant stops stored data from matching in getValueOfSafely, which then falls back
 * to _UNDEFINED. Integer values run 0 to 39 in declaration order, which equals ordinal() today,
 * but getIntegerValue returns the stored field, so reordering constants changes ordinal() and not
 * the CIF code.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Services of a shipment. Records store a service by its name; the integer value is its code in CIF files, the short
 * code is printed on labels and lists.
 */
public enum EServiceCode {

    /**
     * Fallback for unknown names: empty short code, CIF code 0 and not printable, so it
     * contributes nothing to a label's services text.
     */
    _UNDEFINED(Messages.EServiceCode_UNDEFINED, "", 0, false, null), //$NON-NLS-1$
    STANDARD(Messages.EServiceCode_STANDARD, "STD", 1, true, null), //$NON-NLS-1$
    UNTIL_1300(Messages.EServiceCode_UNTIL_1300, "T13", 2, true, null), //$NON-NLS-1$
    UNTIL_2100(Messages.EServiceCode_UNTIL_2100, "T21", 3, true, null), //$NON-NLS-1$
    /**
     * PAYMENT_BY_SENDER is not printable while PAYMENT_BY_RECEIVER is; getShortServiceCode still
     * returns PBS, and only the false flag marks it for leaving out of the label services text.
     */
    PAYMENT_BY_SENDER(Messages.EServiceCode_PAYMENT_BY_SENDER, "PBS", 4, false, null), //$NON-NLS-1$
    PAYMENT_BY_RECEIVER(Messages.EServiceCode_PAYMENT_BY_RECEIVER, "PBR", 5, true, null), //$NON-NLS-1$
    CASH_PREPAID(Messages.EServiceCode_CASH_PREPAID, "CPP", 6, true, null), //$NON-NLS-1$
    EXPRESS_XP_BEFORE(Messages.EServiceCode_EXPRESS_XP_BEFORE, "XPB", 7, true, null), //$NON-NLS-1$
    EXPRESS_XP_AFTER(Messages.EServiceCode_EXPRESS_XP_AFTER, "XPA", 8, true, null), //$NON-NLS-1$
    EX_DEFINED_DELIVERY_DATETIME(Messages.EServiceCode_DEFINED_DELIVERY_DATETIME, "DDT", 9, true, null), //$NON-NLS-1$
    EX_CONNECTED_SHIPMENT(Messages.EServiceCode_CONNECTED_SHIPMENT, "CSH", 10, true, null), //$NON-NLS-1$
    EX_SEPARATE_SHIPMENT(Messages.EServiceCode_SEPARATE_SHIPMENT, "SSH", 11, true, null), //$NON-NLS-1$
    /**
     * Services with a tooltip pass a second Messages key here; the others pass null.
     */
    CASH_ON_DELIVERY(Messages.EServiceCode_COD, "COD", 12, true, Messages.EServiceCode_COD_TOOLTIP), //$NON-NLS-1$
    EXTRA_INSURANCE(Messages.EServiceCode_EXTRA_INSURANCE, "INS", 13, true, null), //$NON-NLS-1$
    INSURED_DELIVERY(Messages.EServiceCode_INSURED_DELIVERY, "IND", 14, true, null), //$NON-NLS-1$
    PERSONAL_DELIVERY(Messages.EServiceCode_PERSONAL_DELIVERY, "PD", 15, true, Messages.EServiceCode_PERSONAL_DELIVERY_TOOLTIP), //$NON-NLS-1$
    DELIVERY_ON_SATURDAY(Messages.EServiceCode_SatD, "SAT", 16, true, null), //$NON-NLS-1$
    DOCUMENT_COLLECTION(Messages.EServiceCode_DoCo, "DOC", 17, true, Messages.EServiceCode_DoCo_TOOLTIP), //$NON-NLS-1$
    PICKUP_ORDER(Messages.EServiceCode_PICKUP_ORDER, "PIO", 18, false, null), //$NON-NLS-1$
    PICKUP_ORDER_LOCAL(Messages.EServiceCode_PICKUP_ORDER_LOCAL, "PIL", 19, false, null), //$NON-NLS-1$
    RETD_ON_DEMAND(Messages.EServiceCode_RETDD, "RETD", 20, true, Messages.EServiceCode_RETDD_TOOLTIP), //$NON-NLS-1$
    NOTIFICATION_RECEIVER_PHONE_AVISO(Messages.EServiceCode_AVISO, "AVISO", 21, true, Messages.EServiceCode_AVISO_TOOLTIP), //$NON-NLS-1$
    NOTIFICATION_RECEIVER_SMS(Messages.EServiceCode_RCV_SMS, "SMS-R", 22, true, null), //$NON-NLS-1$
    NOTIFICATION_RECEIVER_EMAIL(Messages.EServiceCode_RCV_EMAIL, "EMAIL-R", 23, true, null), //$NON-NLS-1$
    NOTIFICATION_SENDER_SMS(Messages.EServiceCode_SND_SMS, "SMS-S", 24, false, null), //$NON-NLS-1$
    NOTIFICATION_SENDER_EMAIL(Messages.EServiceCode_SND_EMAIL, "EMAIL-S", 25, false, null), //$NON-NLS-1$
    DROPBOX_DELIVERY(Messages.EServiceCode_DROPBOX_DELIVERY, "DBX", 26, true, null), //$NON-NLS-1$
    PARCEL_SHOP(Messages.EServiceCode_PARCEL_SHOP, "PSH", 27, true, null), //$NON-NLS-1$
    BUSINESS_TO_BUSINESS(Messages.EServiceCode_BUSINESS_TO_BUSINESS, "B2B", 28, false, null), //$NON-NLS-1$
    BUSINESS_TO_CUSTOMER(Messages.EServiceCode_BUSINESS_TO_CUSTOMER, "B2C", 29, true, null), //$NON-NLS-1$
    HYPERMARKET(Messages.EServiceCode_HYPERMARKET, "HYP", 30, true, null), //$NON-NLS-1$
    CARGO(Messages.EServiceCode_CARGO, "CRG", 31, true, null), //$NON-NLS-1$
    /**
     * Shares the empty short code with _UNDEFINED, so a short code alone does not identify a
     * service; match by name or integer value instead.
     */
    CARGO_NOSERVICE(Messages.EServiceCode_CARGO_NOSERVICE, "", 32, false, null), //$NON-NLS-1$
    CARGO_OVERSIZED(Messages.EServiceCode_CARGO_OVERSIZED, "CRGO", 33, true, null), //$NON-NLS-1$
    MULTICOLLI(Messages.EServiceCode_MULTICOLLI, "MC", 34, true, null), //$NON-NLS-1$
    EXPRESS_DOCUMENT_BA(Messages.EServiceCode_EXPRESS_DOCUMENT_BA, "ED", 35, true, Messages.EServiceCode_EXPRESS_DOCUMENT_BA_TOOLTIP), //$NON-NLS-1$
    MEDICAL_TRANSPORT_BA(Messages.EServiceCode_MEDICAL_TRANSPORT_BA, "MED", 36, true, Messages.EServiceCode_MEDICAL_TRANSPORT_BA_TOOLTIP), //$NON-NLS-1$
    LABELS_TO_CUSTOMER(Messages.EServiceCode_LABELS_TO_CUSTOMER, "LTC", 37, false, null), //$NON-NLS-1$
    OPERATIVE_ADDITIONAL_INFORMATION_TO_CUSTOMER(Messages.EServiceCode_OPERATIVE_ADDITIONAL_INFORMATION_TO_CUSTOMER, "AIC", 38, false, null), //$NON-NLS-1$
    OPERATIVE_ADDITIONAL_INFORMATION_TO_SENDER(Messages.EServiceCode_OPERATIVE_ADDITIONAL_INFORMATION_TO_SENDER, "AIS", 39, false, null); //$NON-NLS-1$

    private final String m_label;
    private final String m_shortServiceCode;
    /**
     * Numeric code used in CIF files; each constant has a distinct value from 0 to 39.
     */
    private final int m_integerValue;
    private final boolean m_shortcutPrintable;
    private final String m_tooltipDescription;

    EServiceCode(final String label, final String shortServiceCode, final int integerValue, final boolean shortcutPrintable,
            final String tooltipDescription) {
        m_label = label;
        m_shortServiceCode = shortServiceCode;
        m_integerValue = integerValue;
        m_shortcutPrintable = shortcutPrintable;
        m_tooltipDescription = tooltipDescription;
    }

    public String getLabel() {
        return m_label;
    }

    /** The name under which records store the service. */
    public String getName() {
        return name();
    }

    public String getShortServiceCode() {
        return m_shortServiceCode;
    }

    public int getIntegerValue() {
        return m_integerValue;
    }

    /** Whether the short code goes into the services text of a label. */
    public boolean isShortcutPrintable() {
        return m_shortcutPrintable;
    }

    /** Longer description for a tooltip, or null when the label says enough. */
    public String getTooltipDescription() {
        return m_tooltipDescription;
    }

    /**
     * Builds a new EEnumLabelImpl on each call; because that class compares both label and name,
     * two calls for the same service are equal and hash alike.
     */
    public EEnumLabel getStandardEEnumLabel() {
        return new EEnumLabelImpl(m_label, name());
    }

    /** The service stored under this name, else {@link #_UNDEFINED}. */
    public static EServiceCode getValueOfSafely(final String name) {
        // Trims and compares names without case, so " cash_on_delivery " gives CASH_ON_DELIVERY;
        // null or an unmatched name falls through to _UNDEFINED instead of throwing as valueOf
        // would.
        for (final EServiceCode code : values()) {
            if (name != null && code.name().equalsIgnoreCase(name.trim())) {
                return code;
            }
        }
        return _UNDEFINED;
    }
}
