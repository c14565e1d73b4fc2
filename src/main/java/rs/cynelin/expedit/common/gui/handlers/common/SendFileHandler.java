/*
 * When the proxy settings report an internet connection, sends a file request through
 * CommunicationUtils under a progress dialog the user cannot cancel, then reports the server's
 * reply. A ServerMessage whose code is DELIVERY_CONFIRMED gives an info message, NO_ACTION gives
 * none, and any other code gives an error message built from the server's message lines. A reply
 * that is not a ServerMessage is not reported. Without a connection, an information dialog is
 * shown instead, and both branches return Boolean.TRUE.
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

/**
 * Shortcut handler for "send file" action.
 * */
public class SendFileHandler extends AbstractHandler implements IHandler {
	/**
	 * Simple class name, used as this handler's identifier.
	 */
	public static final String ID = SendFileHandler.class.getSimpleName();

	@SuppressWarnings("boxing")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ProxySettings proxySettings = ProxySettings.getInstance();
		if(proxySettings.hasInternetConnection()) {
			ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
			try {
				// Cancelling is disabled before opening, so the request runs to its end once
				// started.
				progressMonitor.setCancelable(false);
				progressMonitor.open();				
				IProgressMonitor monitor = progressMonitor.getProgressMonitor();
				monitor.beginTask(Messages.SendFileHandler_1, IProgressMonitor.UNKNOWN);

				AbstractRecordType responseRecord = CommunicationUtils.manageRequestFile(null, monitor);

				if (responseRecord instanceof ServerMessage) { 
					ServerMessage srvMsg = (ServerMessage) responseRecord;
					String actionCode = srvMsg.getCode();
					// The enum names are compared against the code string, so a null code matches
					// neither constant and falls through to the error branch.
					if(ECommunicationActionCode.DELIVERY_CONFIRMED.name().equals(actionCode)) {
						GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.SendFileHandler_2);

					} else if(!ECommunicationActionCode.NO_ACTION.name().equals(actionCode)) {
						// Prepare longer message which also includes content of the response
						StringBuffer longMsg = new StringBuffer();
						String[] srvMsgs = srvMsg.getMessageArray();
						if(srvMsgs != null && srvMsgs.length > 0) {
							for(int c=0; c<srvMsgs.length; ++c){
								// Each line gets two newlines so the server's lines show as
								// separate paragraphs.
								longMsg.append(srvMsgs[c]).append('\n').append('\n');
							}
							// Drops the two trailing newlines, e.g. lines "A" and "B" give
							// "A\n\nB" rather than "A\n\nB\n\n".
							longMsg.setLength(longMsg.length()-2);
						} else {
							// A null or empty message array falls back to a fixed text, so the
							// error message is never blank.
							longMsg.append(Messages.SendFileHandler_3);
						}
						GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, longMsg.toString());
					}
				} 
			} finally {
				// Runs even if the request throws, so the progress dialog never stays open.
				progressMonitor.getProgressMonitor().done();
				progressMonitor.close();
			}
		} else {
			// The warning text is formatted with the label of the "no connectivity" type.
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
					String.format(Messages.SendFileHandler_0, EConnectivityType.NONE.getLabelText()));
		}
		return Boolean.TRUE;
	}

}
