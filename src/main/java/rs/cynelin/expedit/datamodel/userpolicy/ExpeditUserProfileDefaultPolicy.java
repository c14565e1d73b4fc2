package rs.cynelin.expedit.datamodel.userpolicy;

import java.util.EnumMap;
import java.util.Map;

import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;

/**
 * Default policy of user profiles, per shipping mandate.
 */
public final class ExpeditUserProfileDefaultPolicy {

    private static final ExpeditUserProfileDefaultPolicy INSTANCE = new ExpeditUserProfileDefaultPolicy();

    private final Map<EMandatsShipping, ExpeditUserProfileDefaultPolicySet> m_policySets =
            new EnumMap<EMandatsShipping, ExpeditUserProfileDefaultPolicySet>(EMandatsShipping.class);

    private ExpeditUserProfileDefaultPolicy() {
        // cash on delivery is collected in cash unless the user picks another option, for both mandates
        m_policySets.put(EMandatsShipping.NATIONAL,
                new ExpeditUserProfileDefaultPolicySet(ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL));
        m_policySets.put(EMandatsShipping.NATIONAL_INTERNATIONAL,
                new ExpeditUserProfileDefaultPolicySet(ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL));
    }

    public static ExpeditUserProfileDefaultPolicy getInstance() {
        return INSTANCE;
    }

    /** The policy set of a mandate; the national one when none is given. */
    public ExpeditUserProfileDefaultPolicySet getDefaultPolicySet(final EMandatsShipping mandat) {
        return m_policySets.get(mandat == null ? EMandatsShipping.NATIONAL : mandat);
    }
}
