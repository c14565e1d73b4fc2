/*
 * Lists the address list's possible columns, each with a label, a default width and resizable and
 * moveable flags returned through the EColumnLabel getters. Which constants actually appear
 * depends on the branch taken in loadColumnLabels.
 */
package rs.cynelin.expedit.common.gui.visual.views.addressbook;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;

public enum EColumnLabelsAddress implements EColumnLabel {
	/**
	 * SELECTION is the only column that is neither resizable nor moveable.
	 */
	SELECTION(Messages._SELECTION, 65, false, false),
	NAME(Messages._F_RECIPIENT, 175, true, true),
	CARGONET_ID(Messages._CARGONET_ID, 80, true, true),
	PIB(Messages._F_VAT, 110, true, true),
	COMPANY_NUMBER(Messages.EColumnLabelsAddress_0, 110, true, true),	
	COD_ONLY(Messages._LBL_COD_ONLY, 70, true, true),	
	/**
	 * ADDRESS_AND_CITY and ADDRESS share one label text and differ only in width, 250 versus 200;
	 * the configuration picks which one is used.
	 */
	ADDRESS_AND_CITY(Messages._F_ADDRESS, 250, true, true),
	ADDRESS(Messages._F_ADDRESS, 200, true, true),
	POSTAL_CODE(Messages._F_POSTALCODE_ABBREV, 80, true, true),
	CITY(Messages._F_CITY, 150, true, true),
	COUNTRY(Messages._F_COUNTRY, 150, true, true),
	RECEIVER_SERVICES(Messages._SVCGROUPTITLE_TYPE_OF_RECIPIENT, 120, true, true),
	CONTACT_PERSON(Messages._F_CONTACT_PERSON, 120, true, true),
	PHONE(Messages._F_PHONE, 80, true, true),
	/**
	 * The label is built by appending " 2" to the phone label, the same way EMAIL2 is built from
	 * the email label.
	 */
	PHONE2(Messages._F_PHONE + " 2", 80, true, true), //$NON-NLS-1$
	MOBILE(Messages.AddressListView_7, 80, true, true),
	FAX(Messages._F_FAX_NUMBER, 80, true, true),
	EMAIL(Messages._F_EMAIL, 150, true, true),
	EMAIL2(Messages._F_EMAIL + " 2", 100, true, true), //$NON-NLS-1$
	DESCRIPTION(Messages._NOTICE, 250, true, true);

	private final String m_lbl;

	private final int m_width;

	private final boolean m_moveable;

	private final boolean m_resizable;

	/**
	 * Parameters come as resizable before moveable, so the third constant argument is the
	 * resizable flag.
	 */
	private EColumnLabelsAddress(String lbl, int width, boolean resizable, boolean moveable) {
		m_lbl = lbl;
		m_width = width;
		m_resizable = resizable;
		m_moveable = moveable;
	}

	@Override
	public String getLabelText() {
		return m_lbl;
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
