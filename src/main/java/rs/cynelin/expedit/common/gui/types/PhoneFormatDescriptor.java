/*
 * Immutable rule for valid phone numbers in one country: a regex, a minimum and maximum length,
 * and a display hint. The hint getter prefixes the stored text with a localized label and the
 * country abbreviation.
 */
package rs.cynelin.expedit.common.gui.types;

import java.util.regex.Pattern;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class PhoneFormatDescriptor {
    private final ECountryCode m_countryCode;
	private final Pattern m_phoneFormatPattern;
	private final int m_phoneNumberMinLength;
	private final int m_phoneNumberMaxLength;
	private final String m_formatDisplayHint;
	
	public PhoneFormatDescriptor(final ECountryCode countryCode, final Pattern phoneFormatPattern, final int phoneNumberMinLength, final int phoneNumberMaxLength, final String formatDisplayHint) {
	    m_countryCode = countryCode;
		m_phoneFormatPattern = phoneFormatPattern;
		m_phoneNumberMinLength = phoneNumberMinLength;
		m_phoneNumberMaxLength = phoneNumberMaxLength;
		m_formatDisplayHint = formatDisplayHint;
	}

	public Pattern getPhoneFormatPattern() { return m_phoneFormatPattern; }
	public int getPhoneNumberMinLength() { return m_phoneNumberMinLength; }
	public int getPhoneNumberMaxLength() { return m_phoneNumberMaxLength; }
	/**
	 * Built on each call; with abbreviation RS and stored hint 0xx xxx it returns the
	 * number-format label followed by [RS]: 0xx xxx. A null country code makes this call throw.
	 */
	public String getFormatDisplayHint() { return String.format("%s [%s]: %s", Messages._LBL_NUMBER_FORMAT, getCountryCode().getCountryCodeAbbrev(), m_formatDisplayHint); }

	public ECountryCode getCountryCode() { return m_countryCode; }
}
