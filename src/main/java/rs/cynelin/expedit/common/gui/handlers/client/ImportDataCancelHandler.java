/*
 * Command handler that clears the import data editor: it fetches the editor view by its ID from
 * the part manager, calls its clear method and returns null.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportDataEditorView;

public class ImportDataCancelHandler extends AbstractHandler implements IHandler {
	/**Command ID*/
	public static final String ID = ImportDataCancelHandler.class.getSimpleName();
	
	/**
	 * The constructor.
	 */
	public ImportDataCancelHandler() {}

	/**
	 * Clears the import data editor.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{	
		// Same lookup as the other import handlers; the part registered under this ID must be an
		// ImportDataEditorView for the cast to succeed.
		ImportDataEditorView editorPart = (ImportDataEditorView)PartManager.getInstance().getWorkbenchPart(ImportDataEditorView.ID);
		editorPart.clear();
		return null;
	}
}
