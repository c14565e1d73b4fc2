package rs.cynelin.expedit.common.logger;

import rs.cynelin.expedit.common.gui.i18n.Messages;

/** Kind of a log entry or of a message shown to the user; the label serves as dialog title. */
public enum ELogEntryType {
    INFO(Messages._INFORMATION),
    WARNING(Messages._WARNING),
    ERROR(Messages.Error_GeneralErrorTitle),
    EXCEPTION(Messages.Error_InternalErrorTitle),
    ;
    private final String m_typeLabel;

    private ELogEntryType(final String typeLabel) {
        m_typeLabel = typeLabel;
    }

    public String getTypeLabel() {
        return m_typeLabel;
    }
}
