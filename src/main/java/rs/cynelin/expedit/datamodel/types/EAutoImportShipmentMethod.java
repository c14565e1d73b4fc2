package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Source of automatically imported shipments: CIF files or an import profile; the user profile stores the name.
 */
public enum EAutoImportShipmentMethod implements EEnumLabel {

    CIF(Messages.EAutoImportShipmentMethod_CIF),
    PROFILE(Messages.EAutoImportShipmentMethod_PROFILE);

    private final String m_labelText;

    EAutoImportShipmentMethod(final String labelText) {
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

    /** The method stored under this name, else {@link #CIF}. */
    public static EAutoImportShipmentMethod getValueOfSafely(final String name) {
        for (final EAutoImportShipmentMethod method : values()) {
            if (name != null && method.name().equalsIgnoreCase(name.trim())) {
                return method;
            }
        }
        return CIF;
    }
}
