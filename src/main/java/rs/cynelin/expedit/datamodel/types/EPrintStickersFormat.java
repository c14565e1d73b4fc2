package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Label sheet formats: paper size, labels per sheet and, in the name, the order in which labels fill the sheet.
 */
public enum EPrintStickersFormat implements EEnumLabel {

    A4(4, "A4", Messages.EPrintStickersFormat_A4), //$NON-NLS-1$
    A4_2143(4, "A4 2-1-4-3", Messages.EPrintStickersFormat_A4_2143), //$NON-NLS-1$
    A4_3412(4, "A4 3-4-1-2", Messages.EPrintStickersFormat_A4_3412), //$NON-NLS-1$
    A4_4321(4, "A4 4-3-2-1", Messages.EPrintStickersFormat_A4_4321), //$NON-NLS-1$
    A5(2, "A5", Messages.EPrintStickersFormat_A5), //$NON-NLS-1$
    A5_21(2, "A5 2-1", Messages.EPrintStickersFormat_A5_21), //$NON-NLS-1$
    A6(1, "A6", Messages.EPrintStickersFormat_A6), //$NON-NLS-1$
    CUSTOM_149x98(1, "149x98", Messages.EPrintStickersFormat_CUSTOM_149x98), //$NON-NLS-1$
    MOBILE48(1, "Mobile", Messages.EPrintStickersFormat_MOBILE48); //$NON-NLS-1$

    private final int m_stickersPerPage;
    private final String m_shortLabelText;
    private final String m_labelText;

    EPrintStickersFormat(final int stickersPerPage, final String shortLabelText, final String labelText) {
        m_stickersPerPage = stickersPerPage;
        m_shortLabelText = shortLabelText;
        m_labelText = labelText;
    }

    public int getStickersPerPage() {
        return m_stickersPerPage;
    }

    public String getShortLabelText() {
        return m_shortLabelText;
    }

    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    public static EPrintStickersFormat getDefaultFormat() {
        return A4;
    }

    /** The format stored under this name, else the default format. */
    public static EPrintStickersFormat getValueOfSafely(final String name) {
        for (final EPrintStickersFormat format : values()) {
            if (name != null && format.name().equalsIgnoreCase(name.trim())) {
                return format;
            }
        }
        return getDefaultFormat();
    }
}
