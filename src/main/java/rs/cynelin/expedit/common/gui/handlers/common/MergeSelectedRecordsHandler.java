/*
 * Merges the records selected in a viewer, as the MERGE action of the shared selection-list
 * handler base class. viewerPreProcessAction asks the view for an ActionPermit and either asks the
 * user to confirm, showing warnings when there are any, or explains why merging is refused.
 * executeCommand then runs mergeRecords in a forked, non-cancelable progress dialog and turns any
 * failure back into a DBResponse. Afterwards viewerPostProcessAction returns focus to the view.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public class MergeSelectedRecordsHandler extends AbstractSelectionListRecordsHandler {

	public static final String ID = MergeSelectedRecordsHandler.class.getSimpleName();

	/**
	 * The permit type passed both to the view's permit check and to the confirmation question
	 * text.
	 */
	private static final ActionPermit.TYPE PERMITACTIONTYPE = ActionPermit.TYPE.MERGE;

	public MergeSelectedRecordsHandler() {
		super();
	}

	@Override
	protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> selection) {
		// The view evaluates the selection for this action type and returns its verdict together
		// with any warning or error texts.
		ActionPermit permit = view.setActionPermitParams(PERMITACTIONTYPE, selection);
		
		if (permit.isActionPermitted()) {
			String warningMessages = permit.getWarningMessagesFormatted();
			// Warnings, when present, replace the ordinary action question, and the user must
			// still accept them to go on.
			if (warningMessages != null && warningMessages.length() != 0) {
				return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
						String.format("%s:\r\n%s\r\n\r\n%s?", Messages._WARNING, warningMessages, Messages._Q_DoYouWantToContinue)); //$NON-NLS-1$
			}
			else {
				//nema upozorenja
				return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
						permit.getActionQuestion(PERMITACTIONTYPE));
			}
		}
		else {
			//not authorized
			String errorMessages = permit.getErrorMessagesFormatted();
			// A refused merge always returns false; the dialog shows the permit's errors when
			// there are any, otherwise a generic "not permitted" text.
			if (errorMessages != null && errorMessages.length() != 0) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
						String.format("%s\r\n\r\n%s", Messages._MERGE_NOT_POSSIBLE, errorMessages)); //$NON-NLS-1$
			}
			else {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
						Messages._LBL_OPERATION_NOT_PERMITTED);
			}
			return false;
		}
	}
	
	@Override
	protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view) {
		view.setFocus();
	}
	
	@Override
	protected DBResponse executeCommand(final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, final List<? extends AbstractRecordType> records) {
		// With a null parent shell the dialog is not tied to any workbench window.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
		
		try {
			// Running forked with cancel disabled executes the merge on a worker thread while the
			// dialog blocks the UI until it finishes.
			dialog.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(String.format("%s...", Messages._MERGE_IN_PROGRESS),IProgressMonitor.UNKNOWN); //$NON-NLS-1$
					DBResponse dbResponse = dbHandler.mergeRecords(records);
					if (!dbResponse.isOK()) {
						// A failed response is carried out of the runnable as an
						// InvocationTargetException with no target and a message such as
						// "ERROR###text", encoding the response type and message.
						throw new InvocationTargetException(null, String.format("%s###%s", dbResponse.getResponseType().name(), dbResponse.getMessage())); //$NON-NLS-1$
					}
				}
			});
		}
		catch (InvocationTargetException e) {
			// A null target marks the encoded DBResponse failure above; a real exception from the
			// runnable arrives as a non-null target instead.
			if (e.getTargetException() == null) {
				List<String> list = StringUtils.splitAsList(e.getMessage(), "###", true, true); //$NON-NLS-1$
				// If the message splits into anything other than exactly two parts, it is reported
				// as a generic ERROR with the whole message.
				if ((list != null) && (list.size() == 2)) {
					// For example "ERROR###text" becomes the list ["ERROR", "text"], and that
					// rebuilds a response with type ERROR and message "text".
					return new DBResponse(DBResponse.EDBResponseType.getValueOfSafely(list.get(0)), list.get(1));
				}
				else {
					AppUtils.getLogger().logException(e);
					return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage());
				}
			}
			else {
				AppUtils.getLogger().logException(e.getTargetException());
				return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage());
			}
		} 
		catch (InterruptedException e) {
			AppUtils.getLogger().logException(e);
			return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage());
		}
		finally {
			// The dialog is closed on success and on every failure path.
			dialog.close();
		}
		// Reached only when the runnable finished without throwing, meaning mergeRecords reported
		// OK.
		return DBResponse.OK();
	}
	
	@Override
	protected String getID() {
		return ID;
	}
}
