/*
 * Checks that PrintJobManager prints the installation protocol of a Slovak session to the report
 * printer named in the workspace profile. The printer is set to PDF, the print runs with a
 * NullProgressMonitor, and the test waits for a new ExpInstallProtocol_ file in the PDF output
 * folder.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.print.PrintJobManager;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** Once confirmed, the installation protocol with its test shipment goes to the report printer named in the profile. */
public class InstallationProtocolJobTest extends AbstractJobTest {

    @Test
    public void protocolIsPrintedOnTheReportPrinter() throws Exception {
        setCustomer(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        // "PDF" is the queue whose output printedFiles reads from ~/PDF.
        m_data.getUserProfile().getWorkspaceConfigurationProfile().setPrinterNameReport("PDF");
        final List<String> before = printedFiles();
        PrintJobManager.printInstallationProtocol(new NullProgressMonitor());
        assertPrinted("ExpInstallProtocol_", before);
    }
}
