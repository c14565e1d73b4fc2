/*
 * Orders two end-of-day reports by the column the base sorter holds as its property index. Dates
 * and the shipment count compare in natural ascending order, and the two status flags put false
 * before true. Columns with no rule and non-report objects compare equal, so they keep their
 * relative order.
 */
package rs.cynelin.expedit.common.gui.visual.views.reports;

import e10.EndOfTheDayReport;

import rs.cynelin.expedit.common.gui.types.ESortingOrder;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;

public class ReportsListViewSorter extends AbstractListViewSorter {

	public ReportsListViewSorter(EColumnLabel defaultPropertyIndex, ESortingOrder order) {
		super(defaultPropertyIndex, order);
	}
	
	@Override
	public int doCompare(Object e1, Object e2) {
		if (e1 instanceof EndOfTheDayReport && e2 instanceof EndOfTheDayReport) {
			EndOfTheDayReport p1 = (EndOfTheDayReport) e1;
			EndOfTheDayReport p2 = (EndOfTheDayReport) e2;

			// The property index is expected to be an EColumnLabelsReportsView. The view's sorter
			// starts on DELIVERY_STAMP.
			EColumnLabelsReportsView index = (EColumnLabelsReportsView)getPropertyIndex();

			switch (index) {
				case DELIVERY_STAMP:
					return p1.getDeliveryTimestamp().compareTo(p2.getDeliveryTimestamp());
					
				case PRINT_STAMP:
					return p1.getPrintTimestamp().compareTo(p2.getPrintTimestamp());
					
				case NUMBER_OF_SHIPMENTS:
					// Boxing allows Integer.compareTo, so 3 against 12 gives a negative result and
					// 3 sorts first.
					return (new Integer(p1.getNumberOfShipments())).compareTo(p2.getNumberOfShipments());
					
				case DELIVERED_TO_SERVER:
					// Boolean.compareTo ranks false below true, so reports not yet delivered come
					// first.
					return (new Boolean(p1.getDeliveredToServer())).compareTo(p2.getDeliveredToServer());
					
				case SERVER_CONFIRMED:
					return (new Boolean(p1.getServerConfirmed())).compareTo(p2.getServerConfirmed());
					
				// SELECTION has no sort key, so every pair ties.
				default: return 0;
			}
		}
		
		return 0;
	}
}
