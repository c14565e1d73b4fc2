/*
 * Removes the selected rows from the import editor's table in memory by overriding the command
 * step of the shared delete-selected-records handler. The rows are taken out of the viewer's input
 * list and the table is redrawn. The database handler it receives is left unused, and every path
 * returns an OK response.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;

import java.util.List;

import org.eclipse.ui.IWorkbenchPart;

import rs.cynelin.expedit.common.gui.handlers.common.DeleteSelectedRecordsHandler;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.importer.AbstractImportTableViewer;
import rs.cynelin.expedit.common.gui.visual.views.importer.IImportDataEntry;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportDataEditorView;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Rukovalac koji omogucava da se obrisu slogovi iz tabele unetih podataka u
 * prozoru za uvoz.
 */
public class DeleteSelectedImportRowsHandler extends
		DeleteSelectedRecordsHandler {

	public static final String ID = DeleteSelectedImportRowsHandler.class
			.getSimpleName();

	@Override
	protected DBResponse executeCommand(
			AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler,
			List<? extends AbstractRecordType> records) {
		IWorkbenchPart part = PartManager.getInstance().getActivePart();
		// When the active part is not the import editor, nothing is removed, but OK is still
		// returned.
		if (part instanceof ImportDataEditorView) {
			ImportDataEditorView view = (ImportDataEditorView) part;
			AbstractImportTableViewer viewer = view.getDataEditorView()
					.getViewer();
			// The viewer's input is cast to a list of import entries. Each record is then removed
			// by equals, and a record with no match is skipped.
			@SuppressWarnings("unchecked")
			List<IImportDataEntry> data = (List<IImportDataEntry>) viewer
					.getInput();
			for (AbstractRecordType abstractRecordType : records) {
				data.remove(abstractRecordType);
			}
			// Setting the same list again and refreshing makes the table show the shortened list.
			viewer.setInput(data);
			viewer.refresh();
		}
		return DBResponse.OK();
	}

	/**
	 * Gives the base class this handler's ID.
	 */
	@Override
	protected String getID() {
		return ID;
	}

}
