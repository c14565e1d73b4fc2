/*
 * Command handler that prints the installation protocol after the user confirms. Declining returns
 * Boolean.FALSE. Otherwise a cancelable progress dialog is opened, its monitor is started with an
 * unknown amount of work and handed to the print job manager, and the monitor and dialog are
 * finished in a finally block. A warning is shown when the problem flag is set, and
 * DBResponse.OK() is returned.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.print.PrintJobManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public class PrintInstallationProtocolHandler extends AbstractHandler implements IHandler
{
	/**Command ID*/
	public static final String ID = PrintInstallationProtocolHandler.class.getSimpleName();

	
	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException
	{	
		boolean confirmed = true;
		
		confirmed = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.PrintInstallationProtocolHandler_0);
		if(!confirmed)
			return Boolean.FALSE;
		
		
		
		boolean anyProblems = false;
		// create and show 'waiting' dialog
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		
		// The monitor is taken from the dialog before it opens, so the finally block can close out
		// that same monitor.
		IProgressMonitor monitor = dialog.getProgressMonitor();
		try {
			dialog.setCancelable(true);
			dialog.open();
			
			// UNKNOWN tells the monitor that no total step count is given.
			monitor.beginTask(Messages.EOBDHandler_0, IProgressMonitor.UNKNOWN);
			PrintJobManager.printInstallationProtocol(monitor);
		}
		finally {
			// Runs even if printing throws, so the waiting dialog is not left open.
			monitor.done();
			dialog.close();
		}
		
		if(anyProblems) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.PrintSelectedDayReportHandler_3);
		}
		
		return DBResponse.OK();
	}
}
