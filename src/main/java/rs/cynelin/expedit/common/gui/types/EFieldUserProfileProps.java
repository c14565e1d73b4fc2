package rs.cynelin.expedit.common.gui.types;

/**
 * Data storing class pointing certain User Profile properties
 * for certain user-utilized field
 *
 */
public class EFieldUserProfileProps {

	/**
	 * Says whether filed must be populated by a user
	 */
	private final boolean m_required;
	
	/**
	 * Says whether field must be visible by a user
	 */
	private final boolean m_visible;
	
	/**
	 * Says how long value may be per user's desire
	 */
	private final int m_maxLength;
	
	/**
	 * Says which panel of list of panels the field is located in
	 * May possibly be used to show a card if more than one field is corresponding to certain tab/panel
	 */
	private final int m_panelOrdinalNr;

	
	/**
	 * Constructor for instantating the object
	 * @param p_required
	 * @param p_visible
	 * @param p_maxLength
	 * @param p_panelOrdinalNr 
	 */
	public EFieldUserProfileProps(boolean p_required, boolean p_visible, int p_maxLength, int p_panelOrdinalNr) {
		// Stored as given, with no range checks on maxLength or panelOrdinalNr; the fields are
		// final, so the props never change after construction.
		m_required = p_required;
		m_visible = p_visible;
		m_maxLength = p_maxLength;
		m_panelOrdinalNr = p_panelOrdinalNr;
	}


	/**
	 * @see #m_required
	 * @return
	 */
	public boolean isRequired() {
		return m_required;
	}


	/**
	 * @see #m_visible
	 * @return
	 */
	public boolean isVisible() {
		return m_visible;
	}


	/**
	 * @see #m_maxLength
	 * @return
	 */
	public int getMaxLength() {
		// This class does not enforce the limit itself; it only carries the value.
		return m_maxLength;
	}


	/**
	 * @see #m_panelOrdinalNr
	 * @return
	 */
	public int getPanelOrdinalNr() {
		return m_panelOrdinalNr;
	}
	
}
