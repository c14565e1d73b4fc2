/*
 * Orders import address rows for the column chosen as the sort property. Rows whose field states
 * differ are ordered by state first. Rows with equal states are compared by value: ordinal number
 * as an integer, postal code then city for the combined column, and case-insensitive text for all
 * other fields.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;

/**
 * Comparator for sorting {@link ImportAddressEntry}
 */
public class ImportAddressSorter extends AbstractListViewSorter {

	/**
	 * Constructor
	 * 
	 * @param defaultPropertyIndex
	 *            the default property index
	 */
	public ImportAddressSorter(
			final EImportAddressConnectingField defaultPropertyIndex) {
		super(defaultPropertyIndex);
	}

	@Override
	public int doCompare(final Object e1, final Object e2) {
		final ImportAddressEntry p1 = (ImportAddressEntry) e1;
		final ImportAddressEntry p2 = (ImportAddressEntry) e2;
		final EImportAddressConnectingField index = (EImportAddressConnectingField) getPropertyIndex();
		final EDataErrorState p1State = p1.getFieldState(index);
		final EDataErrorState p2State = p2.getFieldState(index);
		// Values are compared only when both rows share the same state for this field; otherwise
		// the state decides.
		if (p1State.equals(p2State)) {
			try {
				int compareToIgnoreCase;
				switch (index) {
				case ORDINAL_NR:
					// Compared as integers, so ordinal 9 sorts before 10, which a text comparison
					// would reverse.
					return new Integer(p1.getOrdinalNr())
							.compareTo(p2.getOrdinalNr());
				case POSTAL_CODE_AND_CITY:
					final int plzCompare = p1
							.getStrValue(
									EImportAddressConnectingField.POSTAL_CODE)
							.compareToIgnoreCase(
									p2
											.getStrValue(EImportAddressConnectingField.POSTAL_CODE));
					// Example: "11000 Beograd" against "11000 Novi Sad" has equal postal codes, so
					// the city text decides.
					if (plzCompare == 0) {// if postal codes are equals compare
											// cities
						return p1.getStrValue(
								EImportAddressConnectingField.CITY)
								.compareToIgnoreCase(
										p2
												.getStrValue(EImportAddressConnectingField.CITY));
					}
					return plzCompare;
				case POSTAL_CODE:
					final String strValue1 = p1.getStrValue(index);
					final String strValue2 = p2.getStrValue(index);
					return strValue1.compareToIgnoreCase(strValue2);
				default:
					compareToIgnoreCase = p1.getStrValue(index)
							.compareToIgnoreCase(p2.getStrValue(index));
					break;
				}
				return compareToIgnoreCase;
			} catch (final Exception e) {
				// Any exception, such as one from a null string value, is logged and the two rows
				// are treated as equal.
				AppUtils.getLogger().logError(
						"ImportAddressSorter: " + e.getMessage());
				return 0;
			}
		}
		// Enum compareTo orders states by their declaration order.
		return p1State.compareTo(p2State);
	}
}
