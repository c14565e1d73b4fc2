/*
 * Runs one database command on the record loaded in the active record editor view. execute walks a
 * fixed chain: an enabled toolbar entry matching getID, then handlerPreProcessEvent on the event,
 * then editorPreProcessAction on the editor, then the subclass's executeCommand with the DB
 * handler chosen for that record. On success it notifies the server when running as the server
 * GUI, calls editorPostProcessAction and schedules a refresh of viewers of the record class. On
 * failure it shows the response unless the quietMode parameter suppresses it.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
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
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public abstract class AbstractEditorRecordHandler extends AbstractHandler implements IHandler {
	
	/**
	 * Command ID that must match an enabled toolbar entry of the active editor for execute to
	 * proceed.
	 */
	protected abstract String getID();
	
	//  Process request in regards to response value inside returned object and make sure it returns proper value
	//
	protected abstract DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, AbstractRecordType record);
	
	//  Returns false if execution has to be cancelled for the given event.
	//
	protected boolean handlerPreProcessEvent(ExecutionEvent event) {
		return true;
	}
	
	//  Returns true if execution can proceed or false if execution has to be cancelled.
	//
	protected boolean editorPreProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> editor) {
		return true;
	}
	
	//  Command executed only if DB operation is successful.
	//
	protected void editorPostProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> editor) {
	}
	
	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = WorkbenchUtils.findEditorView();
		if (activePart == null || !(activePart instanceof AbstractRecordEditorView<?>)) {
			return false;
		}
		
		AbstractRecordEditorView<?> editorView = (AbstractRecordEditorView<?>)activePart;
		
		boolean activated = false;
		
		// Only the first entry with a matching command ID decides. No match leaves activated
		// false, and the command is ignored.
		for(EToolBar value:editorView.getToolbarEnabledItemsMap().keySet()) {
			if(value.getCommandID().equals(getID())) {
				ToolItem item = editorView.getToolbarItemsMap().get(value);
				activated = item.getEnabled();
				break;
			}
		}
		if(!activated) {
			return false;
		}
		
		// The event check runs before the editor hook. An event rejected here never reaches
		// editorPreProcessAction or the database.
		boolean isEventOK = handlerPreProcessEvent(event);
		
		if (!isEventOK) {
			return false;
		}
		
		final boolean isOK = editorPreProcessAction(editorView);
		if (isOK) {
			final Class<? extends AbstractRecordType> recordClass = editorView.getRecordClass();
			AbstractRecordType record = editorView.getRecord();
			SessionDataProvider sessionProvider = SessionDataProvider.getInstance();
			AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler = sessionProvider.getDataProvider().getRecordDBHandler(record);
			DBResponse response = executeCommand(dbHandler, record);
			if (response.isOK()) {
				// informServer only queues its work on the display thread. When called from the UI
				// thread, the server notice is sent after editorPostProcessAction and this method
				// have finished.
				informServer();
				editorPostProcessAction(editorView);
				// The refresh runs as a non-user UI job delayed by 50 ms, so it happens after
				// execute has returned true.
				UIJob job = new UIJob("") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						PartManager.getInstance().refreshRecordViewers(recordClass);
						return Status.OK_STATUS;
					}
				};
				job.setPriority(UIJob.LONG);
				job.setUser(false);
				job.schedule(50);
				return true;
			}
			else {
				String quietMode = event.getParameter(QUIET_MODE);
				// Boolean.parseBoolean ignores case, so only "true" in any letter case suppresses
				// the dialog. A missing or other value shows it.
				if (quietMode == null || !Boolean.parseBoolean(quietMode)) {
					WorkbenchUtils.showDBResponse(response);
				}
			}
		}
		return false;
	}
	
	// Command parameter; when "true", a failed DB response is not shown to the user
	public static final String QUIET_MODE = "quietMode";
	
	/**
	 * Only the server GUI sends the change notice. The request is built and sent on the display
	 * thread, and a failed reply only produces a warning; the saved change stays in place.
	 */
	private void informServer() {
		if (AppUtils.isServerGUIApllication()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					String rawData = CommunicationDataManager.prepareRequest(ECommunicationActionCode.CONFIG_CHANGED_ALL, DataTypesFactory.createServerMessageINFO());
					AbstractRecordType response = CommunicationUtils.manageRequestQuiet(rawData);
					if (!CommunicationUtils.isResponseOK(response)) {
						GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.AbstractRecordEditorView_12);
					}
				}
			});
		}
	}
}
