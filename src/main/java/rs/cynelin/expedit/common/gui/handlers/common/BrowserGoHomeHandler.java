/*
 * Handles the browser home command. When the active part is a browser view, it halts any page load
 * in progress and navigates to the view's home page; otherwise it returns false.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPart;

import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.BrowserView;

public class BrowserGoHomeHandler extends AbstractHandler implements IHandler {
	
	public static final String ID = BrowserGoHomeHandler.class.getSimpleName();
	
	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = PartManager.getInstance().getActivePart();
		if (activePart == null || !(activePart instanceof BrowserView)) {
			return false;
		}
		BrowserView view = (BrowserView) activePart;
		// Stopping first cancels a pending load before the home navigation starts.
		view.getBrowser().stop();
		view.goToHomePage();
		return true;
	}
}
