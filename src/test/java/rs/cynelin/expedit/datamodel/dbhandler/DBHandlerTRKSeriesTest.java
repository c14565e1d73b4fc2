/*
 * Before each test, saves a series of 10 numbers from base code 5000 for user U-1.
 * getAvailableNumbersCount returns {free, reserved}. getNumberReservations(key, count) reserves
 * numbers per shipment key, and releaseReservedNumbers frees a key's numbers.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.TrackingSerie;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;

public class DBHandlerTRKSeriesTest extends AbstractDatabaseTest {

    private DBHandlerTRKSeries m_handler;

    @Before
    public void receiveSerie() {
        m_handler = new DBHandlerTRKSeries();
        m_handler.load(m_user);
        final TrackingSerie serie = TrackingSerie.Factory.newInstance();
        serie.setUID(77);
        serie.setUserUniqueServerUID("U-1");
        serie.setLandNumber(381);
        serie.setServiceCenter(101);
        serie.setBaseCode(5000);
        serie.setNumbersCount(10);
        assertTrue(m_handler.saveRecord(serie).isOK());
    }

    @Test
    public void numbersAreReservedPerShipmentAndReleased() {
        // All 10 are free and none reserved.
        assertArrayEquals(new int[] { 10, 0 }, m_handler.getAvailableNumbersCount());
        final List<TrackingSerieEntry> first = m_handler.getNumberReservations(Integer.valueOf(1), 3);
        assertEquals(3, first.size());
        // The first reserved number is the base code 5000, and the entry carries the series'
        // service center 101.
        assertEquals(5000, first.get(0).getNumberCode());
        assertEquals(101, first.get(0).getServiceCenter());
        // Key 2 continues after key 1's three numbers (5000–5002), so it starts at 5003.
        assertEquals(5003, m_handler.getNumberReservations(Integer.valueOf(2), 2).get(0).getNumberCode());
        // Asking again for key 1 with the same count returns the same numbers without reserving
        // more.
        assertEquals(first.get(2).getNumberCode(), m_handler.getNumberReservations(Integer.valueOf(1), 3).get(2).getNumberCode());
        // 3 + 2 = 5 reserved, leaving 10 - 5 = 5 free.
        assertArrayEquals(new int[] { 5, 5 }, m_handler.getAvailableNumbersCount());

        assertEquals(1, m_handler.getNumberReservations(Integer.valueOf(1), 1).size());
        m_handler.releaseReservedNumbers(2);
        // After key 1 is cut to one number and key 2 is released, 9 are free and 1 is reserved.
        assertArrayEquals(new int[] { 9, 1 }, m_handler.getAvailableNumbersCount());
        // The number still held for key 1 is 5001.
        assertEquals(5001, m_handler.getNumbersLookup(1).get(0).getNumberCode());
    }

    @Test
    public void seriesDeliveredTwiceIsStoredOnce() throws Exception {
        // The copy has another UID but the same series fields. Saving it succeeds without adding a
        // record or numbers, so duplicates are detected by content and not by UID.
        final TrackingSerie again = m_handler.cloneRecord(m_handler.getRecords().get(0), false);
        again.setUID(3);
        assertTrue(m_handler.saveRecord(again).isOK());
        assertEquals(1, m_handler.getRecords().size());
        assertArrayEquals(new int[] { 10, 0 }, m_handler.getAvailableNumbersCount());
    }

    @Test
    public void tooFewFreeNumbersReserveNothing() {
        // 11 is more than the 10 free numbers, so nothing is reserved and the counts stay as
        // before.
        assertEquals(0, m_handler.getNumberReservations(Integer.valueOf(3), 11).size());
        assertArrayEquals(new int[] { 10, 0 }, m_handler.getAvailableNumbersCount());
    }

    @Test
    public void numbersOfOtherUsersAreNotHandedOut() {
        // The user's server UID is changed after loading. The series stops counting, and the
        // warning level is 0, so the user check happens when these methods are called.
        m_user.setUniqueServerUID("U-2");
        assertArrayEquals(new int[] { 0, 0 }, m_handler.getAvailableNumbersCount());
        assertEquals(0, m_handler.getWarningNumbersLevel());
    }
}
