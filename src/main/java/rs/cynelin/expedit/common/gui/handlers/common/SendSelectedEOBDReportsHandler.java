/*
 * Sends the end-of-day reports selected in a viewer to the server, one request per report, and
 * marks each one the server accepts as both delivered and confirmed. viewerPreProcessAction checks
 * connectivity, rejects a selection that is already fully confirmed and asks the user to confirm.
 * executeCommand picks the unconfirmed reports, sends them under a cancellable progress dialog and
 * saves the updated flags. viewerPostProcessAction clears the selection and refocuses the view. In
 * debug mode the checks are skipped and every selected report is sent again, confirmed or not.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.ServerMessage;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.EConnectivityType;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

/**
 * Prepare and send one or more EOBDs. 
 */
public class SendSelectedEOBDReportsHandler extends AbstractSelectionListRecordsHandler {
	/**
	 * Simple class name, returned by getID.
	 */
	public static final String ID = SendSelectedEOBDReportsHandler.class.getSimpleName();
		
	@SuppressWarnings("boxing")
	@Override
	protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> selection) {
		// Debug mode skips both the connectivity check and the confirmation dialog.
		if(AppConfiguration.getInstance().isDebugMode()) {
			return true;
		}
		if(!ProxySettings.getInstance().hasInternetConnection()) {
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, String.format(Messages.SendFileHandler_0, EConnectivityType.NONE.getLabelText()));
			return false;
		}
		// allConfirmed turns false on any report that is not both delivered and confirmed, and
		// anyConfirmed turns true on any report that is. For example, three reports with one
		// confirmed give allConfirmed false and anyConfirmed true. An empty selection leaves
		// allConfirmed true, so it is rejected with the warning.
		boolean allConfirmed = true;
		boolean anyConfirmed = false;
		for (AbstractRecordType rec : selection) {
			// Every selected record is cast to EndOfTheDayReport, so the viewer must hold only
			// such reports.
			EndOfTheDayReport eobd = (EndOfTheDayReport)rec;
			if(eobd.getDeliveredToServer() && eobd.getServerConfirmed()) anyConfirmed = true;
			else allConfirmed = false;
		}
		if(allConfirmed) {
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.SendEOBDReportHandler_0);
			return false;
		}
		// Asked only after the all-confirmed check, so the user is not prompted when nothing would
		// be sent.
		boolean confirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, String.format("%s?", Messages.ReportsListViewStandalone_6)); //$NON-NLS-1$;
		if(!confirm) {
			return false;
		}
		// Shows an extra notice when part of the selection is already confirmed; those reports are
		// filtered out later in executeCommand.
		if(anyConfirmed) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.SendEOBDReportHandler_1);
		}
		return true;
	}

	@Override
	protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view) {
		view.deselectAll();
		view.setFocus();
	}

	@Override
	protected String getID() {
		return ID;
	}

	@SuppressWarnings({ "unchecked", "boxing" })
	@Override
	protected DBResponse executeCommand(
			AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, 
			List<? extends AbstractRecordType> selection) {
		
		// Applies the same "delivered and confirmed" filter as viewerPreProcessAction, except in
		// debug mode, where all are kept.
		List<EndOfTheDayReport> storedReports = new ArrayList<EndOfTheDayReport>();
		for (AbstractRecordType rec : selection) {
			EndOfTheDayReport eobd = (EndOfTheDayReport)rec;
			if(AppConfiguration.getInstance().isDebugMode()) {
				storedReports.add(eobd);
			} else if(!(eobd.getDeliveredToServer() && eobd.getServerConfirmed())) {
				storedReports.add(eobd);
			}
		}
		// Nothing left to send, so no progress dialog is opened.
		if(storedReports.size() == 0) {
			return DBResponse.OK();
		}
		
		ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(Display.getDefault().getActiveShell());

		try {
			int cntFailures = 0;
			int cntReports = 0;

			// Cancellation is only checked between reports, so a request already sent runs to its
			// end.
			progressMonitor.setCancelable(true);
			progressMonitor.open();				
			IProgressMonitor monitor = progressMonitor.getProgressMonitor();
			monitor.beginTask(Messages.EOBDHandler_5, IProgressMonitor.UNKNOWN);
			
			for (EndOfTheDayReport eobd : storedReports) {
				if(monitor.isCanceled()) {
					// On cancel, the flags set so far are saved for the whole list and the summary
					// message is skipped.
					SessionDataProvider.getInstance().getDataProvider().getDBHandlerEOBD().saveRecords(storedReports, false);
					return DBResponse.OK();
				}
				// The counter is shown only for several reports, e.g. the second of three formats
				// with (2, 3).
				if(storedReports.size() > 1) {
					monitor.subTask(String.format(Messages.SendEOBDReportHandler_2, ++cntReports, storedReports.size()));
				}
				// The request is built from the stored copy fetched by UID, not from the selected
				// object. A missing user profile is filled in from DataProvider on that copy only.
				EndOfTheDayReport eobdCopy = DBHandlerEOBD.getStoredCopyReport(eobd.getUID());
				UserProfile profile = eobdCopy.getUserProfile();
				if(profile == null){
					profile = DataProvider.getInstance().getUserProfile();
					eobdCopy.setUserProfile(profile);
				}
				String request = CommunicationDataManager.prepareRequest(ECommunicationActionCode.EOBD, eobdCopy);
				AbstractRecordType response = CommunicationUtils.manageRequestQuiet(request);
				// Success sets the flags on the selected object, which is the one saved below, and
				// skips failure counting.
				if(CommunicationUtils.isResponseOK(response)) {
					eobd.setDeliveredToServer(true);
					eobd.setServerConfirmed(true);
					continue;
				}
				// Only a ServerMessage reply is counted as a failure; any other reply that is not
				// OK leaves cntFailures unchanged.
				if(response instanceof ServerMessage) {
					ServerMessage srvMsg = (ServerMessage) response;
					++cntFailures;
					String actionCode = srvMsg.getCode();
					if(ECommunicationActionCode.ERROR.name().equals(actionCode)) {
						String[] messages = srvMsg.getMessageArray();
						// For an ERROR code, the first server message is shown in a modal warning,
						// once per failing report.
						if(messages.length > 0) {
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, messages[0]);
						}
					}
				}
			}

			if(cntFailures > 0){
				// The arguments are successes and total, e.g. 5 reports with 2 failures give (3,
				// 5).
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, String.format(Messages.SendEOBDReportHandler_3, storedReports.size()-cntFailures, storedReports.size()));
			} else {
				GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.PrintUtils_1);
			}
			SessionDataProvider.getInstance().getDataProvider().getDBHandlerEOBD().saveRecords(storedReports, false);
		} finally {
			// Closes the dialog on every exit path, including the early return on cancel.
			progressMonitor.getProgressMonitor().done();
			progressMonitor.close();
		}
		return DBResponse.OK();
	}
}
