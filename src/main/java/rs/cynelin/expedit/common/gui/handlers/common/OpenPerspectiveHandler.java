/*
 * Navigates the workbench to a perspective or a view named by command parameters, prompting to
 * save editor changes on the way. execute first stores the admin editor types in the session data
 * provider, then resolves the perspective and view IDs through getPerspectiveViewPair and
 * PartManager. It skips the switch when the target is already active, asks the editor to save, and
 * then shows the view or perspective. Subclasses such as NewRecordHandler call execute(event,
 * false) to reuse the navigation without the save prompt.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EYesNoCancel;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class OpenPerspectiveHandler extends AbstractHandler implements IHandler {
	public static final String ID = OpenPerspectiveHandler.class.getSimpleName();
	/**
	 * Names of the command parameters read by execute and getPerspectiveViewPair.
	 */
	public static final String PRM_ADMIN_EDITOR_USERPROFILE_TYPE = "adminEditorUserProfileType"; //$NON-NLS-1$
	public static final String PRM_ADMIN_EDITOR_MANDATSHIPPING_TYPE = "adminEditorMandatShippingType"; //$NON-NLS-1$
	public static final String PRM_PERSPECTIVE_ID = "perspectiveID"; //$NON-NLS-1$
	public static final String PRM_VIEW_ID = "viewID"; //$NON-NLS-1$
	public static final String PRM_VIEW_MAXIMIZED = "viewMaximized"; //$NON-NLS-1$
	
	public OpenPerspectiveHandler() {}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return execute(event, true);
	}
	
	/**
	 * Returns FALSE when nothing changed because the target is already active, the view has no
	 * known perspective, or the save prompt was cancelled; otherwise it returns TRUE, even after a
	 * logged WorkbenchException.
	 */
	public Object execute(ExecutionEvent event, boolean askForSave) throws ExecutionException {
		try {
			String adminEditorUserProfileType = event.getParameter(PRM_ADMIN_EDITOR_USERPROFILE_TYPE);
			String adminEditorMandatShippingType = event.getParameter(PRM_ADMIN_EDITOR_MANDATSHIPPING_TYPE);

			// Both types are passed on even when the parameters are absent, in which case they are
			// null.
			SessionDataProvider.getInstance().getDataProvider().setAdminEditorUserProfileType(adminEditorUserProfileType);
			SessionDataProvider.getInstance().getDataProvider().setAdminEditorMandatShippingType(adminEditorMandatShippingType);

			String[] wbPair = getPerspectiveViewPair(event);
			String perspectiveID = wbPair[0];
			String viewID = wbPair[1];
			
			// Given only a view, the perspective is looked up from PartManager; given neither, the
			// call does nothing and succeeds.
			if (perspectiveID == null) {
				if (viewID == null) {
					//both null, yet event executed, do nothing
					return Boolean.TRUE;
				}
				else {
					//retrieve target perspective for the specified view
					perspectiveID = PartManager.getInstance().getPerspectiveID(viewID);
					if (perspectiveID == null) {
						MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_InternalErrorTitle,
								String.format(Messages.Error_InternalErrorMessage, "OPH001"));  //$NON-NLS-1$
						return Boolean.FALSE;
					}
				}
			}
			
			String activePerspectiveID = PartManager.getInstance().getActivePerspectiveID();
			if (activePerspectiveID == null) {
				//no active perspective to compare with
			}
			else {
				// Staying on the same perspective is treated as a no-op only without an admin
				// user-profile type, so a call with that type reopens the active perspective.
				if (adminEditorUserProfileType == null) {
					if (activePerspectiveID.equals(perspectiveID)) {
						return Boolean.FALSE;
					}
				}
			}

			AbstractRecordEditorView<?> editorView = WorkbenchUtils.findEditorView();
			// The save prompt comes after the same-perspective check, so no prompt is shown when
			// no switch happens.
			if (editorView != null && askForSave) { 
				EYesNoCancel response = editorView.askForSave();
				if (EYesNoCancel.CANCEL.equals(response)) {
					return Boolean.FALSE;
				}
			}
			
			String viewMaximized = event.getParameter(PRM_VIEW_MAXIMIZED);
			if (viewID != null) {
				// The maximized flag is true only for the text "true" in any letter case.
				boolean stateMaximized = (viewMaximized != null) && viewMaximized.equalsIgnoreCase(Boolean.TRUE.toString());
				try {
					WorkbenchUtils.showView(perspectiveID, viewID, stateMaximized);
				}
				catch (PartInitException e) {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					if (page != null) {
						//restore the default perspective from plugin.xml
						page.resetPerspective();
					}
					WorkbenchUtils.hideSystemToolbarContributions();
				}
			}
			else {
				WorkbenchUtils.showPerspective(perspectiveID);
			}
			// The active view is refreshed after either path, including after a reset.
			PartManager.getInstance().refreshActiveView();
		} 
		catch (WorkbenchException e) {
			AppUtils.getLogger().logException(e);
		}
		return Boolean.TRUE;
	}
	
	/**
	 * Placeholder view ID "CUSTOM_SHIPMENT_EDITOR_VIEW" (any case) is replaced by a
	 * customer-specific ID; for example, a short code "ab" gives "ShipmentEditorView_AB". The
	 * method is protected so subclasses can supply their own pair.
	 */
	protected String[] getPerspectiveViewPair(ExecutionEvent event) {
		String[] pair = new String[2];
		String perspectiveID = event.getParameter(OpenPerspectiveHandler.PRM_PERSPECTIVE_ID);
		String viewID = event.getParameter(OpenPerspectiveHandler.PRM_VIEW_ID);
		if ((viewID != null) && (viewID.equalsIgnoreCase("CUSTOM_SHIPMENT_EDITOR_VIEW"))) { //$NON-NLS-1$
			viewID = String.format("ShipmentEditorView_%s", WorkspaceUtils.getCustomerShortCode(true).toUpperCase()); //$NON-NLS-1$
		}
		pair[0] = perspectiveID;
		pair[1] = viewID;
		return pair;
	}
}
