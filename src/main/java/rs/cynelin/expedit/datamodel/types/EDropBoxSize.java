package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Size of the drop box (parcel locker) compartment; records store the box size code, 0 when no drop box is used.
 */
public enum EDropBoxSize implements EEnumLabel {

    SMALL(1, "S", Messages.EDropBoxSize_SMALL), //$NON-NLS-1$
    MEDIUM(2, "M", Messages.EDropBoxSize_MEDIUM), //$NON-NLS-1$
    LARGE(3, "L", Messages.EDropBoxSize_LARGE); //$NON-NLS-1$

    private final int m_boxSizeCode;
    private final String m_letter;
    private final String m_labelText;

    EDropBoxSize(final int boxSizeCode, final String letter, final String labelText) {
        m_boxSizeCode = boxSizeCode;
        m_letter = letter;
        m_labelText = labelText;
    }

    public int getBoxSizeCode() {
        return m_boxSizeCode;
    }

    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    public static EDropBoxSize getDefault() {
        return SMALL;
    }

    /** The size of this code, or null (no drop box). */
    public static EDropBoxSize getSizeByBoxSizeCode(final int boxSizeCode) {
        for (final EDropBoxSize size : values()) {
            if (size.m_boxSizeCode == boxSizeCode) {
                return size;
            }
        }
        return null;
    }

    /** The size an import field names by code, letter, name or label; null when it names none. */
    public static EDropBoxSize getSizeByRecognizingBoxSizeString(final String text) {
        if (text == null) {
            return null;
        }
        final String value = text.trim();
        for (final EDropBoxSize size : values()) {
            if (value.equals(Integer.toString(size.m_boxSizeCode)) || value.equalsIgnoreCase(size.m_letter)
                    || value.equalsIgnoreCase(size.name()) || value.equalsIgnoreCase(size.m_labelText)) {
                return size;
            }
        }
        return null;
    }
}
