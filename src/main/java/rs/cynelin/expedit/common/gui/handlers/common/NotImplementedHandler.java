/*
 * Shows an information dialog in place of a command that has no behaviour yet, and returns null as
 * the command result.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.gui.i18n.Messages;

public class NotImplementedHandler extends AbstractHandler implements IHandler {
	public static final String ID = NotImplementedHandler.class.getSimpleName();
	
	public NotImplementedHandler() {
		super();
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
			Messages.NotImplementedHandler_0, Messages.NotImplementedHandler_1);
		// Null is the result here, unlike the Boolean results of the other handlers.
		return null;
	}
}
