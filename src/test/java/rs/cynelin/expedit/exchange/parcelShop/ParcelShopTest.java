/*
 * Checks the distance logic of ParcelShop: filtering and sorting shops by distance from a point,
 * formatting distances in metres or kilometres, and matching a shop to a box-service address
 * record at nearly the same place.
 */
package rs.cynelin.expedit.exchange.parcelShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;

public class ParcelShopTest {

    /**
     * Every shop gets the same Belgrade address; only the id, the name and the coordinates differ.
     */
    private static ParcelShop shop(final String id, final double latitude, final double longitude) {
        return new ParcelShop(id, "Shop " + id, new Address("Street", "1", "11000", "11000", "BEOGRAD", ECountryCode.SERBIA),
                latitude, longitude);
    }

    @Test
    public void shopsWithinTheRadiusComeNearestFirst() {
        // about 1.1 km, 0.11 km and 11 km north of the searched point
        final List<Map.Entry<ParcelShop, Integer>> nearest = ParcelShop.sortByDistance(44.8, 20.45,
                Arrays.asList(shop("far", 44.81, 20.45), shop("near", 44.801, 20.45), shop("out", 44.9, 20.45)), 2000);
        // With a radius of 2000 m, the shop about 11 km away is dropped and the other two come
        // nearest first.
        assertEquals(2, nearest.size());
        assertEquals("Shop near", nearest.get(0).getKey().getCompany());
        assertEquals("Shop far", nearest.get(1).getKey().getCompany());
        // At 0.001 degree of latitude the shop is about 111 m away, shown in whole metres; at 0.01
        // degree it is about 1112 m, shown as 1.1 km.
        assertEquals("111 m", new ParcelShopWithDistanceWrapper(nearest.get(0).getKey(), nearest.get(0).getValue()).getDistanceFormatted());
        assertEquals("1.1 km", ParcelShop.formatDistance(nearest.get(1).getValue()));
    }

    @Test
    public void shopIsMatchedToTheBoxRecordAtTheSamePlace() {
        final BoxServiceAddressRecord other = new BoxServiceAddressRecord("BG001", "A", "Other 5", "11000", null, "BEOGRAD",
                ECountryCode.SERBIA, "44.81", "20.45", null);
        final BoxServiceAddressRecord same = new BoxServiceAddressRecord("BG002", "B", "Street 1", "11000", null, "BEOGRAD",
                ECountryCode.SERBIA, "44.8003", "20.4501", null);
        // The second record lies about 33 m north and 8 m east of the shop and shares its street
        // and number, so it is chosen over the record about 1.1 km away.
        assertEquals(same, shop("x", 44.8, 20.45).toCompatibleBoxServiceAddressRecord(Arrays.asList(other, same)));
        // A shop far from every record gets null.
        assertNull(shop("x", 45.5, 19.8).toCompatibleBoxServiceAddressRecord(Arrays.asList(other)));
    }
}
