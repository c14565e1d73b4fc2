/*
 * Shuts down the workbench when the main window allows closing and the user confirms the exit
 * question.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.ApplicationWorkbenchWindowAdvisor;
import rs.cynelin.expedit.common.gui.i18n.Messages;

/**
 * Shutdown application
 * 
 */
public class ExitApplicationHandler extends AbstractHandler implements IHandler {

	//****************************************************************************************
	// CONSTRUCTORS
	//****************************************************************************************

	public ExitApplicationHandler() {
		super();
	}

	//****************************************************************************************
	// OVERRIDDEN METHODS
	//****************************************************************************************

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// check whether the window may be closed, then ask the user to confirm
		boolean canExit = ApplicationWorkbenchWindowAdvisor.handleWindowShellClose();
		// handleWindowShellClose is checked first, so the exit question appears only when it
		// returns true. Declining the question leaves the application running.
		if (canExit) {
			// The confirmation text is the message template with the application title filled in.
			if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, String.format(Messages.ExitApplicationHandler_0, AppUtils.APPLICATION_TITLE))) {
				PlatformUI.getWorkbench().close();
			}
		}
		// always return null
		return null;
	}

}
