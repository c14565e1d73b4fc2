/*
 * Lists the print settings a user may override. Each carries a default value, the XSL variable it
 * feeds, and a description and sample values that are written into the properties file.
 */
package rs.cynelin.expedit.common.gui.print;

public enum EPrintConfigurationOption {
	
	STICKER_FLD_DELY_REMARK_FONT_SIZE(
			"2mm",
			"stickerFldDelyRemarkFontSize",
			"Velicina fonta za polje 'Napomena kod isporuke' na nalepnici",
			"2mm, 2.35mm, 5.5pt, 10px"
	),
	STICKER_FLD_DELY_REMARK_FONT_STYLE(
			"normal",
			"stickerFldDelyRemarkFontWeight",
			"Stil fonta za polje 'Napomena kod isporuke' na nalepnici",
			"normal, bold"
	);
	
	private final String m_defaultValue;	
	private final String m_xslVariableName;
	private final String m_comment;
	private final String m_examples;
	
	/**
	 * The constant's name() serves as the properties-file key, while xslVariableName names the
	 * stylesheet variable; the two are set independently.
	 */
	EPrintConfigurationOption(String defaultValue, String xslVariableName, String comment, String examples) {
		this.m_defaultValue = defaultValue;
		this.m_xslVariableName = xslVariableName;
		this.m_comment = comment;
		this.m_examples = examples;
	}

	public String getDefaultValue() {
		return m_defaultValue;
	}
	
	public String getXslVariableName() {
		return m_xslVariableName;
	}

	public String getComment() {
		return m_comment;
	}

	public String getExamples() {
		return m_examples;
	}	
}
