/*
 * Holds a field's label text and whether it is required; both are set once in the constructor and
 * only read afterwards.
 */
package rs.cynelin.expedit.common.gui.visual.helpers;

public class EditorField
{
    private final String m_lbl;
    private final boolean m_required;

    public EditorField(final String lbl, boolean required)
    {
	m_lbl = lbl;
	m_required = required;
    }

    public String getLabelText() {
        return m_lbl;
    }

    public boolean isRequired() {
        return m_required;
    } 
}
