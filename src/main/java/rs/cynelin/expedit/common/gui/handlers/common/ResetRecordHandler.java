/*
 * Reloads the record shown in the current record editor view, which it finds through
 * WorkbenchUtils. When no editor view is found, the command does nothing.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;

/**
 * Handler that resets currently active editor view record.
 */
public class ResetRecordHandler extends AbstractHandler implements IHandler {
  public static final String ID = ResetRecordHandler.class.getSimpleName();

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    AbstractRecordEditorView< ? > editorView = WorkbenchUtils.findEditorView();
    if (editorView != null) {
      editorView.reloadRecord();
    }
    // The command result is null on both paths, so callers get nothing back from this handler.
    return null;
  }
}
