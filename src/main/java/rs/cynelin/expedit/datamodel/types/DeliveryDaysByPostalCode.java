package rs.cynelin.expedit.datamodel.types;

import java.time.DayOfWeek;
import java.time.LocalDate;

/** Regular delivery days per postal code (column DELIVERY_DAYS of the postal code table). */
public class DeliveryDaysByPostalCode {

    private static final DeliveryDaysByPostalCode INSTANCE = new DeliveryDaysByPostalCode();

    private DeliveryDaysByPostalCode() {
    }

    public static DeliveryDaysByPostalCode getInstance() {
        return INSTANCE;
    }

    /**
     * The next day with regular delivery to this postal code, counting from tomorrow when startTomorrow is set,
     * otherwise from today; null for an unknown postal code.
     */
    public EDaysOfWeek getNextDeliveryDay(final String postalCode, final boolean startTomorrow) {
        final PostalCode code = PostalCode.getPostalCodeObject(postalCode);
        if (code == null) {
            return null;
        }
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        if (startTomorrow) {
            day = day.plus(1);
        }
        for (int i = 0; i < 7; i++, day = day.plus(1)) {
            if (code.isDeliveryDay(day)) {
                return EDaysOfWeek.valueOf(day.name());
            }
        }
        return null;
    }
}
