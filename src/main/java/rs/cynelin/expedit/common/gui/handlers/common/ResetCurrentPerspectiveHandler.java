/*
 * Resets the current perspective through WorkbenchUtils and returns null as the command result.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;

public class ResetCurrentPerspectiveHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The reset is delegated entirely to WorkbenchUtils; this handler reads no command
		// parameters.
		WorkbenchUtils.resetCurrentPerspective();
		return null;
	}
}
