package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Content of a backup or export file; the file stores the name.
 */
public enum EBackupDataType implements EEnumLabel {

    ADDRESS_BOOK(Messages.EBackupDataType_ADDRESS_BOOK),
    SHIPMENT_HISTORY(Messages.EBackupDataType_SHIPMENT_HISTORY);

    private final String m_labelText;

    EBackupDataType(final String labelText) {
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

    /** The content type stored under this name, else {@link #ADDRESS_BOOK}. */
    public static EBackupDataType getValueOfSafely(final String name) {
        for (final EBackupDataType type : values()) {
            if (name != null && type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return ADDRESS_BOOK;
    }
}
