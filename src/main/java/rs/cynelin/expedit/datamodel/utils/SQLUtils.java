package rs.cynelin.expedit.datamodel.utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SQLUtils {

    /** Date as SQL DATE('...') reads it. */
    public static final SimpleDateFormat SQL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

    private SQLUtils() {
    }

    public static void closeQuietly(final Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // nothing more to do with a connection that cannot close
            }
        }
    }

    public static void rollbackAndCloseQuietly(final Connection connection) {
        if (connection != null) {
            try {
                if (!connection.getAutoCommit()) {
                    connection.rollback();
                }
            } catch (SQLException e) {
                // closing discards the transaction anyway
            }
            closeQuietly(connection);
        }
    }

    public static Calendar createCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar createCalendar(final long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** The date of no date: the start of 1970, every field set, so that it is stored and read back as a date. */
    public static Calendar createNullCalendar() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        return calendar;
    }

    /** The next working day after today at the given time; Sunday is never one, Saturday only when so told. */
    public static Calendar createNextWorkingDayCalendar(final boolean saturdayIsWorkingDay, final int hour, final int minute) {
        final Calendar calendar = Calendar.getInstance();
        do {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                || (!saturdayIsWorkingDay && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
