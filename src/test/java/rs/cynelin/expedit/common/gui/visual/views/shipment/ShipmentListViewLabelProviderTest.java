/*
 * Checks that the shipment list's label provider shows "-" in the delivery-date and last-check
 * columns of a newly created shipment.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import static org.junit.Assert.assertEquals;

import e10.Shipment;

import java.util.ArrayList;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.junit.Assume;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

public class ShipmentListViewLabelProviderTest {

	/** The history lists a shipment whose status was never asked for without dates. */
	@Test
	public void showsNoDatesOfAShipmentNeverChecked() {
		// Display.getDefault throws SWTError or UnsatisfiedLinkError where no display or native
		// library is available; Assume then marks the test as skipped rather than failed.
		try {
			Display.getDefault();
		} catch (final SWTError | UnsatisfiedLinkError e) {
			Assume.assumeNoException("no display", e);
		}
		final Shipment shipment = DataTypesFactory.createShipment();
		final ShipmentListViewLabelProvider provider = new ShipmentListViewLabelProvider(new ArrayList<EColumnLabel>());

		assertEquals("-", provider.getCellText(shipment, EColumnLabelsShipment.TT_DELYDATE));
		assertEquals("-", provider.getCellText(shipment, EColumnLabelsShipment.TT_LASTCHECK));
	}
}
