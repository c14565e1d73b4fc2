package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Countries by their stored name, with the two-letter code, the ISO numeric code (land number of parcel numbers),
 * the currency and the program's language for that country.
 */
public enum ECountryCode {

    SERBIA("RS", 688, ECurrencyCode.RSD, "sr", Messages.ECountryCode_SERBIA), //$NON-NLS-1$ //$NON-NLS-2$
    SLOVAKIA("SK", 703, ECurrencyCode.EUR, "sk", Messages.ECountryCode_SLOVAKIA), //$NON-NLS-1$ //$NON-NLS-2$
    BOSNIA("BA", 70, ECurrencyCode.BAM, "bs", Messages.ECountryCode_BOSNIA), //$NON-NLS-1$ //$NON-NLS-2$
    MONTENEGRO("ME", 499, ECurrencyCode.EUR, "sr", Messages.ECountryCode_MONTENEGRO), //$NON-NLS-1$ //$NON-NLS-2$
    HUNGARY("HU", 348, ECurrencyCode.HUF, "hu", Messages.ECountryCode_HUNGARY), //$NON-NLS-1$ //$NON-NLS-2$
    AUSTRIA("AT", 40, ECurrencyCode.EUR, "de", Messages.ECountryCode_AUSTRIA), //$NON-NLS-1$ //$NON-NLS-2$
    BELGIUM("BE", 56, ECurrencyCode.EUR, "nl", Messages.ECountryCode_BELGIUM), //$NON-NLS-1$ //$NON-NLS-2$
    BULGARIA("BG", 100, ECurrencyCode.EUR, "bg", Messages.ECountryCode_BULGARIA), //$NON-NLS-1$ //$NON-NLS-2$
    CHECH_REPUBLIC("CZ", 203, ECurrencyCode.CZK, "cs", Messages.ECountryCode_CHECH_REPUBLIC), //$NON-NLS-1$ //$NON-NLS-2$
    CROATIA("HR", 191, ECurrencyCode.EUR, "hr", Messages.ECountryCode_CROATIA), //$NON-NLS-1$ //$NON-NLS-2$
    DENMARK("DK", 208, ECurrencyCode.DKK, "da", Messages.ECountryCode_DENMARK), //$NON-NLS-1$ //$NON-NLS-2$
    ESTONIA("EE", 233, ECurrencyCode.EUR, "et", Messages.ECountryCode_ESTONIA), //$NON-NLS-1$ //$NON-NLS-2$
    FINLAND("FI", 246, ECurrencyCode.EUR, "fi", Messages.ECountryCode_FINLAND), //$NON-NLS-1$ //$NON-NLS-2$
    FRANCE("FR", 250, ECurrencyCode.EUR, "fr", Messages.ECountryCode_FRANCE), //$NON-NLS-1$ //$NON-NLS-2$
    GERMANY("DE", 276, ECurrencyCode.EUR, "de", Messages.ECountryCode_GERMANY), //$NON-NLS-1$ //$NON-NLS-2$
    GREAT_BRITAIN("GB", 826, ECurrencyCode.GBP, "en", Messages.ECountryCode_GREAT_BRITAIN), //$NON-NLS-1$ //$NON-NLS-2$
    IRELAND("IE", 372, ECurrencyCode.EUR, "en", Messages.ECountryCode_IRELAND), //$NON-NLS-1$ //$NON-NLS-2$
    ITALY("IT", 380, ECurrencyCode.EUR, "it", Messages.ECountryCode_ITALY), //$NON-NLS-1$ //$NON-NLS-2$
    LATVIA("LV", 428, ECurrencyCode.EUR, "lv", Messages.ECountryCode_LATVIA), //$NON-NLS-1$ //$NON-NLS-2$
    LITHUANIA("LT", 440, ECurrencyCode.EUR, "lt", Messages.ECountryCode_LITHUANIA), //$NON-NLS-1$ //$NON-NLS-2$
    LUXEMBOURG("LU", 442, ECurrencyCode.EUR, "lb", Messages.ECountryCode_LUXEMBOURG), //$NON-NLS-1$ //$NON-NLS-2$
    NETHERLANDS("NL", 528, ECurrencyCode.EUR, "nl", Messages.ECountryCode_NETHERLANDS), //$NON-NLS-1$ //$NON-NLS-2$
    POLAND("PL", 616, ECurrencyCode.PLN, "pl", Messages.ECountryCode_POLAND), //$NON-NLS-1$ //$NON-NLS-2$
    PORTUGAL("PT", 620, ECurrencyCode.EUR, "pt", Messages.ECountryCode_PORTUGAL), //$NON-NLS-1$ //$NON-NLS-2$
    ROMANIA("RO", 642, ECurrencyCode.RON, "ro", Messages.ECountryCode_ROMANIA), //$NON-NLS-1$ //$NON-NLS-2$
    SLOVENIA("SI", 705, ECurrencyCode.EUR, "sl", Messages.ECountryCode_SLOVENIA), //$NON-NLS-1$ //$NON-NLS-2$
    SPAIN("ES", 724, ECurrencyCode.EUR, "es", Messages.ECountryCode_SPAIN), //$NON-NLS-1$ //$NON-NLS-2$
    SWEDEN("SE", 752, ECurrencyCode.SEK, "sv", Messages.ECountryCode_SWEDEN), //$NON-NLS-1$ //$NON-NLS-2$
    _UNDEFINED("", 0, ECurrencyCode.EUR, "en", Messages.ECountryCode_UNDEFINED); //$NON-NLS-1$ //$NON-NLS-2$

    private final String m_abbrev;
    private final int m_numericCode;
    private final ECurrencyCode m_currency;
    private final String m_osgiLanguageCode;
    private final String m_countryName;

    ECountryCode(final String abbrev, final int numericCode, final ECurrencyCode currency, final String osgiLanguageCode,
            final String countryName) {
        m_abbrev = abbrev;
        m_numericCode = numericCode;
        m_currency = currency;
        m_osgiLanguageCode = osgiLanguageCode;
        m_countryName = countryName;
    }

    public String getCountryCodeAbbrev() {
        return m_abbrev;
    }

    public int getNumericCountryCode() {
        return m_numericCode;
    }

    public ECurrencyCode getCurrency() {
        return m_currency;
    }

    /** Language code for the program's -nl option. */
    public String getOsgiLanguageCode() {
        return m_osgiLanguageCode;
    }

    public String getCountryName() {
        return m_countryName;
    }

    /** Ireland's addresses are taken without a postal code. */
    public boolean countryHasPostalCodes() {
        return this != IRELAND;
    }

    /** The country stored under this name (as records store it), else {@link #_UNDEFINED}. */
    public static ECountryCode getCountryByLongCode(final String name) {
        for (final ECountryCode code : values()) {
            if (name != null && code.name().equalsIgnoreCase(name.trim())) {
                return code;
            }
        }
        return _UNDEFINED;
    }

    /** The country of a two-letter code such as RS or DE, else {@link #_UNDEFINED}. */
    public static ECountryCode getCountryByAbbrevCode(final String abbrev) {
        for (final ECountryCode code : values()) {
            if (code != _UNDEFINED && abbrev != null && code.m_abbrev.equalsIgnoreCase(abbrev.trim())) {
                return code;
            }
        }
        return _UNDEFINED;
    }

    /** The country by its stored name or, failing that, its two-letter code; else {@link #_UNDEFINED}. */
    public static ECountryCode getValueOfSafely(final String value) {
        final ECountryCode code = getCountryByLongCode(value);
        return code != _UNDEFINED ? code : getCountryByAbbrevCode(value);
    }
}
