/*
 * Asks the server to process the selected queued EOBD items immediately. For each selected record,
 * it builds a BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW request and sends it quietly. On an OK response,
 * the record is removed from the DB handler's record list. Failed server responses are counted,
 * and the third failure stops the loop. When more than one record is selected, it pauses 1.5
 * seconds after each item, and it always returns OK.
 */
package rs.cynelin.expedit.common.gui.handlers.server;

import e10.AbstractRecordType;
import e10.ServerMessage;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class ProcessQueuedEobdReportHandler extends
		AbstractSelectionListRecordsHandler {

	@Override
	protected String getID() {
		return ID;
	}

	@Override
	protected boolean viewerPreProcessAction(final IExpeditRecordViewerSelectable<? extends AbstractRecordType> view,
			final List<? extends AbstractRecordType> selection) {
		// This prompt is a literal string, not a Messages entry.
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
				"Obradi odmah selektovane krajeve dana?");
	}

	@Override
	protected void viewerPostProcessAction(final IExpeditRecordViewerSelectable<? extends AbstractRecordType> view) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected DBResponse executeCommand(final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler,
			final List<? extends AbstractRecordType> records) {
		int cntFailures = 0;
		final int recordsTotal = records.size();
		for (AbstractRecordType item : records) {
			final String request = CommunicationDataManager.prepareRequest(
					ECommunicationActionCode.BO_REQ_EOBD_QUEUED_ITEM_PROCESS_NOW, item);
			AbstractRecordType response = CommunicationUtils.manageRequestQuiet(request);
			if (CommunicationUtils.isResponseOK(response)) {
				dbHandler.getRecords().remove(item);
			}
			else if (response instanceof ServerMessage) {
				cntFailures ++;
				final ServerMessage serverMessage = (ServerMessage) response;
				final String code = serverMessage.getCode();
				// A warning appears only when the code is ERROR and the message array is
				// non-empty. Only its first entry is shown, and each failing item can raise its
				// own dialog.
				if (ECommunicationActionCode.ERROR.name().equals(code)) {
					String[] errorArray = serverMessage.getMessageArray();
					if (errorArray.length > 0) {
						MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,						
							errorArray[0]);
					}
				}			
			}
			// give up after more than two server failures
			if (cntFailures > 2) {
				// For example, if items 1, 2 and 3 all fail, the count reaches 3 and the loop ends
				// before item 4. Interleaved successes do not reset the count.
				break;
			}			
			// The pause also follows the last item when more than one is selected; a single record
			// returns at once. An interruption is logged and the loop carries on.
			if (recordsTotal > 1) {
				try {
					Thread.sleep(1500);
				}
				catch (final InterruptedException e) {
					AppUtils.getAdminLogger().logException(e);
				}
			}
		}
		return DBResponse.OK();
	}
	
	public final static String ID = ProcessQueuedEobdReportHandler.class.getSimpleName();
	
}
