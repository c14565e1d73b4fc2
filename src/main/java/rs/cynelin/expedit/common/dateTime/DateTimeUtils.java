/*
 * Shared SimpleDateFormat instances for the program's fixed date patterns. The private subclass
 * synchronizes formatting and parsing so the shared instances can be used from several threads.
 */
package rs.cynelin.expedit.common.dateTime;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date formats of the program; each may be used from several threads. */
public final class DateTimeUtils {

    /** Machine format: command parameters, file names and the server's track-and-trace dates. */
    public static final DateFormat DATE_FORMAT_INTERNAL = new SyncDateFormat("dd.MM.yyyy", false);
    /**
     * Lenient parsing rolls values over, e.g. day 32 of month 1 becomes a day in month 2, while
     * the strict internal format rejects it.
     */
    public static final DateFormat DATE_FORMAT_DISPLAY = new SyncDateFormat("dd.MM.yyyy", true);
    public static final DateFormat DATETIME_FORMAT_DISPLAY = new SyncDateFormat("dd.MM.yyyy HH:mm", true);
    public static final DateFormat DATETIMESECONDS_FORMAT_DISPLAY = new SyncDateFormat("dd.MM.yyyy HH:mm:ss", true);
    public static final DateFormat DAYTIME_FORMAT_DISPLAY = new SyncDateFormat("dd.MM. HH:mm", true);
    public static final DateFormat TIME_FORMAT_DISPLAY_HHMM = new SyncDateFormat("HH:mm", true);

    private DateTimeUtils() {
    }

    /** @param calendarDayOfWeek a {@link Calendar#DAY_OF_WEEK} value, e.g. {@link Calendar#FRIDAY} */
    public static boolean isToday(final int calendarDayOfWeek) {
        // Uses the default time zone and locale.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == calendarDayOfWeek;
    }

    /**
     * Locking the two core methods is enough because the plain format(Date) and parse(String)
     * calls go through them; setters on these instances are not locked.
     */
    private static final class SyncDateFormat extends SimpleDateFormat {

        private static final long serialVersionUID = 1L;

        SyncDateFormat(final String pattern, final boolean lenient) {
            super(pattern);
            setLenient(lenient);
        }

        @Override
        public synchronized StringBuffer format(final Date date, final StringBuffer toAppendTo, final FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(final String text, final ParsePosition pos) {
            return super.parse(text, pos);
        }
    }
}
