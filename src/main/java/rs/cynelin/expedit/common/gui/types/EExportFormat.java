/*
 * Export formats offered to the user, each pairing a localized label from Messages with a file
 * extension; getEnumName returns the constant name, which label lookups can match on.
 */
package rs.cynelin.expedit.common.gui.types;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;

public enum EExportFormat implements EEnumLabel {

	XLS(Messages.ExportDataView_3, "xls"),
	EIB(Messages.ExportDataView_13, "eib"),
	XML(Messages.ExportDataView_15, "xml");

	private final String m_label;
	private final String m_ext;

	private EExportFormat(String label, String ext) {
		this.m_label = label;
		this.m_ext = ext;
	}

	@Override
	public String getLabelText() {
		return m_label;
	}
	
	/**
	 * The extension has no leading dot, for example XLS gives "xls".
	 */
	public String getExtension() {
		return m_ext;
	}
	
	@Override
	public String getEnumName() {
		return this.name();
	}

}
