/*
 * Handles the browser reload command by asking the active part to refresh, if the part implements
 * the browser view interface. A missing or other part yields false.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPart;

import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.IBrowserView;

public class BrowserReloadHandler extends AbstractHandler implements IHandler {
	
	public static final String ID = BrowserReloadHandler.class.getSimpleName();
	
	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = PartManager.getInstance().getActivePart();
		if (activePart == null || !(activePart instanceof IBrowserView)) {
			return false;
		}
		IBrowserView view = (IBrowserView) activePart;
		// Refreshing is left to the view itself, so any part implementing the interface can serve
		// this command, not only one view class.
		view.refresh();
		return true;
	}
}
