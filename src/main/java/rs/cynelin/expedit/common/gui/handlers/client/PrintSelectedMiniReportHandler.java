/*
 * Handler for a selection of report records that prints the mini report for each selected
 * end-of-day report, using the copy stored under the record's UID. It follows the day report
 * handler's flow: a confirmation, then a cancelable progress dialog sized to the selection. A loop
 * flags non-report records, missing copies and failed prints, and one warning at the end reuses
 * the day report's warning text. No CIF is built here.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;

import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.gui.visual.views.reports.ReportsListViewStandalone;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public class PrintSelectedMiniReportHandler extends AbstractSelectionListRecordsHandler implements IHandler
{
	/**Command ID*/
	public static final String ID = PrintSelectedMiniReportHandler.class.getSimpleName();

	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> records)
	{
		boolean confirmed = true;
		
		// Declining returns DBResponse.OK() without printing anything.
		confirmed = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.PrintSelectedMiniReportHandler_0);
		if(!confirmed)
			return DBResponse.OK();
		

		
		boolean anyProblems = false;
		// create and show 'waiting' dialog
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		
		IProgressMonitor monitor = dialog.getProgressMonitor();
		try {
			dialog.setCancelable(true);
			dialog.open();
			
			// One unit of work per selected record.
			monitor.beginTask(Messages.EOBDHandler_0, records.size());
			for(AbstractRecordType t : records)
			{
				// Records that are not end-of-day reports are flagged and skipped.
				if(!(t instanceof EndOfTheDayReport)) {
					anyProblems = true;
					continue;
				}
				
				EndOfTheDayReport eobd = DBHandlerEOBD.getStoredCopyReport(t.getUID());
				// The |= makes the flag sticky: with prints that succeed, fail and then succeed,
				// the flag ends true.
				if(eobd != null)
					anyProblems |= !PrintUtils.printMiniReportCopy(eobd, monitor);
				else anyProblems = true;
			}
		}
		finally {
			// Closes the monitor and the dialog even when printing throws.
			monitor.done();
			dialog.close();
		}
		
		if(anyProblems) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.PrintSelectedDayReportHandler_3);
		}
		
		return DBResponse.OK();
	}

	@Override
	protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> selectedRecords)
	{
		// Always returns true, with no check on the view or the selection.
		return true;
	}

	@Override
	protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view)
	{
		// Returns focus to the standalone reports list view; other views are left alone.
		if(view instanceof ReportsListViewStandalone)
			((ReportsListViewStandalone)view).setFocus();
	}
	
	@Override
	protected String getID()
	{
		return ID;
	}
}
