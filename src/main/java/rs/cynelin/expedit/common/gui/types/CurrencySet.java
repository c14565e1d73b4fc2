package rs.cynelin.expedit.common.gui.types;

import rs.cynelin.expedit.datamodel.types.ECurrencyCode;

/**
 * <strong>CurrencySet</strong> is a tuple containing minimal value, maximal value and {@link ECurrencyCode} for
 * displaying particular amount of money in particular currency.
 *
 */
public class CurrencySet {

	/**
	 * Minimal value of interval
	 */
	private final double m_minValue;
	
	/**
	 * Maximal value of interval
	 */
	private final double m_maxValue;
	
	/**
	 * Currency code to display values in pair
	 */
	private final ECurrencyCode m_currencyCode;
	

	/**
	 * Instantiates the class
	 * @param p_minValue
	 * @param p_maxValue
	 * @param p_currencyCode
	 */
	public CurrencySet(final double p_minValue, final double p_maxValue, final ECurrencyCode p_currencyCode) {
		// Values are stored as given: min is not checked against max, and the currency code may be
		// null. All fields are final, so the tuple never changes after construction.
		m_minValue = p_minValue;
		m_maxValue = p_maxValue;
		m_currencyCode = p_currencyCode;
	}

	/**
	 * Returns min {@link Double} value of the interval
	 * @return
	 */
	public double getMinValue() {
		return m_minValue;
	}

	/**
	 * Returns max {@link Double} value of the interval
	 * @return
	 */
	public double getMaxValue() {
		return m_maxValue;
	}

	/**
	 * @see #m_currencyCode
	 * @return
	 */
	public ECurrencyCode getCurrencyCode() {
		return m_currencyCode;
	}

}
