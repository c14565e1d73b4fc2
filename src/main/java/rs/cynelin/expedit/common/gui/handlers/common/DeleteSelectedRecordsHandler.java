/*
 * Deletes the records selected in a list viewer after a permission check and a confirmation.
 * viewerPreProcessAction gets an ActionPermit for DELETE over the selection from the viewer. It
 * then either asks the permit's question or shows why the action is refused. executeCommand
 * deletes one record at a time through the DB handler, using a progress dialog above ten records.
 * viewerPostProcessAction returns focus to the viewer.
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
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse.EDBResponseType;

/**
 * Delete selected records
 * 
 */
public class DeleteSelectedRecordsHandler extends AbstractSelectionListRecordsHandler {

	/* constants */
	public static final String			ID						= DeleteSelectedRecordsHandler.class.getSimpleName();
	/**
	 * The same permit type is used to compute the permit and to fetch its confirmation question,
	 * so both refer to the delete action.
	 */
	private static final ActionPermit.TYPE	PERMITACTIONTYPE		= ActionPermit.TYPE.DELETE;


	//****************************************************************************************
	// CONSTRUCTORS
	//****************************************************************************************

	public DeleteSelectedRecordsHandler() {
		super();
	}

	//****************************************************************************************
	// ABSTRACT METHODS
	//****************************************************************************************

	@Override
	protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> records) {
		// The permit is computed from the viewer and the exact record list that would be deleted.
		ActionPermit actionPermit = view.setActionPermitParams(PERMITACTIONTYPE, records);
		if (actionPermit.isActionPermitted()) {
			// action is permitted
			return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, actionPermit.getActionQuestion(PERMITACTIONTYPE));
		}
		// is not permitted
		String messages = actionPermit.getErrorMessagesFormatted();
		// When the refusal carries no messages (null or empty), a generic not-permitted warning is
		// shown instead of an empty dialog.
		if (messages == null || messages.length() == 0) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages._LBL_OPERATION_NOT_PERMITTED);
		} else {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, messages);
		}
		// Returns false on every refused path, after the warning has been shown.
		return false;
	}

	@Override
	protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view) {
		//set focus
		view.setFocus();
	}

	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, final List<? extends AbstractRecordType> records) {
		// Above ten records, deletion runs in a forked, non-cancelable progress dialog; otherwise
		// it runs directly. Both paths stop at the first failed delete, and records deleted before
		// it are not restored here.
		if (records.size() > 10) {
			//more than ten records - delete them with a progress dialog
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
			try {
				dialog.run(true, false, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// delete selected records
						int cnt = 0;
						int totalWork = records.size();
						monitor.beginTask(String.format("%s...", Messages.AbstractRecordEditorView_9), totalWork);
						for (AbstractRecordType record : records) {
							DBResponse dbResponse = dbHandler.deleteRecord(record);
							// Progress advances before the failure check, so a failing record is
							// still counted in the n / total label.
							monitor.subTask(String.format("%d / %d", ++cnt, totalWork));
							monitor.worked(1);
							if (!dbResponse.isOK()) {
								// run() cannot return a DBResponse, so the failed response's type
								// and message travel as TYPE###message inside an exception with a
								// null target.
								throw new InvocationTargetException(null, String.format("%s###%s", dbResponse.getResponseType().name(), dbResponse.getMessage()));
							}
						}
					}
				});
			} catch (InvocationTargetException e) {
				// A null target means the packed failure from run(). ERROR###text splits into
				// [ERROR, text] and is rebuilt into that response, while any split that does not
				// give exactly two parts is logged and returned whole as ERROR.
				if (e.getTargetException() == null) {
					List<String> list = StringUtils.splitAsList(e.getMessage(), "###", true, true);
					if (list == null || list.size() != 2) {
						AppUtils.getLogger().logException(e);
						return new DBResponse(EDBResponseType.ERROR, e.getMessage());
					}
					return new DBResponse(EDBResponseType.getValueOfSafely(list.get(0)), list.get(1));
				}
				// A real exception thrown inside run() is logged and reported as ERROR with its
				// own message.
				AppUtils.getLogger().logException(e.getTargetException());
				return new DBResponse(EDBResponseType.ERROR, e.getTargetException().getMessage());
			} catch (InterruptedException e) {
				AppUtils.getLogger().logException(e);
				return new DBResponse(EDBResponseType.ERROR, e.getMessage());
			} finally {
				dialog.close();
			}
		} else {
			for (AbstractRecordType record : records) {
					DBResponse dbResponse = dbHandler.deleteRecord(record);
				if (!dbResponse.isOK()) {
					return dbResponse;
				}
			}
		}
		// all records deleted
		return DBResponse.OK();
	}

	@Override
	protected String getID() {
		return ID;
	}

}
