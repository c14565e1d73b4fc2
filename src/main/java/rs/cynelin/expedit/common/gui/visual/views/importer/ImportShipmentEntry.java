/*
 * Holds one imported shipment row as field-to-text entries and renders each field as display text.
 * The constructor seeds each field returned by getFields with a default, so that every later
 * lookup finds a value. getFormattedField then picks a rendering for each field kind. It uses the
 * value getters inherited from AbstractImportDataEntry to do so.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ImportShipmentEntry extends AbstractImportDataEntry
{
  public ImportShipmentEntry()
  {
    for (EImportShipmentConnectingField fld : EImportShipmentConnectingField.getFields())
    {
      switch (fld)
      {
        // The ordinal and both postal codes start as "0" and every other field starts as empty
        // text.
        case ORDINAL_NR:
        case RECEIVER_POSTAL_CODE:
        case SENDER_POSTAL_CODE:
        {
          getFieldsMap().put(fld, "0");
          break;
        }
        default:
        {
          getFieldsMap().put(fld, "");
        }
      }
    }
  }

  @Override
  public String getFormattedField(EImportConnectingField field)
  {
    switch ((EImportShipmentConnectingField) field)
    {
      case ORDINAL_NR:
        // An ordinal of 7 renders as "7.".
        return String.format("%d.", getIntValue(field));
      case CASH_ON_DELIVERY_VALUE:
      case WEIGHT:
      case INSURANCE_VALUE:
      case BILL_BASE_VALUE:
      {
        double doubleValue = getDoubleValue(field);
        // A NaN value renders as empty text. Any other value gets two decimals, so 12.5 becomes
        // "12.50", with the default locale's decimal separator.
        if (Double.isNaN(doubleValue))
          return "";
        else
          return String.format("%.2f", doubleValue);
      }
      case RECEIVER_PHONE:
      case RECEIVER_FAX:
      case RECEIVER_GSM_TEL:
      case SENDER_PHONE:
      case SENDER_FAX:
      case SENDER_GSM_TEL:
      {
        // Phone numbers pass through unchanged unless the workspace is configured for this
        // customer. Only in that case are they reduced to digits.
        if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
        {
          return getStrValue(field);
        }
        else
        {
          // keep only digits, preserving a leading '+'
          String str = getStrValue(field, false).trim();
          if (str.length() > 0)
          {
            // For example, " +387 61-123 " becomes "+38761123". A lone "+" fails the length check,
            // so it falls through and is reduced to "".
            if ((str.charAt(0) == '+') && (str.length() > 1))
            {
              String sub = str.substring(1);
              return "+" + sub.replaceAll("\\D", "");
            }
            else
            {
              return str.replaceAll("\\D", "");
            }
          }
          else
          {
            return str;
          }
        }
      }
      case REFERENCE_NR_1:
      {
        boolean isReference1PerParcel = DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile().getEditorShipmentReference1PerParcel();
        return getStrValue(field, !isReference1PerParcel);
      }
      case RECEIVER_CITY:
      case SENDER_CITY:
        return getStrValue(field).toUpperCase();
      // The combined fields are built from the separate postal code and city entries. The city is
      // uppercased, as it is when shown on its own.
      case SENDER_POSTAL_CODE_AND_CITY:
        return PostalCode.getPostalCodeCityFormatted(getPostalCodeStringValue(EImportShipmentConnectingField.SENDER_POSTAL_CODE), getStrValue(EImportShipmentConnectingField.SENDER_CITY).toUpperCase());
      case RECEIVER_POSTAL_CODE_AND_CITY:
        return PostalCode.getPostalCodeCityFormatted(getPostalCodeStringValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE), getStrValue(EImportShipmentConnectingField.RECEIVER_CITY).toUpperCase());
      case RECEIVER_POSTAL_CODE:
      case SENDER_POSTAL_CODE:
        return getPostalCodeStringValue(field);
      default:
        return getStrValue(field);
    }
  }
}
