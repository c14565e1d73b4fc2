/*
 * Looks up per-destination COD and insurance limits in a two-level table keyed first by the
 * application's default country and then by target country. The table is built once at class load.
 * Both getValueLimits and setValueLimits pick the inner map through AppConfiguration's default
 * country code, so they only act when that code is SLOVAKIA or BOSNIA. Each instance is an
 * immutable triple in which NaN marks a limit that does not apply.
 */
package rs.cynelin.expedit.common.gui.types;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Data structure holding currency value limit data:<br>
 * -COD limit - expressed in both EUR and LocalCurrency<br>
 * -insurance limit - expressed in EUR<br>
 * in target countries<br>
 * A value of Double.NaN means the limit is not applicable or unknown for the target country.
 */
public class CurrencyValueLimit {

	private final double m_codLimitEur, m_codLimitLocalCurrency, m_insuranceLimitEur;
	/**
	 * The outer key is the default country and the inner key is the target country; setValueLimits
	 * changes the inner maps at runtime.
	 */
	private static final Map<ECountryCode, Map<ECountryCode, CurrencyValueLimit>> PROPERTIES = new HashMap<ECountryCode, Map<ECountryCode, CurrencyValueLimit>>();

	static {
		HashMap<ECountryCode, CurrencyValueLimit> mapSK = new HashMap<ECountryCode, CurrencyValueLimit>();
		{
			// Arguments are COD in EUR, COD in local currency and insurance in EUR; for example,
			// the Czech Republic entry allows COD up to 3300 EUR or 100000 local and insurance up
			// to 1300 EUR.
			mapSK.put(ECountryCode.SLOVAKIA, new CurrencyValueLimit(5000, Double.NaN, 33000));
			mapSK.put(ECountryCode.CHECH_REPUBLIC, new CurrencyValueLimit(3300, 100000, 1300));
			mapSK.put(ECountryCode.HUNGARY, new CurrencyValueLimit(3300, 1000000, 1300));
			mapSK.put(ECountryCode.AUSTRIA, new CurrencyValueLimit(3300, Double.NaN, 1300));
			mapSK.put(ECountryCode.GERMANY, new CurrencyValueLimit(3300, Double.NaN, 1300));
			mapSK.put(ECountryCode.POLAND, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.ROMANIA, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.SLOVENIA, new CurrencyValueLimit(3300, Double.NaN, 1300));
			mapSK.put(ECountryCode.CROATIA, new CurrencyValueLimit(3300, 25000, 1300));
			mapSK.put(ECountryCode.BULGARIA, new CurrencyValueLimit(3300, 6400, 1300));
			mapSK.put(ECountryCode.BELGIUM, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.NETHERLANDS, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.LUXEMBOURG, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.FRANCE, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.GREAT_BRITAIN, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.ITALY, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.SPAIN, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.PORTUGAL, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			mapSK.put(ECountryCode.IRELAND, new CurrencyValueLimit(Double.NaN, Double.NaN, 1300));
			PROPERTIES.put(ECountryCode.SLOVAKIA, mapSK);
		}
		HashMap<ECountryCode, CurrencyValueLimit> mapBA = new HashMap<ECountryCode, CurrencyValueLimit>();
		{
			// Only the local-currency COD limit is set, from the client configuration's SDS limit
			// read once at class load, so AppConfiguration must be ready then and later changes to
			// that setting are not seen.
			mapBA.put(ECountryCode.BOSNIA,
				new CurrencyValueLimit(Double.NaN, AppConfiguration.getInstance().getClientAppConfiguration().getSdsLimit(), Double.NaN));
			PROPERTIES.put(ECountryCode.BOSNIA, mapBA);
		}
	}

	/**
	 * Returns null when the default country has no table or the target has no entry, e.g. default
	 * SLOVAKIA with target BOSNIA yields null, so callers must check for null as well as NaN
	 * fields.
	 */
	public static CurrencyValueLimit getValueLimits(ECountryCode countryCode) {
		ECountryCode code = AppConfiguration.getInstance().getDefaultCountryCode();
		Map<ECountryCode, CurrencyValueLimit> map = PROPERTIES.get(code);
		if (map != null) {
			return map.get(countryCode);
		}
		return null;
	}
	
	/**
	 * A null limit removes the entry, so later lookups return null; a null country, or a default
	 * country without a table, leaves everything unchanged. Changes live only in the static map.
	 */
	public static void setValueLimits(ECountryCode countryCode, CurrencyValueLimit currencyValueLimit) {
		if(countryCode == null){
			return;
		}
		ECountryCode code = AppConfiguration.getInstance().getDefaultCountryCode();
		Map<ECountryCode, CurrencyValueLimit> map = PROPERTIES.get(code);
		if (map != null) {
			if(currencyValueLimit == null){
				map.remove(countryCode);
			}else{
				map.put(countryCode, currencyValueLimit);
			}
		}
	}

	/**
	 * Values are stored as given, with no range check.
	 */
	public CurrencyValueLimit(double codLimitEur, double codLimitLocalCurrency, double insuranceLimitEur) {
		m_codLimitEur = codLimitEur;
		m_codLimitLocalCurrency = codLimitLocalCurrency;
		m_insuranceLimitEur = insuranceLimitEur;
	}

	public double getCodLimitEur() {
		return m_codLimitEur;
	}

	public double getCodLimitLocalCurrency() {
		return m_codLimitLocalCurrency;
	}

	public double getInsuranceLimitEur() {
		return m_insuranceLimitEur;
	}

}
