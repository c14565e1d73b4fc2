/*
 * Validates imported address rows and can repair bad postal-code/city combinations. getInputSorted
 * collects the viewer's ImportAddressEntry objects and orders them with the viewer's sorter.
 * checkForErrors walks every entry and every configured field, asks isValueAcceptable for a
 * verdict, and records NO_ERROR or ERROR on the entry. With auto-fix on, a failing combined
 * postal-code/city field is replaced by a looked-up suggestion. The viewer-wide errors flag is
 * reset at the start of each pass and raised by any failure that is left unfixed.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;

public class ImportAddressTableViewer extends AbstractImportTableViewer {

  public ImportAddressTableViewer(Composite parent, List<EImportAddressConnectingField> fieldList,
                                  int style) {
    super(parent, fieldList.toArray(new EImportConnectingField[fieldList.size()]), style);
  }

  /**
   * check input for data errors - for each input value run relevant field data type validation.
   * example city non-empty string, postal code positive integer etc.
   * 
   * @param doAutoFix
   *          bool autofix param
   */
  @Override
  public boolean checkForErrors(boolean doAutoFix) {
    List<ImportAddressEntry> input = getInputSorted();
    // A null input means the viewer holds no list, so nothing is validated and the errors flag is
    // left as it was.
    if (input == null) {
      return false;
    }

    applyEditorValue();
    // The flag is cleared only after the input check, so it reflects this pass alone.
    setErrorsInData(false);
    boolean anyChanges = false;

    for (ImportAddressEntry entry : input) {
      // check all validable fields
      for (EImportConnectingField field : getFieldList()) {
        boolean acceptable = isValueAcceptable(entry, field);
        entry.setFieldState(field, (acceptable) ? EDataErrorState.NO_ERROR : EDataErrorState.ERROR,
                            true);
        if (acceptable == false) {
          // Only the combined POSTAL_CODE_AND_CITY field can be auto-fixed; every other failing
          // field just raises the errors flag.
          if ((doAutoFix == true)
                  && (EImportAddressConnectingField.POSTAL_CODE_AND_CITY.equals(field))) {
            String formattedPLZCity = entry.getFormattedField(EImportAddressConnectingField.POSTAL_CODE_AND_CITY);
            // check if there's a suggestion for the plz/city combination
            PostalCode suggestion = getPostalCodeSuggestion(formattedPLZCity);
            // Without a suggestion the field keeps its ERROR state, and the loop moves on to the
            // entry's next field.
            if (suggestion == null) {
              setErrorsInData(true);
              continue;
            }
            entry.setFieldValue(EImportAddressConnectingField.POSTAL_CODE, suggestion.getPostalCode());
            entry.setFieldValue(EImportAddressConnectingField.CITY, suggestion.getCity());
            // The combined text from before the fix is stored against this field before its state
            // becomes AUTOFIXED; the fixed values are not re-validated in this pass.
            entry.setOriginalDisplayText(field,
                                         formattedPLZCity);

            entry.setFieldState(field, EDataErrorState.AUTOFIXED, false);
            anyChanges = true;
          } else {
            setErrorsInData(true);
          }
        }
      }
    }
    // True only when at least one auto-fix changed an entry; remaining errors are reported through
    // the errors flag, not the return value.
    return anyChanges;
  }

  @Override
  protected boolean isValueAcceptable(
          IImportDataEntry entry, EImportConnectingField field) {
    boolean acceptable = false;
    try {
      // The cast requires the field list to hold address fields; any other field type throws
      // ClassCastException, which is not caught here.
      switch ((EImportAddressConnectingField) field) {
      case POSTAL_CODE_AND_CITY: {

        /* for the default country the postal code must be a positive number and match a known city */
        ECountryCode countryCode = CountryCodeUtils.getCountryCode(entry.getFormattedField(EImportAddressConnectingField.COUNTRY_CODE));
        if (AppConfiguration.getInstance().getDefaultCountryCode() == countryCode) {
          // A non-numeric value such as "11000a" makes parseInt throw, and the value is rejected.
          // "0" parses, but fails the positive check.
          int postalCode = Integer.parseInt(entry.getFormattedField(EImportAddressConnectingField.POSTAL_CODE));
          acceptable = (postalCode > 0)
                  && (entry.getFormattedField(EImportAddressConnectingField.CITY).length() > 0)
                  && (PostalCode.getPostalCode(entry
                                                        .getFormattedField(EImportAddressConnectingField.POSTAL_CODE_AND_CITY)) != null);
        } else {
          // we have a non default country code, is a foreign address allowed?
          acceptable = DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed();
        }
        break;
      }
      case POSTAL_CODE: {
        ECountryCode postalCountryCode = CountryCodeUtils.getCountryCode(entry.getFormattedField(EImportAddressConnectingField.COUNTRY_CODE));
        if (AppConfiguration.getInstance().getDefaultCountryCode() == postalCountryCode) {
          int number = Integer.parseInt(entry.getFormattedField(field));
          acceptable = number > 0;
        } else {
          // Postal codes for other countries need only be non-empty, so "SW1A 1AA" passes.
          acceptable = entry.getFormattedField(field).length() > 0;
        }
        break;
      }
      default:
        // Fields without special rules are checked only for being present when required; optional
        // ones are always accepted.
        if (field.isRequired()) {
          acceptable = entry.getFormattedField(field).length() > 0;
        } else {
          acceptable = true;
        }
        break;
      }
    } catch (NumberFormatException ex) {
      acceptable = false;
    }
    return acceptable;
  }

  public List<ImportAddressEntry> getInputSorted() {
    List<ImportAddressEntry> entries = new ArrayList<ImportAddressEntry>();

    Object input = getInput();
    if (input == null) {
      return null;
    }

    // Only an ArrayList input is read, and elements of other types are skipped, so other
    // collection types yield an empty result.
    if (input instanceof ArrayList<?>) {
      ArrayList<?> list = (ArrayList<?>) input;
      for (Object object : list) {
        if (object instanceof ImportAddressEntry) {
          ImportAddressEntry entry = (ImportAddressEntry) object;
          entries.add(entry);
        }
      }
    }

    // sort the contents of input list
    ImportAddressEntry[] array = entries.toArray(new ImportAddressEntry[entries.size()]);
    // The viewer's sorter reorders the array in place, so the copy back keeps the sorted order.
    getSorter().sort(this, array);

    // map back into list
    List<ImportAddressEntry> sorted = new ArrayList<ImportAddressEntry>();
    for (ImportAddressEntry entry : array) {
      sorted.add(entry);
    }

    return sorted;
  }
}
