/*
 * Creates a new record after switching to the target perspective. It reuses
 * OpenPerspectiveHandler's navigation with its own save prompt disabled, then finds the editor
 * view again and tells it to create a record.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.gui.types.EYesNoCancel;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;

public class NewRecordHandler extends OpenPerspectiveHandler {
	public static final String ID = NewRecordHandler.class.getSimpleName();	
	
	public NewRecordHandler() {}
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		AbstractRecordEditorView<?> editorView = null;
		// Tracks whether createNewRecord should still ask to save; this stays true only when there
		// was no editor before the switch.
		boolean askForSave = true;
		editorView = WorkbenchUtils.findEditorView();
		if (editorView != null) {
			EYesNoCancel response = editorView.askForSave();
			if (EYesNoCancel.CANCEL.equals(response)) {
				return Boolean.FALSE;
			}
			else {
				// The user has already answered the save prompt, so neither the perspective switch
				// nor createNewRecord asks again.
				askForSave = false;
				// The result of the perspective switch is ignored, so this handler still returns
				// TRUE when the switch is refused.
				execute(event, false);
			}
		}
		else {
			execute(event, false);
			askForSave = true;
		}

		// Looked up again because the perspective switch may have shown a different editor view.
		final AbstractRecordEditorView<?> view = WorkbenchUtils.findEditorView();

		if (view != null) {			
			// When the editor did not change, a new record is created only if the view supplies a
			// default record.
			if ((editorView != null) && (view.equals(editorView))) {
				//the same editor view is still active, so a new record is created only if it provides a default record
				if (editorView.providesDefaultRecord()) {
					view.createNewRecord(askForSave);
				}
			}
			else {
				view.createNewRecord(askForSave);
			}

			// Activation is deferred with asyncExec so it runs after the current UI event, once
			// the perspective change has settled.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					view.getViewSite().getPage().activate(view);
				}
			});
		}
		return Boolean.TRUE;
	}
}
