/*
 * Asks every open standalone shipments list view to select its non-printed shipments.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPart;

import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentsListViewStandalone;

public class ShipmentsStandaloneSelectNonPrintedHandler 
	extends AbstractHandler
	implements IHandler {

	public final static String ID = ShipmentsStandaloneSelectNonPrintedHandler.class.getSimpleName();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Scans all parts known to PartManager rather than only the active one, so each matching
		// view is updated. With none open the command does nothing. It returns null as the command
		// result in both cases.
		IWorkbenchPart[] parts = PartManager.getInstance().getWorkbenchParts();
		ShipmentsListViewStandalone view;
		for( IWorkbenchPart p: parts ) {
			if( p instanceof ShipmentsListViewStandalone ) {
				view = (ShipmentsListViewStandalone)p;
				view.selectNonPrinted();
			}
		}
		return null;
	}
}
