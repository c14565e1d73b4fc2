package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Who receives the retoure parcel of a shipment; records store the name.
 */
public enum ERetoureRecipientMode implements EEnumLabel {

    NONE(Messages.ERetoureRecipientMode_NONE),
    ORIGINAL_SHIPPER(Messages.ERetoureRecipientMode_ORIGINAL_SHIPPER),
    SELECTED_RETOURE_RECIPIENT(Messages.ERetoureRecipientMode_SELECTED_RETOURE_RECIPIENT);

    private final String m_labelText;

    ERetoureRecipientMode(final String labelText) {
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

    /** The mode stored under this name, else {@link #NONE}. */
    public static ERetoureRecipientMode getValueOfSafely(final String name) {
        for (final ERetoureRecipientMode mode : values()) {
            if (name != null && mode.name().equalsIgnoreCase(name.trim())) {
                return mode;
            }
        }
        return NONE;
    }
}
