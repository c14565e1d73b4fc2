/*
 * Runs one database command on the records selected in the active selectable record viewer.
 * execute guards against re-entry and checks the toolbar entry whose command ID equals getID,
 * unless that check is switched off. It requires a non-empty selection unless the selection check
 * is ignored, then lets viewerPreProcessAction veto. Finally it hands the selection to
 * executeCommand with the DB handler chosen by the viewer's record type. Subclasses tune the flow
 * through the two setters and through getModificationNature and isDataModified, which decide what
 * the server is told and whether a failed response still triggers a refresh.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public abstract class AbstractSelectionListRecordsHandler extends AbstractHandler implements IHandler {
	
	protected abstract String getID();
	
	// Execute operation here and return DB response
	//
	protected abstract DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> selection);

	//  Returns true if execution can proceed or false if execution has to be cancelled.
	//
	protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> selection) {
		return true;
	}

	//  Command executed if DB operation is successful or data was modified.
	//
	protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view) {
	}
	
	/**
	 * Set for the duration of execute and cleared in finally. A nested call made while a command
	 * is running returns false at once.
	 */
	private boolean m_alreadyRunning = false;
	/**
	 * When set, a null or empty selection is passed on to the hooks instead of producing a
	 * warning.
	 */
	private boolean m_selectionCheckOverride = false;
	/**
	 * When set, execute skips the enabled toolbar entry check entirely.
	 */
	private boolean m_skipCheckEnabled = false;

	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {
		if (m_alreadyRunning) {
			return false;
		}
		m_alreadyRunning = true;
		try {
			IWorkbenchPart activePart = PartManager.getInstance().getActivePart();
			if(activePart == null || !(activePart instanceof IExpeditRecordViewerSelectable)) {
				return false;
			}
			
			IExpeditRecordViewerSelectable<?> view = (IExpeditRecordViewerSelectable<?>)activePart;
			if(!m_skipCheckEnabled) {
				boolean activated = false;
				for(EToolBar value:view.getToolbarEnabledItemsMap().keySet()) {
					if(value.getCommandID().equals(getID())) {
						ToolItem item = view.getToolbarItemsMap().get(value);
						activated = item.getEnabled();
						break;
					}
				}
				if(!activated) {
					return false;
				}
			}

			List<? extends AbstractRecordType> selection = (List<? extends AbstractRecordType>) view.getSelection();
			// For example, with no override and nothing selected, the user sees a warning and the
			// database is never reached.
			if (!isSelectionCheckIgnored() && (selection == null || selection.size() == 0)) {
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.AbstractSelectionListRecordsHandler_0);
				return false;
			}
			
			boolean isOK = viewerPreProcessAction(view, selection);
			if(!isOK) {
				return false;
			}
			
			SessionDataProvider sessionProvider = SessionDataProvider.getInstance();
			final Class<? extends AbstractRecordType> recordType = (Class<? extends AbstractRecordType>) view.getRecordType();
			// The DB handler comes from the viewer's record type rather than from a record, so it
			// can be obtained even when the selection is empty.
			AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler = sessionProvider.getDataProvider().getRecordDBHandler(recordType);
			DBResponse response = executeCommand(dbHandler, selection);
			// Notification, post-processing and refresh also run on a failed response when
			// isDataModified returns true. The error response is still shown below, and false is
			// returned.
			if (response.isOK() || isDataModified()) {
				informServer();
				viewerPostProcessAction(view);
				UIJob job = new UIJob("") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						PartManager.getInstance().refreshRecordViewers(recordType);
						return Status.OK_STATUS;
					}
				};
				job.setPriority(UIJob.LONG);
				job.setUser(false);
				// The refresh is delayed by 500 ms and runs as a non-user UI job after execute
				// returns.
				job.schedule(500);
			}
			if (response.isOK()) {
				return true;
			}
			else {
				WorkbenchUtils.showDBResponse(response);
			}
			return false;			
		}
		finally {
			// Cleared in finally so that every early return and any exception release the guard.
			m_alreadyRunning = false;
		}
	}
	
	// Action code sent to the server after a modification
	//
	protected ECommunicationActionCode getModificationNature() {
		return ECommunicationActionCode.CONFIG_CHANGED_ALL;
	}
	
	// Returns true if data was modified even when the response is not OK
	//
	protected boolean isDataModified() {
		return false;
	}
	
	/**
	 * Unlike the editor record handler, this sends the request on the calling thread, before
	 * viewerPostProcessAction runs. A failed reply only produces a warning.
	 */
	private void informServer() {
		if (AppUtils.isServerGUIApllication()) {
			String rawData = CommunicationDataManager.prepareRequest(getModificationNature(), DataTypesFactory.createServerMessageINFO());
			AbstractRecordType response = CommunicationUtils.manageRequestQuiet(rawData);
			if (!CommunicationUtils.isResponseOK(response)) {
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.AbstractRecordEditorView_12);
			}
		}
	}
	
	protected void setSkipCheckEnabled(boolean skipCheckEnabled) {
		this.m_skipCheckEnabled = skipCheckEnabled;
	}
	
	protected void setIgnoreSelectionCheckOverride(boolean selectionCheckOverride) {
		this.m_selectionCheckOverride = selectionCheckOverride;
	}
	
	/**
	 * Returns the flag set by setIgnoreSelectionCheckOverride. execute reads it through this
	 * method, so a subclass can override it to decide per call.
	 */
	protected boolean isSelectionCheckIgnored() {
		return m_selectionCheckOverride;
	}
}
