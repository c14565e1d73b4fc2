/*
 * Logs the current user out of the session, first resolving unsaved editor changes and, for a
 * client with shipment records, offering to run EOBD instead. The command parameters
 * "nonInteractiveCall" and "shutdownCall" decide which prompts appear: non-interactive calls
 * discard edits and log out silently, and shutdown calls skip only the final confirmation.
 * doLogout backs up client data on the UI thread, ends the session and shows the initial
 * perspective. scheduleEOBD defers the work to a UI job that opens the shipments preview
 * perspective and calls the EOBD command.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.HandlerUtils;
import rs.cynelin.expedit.common.gui.handlers.client.EOBDHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EYesNoCancel;
import rs.cynelin.expedit.common.gui.utils.BackupHelper;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.perspectives.ShipmentsPreviewPerspective;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;

public class LogoutHandler extends AbstractHandler implements IHandler {
	public static final String ID = LogoutHandler.class.getSimpleName();
	
	public LogoutHandler() {}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Already logged out counts as success, so callers such as a shutdown sequence can go on
		// without prompts.
		if (!SessionDataProvider.getInstance().isUserLoggedIn()) return Boolean.TRUE;
		
		String paramNonInteractiveCall = event.getParameter("nonInteractiveCall"); //$NON-NLS-1$		
		String paramShutdownCall = event.getParameter("shutdownCall"); //$NON-NLS-1$

		// Only the text "true", in any letter case, enables a flag; a missing parameter counts as
		// false.
		boolean isNonInteractiveCall = (paramNonInteractiveCall != null) && paramNonInteractiveCall.equalsIgnoreCase("true"); //$NON-NLS-1$
		boolean isShutdownCall = (paramShutdownCall != null) && paramShutdownCall.equalsIgnoreCase("true"); //$NON-NLS-1$
		
		AbstractRecordEditorView<?> currentEditorView = WorkbenchUtils.findEditorView();
		if (currentEditorView != null) {
			// No dialog may be shown in this mode, so pending edits are dropped by reloading the
			// default record rather than asking.
			if (isNonInteractiveCall) { //non-interactive call
				//simply discard any unconfirmed changes
				currentEditorView.loadDefaultRecord(false);
			}
			else {
				EYesNoCancel response = currentEditorView.askForSave();
				// Cancel at the save prompt aborts the whole logout, and FALSE tells the caller
				// that the user is still logged in.
				if (EYesNoCancel.CANCEL.equals(response)) {
					return Boolean.FALSE;
				}
			}
		}
		
		// The EOBD question applies only to interactive client logouts where the shipment handler
		// holds at least one record; shutdown calls still get it unless they are also
		// non-interactive.
		if (!isNonInteractiveCall && AppUtils.isClient() && 
				SessionDataProvider.getInstance().getDataProvider().getDBHandlerShipment().getRecords().size() > 0) {
			//paketi postoje, uraditi EOBD
			boolean performEOBD = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
					Messages.LogoutHandler_1);
			if (performEOBD) {
				scheduleEOBD();
				// FALSE because logout has not happened here; the EOBD command runs later in the
				// scheduled job.
				return Boolean.FALSE;
			}
			else {
				//obavi logout bez EOBD-a
				doLogout();
				return Boolean.TRUE;
			}
		}
		else {
			// Shutdown and non-interactive calls log out without the confirm dialog.
			if (isShutdownCall || isNonInteractiveCall) {
				//obavi logout
				doLogout();
			}
			else {
				//pitaj korisnika jel zeli da izloguje;
				boolean reallyLogout = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
						Messages.LogoutHandler_0);
				
				if (reallyLogout) {
					//obavi logout
					doLogout();
				}
			}
			// TRUE is returned even when the user declines the confirm dialog, so it does not
			// guarantee that logout took place.
			return Boolean.TRUE;
		}
	}
	
	private final void scheduleEOBD() {
		// A UIJob runs on the display thread, which the perspective switch and the command call
		// need, and it runs only after this execute call has returned.
		Job job = new UIJob("") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					WorkbenchUtils.showPerspective(ShipmentsPreviewPerspective.ID);
					new HandlerUtils().callParameterizedCommand(EOBDHandler.ID, null, true);
				}
				catch (WorkbenchException e) {
					// A failed perspective switch is only logged, and the EOBD command is then
					// skipped because the exception comes before it.
					AppUtils.getLogger().logException(e);
				}
				return Status.OK_STATUS;
			}
		};

		// The job is marked neither user-initiated nor system.
		job.setUser(false);
		job.setSystem(false);
		job.schedule();
	}
	
	private final void doLogout() {
		//ukoliko je korisnik eKlijent prethodno napraviti backup pošiljki
		if (AppUtils.isClient()) {
			// syncExec blocks until the backup has finished on the UI thread, so the backup always
			// completes before logOut below clears the session whose user profile it reads.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					new BackupHelper(SessionDataProvider.getInstance().getDataProvider().getUserProfile()).performBackup();
				}
			});
		}
		SessionDataProvider.getInstance().logOut();
		
		//show initial perspective
		try {
			// After logout the workbench is returned to the initial perspective; a failure there
			// is logged and does not undo the logout.
			WorkbenchUtils.showPerspective(GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID);
		} 
		catch (WorkbenchException e) {
			AppUtils.getLogger().logException(e);
		}
	}
}
