/*
 * createDefaultDemoUserLicence gives the DEMO type, the DEMO_ENGLISH customer, five features
 * switched off and an empty server host. createShipment fills texts with "" rather than null,
 * creates a receiver and a shipper, and adds no packets.
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import e10.Shipment;
import e10.UserLicence;

import org.junit.Test;

public class DataTypesFactoryTest {

    @Test
    public void defaultLicenceIsDemoOfDemoEnglishWithoutExtras() {
        final UserLicence licence = DataTypesFactory.createDefaultDemoUserLicence();
        assertEquals(EUserLicenceType.DEMO.name(), licence.getLicenceType());
        assertEquals(ECustomer.DEMO_ENGLISH, ECustomer.getValueOfSafely(licence.getCustomer()));
        // If any one of the five flags is true, the combined value is true and the check fails.
        assertFalse(licence.getUseShippingMandats() || licence.getUseCenterMandats() || licence.getUseRemotePickupLabelsMailing()
                || licence.getUseRoutingSimpleMethod() || licence.getUse2DBarcode());
        assertEquals("", licence.getServerHost());
    }

    @Test
    public void newRecordsHaveEmptyTextsAndAShipperAndReceiver() {
        final Shipment shipment = DataTypesFactory.createShipment();
        assertEquals("", shipment.getReceiver().getBankAccoutID());
        assertEquals("", shipment.getShipper().getName());
        assertEquals("", shipment.getReference1());
        assertEquals(0, shipment.getPacketsArray().length);
    }
}
