/*
 * Points the server address at a port where no server is expected, then back to the port of
 * s_standIns. Each time it triggers the item's check and reads the static availability flag. The
 * @After method cancels the jobs the item defines and sets the shared flag back to true, so later
 * tests in the same JVM start out connected.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.StatusLineManager;
import org.junit.After;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The status line item finds out whether the server answers, and tells the jobs that need it. */
public class InternetAccessInfoStatusLineContributionItemTest extends AbstractGuiSessionTest {

    @Test
    public void lostAndRegainedServerConnectionIsNoticed() throws Exception {
        logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        final StatusLineManager statusLine = new StatusLineManager();
        statusLine.createControl(m_shell);
        final InternetAccessInfoStatusLineContributionItem item = new InternetAccessInfoStatusLineContributionItem("net");
        statusLine.add(item);
        statusLine.update(true);

        // Port 1 on localhost is expected to refuse the connection.
        AppConfiguration.getInstance().setServerAddress("localhost", 1);
        item.update();
        // The check does not finish within update, so the flag is read only after spin(1500).
        spin(1500);
        assertFalse(InternetAccessInfoStatusLineContributionItem.GET_DYNAMIC_NETWORK_AVAILABILITY_STATUS());

        AppConfiguration.getInstance().setServerAddress("localhost", s_standIns.getServerPort());
        item.update();
        spin(1500);
        assertTrue(InternetAccessInfoStatusLineContributionItem.GET_DYNAMIC_NETWORK_AVAILABILITY_STATUS());
    }

    /** The item's refresh runs every 20 s while the session lives: it ends with this test. */
    @After
    public void stopRefreshing() {
        for (final Job job : Job.getJobManager().find(null)) {
            // Only jobs whose class is declared inside the item are cancelled; other jobs in the
            // manager keep running.
            if (job.getClass().getEnclosingClass() == InternetAccessInfoStatusLineContributionItem.class) {
                job.cancel();
            }
        }
        // The flag is static, so without this reset a lost connection would carry over into the
        // next test.
        InternetAccessInfoStatusLineContributionItem.NET_CONNECTIVITY_AVAILABLE = true;
    }
}
