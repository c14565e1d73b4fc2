/*
 * Logs in a customer set up for Bosnia, with an empty SMTP host. It then adds the mail-settings
 * field to a real StatusLineManager through stubbed IActionBars and IViewSite objects. The field
 * is found but must be hidden, so missing settings raise no warning without the remote-mailing
 * licence.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The mail settings warning is for the remote-mailing licence only; without it missing settings show no warning. */
public class EmailSettingsWarningTest extends AbstractGuiSessionTest {

    @Test
    public void noWarningWithoutTheRemoteMailingLicence() throws Exception {
        // The host is emptied before login, so the missing setting is already in place when the
        // status field is built.
        m_user.getWorkspaceConfigurationProfile().getMailSettings().setSmtpHost("");
        logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        final StatusLineManager statusLine = new StatusLineManager();
        // The stub answers getStatusLineManager with the real manager, so the field that gets
        // added can be looked up afterwards.
        final IActionBars bars = stub(IActionBars.class, Map.of("getStatusLineManager", statusLine));
        AbstractEditorView.addStatusBarFields(stub(IViewSite.class, Map.of("getActionBars", bars)), List.of(EStatusBarField.EMAIL_SETTINGS_INFO));
        // The item exists under its field name, so only its visibility decides the result.
        assertFalse(statusLine.find(EStatusBarField.EMAIL_SETTINGS_INFO.getFieldName()).isVisible());
    }
}
