/*
 * Lists the workspace connection modes, of which only NONE exists; each carries a localized label
 * from getLabelText, and getEnumName returns the constant name.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Connection mode of a workspace; workspace profiles store the name.
 */
public enum EConnectivityType implements EEnumLabel {

    NONE(Messages.EConnectivityType_NONE);

    private final String m_labelText;

    EConnectivityType(final String labelText) {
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
}
