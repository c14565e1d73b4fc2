/*
 * Checks the internal date format, which reads day.month.year: it parses a date, formats it back
 * to the same string, and rejects an impossible date. It also checks that isToday compares days of
 * the week.
 */
package rs.cynelin.expedit.common.dateTime;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateTimeUtilsTest {

    @Test
    public void internalDateParsesServerAndSearchDates() throws ParseException {
        final Calendar c = new GregorianCalendar();
        c.setTime(DateTimeUtils.DATE_FORMAT_INTERNAL.parse("05.03.2024"));
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals("05.03.2024", DateTimeUtils.DATE_FORMAT_INTERNAL.format(c.getTime()));
    }

    @Test(expected = ParseException.class)
    public void internalDateRejectsImpossibleDate() throws ParseException {
        // 31 February must throw ParseException instead of rolling over into March.
        DateTimeUtils.DATE_FORMAT_INTERNAL.parse("31.02.2024");
    }

    @Test
    public void isTodayComparesDayOfWeek() {
        final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals(true, DateTimeUtils.isToday(today));
        // today % 7 + 1 is the next weekday in Calendar's 1–7 range; for example, Saturday 7 gives
        // Sunday 1, so the result is never today.
        assertEquals(false, DateTimeUtils.isToday(today % 7 + 1));
    }
}
