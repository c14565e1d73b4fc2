/*
 * Runs one database command over every record shown in an editor view that is both a record editor
 * and a multi-record view. execute first checks that the toolbar entry whose command ID equals
 * getID is enabled, then lets editorPreProcessAction veto. It passes the whole record list to the
 * subclass's executeCommand. Afterwards it either runs editorPostProcessAction and refreshes
 * viewers of the record class, or shows the collected error messages.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.IMultiRecordEditorView;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public abstract class AbstractEditorMultiRecordHandler extends AbstractHandler implements IHandler {
	
	/**
	 * Command ID that must match an enabled toolbar entry of the active view for execute to go on.
	 */
	protected abstract String getID();
	
	//  Returns one DB response per processed record.
	//
	protected abstract List<DBResponse> executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> records);
	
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
		if (activePart == null || !(activePart instanceof AbstractRecordEditorView<?> && activePart instanceof IMultiRecordEditorView)) {
			return false;
		}
		
		AbstractRecordEditorView<? extends AbstractRecordType> editorView = (AbstractRecordEditorView<? extends AbstractRecordType>)activePart;
		
		boolean activated = false;
		
		// Only the first toolbar entry with a matching command ID is consulted. If none matches,
		// activated stays false and nothing runs.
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
		final boolean isOK = editorPreProcessAction(editorView);
		if (isOK) {
			final Class<? extends AbstractRecordType> recordClass = editorView.getRecordClass();
			final List<? extends AbstractRecordType> records = ((IMultiRecordEditorView)editorView).getRecords();
			// An empty list stops here, which also keeps records.get(0) below from being reached.
			if(records.size() == 0) {
				return false;
			}
			SessionDataProvider sessionProvider = SessionDataProvider.getInstance();
			// The DB handler is picked from the first record, and the whole list is passed to that
			// one handler.
			final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler = sessionProvider.getDataProvider().getRecordDBHandler(records.get(0));
			final List<DBResponse> responses = executeCommand(dbHandler, records);
			boolean allOK = true;
			StringBuffer errMsgBuffer = new StringBuffer();
			// Results are ANDed and failure messages joined with CRLF. For example, three
			// responses with only the second failing give allOK false and one message line. An
			// empty response list leaves allOK true and counts as success.
			for(DBResponse rsp:responses) {
				boolean ok = rsp.isOK();
				allOK &= ok;
				if(!ok) {
					errMsgBuffer.append(rsp.getMessage()).append('\r').append('\n');
				}
			}
			if (allOK) {
				editorPostProcessAction(editorView);
				// The viewer refresh is queued on the display thread, so it runs only after this
				// handler returns.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						PartManager.getInstance().refreshRecordViewers(recordClass);
					}
				});
				return true;
			}
			else {
				GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, errMsgBuffer.toString());
			}
		}
		return false;
	}
}
