/*
 * Holds one imported address row as text values keyed by field. It seeds every field with a
 * default and formats the values for display and import.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.datamodel.types.PostalCode;

public class ImportAddressEntry extends AbstractImportDataEntry {

	/**
	 * Constructor
	 */
	public ImportAddressEntry() {
		super();
		// Every field from getFields gets a default so that later reads find a value: "0" for
		// ordinal, postal code and COD flag, and empty text for the rest.
		for (EImportAddressConnectingField fld : EImportAddressConnectingField.getFields()) {
			switch (fld) {
			case ORDINAL_NR:
			case POSTAL_CODE:
				getFieldsMap().put(fld, "0");
				break;
			case COD_ONLY:
				getFieldsMap().put(fld, "0");
				break;
			default:
				getFieldsMap().put(fld, "");
				break;
			}
		}
	}

	@Override
	public String getFormattedField(EImportConnectingField field) {
		switch ((EImportAddressConnectingField) field) {
		case ORDINAL_NR:
			// Ordinal 3 shows as "3.".
			return String.format("%d.", getIntValue(field));
		case POSTAL_CODE:
			return getPostalCodeStringValue(field);
		case POSTAL_CODE_AND_CITY:
			// The combined column is built from the POSTAL_CODE and CITY values, with the city
			// upper-cased as in the CITY case.
			return PostalCode.getPostalCodeCityFormatted(getPostalCodeStringValue(EImportAddressConnectingField.POSTAL_CODE), getStrValue(
					EImportAddressConnectingField.CITY).toUpperCase());
		case CITY:
			return getStrValue(field).toUpperCase();
		default:
			return getStrValue(field);
		}
	}

}
