package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Packaging of a shipment: an ordinary parcel or a wine box for a number of bottles. Records store the common unit
 * code (the number of bottles, 0 for an ordinary parcel).
 */
public enum EWineBox implements EEnumLabel {

    NORMAL(0, 0.0, "", Messages.EWineBox_NORMAL), //$NON-NLS-1$
    BOTTLES_1(1, 2.0, "WB1", Messages.EWineBox_BOTTLES_1), //$NON-NLS-1$
    BOTTLES_2(2, 3.5, "WB2", Messages.EWineBox_BOTTLES_2), //$NON-NLS-1$
    BOTTLES_3(3, 5.0, "WB3", Messages.EWineBox_BOTTLES_3), //$NON-NLS-1$
    BOTTLES_6(6, 9.5, "WB6", Messages.EWineBox_BOTTLES_6); //$NON-NLS-1$

    private final int m_commonUnitCode;
    private final double m_defaultWeight;
    private final String m_stickerLabel;
    private final String m_labelText;

    EWineBox(final int commonUnitCode, final double defaultWeight, final String stickerLabel, final String labelText) {
        m_commonUnitCode = commonUnitCode;
        m_defaultWeight = defaultWeight;
        m_stickerLabel = stickerLabel;
        m_labelText = labelText;
    }

    public int getCommonUnitCode() {
        return m_commonUnitCode;
    }

    /** Weight in kg of a full box, set in the editor when the box is chosen. */
    public double getDefaultWeight() {
        return m_defaultWeight;
    }

    public String getStickerLabel() {
        return m_stickerLabel;
    }

    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    /** The box of this common unit code, else {@link #NORMAL}. */
    public static EWineBox getSizeByCommonDimUnitcode(final int commonUnitCode) {
        for (final EWineBox box : values()) {
            if (box.m_commonUnitCode == commonUnitCode) {
                return box;
            }
        }
        return NORMAL;
    }
}
