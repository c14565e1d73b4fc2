/*
 * Opens the view named by the "viewID" command parameter in the active workbench page. It returns
 * TRUE on success and FALSE after logging any failure.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;

public class OpenDetachedViewHandler extends AbstractHandler implements IHandler {
	public static final String ID = OpenDetachedViewHandler.class.getSimpleName();
	/**
	 * Command parameter holding the ID of the view to open.
	 */
	public static final String PRM_VIEW_ID = "viewID"; //$NON-NLS-1$

	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String viewID = event.getParameter(PRM_VIEW_ID);
		// This needs an active window and page; if either is missing, this line throws before the
		// try block can catch it.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// A missing parameter gives a null ID, and the resulting exception falls into the
			// broad catch below.
			activePage.showView(viewID);
		}
		catch (Exception e) { 
			//PartInitException
			//IllegalArgumentException
			//NullPointerException
			AppUtils.getLogger().logException(e);
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
}
