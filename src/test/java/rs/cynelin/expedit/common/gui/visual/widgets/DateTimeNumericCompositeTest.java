package rs.cynelin.expedit.common.gui.visual.widgets;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Spinner;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;

/** The date and time of a delivery on a defined day, as the shipment editor's service reads them from the spinners. */
public class DateTimeNumericCompositeTest extends AbstractGuiSessionTest {

    @Test
    public void dayBeyondTheLastOfTheMonthStaysInTheChosenMonth() {
        final DateTimeNumericComposite field = new DateTimeNumericComposite(m_shell, (List<ModifyListener>) null, false);
        find(m_shell, Spinner.class, 0).setSelection(31);
        find(m_shell, Spinner.class, 1).setSelection(4);
        final Calendar value = field.getValue();
        assertEquals(Calendar.APRIL, value.get(Calendar.MONTH));
        assertEquals(30, value.get(Calendar.DAY_OF_MONTH));
    }
}
