/*
 * Forwards a shared key binding to whichever toolbar command the active editor view currently
 * offers. Subclasses register candidate toolbar entries through watchToolbarItem. execute checks
 * them in registration order against the view's enabled-items map and runs the first match through
 * that view's handler service. The command is therefore resolved per view rather than bound to a
 * single handler.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;

public abstract class AbstractBindingDispatcher extends AbstractHandler implements IHandler {
	
	// Toolbar items whose commands this dispatcher forwards to the active editor view
	private final List<EToolBar> m_watchedToolbarItems = new ArrayList<EToolBar>();
	
	/**
	 * Keeps registration order and ignores duplicates. Order matters because execute picks the
	 * first registered entry that the active view offers.
	 */
	protected void watchToolbarItem(EToolBar item) {
		if(!m_watchedToolbarItems.contains(item)) {
			m_watchedToolbarItems.add(item);
		}
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = WorkbenchUtils.findEditorView();
		if (activePart == null) {
			return false;
		}
		if (activePart instanceof AbstractEditorView) {
			AbstractEditorView editorView = (AbstractEditorView)activePart;
			Map<EToolBar, CommandToolbarItem> map = editorView.getToolbarEnabledItemsMap();
			EToolBar handlerID = null;
			// If the view offers several watched entries, only the earliest registered one runs.
			// For example, with A registered before B and both present in the map, A is executed.
			for(EToolBar item:m_watchedToolbarItems) {
				if(map.containsKey(item)) {
					handlerID = item;
					break;
				}
			}
			if(handlerID == null) {
				return false;
			}
			IHandlerService handlerService = editorView.getSite().getService(IHandlerService.class);
			try {
				// Passing null as the trigger runs the command without an SWT event. A null or
				// non-Boolean result falls through, and the method returns false.
				Object response = handlerService.executeCommand(handlerID.getCommandID(), null);
				if(response instanceof Boolean) {
					return ((Boolean)response).booleanValue();
				}
			}
			catch (NotHandledException ex) {
				// Each of the three failure types is logged and reported as an internal error with
				// its own code, so the dialog shows which case occurred.
				AppUtils.getLogger().logException(ex);
				MessageDialog.openError(null,Messages.Error_GeneralErrorTitle,String.format(Messages.Error_InternalErrorMessage, "ABD01"));
			}
			catch (NotEnabledException ex) {
				AppUtils.getLogger().logException(ex);
				MessageDialog.openError(null,Messages.Error_GeneralErrorTitle,String.format(Messages.Error_InternalErrorMessage, "ABD02"));
			}
			catch (NotDefinedException ex) {
				AppUtils.getLogger().logException(ex);
				MessageDialog.openError(null,Messages.Error_GeneralErrorTitle,String.format(Messages.Error_InternalErrorMessage, "ABD03"));
			}
			return false;
		}
		return false;
	}	
}
