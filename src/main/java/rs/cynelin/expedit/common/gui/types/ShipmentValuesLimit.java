/*
 * Holds fixed limits for cash on delivery (COD), local-currency COD, insurance and shipment
 * weight, in a static table keyed first by origin country and then by destination country. The
 * origin is never passed in: both static methods read the app's default country code from
 * AppConfiguration and work only on that country's inner map. getValueLimits reads an entry, and
 * setValueLimits replaces or removes one at run time. Entries are immutable value objects.
 */
package rs.cynelin.expedit.common.gui.types;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class ShipmentValuesLimit {
	
	/**
	 * All four limits are final and set only by the constructor; the table uses Double.NaN where a
	 * pair has no value, and because NaN compares false with every number, callers must test these
	 * with Double.isNaN.
	 */
	private final double m_codLimitEur;
	private final double m_codLimitLocalCurrency;
	private final double m_insuranceLimitEur;
	private final double m_shipmentWeightLimit;

	/**
	 * The outer key is the origin (default) country and the inner key the destination; only
	 * SLOVAKIA and BOSNIA get inner maps, so any other default country finds no limits at all.
	 */
	private static final Map<ECountryCode,Map<ECountryCode, ShipmentValuesLimit>> PROPERTIES = new HashMap<ECountryCode,Map<ECountryCode,ShipmentValuesLimit>>();
	
	static{
		Map<ECountryCode,ShipmentValuesLimit> mapSK = new HashMap<ECountryCode,ShipmentValuesLimit>();
		// Arguments follow constructor order (COD, local-currency COD, insurance, weight), so for
		// example HUNGARY below gets 3300, 1000000, 1300 and NaN for weight.
		mapSK.put(ECountryCode.SLOVAKIA, new ShipmentValuesLimit(5000d, Double.NaN, 33000d, Double.NaN));
		mapSK.put(ECountryCode.CHECH_REPUBLIC, new ShipmentValuesLimit(3300d, 100000d, 1300d, 35d));
		mapSK.put(ECountryCode.HUNGARY, new ShipmentValuesLimit(3300d, 1000000d, 1300d, Double.NaN));
		mapSK.put(ECountryCode.AUSTRIA, new ShipmentValuesLimit(3300d, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.GERMANY, new ShipmentValuesLimit(3300d, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.POLAND, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.ROMANIA, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.SLOVENIA, new ShipmentValuesLimit(3300d, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.CROATIA, new ShipmentValuesLimit(3300d, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.BULGARIA, new ShipmentValuesLimit(3300d, 6400d, 1300d, Double.NaN));
		mapSK.put(ECountryCode.BELGIUM, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.NETHERLANDS, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.LUXEMBOURG, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.FRANCE, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.GREAT_BRITAIN, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.ITALY, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.SPAIN, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.PORTUGAL, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.IRELAND, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, Double.NaN));
		mapSK.put(ECountryCode.DENMARK, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, 35d));
		mapSK.put(ECountryCode.FINLAND, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, 35d));
		mapSK.put(ECountryCode.SWEDEN, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, 35d));
		mapSK.put(ECountryCode.ESTONIA, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, 35d));
		mapSK.put(ECountryCode.LATVIA, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, 35d));
		mapSK.put(ECountryCode.LITHUANIA, new ShipmentValuesLimit(Double.NaN, Double.NaN, 1300d, 35d));
		PROPERTIES.put(ECountryCode.SLOVAKIA,  mapSK);
		
		Map<ECountryCode,ShipmentValuesLimit> mapBA = new HashMap<ECountryCode,ShipmentValuesLimit>();
		// This value is read from the client configuration once, when the class is first loaded,
		// so AppConfiguration must be initialised before first use and later changes to that
		// setting are not seen here.
		mapBA.put(ECountryCode.BOSNIA, new ShipmentValuesLimit(Double.NaN, AppConfiguration.getInstance().getClientAppConfiguration().getSdsLimit(), Double.NaN, Double.NaN));
		PROPERTIES.put(ECountryCode.BOSNIA,  mapBA);
		
	}
	
	/**
	 * Example: with default SLOVAKIA and argument HUNGARY it returns the (3300, 1000000, 1300,
	 * NaN) entry; with default BOSNIA and HUNGARY the inner map has no such key, so it returns
	 * null, as it does for any default country without an inner map.
	 */
	public static ShipmentValuesLimit getValueLimits(ECountryCode countryCode){
		ECountryCode code= AppConfiguration.getInstance().getDefaultCountryCode();
		Map<ECountryCode, ShipmentValuesLimit> map = PROPERTIES.get(code);
		return map != null ? map.get(countryCode) : null;
	}

	/**
	 * A null country is ignored and a null limit removes the destination; if the default country
	 * has no inner map, nothing is stored, so this cannot add limits for a new origin country.
	 */
	public static void setValueLimits(ECountryCode countryCode, ShipmentValuesLimit shipmentValuesLimit) {
		if(countryCode == null){
			return;
		}
		
		ECountryCode code= AppConfiguration.getInstance().getDefaultCountryCode();
		Map<ECountryCode, ShipmentValuesLimit> map = PROPERTIES.get(code);
		if(map != null){
			if(shipmentValuesLimit == null){
				map.remove(countryCode);
			}else{
				map.put(countryCode, shipmentValuesLimit);
			}
		}
		
	}

	/**
	 * No checks are made, so NaN or negative values are stored as given.
	 */
	public ShipmentValuesLimit(double codLimitEur, double codLimitLocalCurrency, double insuranceLimitEur, double shipmentWeightLimit) {
		m_codLimitEur = codLimitEur;
		m_codLimitLocalCurrency = codLimitLocalCurrency;
		m_insuranceLimitEur = insuranceLimitEur;
		m_shipmentWeightLimit = shipmentWeightLimit;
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
	
	public double getShipmentWeightLimit() {
		return m_shipmentWeightLimit;
	}
}
