/*
 * Defines the fixed set of table columns for the retoure recipient list. Each column carries a
 * localized header text, an initial pixel width and whether the user may resize or move it, and
 * the getters expose these values through the EColumnLabel interface.
 */
package rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;

public enum EColumnLabelsRetoureRecipient implements EColumnLabel {
	
	/**
	 * The selection column is the only one fixed in both size and position; every other column can
	 * be resized and moved.
	 */
	SELECTION(Messages._SELECTION, 65, false, false),
	NAME(Messages._F_RECIPIENT, 175, true, true),
	ADDRESS_AND_CITY(Messages._F_ADDRESS, 250, true, true), 
	ADDRESS(Messages._F_ADDRESS, 200, true, true),
	POSTAL_CODE(Messages._F_POSTALCODE_ABBREV, 80, true, true),
	CITY(Messages._F_CITY, 150, true, true),
	COUNTRY(Messages._F_COUNTRY, 150, true, true),
	CONTACT_PERSON(Messages._F_CONTACT_PERSON, 120, true, true),
	PHONE(Messages._F_PHONE, 80, true, true),
	MOBILE(Messages.AddressListView_7, 80, true, true),
	EMAIL(Messages._F_EMAIL, 150, true, true);
	
	private final String m_lbl;
	private final int m_width;
	private final boolean m_moveable;
	private final boolean m_resizable;
	
	/**
	 * The arguments are positional: the third sets resizability and the fourth sets movability, so
	 * swapping them in an entry swaps the two behaviors.
	 */
	private EColumnLabelsRetoureRecipient(String lbl, int width, boolean resizable, boolean moveable) {
		this.m_lbl = lbl;
		this.m_width = width;
		this.m_resizable = resizable;
		this.m_moveable = moveable;

	}

	@Override
	public String getLabelText() {
		return this.m_lbl;
	}

	@Override
	public int getWidth() {
		return m_width;
	}

	@Override
	public boolean isResizable() {
		return m_resizable;
	}

	@Override
	public boolean isMoveable() {
		return m_moveable;
	} 

}
