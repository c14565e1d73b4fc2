/*
 * Command handler that, when run, fetches the import data editor view through the part manager and
 * asks it to fix its own data errors, then returns null.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportDataEditorView;

public class ImportDataAutofixHandler extends AbstractHandler implements IHandler {
	/**Command ID*/
	public static final String ID = ImportDataAutofixHandler.class.getSimpleName();
	
	/**
	 * The constructor.
	 */
	public ImportDataAutofixHandler() {}

	/**
	 * Automatically fixes the data errors shown in the import data editor.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{	
		// The part is looked up by the editor's ID and cast to ImportDataEditorView, so that ID
		// must map to a part of that type.
		ImportDataEditorView editorPart = (ImportDataEditorView)PartManager.getInstance().getWorkbenchPart(ImportDataEditorView.ID);
		editorPart.autofixDataErrors();
		
		return null;
	}
}
