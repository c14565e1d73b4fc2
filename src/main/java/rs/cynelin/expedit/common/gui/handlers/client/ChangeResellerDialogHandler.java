/*
 * Opens the reseller login dialog, built with true, each time the command runs. The command
 * returns TRUE however the dialog is closed.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

import rs.cynelin.expedit.common.gui.visual.dialogs.LoginResellerDialog;

/**
 * Rukovalac koji omogucava da se promeni otpremac robe.
 */
public class ChangeResellerDialogHandler extends AbstractHandler implements
		IHandler {

	/**
	 * Handler ID, equal to the simple class name.
	 */
	public static final String ID=ChangeResellerDialogHandler.class.getSimpleName();

	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {
		LoginResellerDialog dlg=new LoginResellerDialog(true);
		dlg.open();
		return Boolean.TRUE;
	}

}
