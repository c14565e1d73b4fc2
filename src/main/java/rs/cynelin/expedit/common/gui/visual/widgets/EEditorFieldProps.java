/*
 * Holds the settings of one editor field: whether it is required, whether it is shown, and the
 * ordinal of the panel it belongs to. All three are set once in the constructor and cannot change
 * afterwards.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

/**
 * Container for attribute field properties on Editor
 */
public class EEditorFieldProps {
	
	//
	// Local fields
	//
	
	private final boolean m_isRequired;
	private final boolean m_isVisible;
	private final int m_panelOrdinal;
	
	
	//
	// Methods
	//
		
	public EEditorFieldProps(boolean isRequired, boolean isVisible, int panelOrdinal) {
		m_isRequired = isRequired;
		m_isVisible = isVisible;
		m_panelOrdinal = panelOrdinal;
	}
	
	
	//
	// Getters, setters
	//
	
	public boolean isRequired() {
		return m_isRequired;
	}
	
	public boolean isVisible() {
		return m_isVisible;
	}
	
	public int getPanelOrdinal() {
		return m_panelOrdinal;
	}
}
