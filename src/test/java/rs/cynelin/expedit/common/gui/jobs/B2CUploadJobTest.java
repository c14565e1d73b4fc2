/*
 * Checks one run of the background upload job. A PDF is written into the test folder, queued with
 * scheduleForUpload, and the job is then scheduled. The test waits until getFileName knows the ID
 * that getFileID gave the file, then compares the bytes stored under store/uploads. The finally
 * block cancels the job and stops what startStandIns started, so a failed assertion leaves nothing
 * running.
 */
package rs.cynelin.expedit.common.gui.jobs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import stubs.StandIns;

/** For B2CS, a file chosen for a shipment is uploaded by the background job under its file ID (stand-in, via the proxy). */
public class B2CUploadJobTest extends AbstractJobTest {

    @Test
    public void chosenFileIsUploadedUnderItsID() throws Exception {
        setCustomer(ECustomer.B2C_PARTNER_SERBIA, ECountryCode.SERBIA);
        final StandIns standIns = startStandIns(m_folder.newFolder("store"));
        final B2CUploadFilesJob job = new B2CUploadFilesJob();
        try {
            final File invoice = m_folder.newFile("invoice.pdf");
            Files.writeString(invoice.toPath(), "%PDF-1.4 invoice");
            B2CUploadFilesJob.scheduleForUpload(invoice);
            job.schedule();
            final String fileID = B2CUploadFilesJob.getFileID(invoice);
            // The job runs in the background, so an assertion right after schedule could run
            // before the upload; getFileName stays null until the upload is recorded.
            waitUntil("upload", () -> B2CUploadFilesJob.getFileName(fileID) != null);
            assertEquals("invoice.pdf", B2CUploadFilesJob.getFileName(fileID));
            // The copy is stored in the "store" folder given to startStandIns, under uploads/ and
            // named by the file ID, not by invoice.pdf.
            assertEquals("%PDF-1.4 invoice", Files.readString(new File(m_folder.getRoot(), "store/uploads/" + fileID).toPath()));
        } finally {
            job.cancel();
            standIns.stop();
        }
    }
}
