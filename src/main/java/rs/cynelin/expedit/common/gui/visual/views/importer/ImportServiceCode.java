/*
 * Pairs a service code with the string that stands for it in imported data. Both fields are final,
 * are set once in the constructor and are not checked for null.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import rs.cynelin.expedit.datamodel.types.EServiceCode;

public class ImportServiceCode {

	private final EServiceCode m_serviceCode;
	private final String  m_importValue;

	public ImportServiceCode(final EServiceCode serviceCode, final String importValue) {
		m_serviceCode = serviceCode;
		m_importValue = importValue;
	}

	public EServiceCode getServiceCode() {
		return m_serviceCode;
	}

	public String getImportValue() {
		return m_importValue;
	}

}
