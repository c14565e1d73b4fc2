/*
 * Builds an end-of-day report holding one shipment, runs SendEOBDmailConfirmationJob for the
 * logged-in profile, and waits for it to end. Exactly one mail must have been collected by
 * s_standIns. It must come from the shipper and go to the address set with setEmail2.
 */
package rs.cynelin.expedit.common.gui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** For BA, after the day's report the user gets a mail, at the second address when there is one, with the shipments as XLS. */
public class SendEOBDmailConfirmationJobTest extends AbstractGuiSessionTest {

    @Test
    public void confirmationGoesToTheSecondAddress() throws Exception {
        m_user.setEmail2("office@mail.example");
        logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        final EndOfTheDayReport report = DataTypesFactory.createEndOfTheDayReport();
        report.addNewShipment().set(DataTypesFactory.createShipment());
        report.getShipmentArray(0).getReceiver().setName("Receiver Ltd");
        final Job job = new SendEOBDmailConfirmationJob(report, DataProvider.getInstance().getUserProfile());
        job.schedule();
        // join blocks until the scheduled job has finished, so the mail count is read only after
        // sending.
        job.join();
        assertEquals(1, s_standIns.getMails().size());
        // Only the start of the mail is compared, up to "od "; the rest is not fixed by the test.
        // The mail itself serves as the failure message.
        assertTrue(s_standIns.getMails().get(0), s_standIns.getMails().get(0).startsWith(
                "[Shipper <shipper@mail.example>] -> [office@mail.example]: Expedit kraj dana od "));
    }
}
