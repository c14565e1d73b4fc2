package rs.cynelin.expedit.datamodel.types;

import java.util.Objects;

/**
 * A label and name pair for choices that are not enum constants; two are equal when both parts are.
 */
public class EEnumLabelImpl implements EEnumLabel {

    private final String m_labelText;
    private final String m_enumName;

    public EEnumLabelImpl(final String labelText, final String enumName) {
        m_labelText = labelText;
        m_enumName = enumName;
    }

    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return m_enumName;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof EEnumLabelImpl)) {
            return false;
        }
        final EEnumLabelImpl other = (EEnumLabelImpl) obj;
        return Objects.equals(m_labelText, other.m_labelText) && Objects.equals(m_enumName, other.m_enumName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_labelText, m_enumName);
    }
}
