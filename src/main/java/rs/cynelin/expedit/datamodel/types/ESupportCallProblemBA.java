/*
 * Lists the problem categories a user can pick when asking support to call back. Each implements
 * EEnumLabel, so a chooser shows the localized label from Messages and stores the constant's name
 * through getEnumName.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Problems a user can name when asking support to call back.
 */
public enum ESupportCallProblemBA implements EEnumLabel {

    PRINTING(Messages.ESupportCallProblemBA_PRINTING),
    APPLICATION(Messages.ESupportCallProblemBA_APPLICATION),
    LOGIN(Messages.ESupportCallProblemBA_LOGIN),
    CONNECTIVITY(Messages.ESupportCallProblemBA_CONNECTIVITY),
    GENERAL_HELP(Messages.ESupportCallProblemBA_GENERAL_HELP),
    OTHER(Messages.ESupportCallProblemBA_OTHER);

    private final String m_labelText;

    ESupportCallProblemBA(final String labelText) {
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
