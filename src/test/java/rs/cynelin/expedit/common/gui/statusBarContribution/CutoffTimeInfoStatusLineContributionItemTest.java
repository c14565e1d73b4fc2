/*
 * Logs in a Bosnian user at postal code 71000 and places the cutoff item in a status line built on
 * the test shell. After one update, the label's text must match what the current hour implies.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.custom.CLabel;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** For BA, the status line shows until when pickups can be ordered today at the user's postal code, or that they are closed. */
public class CutoffTimeInfoStatusLineContributionItemTest extends AbstractGuiSessionTest {

    @Test
    public void statusLineShowsThePickupDeadlineOfThePostalCode() throws Exception {
        m_user.setPostalCode("71000");
        m_user.setCity("Sarajevo");
        logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        final StatusLineManager statusLine = new StatusLineManager();
        statusLine.createControl(m_shell);
        final CutoffTimeInfoStatusLineContributionItem item = new CutoffTimeInfoStatusLineContributionItem("cutoff");
        statusLine.add(item);
        item.update();
        // Example: at 15:40 the hour is 15, below 16, so the expected text is
        // _INFO_PICKUP_TIME_UNTIL filled with 16 and 0; from 16:00 on it is
        // _INFO_PICKUP_TIME_FINISHED.
        final boolean open = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 16; // 16:00 in postalcodes.csv
        assertEquals(open ? String.format(Messages._INFO_PICKUP_TIME_UNTIL, 16, 0) : Messages._INFO_PICKUP_TIME_FINISHED,
                find(statusLine.getControl(), CLabel.class, -1).getText());
    }
}
