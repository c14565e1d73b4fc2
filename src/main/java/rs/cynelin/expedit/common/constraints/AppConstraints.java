/*
 * Static lookups for application-wide limits and phone number formats. The mobile descriptor is
 * chosen per country, and the national variants use the default country from AppConfiguration.
 * Countries without a defined format yield null, so callers must handle a null result.
 */
package rs.cynelin.expedit.common.constraints;

import java.util.regex.Pattern;

import rs.cynelin.expedit.common.gui.types.PhoneFormatDescriptor;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Various application global constraints
 */
public final class AppConstraints
{
	private AppConstraints()
	{
		
	}
	
	// Inmemory processing limitations
	/** Maximal number of parcels that can be creted in one shipment */
	public static int MAX_NUMBER_OF_PARCELS_PER_SHIPMENT()
	{
		return 300;
	}
	
	// Phone formats
	@SuppressWarnings("incomplete-switch")
	public static PhoneFormatDescriptor getPhoneFormatDescriptorMobile(final ECountryCode countryCode)
	{
		// A null countryCode throws NullPointerException at the switch. Countries not listed fall
		// through to the final null. Example: "+38761234567" fits the Bosnia pattern as prefix
		// +3876, then 1 from [0-7], then six digits 234567.
		switch(countryCode)
		{
			case BOSNIA: 
				return new PhoneFormatDescriptor(countryCode, Pattern.compile("(\\+3876|06)[0-7]{1}[0-9]{6,7}"), 0, 14, "+3876,06 nnn nnnn");
			case CHECH_REPUBLIC: return null;
			case SLOVAKIA: 
				return new PhoneFormatDescriptor(countryCode, Pattern.compile("(\\+421|00421|09)[0-9]{7,9}"), 0, 14, "+421,00421,09 nnnn nnnn");
			case MONTENEGRO: return null;
			case SERBIA: return null;
			case HUNGARY: 
				return new PhoneFormatDescriptor(countryCode, Pattern.compile("(\\+36|0036|06)[0-9]{7,9}"), 0, 13, "+36,0036,06 nnnn nnnn");
		}
		return null;
	}
	
	public static PhoneFormatDescriptor getPhoneFormatDescriptorMobileNational()
	{
		// Depends on AppConfiguration being initialized, since it reads the default country from
		// there.
		return getPhoneFormatDescriptorMobile(AppConfiguration.getInstance().getDefaultCountryCode());
	}
	
	@SuppressWarnings("incomplete-switch")
	public static Pattern PHONE_FORMAT_LANDLINE_NATIONAL()
	{
		// Only the Bosnia default gives a landline pattern; every other country returns null.
		switch(AppConfiguration.getInstance().getDefaultCountryCode())
		{
			case BOSNIA: return Pattern.compile("(\\+387|0)[1-9]{1}[0-9]{1}[0-9]{6,7}");
			case SLOVAKIA: return null;
			case SERBIA: return null;
		}
		return null;
	}
	
}
