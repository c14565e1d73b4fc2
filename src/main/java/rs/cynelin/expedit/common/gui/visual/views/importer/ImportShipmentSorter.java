/*
 * Orders import shipment entries for a list view by the field held in the base sorter's property
 * index. Entries whose error states for that field match are compared on the field itself, by
 * number, postal code then city, ordinal number, or case-insensitive text, and any exception there
 * is logged and counted as equal.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;

public class ImportShipmentSorter extends AbstractListViewSorter {
  public ImportShipmentSorter(EImportShipmentConnectingField defaultPropertyIndex) {
    super(defaultPropertyIndex);
  }

  /**
   * The comparison function. Returns <0, 0, or >0 depending on
   * whether e1 is lesser than, equal to, or greater than e2.
   * Entries with different field states are ordered by their state.
   *
   * @param e1 first entry to compare
   * @param e2 second entry to compare
   * @return int comparison value
   */
  public int doCompare(Object e1, Object e2) {
    ImportShipmentEntry p1 = (ImportShipmentEntry) e1;
    ImportShipmentEntry p2 = (ImportShipmentEntry) e2;
    final EImportShipmentConnectingField index = (EImportShipmentConnectingField) getPropertyIndex();
    EDataErrorState p1State = p1.getFieldState(index);
    EDataErrorState p2State = p2.getFieldState(index);
    if (p1State.equals(p2State)) {
      try {
        switch (index) {
          case NUMBER_OF_PACKETS:
            return new Integer(p1.getIntValue(index)).compareTo(p2.getIntValue(index));
          case WEIGHT: case INSURANCE_VALUE: case CASH_ON_DELIVERY_VALUE: case BILL_BASE_VALUE:
            return Double.compare(p1.getDoubleValue(index), p2.getDoubleValue(index));
          case RECEIVER_POSTAL_CODE_AND_CITY:
            // Receiver postal codes are compared as text, so "10" sorts before "9", while sender
            // codes below are compared as ints, putting 9 before 10.
            int plzCompare = (p1.getStrValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE).compareTo(
                              p2.getStrValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE)));
            if (plzCompare == 0) {
              // City only breaks a postal code tie, and ignoring case makes "beograd" and
              // "Beograd" equal.
              return p1.getStrValue(EImportShipmentConnectingField.RECEIVER_CITY).compareToIgnoreCase(
                     p2.getStrValue(EImportShipmentConnectingField.RECEIVER_CITY));
            } else {
              return plzCompare;
            }
          case SENDER_POSTAL_CODE_AND_CITY:
            int plzCompare1 = (new Integer(p1.getIntValue(EImportShipmentConnectingField.SENDER_POSTAL_CODE)).compareTo(
                                   p2.getIntValue(EImportShipmentConnectingField.SENDER_POSTAL_CODE)));
            if (plzCompare1 == 0) {
              return p1.getStrValue(EImportShipmentConnectingField.SENDER_CITY).compareToIgnoreCase(
                     p2.getStrValue(EImportShipmentConnectingField.SENDER_CITY));
            } else {
              return plzCompare1;
            }
          case ORDINAL_NR:
            return new Integer(p1.getOrdinalNr()).compareTo(p2.getOrdinalNr());
          default:
            // Every field not listed above, including single postal code or city fields, is
            // compared as case-insensitive text.
            return p1.getStrValue(index).compareToIgnoreCase(p2.getStrValue(index));
        }
      } catch (Exception e) {
        // After logging, control falls through to return 0, so a pair whose values fail to read or
        // compare keeps no order relative to each other.
        AppUtils.getLogger().logError("ImportShipmentSorter: " + e.getMessage());
      }
      return 0;
    } else {
      // Decides order only when the states differ, so the field values are never read here.
      return p1State.compareTo(p2State);
    }
  }
}
