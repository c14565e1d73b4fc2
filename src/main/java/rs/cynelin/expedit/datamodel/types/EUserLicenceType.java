/*
 * Licence types with localized labels; DEMO is the single type declared, shown by its Messages
 * label.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Licence types; a licence stores the name.
 */
public enum EUserLicenceType {

    DEMO(Messages.EUserLicenceType_DEMO);

    private final String m_label;

    EUserLicenceType(final String label) {
        m_label = label;
    }

    public String getLabel() {
        return m_label;
    }
}
