package rs.cynelin.expedit.common.gui.wizards.retoureRecipient;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;

/**
 * Lists who pays for a return shipment, each carrying a localized label. getValueOfSafely turns
 * stored text back into a constant.
 */
public enum ERetourePaymentMode implements EEnumLabel
{
	ORIGINAL_SHIPPER( Messages.ERetourePaymentMode_ORIGINAL_SHIPPER ),
	ORIGINAL_RECIPIENT( Messages.ERetourePaymentMode_ORIGINAL_RECIPIENT ),
	SELECTED_RETOURE_RECIPIENT( Messages.ERetourePaymentMode_SELECTED_RETOURE_RECIPIENT );

	//
	// Private Attributes
	//
	private final String m_label;
	
	//
	// Constructor(s) / finalizer(s)
	//
 	private ERetourePaymentMode( String label )
	{
 		m_label = label;
	}
 	
	//
	// Public Methods
	//
	public String getLabelText()
	{
		return m_label;
	}
	
	public String getEnumName()
	{
		return name();
	}

	/**
	 * Any name that is not a constant falls back to ORIGINAL_SHIPPER instead of throwing. So does
	 * null, because valueOf throws for it.
	 */
	public static ERetourePaymentMode getValueOfSafely( String value )
	{
		try
		{
			return valueOf( value );
		}
		catch ( Exception e )
		{
			return ORIGINAL_SHIPPER;
		}
	}
}
