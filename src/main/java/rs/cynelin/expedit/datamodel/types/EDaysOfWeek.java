/*
 * Maps each day of the week to its java.util.Calendar day constant and a localized label from
 * Messages. The constants are declared Monday first, so values() iterates Monday to Sunday.
 * getToday reads the current day from a default Calendar instance and returns the matching
 * constant.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.Calendar;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Days of the week, Monday first.
 */
public enum EDaysOfWeek implements EEnumLabel {

    MONDAY(Calendar.MONDAY, Messages.EDaysOfWeek_MONDAY),
    TUESDAY(Calendar.TUESDAY, Messages.EDaysOfWeek_TUESDAY),
    WEDNESDAY(Calendar.WEDNESDAY, Messages.EDaysOfWeek_WEDNESDAY),
    THURSDAY(Calendar.THURSDAY, Messages.EDaysOfWeek_THURSDAY),
    FRIDAY(Calendar.FRIDAY, Messages.EDaysOfWeek_FRIDAY),
    SATURDAY(Calendar.SATURDAY, Messages.EDaysOfWeek_SATURDAY),
    SUNDAY(Calendar.SUNDAY, Messages.EDaysOfWeek_SUNDAY);

    private final int m_calendarDay;
    private final String m_labelText;

    EDaysOfWeek(final int calendarDay, final String labelText) {
        m_calendarDay = calendarDay;
        m_labelText = labelText;
    }

    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    /**
     * Searches the seven constants linearly for the Calendar.DAY_OF_WEEK of now, which counts
     * SUNDAY as 1 through SATURDAY as 7, independent of the declaration order here.
     */
    public static EDaysOfWeek getToday() {
        final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (final EDaysOfWeek day : values()) {
            if (day.m_calendarDay == today) {
                return day;
            }
        }
        // Not reached while all seven Calendar days are listed; the message carries the unmatched
        // day number.
        throw new IllegalStateException(Integer.toString(today));
    }
}
