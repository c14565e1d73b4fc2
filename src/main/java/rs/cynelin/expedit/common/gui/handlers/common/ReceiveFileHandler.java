/*
 * Asks the server for pending files while a non-cancelable progress dialog is shown, then reports
 * the outcome in a message. Without an internet connection it only shows an information dialog. A
 * ServerMessage reply is interpreted by its action code; any other reply produces no message. The
 * command result is always TRUE.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.ServerMessage;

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
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.types.EConnectivityType;

public class ReceiveFileHandler extends AbstractHandler implements IHandler {
	
	public static final String ID = ReceiveFileHandler.class.getSimpleName();

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The connection check comes before the dialog, so an offline call never opens the
		// progress dialog.
		if (ProxySettings.getInstance().hasInternetConnection()) {
			//ask for objects to be received
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
			try {
				dialog.setCancelable(false);
				// The dialog is opened directly instead of through run(), so the request below
				// runs on the calling UI thread while the dialog is shown.
				dialog.open();
				
				IProgressMonitor monitor = dialog.getProgressMonitor();
				monitor.beginTask(Messages.SendFileHandler_1, IProgressMonitor.UNKNOWN);
				
				// The dialog's monitor is handed to the communication helper so that it can report
				// progress.
				AbstractRecordType response = CommunicationUtils.manageRequestFile(null, monitor);
				if (response instanceof ServerMessage) {
					ServerMessage serverMessage = (ServerMessage) response;
					String code = serverMessage.getCode();
					// DELIVERY_CONFIRMED gives an info message, NO_ACTION gives no message, and
					// any other code is reported as an error.
					if (ECommunicationActionCode.DELIVERY_CONFIRMED.name().equals(code)) {
						GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.SendFileHandler_2);
					}
					else if (!ECommunicationActionCode.NO_ACTION.name().equals(code)) {
						StringBuffer msg = new StringBuffer();
						String[] array = serverMessage.getMessageArray();
						if (array != null && array.length > 0) {
							// Each server message line is followed by a blank line; for example
							// ["a","b"] gives "a\n\nb\n\n", and cutting the last two characters
							// leaves "a\n\nb".
							for (int i = 0; i < array.length; i++) {
								msg.append(array[i]).append('\n').append('\n');
							}
							//remove last two chars
							msg.setLength(msg.length() - 2);
						}
						else {
							// A generic error text is used when the server sent no message lines.
							msg.append(Messages.SendFileHandler_3);
						}
						GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, msg.toString());
					}
				}
			}
			finally {
				// The monitor is finished and the dialog closed even if the request throws.
				dialog.getProgressMonitor().done();
				dialog.close();
			}
		}
		else {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
					String.format(Messages.SendFileHandler_0, EConnectivityType.NONE.getLabelText()));
		}
		return Boolean.TRUE;
	}
}
