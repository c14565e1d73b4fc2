/*
 * Builds end-of-day reports in memory and checks the CSV that AbstractCIFManager writes for them:
 * a VERSION header line followed by one row per exported shipment, with each column found by the
 * ordinal of ECIFSpecification_V10. Both helpers fill their objects alike each time. Each test
 * therefore varies only the reference, the services and the cancelled flag of a shipment, and only
 * the customer of the descriptor. The customer chooses the manager class and with it the version.
 */
package rs.cynelin.expedit.exchange.cif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;
import e10.Shipment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

public class AbstractCIFManagerTest {

    /**
     * Appends a shipment to the report with a fixed weight, two collis, a cash-on-delivery value
     * and one packet. Each service given is added as its own service entry; with none given, no
     * entry is added.
     */
    private static Shipment addShipment(final EndOfTheDayReport report, final String reference, final EServiceCode... services) {
        final Shipment shipment = report.addNewShipment();
        // Fills the new shipment with the factory's default content before the fields below are
        // set; the receiver read below comes from that content.
        shipment.set(DataTypesFactory.createShipment());
        shipment.setReference1(reference);
        shipment.setNumberOfCollis(2);
        shipment.setBillBaseType(EBillingOption.WEIGHT.getName());
        shipment.setBillBaseValue(3.5);
        shipment.setTotalWeight(3.5);
        // The semicolon is the CSV separator, and the row is expected to carry it as a comma.
        shipment.getReceiver().setName("Petar; Petrović");
        shipment.getReceiver().setPostalCode("21000");
        shipment.setCashOnDeliveryValue(1200);
        for (final EServiceCode service : services) {
            shipment.addNewShipmentServices().setServiceCode(service.getName());
        }
        shipment.addNewPackets().setTrackingCodeComplete("688110000001");
        return shipment;
    }

    /**
     * Every descriptor uses Slovakia as its country; only the customer changes.
     */
    private static CIFManagerDescriptor descriptor(final ECustomer customer) {
        final CIFManagerDescriptor descriptor = new CIFManagerDescriptor();
        descriptor.setCustomer(customer);
        descriptor.setCountryCode(ECountryCode.SLOVAKIA);
        return descriptor;
    }

    /** The file is read as AutoImportShipment and AutoImportProcessorCIFv10 read it. */
    @Test
    public void eobdCIFIsReadBackByTheAutoImportRulesOfItsVersion() {
        final EndOfTheDayReport report = DataTypesFactory.createEndOfTheDayReport();
        addShipment(report, "REF-1", EServiceCode.UNTIL_1300, EServiceCode.PAYMENT_BY_RECEIVER, EServiceCode.CASH_ON_DELIVERY,
                EServiceCode.NOTIFICATION_RECEIVER_SMS, EServiceCode.NOTIFICATION_RECEIVER_EMAIL, EServiceCode.HYPERMARKET);
        // Splitting on the newline gives the header line and one line per exported shipment, so
        // one shipment yields two lines.
        final String[] lines = AbstractCIFManager.getInstance(report, descriptor(ECustomer.SPS_SLOVAKIA))
                .getCIF(ECIFFormat.CSV, false).split("\n");
        assertEquals(2, lines.length);
        // The header is trimmed and upper-cased before the version number is taken, so its case
        // and surrounding whitespace do not matter.
        final Matcher version = Pattern.compile("VERSION=(\\d+).*").matcher(lines[0].trim().toUpperCase());
        assertTrue(version.matches());
        assertEquals("10", version.group(1));

        final List<String> csv = StringUtils.splitAsList(lines[1], ";", false, true);
        assertEquals("REF-1", csv.get(ECIFSpecification_V10.REF1_AND_SHIPMT_ID.ordinal()));
        assertEquals(2, Integer.parseInt(csv.get(ECIFSpecification_V10.NUMBER_OF_COLIS.ordinal())));
        assertEquals(EBillingOption.WEIGHT.getExternalCode(), csv.get(ECIFSpecification_V10.DIM_UNIT.ordinal()));
        assertEquals("Petar, Petrović", csv.get(ECIFSpecification_V10.C_NAME.ordinal()));
        assertEquals("21000", csv.get(ECIFSpecification_V10.C_PLZ.ordinal()));
        // SMS and e-mail notifications together are written as the numeric value of BOTH.
        assertEquals(ENotificationType.BOTH, ENotificationType.getSafelyByNumericValue(csv.get(ECIFSpecification_V10.C_NOTIFICATION_TYPE.ordinal())));
        // The express-type and EXW columns each carry the integer value of the matching selected
        // service.
        assertEquals(Integer.toString(EServiceCode.UNTIL_1300.getIntegerValue()), csv.get(ECIFSpecification_V10.EXPRESS_TYP.ordinal()));
        assertEquals(Integer.toString(EServiceCode.PAYMENT_BY_RECEIVER.getIntegerValue()), csv.get(ECIFSpecification_V10.EXW.ordinal()));
        assertEquals(1200.0, Double.parseDouble(csv.get(ECIFSpecification_V10.COD_VALUE.ordinal())), 0.001);
        // The field holds one character per surcharge flag; with these services only the fourth
        // flag is '+'.
        assertEquals("---+", csv.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST.ordinal()));
        assertEquals("688110000001", csv.get(ECIFSpecification_V10.PARCEL_NUMBERS.ordinal()));
    }

    @Test
    public void cancelledShipmentsAreLeftOutUnlessAskedFor() {
        final EndOfTheDayReport report = DataTypesFactory.createEndOfTheDayReport();
        addShipment(report, "KEEP");
        addShipment(report, "CANCELLED").setInvalidated(true);
        final CIFManagerDescriptor descriptor = descriptor(ECustomer.CITY_EXPRESS_SERBIA);
        final AbstractCIFManager manager = AbstractCIFManager.getInstance(report, descriptor);
        // The Serbian customer gets the version 11 manager.
        assertTrue(manager instanceof CIFManager_RS_V11);
        final String[] lines = manager.getCIF(ECIFFormat.CSV, false).split("\n");
        assertEquals(2, lines.length);
        // Only the KEEP row is written; the invalidated shipment is left out.
        assertTrue(lines[0].startsWith("VERSION=11;CITY_EXPRESS_SERBIA;SK;"));
        assertTrue(lines[1].startsWith("KEEP;"));
        // A version 11 row holds every version 10 column plus one column per EColumnV11 constant.
        assertEquals(ECIFSpecification_V10.values().length + CIFManager_RS_V11.EColumnV11.values().length,
                StringUtils.splitAsList(lines[1], ";", false, false).size());
        // The flag is set on the descriptor the manager already holds, so no new manager is
        // needed.
        descriptor.setStoreDeletedParcels(true);
        final String[] all = manager.getCIF(ECIFFormat.CSV, true).split("\n");
        assertEquals(2, all.length);
        // With the flag set and true passed, the row written carries status S.
        assertEquals("S", StringUtils.splitAsList(all[1], ";", false, true).get(ECIFSpecification_V10.STATUS.ordinal()));
    }
}
