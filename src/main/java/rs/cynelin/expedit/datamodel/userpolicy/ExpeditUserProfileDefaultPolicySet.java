/*
 * Holds one default, the cash-on-delivery payment option, fixed at construction and returned
 * unchanged; ExpeditUserProfileDefaultPolicy builds one such set per shipping mandate.
 */
package rs.cynelin.expedit.datamodel.userpolicy;

import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;

/**
 * Defaults that apply to the user profiles of one shipping mandate.
 */
public class ExpeditUserProfileDefaultPolicySet {

    private final ECashOnDeliveryPaymentOption m_codDefaultPaymentOption;

    /**
     * A null option is stored as given, since nothing here checks it.
     */
    public ExpeditUserProfileDefaultPolicySet(final ECashOnDeliveryPaymentOption codDefaultPaymentOption) {
        m_codDefaultPaymentOption = codDefaultPaymentOption;
    }

    public ECashOnDeliveryPaymentOption getCodDefaultPaymentOption() {
        return m_codDefaultPaymentOption;
    }
}
