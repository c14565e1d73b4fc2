package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * What a shipment is billed by. Records store the name; import files use the external code.
 */
public enum EBillingOption {

    UNDEFINED(Messages.EBillingOption_UNDEFINED, "", ""), //$NON-NLS-1$ //$NON-NLS-2$
    WEIGHT(Messages.EBillingOption_WEIGHT, "1", "kg"), //$NON-NLS-1$ //$NON-NLS-2$
    NUMBER_OF_PACKAGES(Messages.EBillingOption_NUMBER_OF_PACKAGES, "2", Messages.EBillingOption_SUFFIX_PACKAGES), //$NON-NLS-1$
    VALUE(Messages.EBillingOption_VALUE, "3", null), //$NON-NLS-1$
    NUMBER_OF_PALETTES(Messages.EBillingOption_NUMBER_OF_PALETTES, "4", Messages.EBillingOption_SUFFIX_PALETTES), //$NON-NLS-1$
    WEIGHT_PER_INSTANCE(Messages.EBillingOption_WEIGHT_PER_INSTANCE, "5", "kg"); //$NON-NLS-1$ //$NON-NLS-2$

    private final String m_label;
    private final String m_externalCode;
    private final String m_suffix;

    EBillingOption(final String label, final String externalCode, final String suffix) {
        m_label = label;
        m_externalCode = externalCode;
        m_suffix = suffix;
    }

    public String getLabel() {
        return m_label;
    }

    public String getName() {
        return name();
    }

    public String getExternalCode() {
        return m_externalCode;
    }

    /** Unit written after a value; a value is billed in the currency of the program's country. */
    public String getSuffix() {
        if (m_suffix != null) {
            return m_suffix;
        }
        final ECountryCode country = AppConfiguration.getInstance().getDefaultCountryCode();
        return (country == null ? ECurrencyCode.EUR : country.getCurrency()).getLabel();
    }

    /** The option stored under this name, else {@link #UNDEFINED}. */
    public static EBillingOption getValueOfSafely(final String name) {
        for (final EBillingOption option : values()) {
            if (name != null && option.name().equalsIgnoreCase(name.trim())) {
                return option;
            }
        }
        return UNDEFINED;
    }
}
