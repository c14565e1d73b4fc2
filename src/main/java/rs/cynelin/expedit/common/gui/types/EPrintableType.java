/*
 * Maps each printable kind to an XSL template file name and builds its customer-specific path
 * under fop/templates.
 */
package rs.cynelin.expedit.common.gui.types;

import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public enum EPrintableType {
	STICKER("%s"),
	REPORT("Report.xsl"),
	DELIVERY_LIST_REPORT("ReportDeliveryList.xsl"),
	MINI_REPORT("Mini_Report.xsl"),
	INSTALLATION_PROTOCOL("Install_Protocol.xsl"),
	MEDICAL_TRANSPORT_PROTOCOL("Medical_Transport_Protocol.xsl");
	
	private final String m_xslTemplatePath;
	
	EPrintableType(final String xslTemplatePath) {
		m_xslTemplatePath = xslTemplatePath;  
	}
	
	/**
	 * Built anew on each call from the current customer short code in lower case; for short code
	 * ABC, REPORT gives fop/templates/abc/Report.xsl, while STICKER ends in a literal %s.
	 */
	public String getXslTemplatePath() {
		StringBuffer sb = new StringBuffer("fop/templates/");
		sb.append(WorkspaceUtils.getCustomerShortCode(true).toLowerCase());
		sb.append("/");
		sb.append(m_xslTemplatePath);
		return sb.toString();
	}
}
