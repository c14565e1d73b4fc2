/*
 * Orders shipments by the number in a parcel's tracking code base. Shipments without parcels come
 * first. By default invalidated parcels are skipped and the first remaining parcel's code is used;
 * otherwise the first parcel's code is used.
 */
package rs.cynelin.expedit.common.gui.types;

import e10.Packet;
import e10.Shipment;

import java.util.Comparator;

public class ShipmentBarcodeComparator implements Comparator<Shipment> {
    
    private final boolean m_skipInvalidatedParcels;

    /**
     * True skips invalidated parcels when picking the parcel whose code is compared; the
     * no-argument constructor passes true.
     */
    public ShipmentBarcodeComparator(boolean skipInvalidatedParcels) {
        m_skipInvalidatedParcels = skipInvalidatedParcels;
    }

    public ShipmentBarcodeComparator() {
        this(true);
    }

    @Override
    public int compare(Shipment s1, Shipment s2) {
        Packet[] p1 = s1.getPacketsArray();
        Packet[] p2 = s2.getPacketsArray();
        
        // Null and empty parcel arrays count as equal and sort before any shipment that has
        // parcels.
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
                // s1 has no valid parcel, so it sorts first unless s2 also has none. s2's code is
                // not parsed on this path, so a non-numeric code there cannot reach the catch.
                if (nr1 == null) {
                    for (int i = 0; i < p2.length; i++) {
                        if (!p2[i].getInvalidated()) {
                            return -1;
                        }
                    }
                    return 0;
                }
                for (int i = 0; i < p2.length; i++) {
                    if (!p2[i].getInvalidated()) {
                        nr2 = Integer.parseInt(p2[i].getTrackingCodeBase());
                        break;
                    }
                }
                if (nr2 == null) {
                    return 1;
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
            // A code that does not parse as an int makes the pair compare equal; for example,
            // codes "12" and "AB" give 0.
            return 0;
        }
    }

}
