package rs.cynelin.expedit.common.gui.types;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;

/**
 * Format types of files used to either get data from external systems or to export certain data
 *
 */
public enum EExternalDataFormat implements EEnumLabel {

	/**
	 * Familiar txt file
	 */
	TXT(Messages.ExternalDataFormat_TXT, "txt"),
	
	/**
	 * Widely accepted file format for tabular data
	 */
	CSV(Messages.ExternalDataFormat_CSV, "csv"),

	/**
	 * Webship specific variant of the csv format
	 */
	CSV_WEBSHIP(Messages.ExternalDataFormat_CSV_WEBSHIP, "csv"),
	
	/**
	 * Older version of Excel format
	 */
	XLS(Messages.ExternalDataFormat_XLS, "xls"),
	
	/**
	 * New version of Excel format
	 */
	XLSX(Messages.ExternalDataFormat_XLSX, "xlsx"),

	/**
	 * EIB file type
	 */
	EIB(Messages.ExternalDataFormat_EIB, "eib"),

	/**
	 * Common format for default exports
	 */
	XML(Messages.ExternalDataFormat_XML, "xml");

	
	/**
	 * Texual label of the enum
	 */
	private final String m_label;
	
	/**
	 * File System extension for the format enumeration member
	 */
	private final String m_ext;
	
	
	/**
	 * Instantiates the enum
	 * @param label
	 * @param p_ext
	 */
	private EExternalDataFormat(String label, String p_ext) {
		m_label = label;
		// Extensions are not unique: CSV and CSV_WEBSHIP both use "csv", so a format cannot be
		// resolved from a file extension alone.
		m_ext = p_ext;
	}


	@Override
	public String getLabelText() {
		return m_label;
	}
	
	/**
	 * Returns file extension (without dot before) that
	 * corresponds to the enum
	 * @return
	 */
	public String getExtension() {
		// Example: XLSX gives "xlsx" here, while getExtension(true) gives ".xlsx".
		return this.getExtension(false);
	}
	
	/**
	 * Returns file extension that corresponds to the enum
	 * prefixed with dot, when desired
	 * @param p_withDot - whether to prefix with dot
	 * @return
	 */
	public String getExtension(boolean p_withDot) {
		//*** ...return
		return p_withDot?String.format(".%s",m_ext):m_ext;
	}


	@Override
	public String getEnumName() {
		// Returns the constant name, e.g. "CSV_WEBSHIP", not the localized label from
		// getLabelText.
		return this.name();
	}
	
}
