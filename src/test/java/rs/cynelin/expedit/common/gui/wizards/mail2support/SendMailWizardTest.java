/*
 * Checks that the support-mail wizard sends the typed message through the user's SMTP settings.
 * The dialog opens without blocking and the message goes into the first text field. performFinish
 * must succeed, and the first mail recorded by the shared StandIns services is compared as one
 * string.
 */
package rs.cynelin.expedit.common.gui.wizards.mail2support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The message written in the wizard goes to both support addresses through the user's SMTP settings. */
public class SendMailWizardTest extends AbstractGuiSessionTest {

    @Test
    public void messageGoesToSupportThroughTheUsersSmtpServer() throws Exception {
        logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        final SendMailWizard wizard = new SendMailWizard();
        wizard.init(null, null);
        final WizardDialog dialog = new SendMailWizardDialog(m_shell, wizard);
        // Non-blocking, so open returns and the test can fill the page.
        dialog.setBlockOnOpen(false);
        dialog.open();
        find(dialog.getShell(), Text.class, 0).setText("Labels come out blank");
        assertTrue(wizard.performFinish());
        dialog.close();
        // The recorded form is the sender, an arrow and both recipients. Then comes the subject,
        // which joins the first mail type's text and the user's name.
        assertEquals("[Shipper <shipper@mail.example>] -> [support1@support.example, support2@support.example]: [Expedit - "
                + Messages.SendMail_TYPE_1 + "] Shipper Ltd", s_standIns.getMails().get(0));
    }
}
