/*
 * Opens the request-call-from-support wizard when the application has internet access; otherwise
 * it tells the user to contact support by phone.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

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
import rs.cynelin.expedit.common.gui.statusBarContribution.InternetAccessInfoStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.wizards.requestCallFromSupport.RequestCallFromSupportWizard;
import rs.cynelin.expedit.common.gui.wizards.requestCallFromSupport.RequestCallFromSupportWizardDialog;
import rs.cynelin.expedit.common.network.ProxySettings;

public class RequestCallFromSupportHandler 
	extends AbstractHandler
	implements IHandler {

	public final static String ID = RequestCallFromSupportHandler.class.getSimpleName();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IWorkbench wb = PlatformUI.getWorkbench();
		
		ProxySettings proxy = ProxySettings.getInstance();
		// Both the proxy settings' connection check and the static connectivity flag kept by the
		// status-line item must report access. If either one fails, the phone message is shown and
		// false is returned.
		if(!proxy.hasInternetConnection() || !InternetAccessInfoStatusLineContributionItem.NET_CONNECTIVITY_AVAILABLE) {
			MessageDialog.openInformation(wb.getDisplay().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages._MSG_NO_INTERNET_CONTACT_SUPPORT_BY_PHONE);
			return Boolean.FALSE;
        }
		
		RequestCallFromSupportWizard wizard = new RequestCallFromSupportWizard();
		// The wizard is initialised with the workbench and no selection before the dialog is
		// built. create must come before open so that the dialog's shell and pages exist.
		wizard.init(wb, null);
		WizardDialog dialog = new RequestCallFromSupportWizardDialog(wb.getDisplay().getActiveShell(), wizard);
		dialog.create();
		// Returns the dialog's return code from open, autoboxed, rather than the Boolean that the
		// early exit returns.
		return dialog.open();
	}

}
