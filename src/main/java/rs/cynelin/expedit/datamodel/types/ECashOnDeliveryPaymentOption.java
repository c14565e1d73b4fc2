package rs.cynelin.expedit.datamodel.types;

import java.util.List;

import e10.UserProfile;
import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * How the recipient pays cash on delivery; shipments store the numeric value, user profiles the name.
 * CASH is the same payment as DEFAULT_NATIONAL under its plain name.
 */
public enum ECashOnDeliveryPaymentOption {

    DEFAULT_NATIONAL(0, Messages.ECashOnDeliveryPaymentOption_DEFAULT_NATIONAL),
    VIAMO(1, Messages.ECashOnDeliveryPaymentOption_VIAMO),
    CREDIT_CARD(2, Messages.ECashOnDeliveryPaymentOption_CREDIT_CARD),
    COD_RETURN_CASH_CRC(3, Messages.ECashOnDeliveryPaymentOption_COD_RETURN_CASH_CRC),
    CASH(0, Messages.ECashOnDeliveryPaymentOption_CASH);

    private final int m_numericValue;
    private final String m_labelText;

    ECashOnDeliveryPaymentOption(final int numericValue, final String labelText) {
        m_numericValue = numericValue;
        m_labelText = labelText;
    }

    public int getNumericValue() {
        return m_numericValue;
    }

    public String getLabelText() {
        return m_labelText;
    }

    /** The options offered as choices in the editor. */
    public static List<ECashOnDeliveryPaymentOption> GET_ALLOWED_VALUES() {
        return List.of(DEFAULT_NATIONAL, VIAMO, CREDIT_CARD, COD_RETURN_CASH_CRC);
    }

    /** Whether the user's profile allows this payment option. */
    public static boolean isOptionAllowedForUser(final ECashOnDeliveryPaymentOption option, final UserProfile userProfile) {
        if (option == null || userProfile == null) {
            return false;
        }
        switch (option) {
            case VIAMO:
                return userProfile.getPaymentViamoAllowed();
            case CREDIT_CARD:
                return userProfile.getPaymentCreditCardAllowed();
            case COD_RETURN_CASH_CRC:
                return userProfile.getPaymentReturnCashCRCAllowed();
            default:
                return userProfile.getPaymentCODCashAllowed();
        }
    }

    /** The option of this numeric value, else {@link #DEFAULT_NATIONAL}. */
    public static ECashOnDeliveryPaymentOption getValueByNumericCode(final int numericValue) {
        for (final ECashOnDeliveryPaymentOption option : values()) {
            if (option.m_numericValue == numericValue) {
                return option;
            }
        }
        return DEFAULT_NATIONAL;
    }

    /** The option stored under this name, else {@link #DEFAULT_NATIONAL}. */
    public static ECashOnDeliveryPaymentOption getValueOfSafely(final String name) {
        for (final ECashOnDeliveryPaymentOption option : values()) {
            if (name != null && option.name().equalsIgnoreCase(name.trim())) {
                return option;
            }
        }
        return DEFAULT_NATIONAL;
    }
}
