/*
 * Orders shipments for printing. Shipments with the EXPRESS_DOCUMENT_BA service come first,
 * ordered among themselves by their express document format. Ties are then broken by the tracking
 * code base number of a parcel, in the same way as the barcode comparator. compare calls
 * compareServices first and looks at parcels only when that returns 0.
 */
package rs.cynelin.expedit.common.gui.types;

import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.util.Comparator;

import rs.cynelin.expedit.datamodel.types.EServiceCode;

public class ShipmentPrintSortComparator_BA implements Comparator<Shipment> {
    
    /**
     * True skips invalidated parcels when picking the parcel whose code is compared; the
     * no-argument constructor passes true.
     */
    private final boolean m_skipInvalidatedParcels;

    public ShipmentPrintSortComparator_BA(boolean skipInvalidatedParcels) {
        m_skipInvalidatedParcels = skipInvalidatedParcels;
    }

    public ShipmentPrintSortComparator_BA() {
        this(true);
    }

    @Override
    public int compare(Shipment s1, Shipment s2) {
        int serviceComparison = compareServices(s1, s2);
        if (serviceComparison != 0) {
            return serviceComparison;
        }

        Packet[] p1 = s1.getPacketsArray();
        Packet[] p2 = s2.getPacketsArray();
        
        if (p1 == null || p1.length == 0) {
            return (p2 == null || p2.length == 0) ? 0 : -1;
        }
        if (p2 == null || p2.length == 0) {
            return 1;
        }
        try {
            if (m_skipInvalidatedParcels) {
                Integer nr1 = null;
                Integer nr2 = null;
                for (int i = 0; i < p1.length; i++) {
                    if (!p1[i].getInvalidated()) {
                        nr1 = Integer.parseInt(p1[i].getTrackingCodeBase());
                        break;
                    }
                }
                for (int i = 0; i < p2.length; i++) {
                    if (!p2[i].getInvalidated()) {
                        nr2 = Integer.parseInt(p2[i].getTrackingCodeBase());
                        break;
                    }
                }
                // If either shipment lacks a valid parcel, both missing gives 0 (the reference
                // test is true only when both are null); otherwise the shipment without a code
                // sorts first. Unlike the barcode comparator, both codes are parsed before this
                // test.
                if (nr1 == null || nr2 == null) {
                    return nr1 == nr2 ? 0 : (nr1 == null ? -1 : 1);
                }
                return nr1.compareTo(nr2);
            }
            else {
                Integer nr1 = Integer.parseInt(p1[0].getTrackingCodeBase());
                Integer nr2 = Integer.parseInt(p2[0].getTrackingCodeBase());
                return nr1.compareTo(nr2);
            }
        }
        catch (NumberFormatException nfe) {
            // A non-numeric code makes the pair equal at this step, which is reached only after
            // the service order has tied.
            return 0;
        }
    }

    /**
     * Gives a negative value when only s1 has EXPRESS_DOCUMENT_BA, because b2.compareTo(b1)
     * reverses Boolean's false-before-true order. For s1 with the service and s2 without,
     * FALSE.compareTo(TRUE) gives -1. Both service arrays are iterated directly, so neither may be
     * null.
     */
    private int compareServices(Shipment s1, Shipment s2) {
        ShipmentService[] services1 = s1.getShipmentServicesArray();
        ShipmentService[] services2 = s2.getShipmentServicesArray();
        Boolean b1 = Boolean.FALSE;
        Boolean b2 = Boolean.FALSE;
        for (ShipmentService svc : services1) {
            if (EServiceCode.getValueOfSafely(svc.getServiceCode()) == EServiceCode.EXPRESS_DOCUMENT_BA) {
                b1 = Boolean.TRUE;
                break;
            }
        }
        for (ShipmentService svc : services2) {
            if (EServiceCode.getValueOfSafely(svc.getServiceCode()) == EServiceCode.EXPRESS_DOCUMENT_BA) {
                b2 = Boolean.TRUE;
                break;
            }
        }
        int compare = b2.compareTo(b1);
        if (compare == 0) {
            // When both have the service, their format strings are compared lexicographically, so
            // both must be non-null; shipments without the service tie here.
            if (b1 && b2) {
                String fmt1 = s1.getExpressDocumentBAFormat();
                String fmt2 = s2.getExpressDocumentBAFormat();
                return fmt1.compareTo(fmt2);
            }
            return compare;
        }
        return compare;
    }
}
