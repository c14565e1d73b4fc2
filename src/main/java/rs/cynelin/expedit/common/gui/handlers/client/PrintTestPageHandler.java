/*
 * Prints a test page of the kind named by the command's printType parameter, running
 * PrintJobManager.printTestPage under a progress dialog. execute parses the parameter into
 * m_printType, and the background runnable then reads that field.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.print.PrintJobManager;
import rs.cynelin.expedit.common.gui.types.EPrintableType;

public class PrintTestPageHandler 
	extends AbstractHandler
	implements IHandler {
	
	public final static String ID = PrintTestPageHandler.class.getSimpleName();
	
	public static final String PRM_PRINTTYPE_ID = "printType"; //$NON-NLS-1$

	/**
	 * Overwritten on each successful execute before the runnable starts; the runnable reads it, so
	 * the assignment must come first.
	 */
	private EPrintableType m_printType = EPrintableType.STICKER;
	
	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {
		// A missing parameter returns false. A value that is not the exact, case-sensitive name of
		// an EPrintableType constant is logged and also returns false.
		String printType = event.getParameter(PRM_PRINTTYPE_ID);
		if(printType == null) {
			return Boolean.FALSE;
		}
		
		try {
			m_printType = EPrintableType.valueOf(printType);
		} catch (IllegalArgumentException e) {
            AppUtils.getLogger().logException(e);
			return Boolean.FALSE;
		}
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			// Forks the work to a non-UI thread and disables cancelling. The total of -1 is
			// IProgressMonitor.UNKNOWN, which gives an indeterminate progress bar.
			dialog.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.EOBDHandler_0, -1);
					PrintJobManager.printTestPage(m_printType, monitor);
				}
			});
		} catch(Exception ex) {
			// Any exception from the run is swallowed after the monitor is closed, and execute
			// still returns true.
			dialog.getProgressMonitor().done();
		}
		return Boolean.TRUE;
	}
}
