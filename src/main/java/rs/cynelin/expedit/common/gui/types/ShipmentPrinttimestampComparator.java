/*
 * Orders shipments by print state and then by the print time of their first valid parcel.
 * Unprinted shipments come first, because Boolean orders false before true. Shipments without
 * parcels, or without a valid timestamped parcel, sort before those with one.
 */
package rs.cynelin.expedit.common.gui.types;

import e10.Packet;
import e10.Shipment;

import java.util.Calendar;
import java.util.Comparator;

public class ShipmentPrinttimestampComparator implements Comparator<Shipment> {
    
    public ShipmentPrinttimestampComparator() {}

    @Override
    public int compare(Shipment s1, Shipment s2) {
        Boolean b1 = s1.getPrinted();
        // s1's printed flag is unboxed by the compareTo call, so it must be non-null; this step
        // runs before the try.
        int printComparation = b1.compareTo(s2.getPrinted());
        if(printComparation != 0){
            return printComparation;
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
            Calendar nr1 = null;
            Calendar nr2 = null;
            for (int i = 0; i < p1.length; i++) {
                // Uses the first parcel that is not invalidated and has a timestamp, passing over
                // any invalidated or unstamped parcels before it.
                if (!p1[i].getInvalidated() && p1[i].getPrintTimestamp() != null) {
                    nr1 = p1[i].getPrintTimestamp();
                    break;
                }
            }
            for (int i = 0; i < p2.length; i++) {
                if (!p2[i].getInvalidated() && p2[i].getPrintTimestamp() != null) {
                    nr2 = p2[i].getPrintTimestamp();
                    break;
                }
            }
            if (nr1 == null) {
                return (nr2 == null) ? 0 : -1;
            }
            if (nr2 == null) {
                return 1;
            }
            // Calendar.compareTo orders by the instant in milliseconds; any exception in this
            // block makes the pair compare equal.
            return nr1.compareTo(nr2);
        }
        catch (Exception nfe) {
            return 0;
        }
    }
}
