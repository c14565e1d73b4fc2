/*
 * Checks that ShipmentUtils adds, finds and removes service codes on a shipment, and that retoure
 * services are held apart from the ordinary ones.
 */
package rs.cynelin.expedit.datamodel.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e10.Shipment;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.types.EServiceCode;

public class ShipmentUtilsTest {

    @Test
    public void selectedServiceIsFoundAndRemoved() {
        final Shipment shipment = Shipment.Factory.newInstance();
        ShipmentUtils.setServiceSelection(shipment, EServiceCode.CASH_ON_DELIVERY, true);
        // Only the code that was set is found; any other code reads as not selected.
        assertTrue(ShipmentUtils.isServiceSelected(shipment, EServiceCode.CASH_ON_DELIVERY));
        assertFalse(ShipmentUtils.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER));
        // Passing false removes the code, so the same lookup now fails.
        ShipmentUtils.setServiceSelection(shipment, EServiceCode.CASH_ON_DELIVERY, false);
        assertFalse(ShipmentUtils.isServiceSelected(shipment, EServiceCode.CASH_ON_DELIVERY));
    }

    @Test
    public void retoureServicesAreKeptApart() {
        final Shipment shipment = Shipment.Factory.newInstance();
        ShipmentUtils.setServiceSelectionRetoure(shipment, EServiceCode.PAYMENT_BY_SENDER, true);
        assertTrue(ShipmentUtils.isRetoureServiceSelected(shipment, EServiceCode.PAYMENT_BY_SENDER));
        // A code set as a retoure service is not seen by the ordinary lookup.
        assertFalse(ShipmentUtils.isServiceSelected(shipment, EServiceCode.PAYMENT_BY_SENDER));
    }
}
