/*
 * Opens the send-mail-to-support wizard behind two checks: the proxy settings must report an
 * internet connection, and the workspace profile must hold a non-blank SMTP host.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.MailSettings;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.wizards.mail2support.SendMailWizard;
import rs.cynelin.expedit.common.gui.wizards.mail2support.SendMailWizardDialog;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.DataProvider;

public class SendMailToSupportHandler 
	extends AbstractHandler
	implements IHandler {

	public final static String ID = SendMailToSupportHandler.class.getSimpleName();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IWorkbench wb = PlatformUI.getWorkbench();
		ProxySettings proxy = ProxySettings.getInstance();
		if(proxy.hasInternetConnection()) {
			// Mail settings are read from DataProvider's own singleton rather than through
			// SessionDataProvider.
			DataProvider dataProvider = DataProvider.getInstance();
			MailSettings mailSettings = dataProvider.getUserProfile().getWorkspaceConfigurationProfile().getMailSettings();
			String smtpHost = mailSettings.getSmtpHost();
			// A host that is null or only whitespace counts as missing; the settings message is
			// shown instead of the wizard and false is returned.
			if(smtpHost==null || smtpHost.trim().length()==0) {
				MessageDialog.openInformation(wb.getDisplay().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages._LBL_EMAIL_SETTINGS_WRONG);
				return Boolean.FALSE;
            }
			
			SendMailWizard wizard = new SendMailWizard();
			wizard.init(wb, null);
			WizardDialog dialog = new SendMailWizardDialog(wb.getDisplay().getActiveShell(), wizard);
			dialog.create();
			// Returns the dialog's return code from open, autoboxed.
			return dialog.open();
		} else {
			// Without a connection the user sees the TTCheckShipmentsStatusHandler_0 message, and
			// false is returned.
			MessageDialog.openInformation(wb.getDisplay().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.TTCheckShipmentsStatusHandler_0);
			return Boolean.FALSE;
		}
	}

}
