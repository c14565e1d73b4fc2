/*
 * Orders the shipment and packet rows of a list view by the column held as the superclass's
 * property index. doCompare checks the runtime type of both rows: shipment pairs go to
 * doCompareShipments, packet pairs are handled inline, and mixed or null pairs count as equal.
 * Many shipment columns are ranked by whether a service is selected, which compareByService reads
 * through ServicesManager. The constructor only hands the default column and the sorting order on
 * to the superclass.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Customer;
import e10.Packet;
import e10.Shipment;

import rs.cynelin.expedit.common.gui.types.ESortingOrder;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/**
 * Both compare methods cast getPropertyIndex() to EColumnLabelsShipment, so the property index
 * must stay of that type, as the constructor supplies it.
 */
public class ShipmentListViewSorter extends AbstractListViewSorter
{
    // ----------------------------------------------------------------
    // constructor
    // ----------------------------------------------------------------
    public ShipmentListViewSorter(EColumnLabelsShipment defaultPropertyIndex,
                                  final ESortingOrder order)
    {
        // The superclass keeps the column passed here, and each comparison reads it back through
        // getPropertyIndex.
        super(defaultPropertyIndex, order);
    }

    // ----------------------------------------------------------------
    // Methoden
    // ----------------------------------------------------------------
    @Override
    public int doCompare(final Object e1, final Object e2)
    {
        // The result stays 0 when the two objects are not both Shipments or both Packets, for
        // example a Shipment against a Packet. Because instanceof is false for null, a null row is
        // also treated as equal to anything.
        int retVal = 0;
        if ((e1 instanceof Shipment) && (e2 instanceof Shipment)) {
            final Shipment s1 = (Shipment) e1;
            final Shipment s2 = (Shipment) e2;
            retVal = doCompareShipments(s1, s2);
        } else if ((e1 instanceof Packet) && (e2 instanceof Packet)) {
            final Packet p1 = (Packet) e1;
            final Packet p2 = (Packet) e2;
            final EColumnLabelsShipment propertyIndex =
                (EColumnLabelsShipment) this.getPropertyIndex();
            switch (propertyIndex) {
                case SHIPMENT_STATUS:
                    // Invalidated packets rank after valid ones: invalidated against valid gives
                    // 1, valid against invalidated gives -1, and two packets in the same state
                    // give 0.
                    if (p1.getInvalidated() && !p2.getInvalidated()) {
                        retVal = 1;
                    } else if (!p1.getInvalidated() && p2.getInvalidated()) {
                        retVal = -1;
                    }
                    break;
                case BARCODE:
                    // The barcode column ranks packets by ordinal number in descending order. For
                    // example, ordinal 5 against 3 gives -1, so the higher number comes first.
                    if (p1.getOrdinalNr() > p2.getOrdinalNr()) {
                        retVal = -1;
                    } else if (p1.getOrdinalNr() < p2.getOrdinalNr()) {
                        retVal = 1;
                    }
                    break;
                case RECEIVER:
                    // The receiver column for packets compares the global ordinal number as text,
                    // ignoring case. Character-wise comparison puts "10" before "9".
                    retVal = p1.getGlobalOrdinalNr().compareToIgnoreCase(
                        p2.getGlobalOrdinalNr());
                    break;
                // Any other column leaves two packets equal.
                default:
                    break;
            }
        }
        return retVal;
    }

    /**
     * Vergleich zweier Sendungsobjekte
     * 
     * @param s1 Objekt 1
     * @param s2 Objekt 2
     * @return Vergleichswert
     */
    protected int doCompareShipments(final Shipment s1, final Shipment s2)
    {
        int retVal = 0;
        // A null shipment leaves the result at 0. doCompare never passes null, but this protected
        // method can also be called directly by subclasses.
        if ((s1 != null) && (s2 != null)) {
            // Receiver and shipper are read for every column, but only the receiver and sender
            // columns call methods on them. Those columns therefore need both shipments to carry a
            // receiver and a shipper.
            final Customer r1 = s1.getReceiver();
            final Customer r2 = s2.getReceiver();
            final Customer snd1 = s1.getShipper();
            final Customer snd2 = s2.getShipper();
            final EColumnLabelsShipment propertyIndex =
                (EColumnLabelsShipment) this.getPropertyIndex();
            switch (propertyIndex) {
                case VEHICLE_ID:
                    // Equal vehicle UIDs give 0 directly; otherwise the boxed Integer comparison
                    // gives -1 or 1, e.g. 3 against 7 gives -1.
                    if (s1.getVehicleUID() == s2.getVehicleUID()) {
                        retVal = 0;
                    } else {
                        retVal = (new Integer(s1.getVehicleUID())).compareTo(s2.getVehicleUID());
                    }
                    break;
                case SHIPMENT_STATUS:
                    // The status column has three levels. Non-expedited shipments come before
                    // expedited ones. Two expedited shipments are ranked by tracking status code,
                    // ignoring case. Two non-expedited shipments put unprinted before printed, and
                    // then rank by pickup order selection, with unselected first.
                    if (s1.getExpedited() && !s2.getExpedited()) {
                        retVal = 1;
                    } else if (!s1.getExpedited() && s2.getExpedited()) {
                        retVal = -1;
                    } else {
                        if (s1.getExpedited()) {
                            // Statuscodes vergleichen
                            retVal = s1.getTtStatusCode().compareToIgnoreCase(s2.getTtStatusCode());
                        } else if (s1.getPrinted() && !s2.getPrinted()) {
                            retVal = 1;
                        } else if (!s1.getPrinted() && s2.getPrinted()) {
                            retVal = -1;
                        } else {
                            retVal = this.compareByService(s1, s2, EServiceCode.PICKUP_ORDER);
                        }
                    }
                    break;
                case DATETIME_FULL:
                case DATETIME_SHORT:
                    // The full and short date columns both rank by the last-modified date.
                    retVal = s1.getDateLastModified().compareTo(s2.getDateLastModified());
                    break;
                case REFERENCE_1:
                    retVal = s1.getReference1().compareToIgnoreCase(s2.getReference1());
                    break;
                case REFERENCE_2:
                    retVal = s1.getReference2().compareToIgnoreCase(s2.getReference2());
                    break;
                case REFERENCE_3:
                    retVal = s1.getReference3().compareToIgnoreCase(s2.getReference3());
                    break;
                case MERCHANDISE_TYPE:
                    // The merchandise type column ranks by the shipment's remark text.
                    retVal = s1.getRemark().compareToIgnoreCase(s2.getRemark());
                    break;
                case BILLING_UNIT_ABBR:
                    // Both billing base types are mapped through getValueOfSafely. Enum compareTo
                    // then ranks them by declaration order in EBillingOption, not alphabetically.
                    final EBillingOption bo1 = EBillingOption.getValueOfSafely(s1.getBillBaseType());
                    final EBillingOption bo2 = EBillingOption.getValueOfSafely(s2.getBillBaseType());
                    retVal = bo1.compareTo(bo2);
                    break;
                case BILLING_VALUE:
                    // Double.compare gives a total order: NaN ranks above every other value and
                    // -0.0 below 0.0.
                    retVal = Double.compare(s1.getBillBaseValue(), s2.getBillBaseValue());
                    break;
                case NUMBER_OF_PARCELS:
                    if (s1.getNumberOfCollis() == s2.getNumberOfCollis()) {
                        retVal = 0;
                    } else {
                        // This follows the same pattern as the vehicle column: equal parcel counts
                        // give 0, otherwise the boxed Integer comparison decides.
                        retVal = new Integer(s1.getNumberOfCollis()).compareTo(s2.getNumberOfCollis());
                    }
                    break;
                case COD_AMOUNT:
                    // Double.compareTo ranks the same way as Double.compare, including NaN and
                    // signed zero.
                    retVal = (new Double(s1.getCashOnDeliveryValue())).compareTo(s2.getCashOnDeliveryValue());
                    break;
                case RECEIVER:
                case RECEIVER_ALLDATA:
                    // Both receiver columns rank by the receiver name alone, ignoring case.
                    retVal = r1.getName().compareToIgnoreCase(r2.getName());
                    break;
                case RECEIVER_ADDRESS:
                    retVal = r1.getAddress().compareToIgnoreCase(r2.getAddress());
                    break;
                case RECEIVER_PLZ:
                    retVal = r1.getPostalCode().compareToIgnoreCase(r2.getPostalCode());
                    break;
                case RECEIVER_CITY:
                    retVal = r1.getCity().compareToIgnoreCase(r2.getCity());
                    break;
                case RECEIVER_COUNTRY:
                    // Country codes are mapped to country names and compared by name. The order
                    // therefore follows the displayed name rather than the code.
                    retVal = ECountryCode.getValueOfSafely(r1.getCountryCode()).getCountryName().compareToIgnoreCase(
                        ECountryCode.getValueOfSafely(r2.getCountryCode()).getCountryName());
                    break;
                case RECEIVER_CONTACT_PERSON:
                    retVal = r1.getContactPerson().compareToIgnoreCase(r2.getContactPerson());
                    break;
                case RECEIVER_PHONE:
                    retVal = r1.getPhoneNr().compareToIgnoreCase(r2.getPhoneNr());
                    break;
                case RECEIVER_MOBILE_PHONE:
                    retVal = r1.getGsmTel().compareToIgnoreCase(r2.getGsmTel());
                    break;
                case PERSONAL_DELIVERY_NAME:
                    retVal = s1.getPersonalDeliveryName().compareToIgnoreCase(s2.getPersonalDeliveryName());
                    break;
                case TT_RECIPIENT_NAME:
                    retVal = s1.getTtRecipientName().compareToIgnoreCase(s2.getTtRecipientName());
                    break;
                case TT_LASTCHECK:
                    // Tracking check and delivery dates use the natural ordering of whatever type
                    // the getters return.
                    retVal = s1.getTtLastCheck().compareTo(s2.getTtLastCheck());
                    break;
                case TT_DELYDATE:
                    retVal = s1.getTtDelyDate().compareTo(s2.getTtDelyDate());
                    break;
                case TT_WEIGHT:
                    // Equal weights give 0 directly; otherwise the Double comparison decides.
                    if (s1.getTtWeight() == s2.getTtWeight()) {
                        retVal = 0;
                    } else {
                        retVal = (new Double(s1.getTtWeight())).compareTo(s2.getTtWeight());
                    }
                    break;
                case SVC_PICKUP_ORDER:
                    retVal = this.compareByService(s1, s2, EServiceCode.PICKUP_ORDER);
                    break;
                case SVC_PAYMENT:
                    // Payment is ranked by the first service that differs, checked in this order:
                    // payment by receiver, payment by sender, cash prepaid. For example, if
                    // neither shipment has receiver payment and only s1 has sender payment, the
                    // result is 1.
                    final int pay_rcv = this.compareByService(s1, s2, EServiceCode.PAYMENT_BY_RECEIVER);
                    if (pay_rcv == 0) {
                        final int pay_snd = this.compareByService(s1, s2, EServiceCode.PAYMENT_BY_SENDER);
                        if (pay_snd == 0) {
                            final int pay_prepaid = this.compareByService(s1, s2, EServiceCode.CASH_PREPAID);
                            retVal = pay_prepaid;
                        } else {
                            retVal = pay_snd;
                        }
                    } else {
                        retVal = pay_rcv;
                    }
                    break;
                case SVC_PERSONAL_DELIVERY:
                    retVal = this.compareByService(s1, s2, EServiceCode.PERSONAL_DELIVERY);
                    break;
                case SVC_EXTRA_INSURANCE:
                    retVal = this.compareByService(s1, s2, EServiceCode.EXTRA_INSURANCE);
                    break;
                case EXTRA_INSURANCE_AMOUNT:
                    retVal = (new Double(s1.getInsuranceValue())).compareTo(s2.getInsuranceValue());
                    break;
                case SVC_DELIVERY:
                    // Delivery is ranked the same way, by the first differing service in this
                    // order: standard, until 13:00, express before, express after. Shipments that
                    // agree on all four give 0.
                    final int dely_std = this.compareByService(s1, s2, EServiceCode.STANDARD);
                    if (dely_std == 0) {
                        final int dely_13 = this.compareByService(s1, s2, EServiceCode.UNTIL_1300);
                        if (dely_13 == 0) {
                            final int dely_before =
                                this.compareByService(s1, s2, EServiceCode.EXPRESS_XP_BEFORE);
                            if (dely_before == 0) {
                                retVal = this.compareByService(s1, s2, EServiceCode.EXPRESS_XP_AFTER);
                            } else {
                                retVal = dely_before;
                            }
                        } else {
                            retVal = dely_13;
                        }
                    } else {
                        retVal = dely_std;
                    }
                    break;
                case SVC_DELIVERY_ON_SATURDAY:
                    retVal = this.compareByService(s1, s2, EServiceCode.DELIVERY_ON_SATURDAY);
                    break;
                case SVC_DOCUMENT_COLLECTION:
                    retVal = this.compareByService(s1, s2, EServiceCode.DOCUMENT_COLLECTION);
                    break;
                case SVC_DROPBOX_DELIVERY:
                    retVal = this.compareByService(s1, s2, EServiceCode.DROPBOX_DELIVERY);
                    break;
                case SVC_PARCEL_SHOP:
                    retVal = this.compareByService(s1, s2, EServiceCode.PARCEL_SHOP);
                    break;
                case SVC_CASH_ON_DELIVERY:
                    retVal = this.compareByService(s1, s2, EServiceCode.CASH_ON_DELIVERY);
                    break;
                case SENDER:
                case SENDER_ALLDATA:
                    // Every sender column first separates shipments by pickup order selection,
                    // with unselected first. The sender field is compared, ignoring case, only
                    // when both shipments agree on pickup order.
                    final int sndC1 = this.compareByService(s1, s2, EServiceCode.PICKUP_ORDER);
                    if (sndC1 == 0) {
                        retVal = snd1.getName().compareToIgnoreCase(snd2.getName());
                    } else {
                        retVal = sndC1;
                    }
                    break;
                case SENDER_ADDRESS:
                    // Same pickup-order precedence as the sender name, applied to the sender
                    // address.
                    final int sndC2 = this.compareByService(s1, s2, EServiceCode.PICKUP_ORDER);
                    if (sndC2 == 0) {
                        retVal = snd1.getAddress().compareToIgnoreCase(snd2.getAddress());
                    } else {
                        retVal = sndC2;
                    }
                    break;
                case SENDER_PLZ:
                    final int sndC3 = this.compareByService(s1, s2, EServiceCode.PICKUP_ORDER);
                    if (sndC3 == 0) {
                        retVal = snd1.getPostalCode().compareToIgnoreCase(snd2.getPostalCode());
                    } else {
                        retVal = sndC3;
                    }
                    break;
                case SENDER_CITY:
                    final int sndC4 = this.compareByService(s1, s2, EServiceCode.PICKUP_ORDER);
                    if (sndC4 == 0) {
                        retVal = snd1.getCity().compareToIgnoreCase(snd2.getCity());
                    } else {
                        retVal = sndC4;
                    }
                    break;
                case SENDER_COUNTRY:
                    // As for the receiver country, sender countries are compared by the country
                    // name mapped from the code.
                    final int sndC5 = this.compareByService(s1, s2, EServiceCode.PICKUP_ORDER);
                    if (sndC5 == 0) {
                        retVal =
                            ECountryCode.getValueOfSafely(snd1.getCountryCode()).getCountryName().compareToIgnoreCase(
                                ECountryCode.getValueOfSafely(snd2.getCountryCode()).getCountryName());
                    } else {
                        retVal = sndC5;
                    }
                    break;
                // The barcode column has no shipment-level comparison here, so shipments stay
                // equal under it, as under any column not listed.
                case BARCODE:
                default:
                    break;

            }
        }
        return retVal;
    }

    /**
     * Vergleich zweier Sendungsobjekte auf einen bestimmten Service.
     * 
     * @param s1 Sendungsobjekt 1
     * @param s2 Sendungsobjekt 2
     * @param svcCode Code des Dienstes, auf den die Objekte geprüft werden sollen
     * @return Vergleichswert
     */
    private int compareByService(final Shipment s1, final Shipment s2, final EServiceCode svcCode)
    {
        // Both flags come from ServicesManager.isServiceSelected for the same service code.
        final boolean s1Val = ServicesManager.isServiceSelected(s1, svcCode);
        final boolean s2Val = ServicesManager.isServiceSelected(s2, svcCode);
        // Boolean compareTo ranks false before true. A shipment without the service gives -1
        // against one with it, and equal flags give 0.
        return (new Boolean(s1Val)).compareTo(s2Val);
    }
}
