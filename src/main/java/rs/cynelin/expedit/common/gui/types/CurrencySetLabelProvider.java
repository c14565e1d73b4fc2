package rs.cynelin.expedit.common.gui.types;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * {@link LabelProvider} for list of {@link CurrencySet} labels
 *
 */
public class CurrencySetLabelProvider extends LabelProvider {

	/**
	 * The element must be a CurrencySet with a non-null currency code; anything else throws at the
	 * cast or the call.
	 */
	@Override
	public String getText(final Object p_element) {
		//*** take item as currency set
		CurrencySet colCsPrices = (CurrencySet) p_element;
		//*** return currency code preformatted label
		return colCsPrices.getCurrencyCode().getLabel();
	}

}
