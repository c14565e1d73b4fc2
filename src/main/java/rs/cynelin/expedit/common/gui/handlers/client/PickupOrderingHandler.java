/*
 * Command handler that starts a pickup order, subject to two gates checked in order: an Internet
 * connection must exist, and the local hour must be before the cutoff. Either failure shows an
 * information dialog naming the customer and phone from the user licence and returns
 * Boolean.FALSE. Otherwise a PickupOrderWizard is initialised with the workbench and wrapped in a
 * PickupWizardDialog on the active shell. The dialog's open result is then returned.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.UserLicence;

import java.util.Calendar;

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
import rs.cynelin.expedit.common.gui.wizards.pickup.PickupOrderWizard;
import rs.cynelin.expedit.common.gui.wizards.pickup.PickupWizardDialog;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EConnectivityType;

/**
 *	Handler that opens {@link PickupOrderWizard}s. Checks if Internet connection exists before opening the wizard.
 */
public class PickupOrderingHandler extends AbstractHandler implements IHandler {

	/**Command ID*/
	public static final String ID = PickupOrderingHandler.class.getSimpleName();
	
	/**
	 * The constructor.
	 */
	public PickupOrderingHandler() {}

	/**
	 * the command has been executed.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		UserLicence userLicence = DataProvider.getInstance().getUserLicence();
		String customerPhone = userLicence.getCustomerPhone();
		
		// The time cutoff is checked only when a connection exists; without one, only the
		// no-connectivity message is shown.
		if(ProxySettings.getInstance().hasInternetConnection()) {
			// disable ordering from 22 o'clock on
			Calendar today = Calendar.getInstance();
            int latestHour = 22;
            // HOUR_OF_DAY runs from 0 to 23 in the default time zone, so with latestHour 22 an
            // order at 21:59 goes through, while one at 22:00 or 23:30 is refused.
            if(today.get(Calendar.HOUR_OF_DAY) >= latestHour) {
                // The message is filled with the cutoff hour, the customer name and the customer
                // phone, in that order.
                String message = String.format(Messages.PickupOrderingHandler_1, latestHour, userLicence.getCustomerName(), customerPhone);
	            MessageDialog.openInformation(workbench.getDisplay().getActiveShell(), AppUtils.APPLICATION_TITLE, message);
                return Boolean.FALSE;
            }
	
			PickupOrderWizard wizard = new PickupOrderWizard();
            wizard.init(workbench, null);
            WizardDialog dialog = new PickupWizardDialog(workbench.getDisplay().getActiveShell(),wizard);
            // create() builds the dialog's shell and pages before open() shows it and blocks until
            // the wizard closes; the int return code is boxed as the handler result.
            dialog.create();
            return dialog.open();
		} else {
            // The no-connection message gets the label of the NONE connectivity type where the
            // cutoff message had the hour.
            String message = String.format(Messages.PickupOrderingHandler_0, EConnectivityType.NONE.getLabelText(), userLicence.getCustomerName(), customerPhone);
			MessageDialog.openInformation(workbench.getDisplay().getActiveShell(), AppUtils.APPLICATION_TITLE, message);
			return Boolean.FALSE;
		}
	}
}
