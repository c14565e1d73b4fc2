/*
 * Checks the support-call wizard against the server's support-calls.txt store. openWizard logs in
 * and opens the dialog without blocking. One test ticks the first checkbox, enters a description
 * and a phone, and expects a queued call. The other leaves the phone empty and expects
 * performFinish to refuse and no line with that description to be stored.
 */
package rs.cynelin.expedit.common.gui.wizards.requestCallFromSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The call request reaches the server with the problems, the phone, the logged-in user and the description; not without a phone. */
public class RequestCallFromSupportWizardTest extends AbstractGuiSessionTest {

    /**
     * Set by openWizard; each test closes it.
     */
    private WizardDialog m_dialog;

    @Test
    public void callRequestIsQueuedByTheServer() throws Exception {
        final RequestCallFromSupportWizard wizard = openWizard();
        // The first checkbox is the one that yields PRINTING in the stored line.
        find(m_dialog.getShell(), Button.class, 0).setSelection(true);
        find(m_dialog.getShell(), Text.class, 0).setText("Labels come out blank");
        find(m_dialog.getShell(), Text.class, 1).setText("+387 33 000 000");
        assertTrue(wizard.performFinish());
        m_dialog.close();
        // split drops trailing empty fields; columns 2 to 5 hold the problem, the phone, the
        // user's server UID and the description.
        final String[] call = Files.readAllLines(store("support-calls.txt").toPath()).get(0).split(";");
        assertEquals("PRINTING|+387 33 000 000|U-7|Labels come out blank", String.join("|", call[2], call[3], call[4], call[5]));
    }

    @Test
    public void requestWithoutPhoneIsRefused() throws Exception {
        final RequestCallFromSupportWizard wizard = openWizard();
        find(m_dialog.getShell(), Text.class, 0).setText("No phone given");
        assertFalse(wizard.performFinish());
        m_dialog.close();
        // Passes when the store file is absent or holds no line with this description.
        assertFalse(store("support-calls.txt").exists() && Files.readString(store("support-calls.txt").toPath()).contains("No phone given"));
    }

    private RequestCallFromSupportWizard openWizard() throws Exception {
        logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        final RequestCallFromSupportWizard wizard = new RequestCallFromSupportWizard();
        wizard.init(null, null);
        m_dialog = new RequestCallFromSupportWizardDialog(m_shell, wizard);
        m_dialog.setBlockOnOpen(false);
        m_dialog.open();
        return wizard;
    }
}
