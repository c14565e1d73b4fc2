package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Envelope formats of the express document service; shipments store the name.
 */
public enum EEnvelopeSize implements EEnumLabel {

    A4(Messages.EEnvelopeSize_A4),
    A5(Messages.EEnvelopeSize_A5);

    private final String m_labelText;

    EEnvelopeSize(final String labelText) {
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

    /** The format stored under this name, else {@link #A4}. */
    public static EEnvelopeSize getValueOfSafely(final String name) {
        for (final EEnvelopeSize size : values()) {
            if (name != null && size.name().equalsIgnoreCase(name.trim())) {
                return size;
            }
        }
        return A4;
    }
}
