/*
 * Orders parcel rows for the history list. The barcode column is compared as a number, and every
 * other column is handed to the inherited shipment comparison by looking up each parcel's parent
 * shipment in the shipment DB handler.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Packet;
import e10.Shipment;

import rs.cynelin.expedit.common.gui.types.ESortingOrder;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;

public class ParcelListViewSorter extends ShipmentListViewSorter {

    public ParcelListViewSorter(EColumnLabelsShipment defaultPropertyIndex, ESortingOrder sortingOrder) {
        super(defaultPropertyIndex, sortingOrder);
    }

    @Override
    public int doCompare(Object e1, Object e2) {
        // A pair where either element is not a Packet falls through to the final return of 0 and
        // counts as equal.
        if (e1 instanceof Packet && e2 instanceof Packet) {
            Packet p1 = (Packet) e1;
            Packet p2 = (Packet) e2;

            EColumnLabelsShipment index = (EColumnLabelsShipment) getPropertyIndex();
            switch (index) {
                case BARCODE:
                    try {
                        // Compares numerically, not as text: "00123" against "45" gives 123 > 45,
                        // so it sorts after. If either code fails to parse as an int, the pair is
                        // treated as equal.
                        return new Integer(p1.getTrackingCodeBase()).compareTo(new Integer(p2.getTrackingCodeBase()));
                    } catch (NumberFormatException ex) {
                        return 0;
                    }
                case DATETIME_FULL:
                default:
                    // all other columns are compared via the parcels' parent shipments
                    DBHandlerShipment dbHandlerShipment = DataProvider.getInstance().getDBHandlerShipment();
                    // Each comparison does two parent lookups, so sorting n parcels costs about n
                    // log n lookups.
                    Shipment s1 = dbHandlerShipment.getSearchParcelParentShipment(p1);
                    Shipment s2 = dbHandlerShipment.getSearchParcelParentShipment(p2);
                    return doCompareShipments(s1, s2);
            }
        }
        return 0;
    }

}
