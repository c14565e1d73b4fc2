/*
 * Describes each column of the end-of-day reports table: its header label, initial width, and
 * whether the user may resize or move it. The label provider, sorter and view resolve columns
 * through these constants.
 */
package rs.cynelin.expedit.common.gui.visual.views.reports;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;

public enum EColumnLabelsReportsView implements EColumnLabel {
	SELECTION							(Messages._SELECTION, 65, false, false),
	DELIVERY_STAMP						(Messages.EColumnLabelsReportsView_0, 200, true, true),
	PRINT_STAMP							(Messages.EColumnLabelsReportsView_1, 200, true, true),
	NUMBER_OF_SHIPMENTS					(Messages.EColumnLabelsReportsView_2, 100, true, true),
	DELIVERED_TO_SERVER					(Messages.EColumnLabelsReportsView_3, 150, true, true),
	SERVER_CONFIRMED					(Messages.EColumnLabelsReportsView_4, 150, true, true)
	;
	
	private final String 		m_lbl;
	private final int 			m_width;
	private final boolean		m_moveable;
	private final boolean		m_resizable;
	
	/**
	 * Takes resizable before moveable, the reverse of the field order. Both flags are true for
	 * every column except SELECTION, which stays fixed in size and position.
	 */
	private EColumnLabelsReportsView(String lbl, int width, boolean resizable, boolean moveable) {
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
