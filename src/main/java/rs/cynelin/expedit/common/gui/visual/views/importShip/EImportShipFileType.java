/*
 * Classifies an import file. Each constant carries a Messages description and a processable flag;
 * only FILETYPE_ADDRESS and FILETYPE_SHIPMENTS are processable, and FILETYPE_OTHER and
 * FILETYPE_IOEXCEPTION are not.
 */
package rs.cynelin.expedit.common.gui.visual.views.importShip;

import rs.cynelin.expedit.common.gui.i18n.Messages;

public enum EImportShipFileType {
	
	FILETYPE_ADDRESS(Messages.ImportShipDataView_0, true),
	FILETYPE_SHIPMENTS(Messages.ImportShipDataView_1, true),
	FILETYPE_OTHER(Messages.ImportShipDataView_2, false),
	FILETYPE_IOEXCEPTION(Messages.ImportShipDataView_3, false);
	
	private final String m_description;
	private final boolean  m_processable;
	
	EImportShipFileType(String description, boolean processable) {
		
		m_description = description;
		m_processable = processable;
	}
	
	public String getDescription() {

		return m_description;
	}
	
	public boolean isProcessable() {
		
		return m_processable;
	}
}
