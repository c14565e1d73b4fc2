package rs.cynelin.expedit.common.gui.visual.views.importer;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ELabel;

public enum EImportServiceType implements ELabel
{
	/**
	 * Import codes are the strings "1", "2" and "3", in declaration order.
	 */
	STANDARD(Messages.ImportShipmentEntry_0,Integer.toString(1)),
	UNTIL_1300(Messages.ImportShipmentEntry_4,Integer.toString(2)),
	UNTIL_2100(Messages.ImportShipmentEntry_2,Integer.toString(3));
	
	private final String m_label;
	private final String m_importCode;
	
	private EImportServiceType(final String label, final String importCode)
	{
		m_label = label;
		m_importCode = importCode;
	}
	
	@Override
	public String getLabelText()
	{
		return m_label;
	}
	
	public String getImportCode()
	{
		return m_importCode;
	}	
	
	/**
	 * This method returns the matching enum type for the passed String.
	 * 
	 * @param backupDataMode
	 *            The name of the enum constant.
	 * @return The matching enum type or STANDARD if the string was not recognized
	 */
	public static EImportServiceType getValueOfSafely(final String backupDataMode)
	{
		try
		{
			// Matches the constant name, such as "UNTIL_1300", not the import code "2"; a null or
			// unknown name throws and falls back to STANDARD.
			return valueOf(backupDataMode);
		}
		catch (Exception e)
		{
			return STANDARD;
		}
	}
}
