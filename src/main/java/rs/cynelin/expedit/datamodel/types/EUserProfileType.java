package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Account types of a user profile, stored as its user group name; any other group is a contract client.
 */
public enum EUserProfileType implements EEnumLabel {

    CONTRACT_CLIENT(Messages.EUserProfileType_CONTRACT_CLIENT),
    CASH_CLIENT(Messages.EUserProfileType_CASH_CLIENT);

    private final String m_labelText;

    EUserProfileType(final String labelText) {
        m_labelText = labelText;
    }

    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    /** The type of this user group name, else {@link #CONTRACT_CLIENT}. */
    public static EUserProfileType getValueOfSafely(final String name) {
        for (final EUserProfileType type : values()) {
            if (name != null && type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return CONTRACT_CLIENT;
    }
}
