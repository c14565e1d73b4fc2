/*
 * Calls deselectAll on the active part when that part implements IExpeditRecordViewerSelectable.
 * Any other part, or no active part, is ignored, and the result is always null.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPart;

import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;

/**
 * Handler that deselects all records in a view.
 */
public class SelectNoneHandler  extends AbstractHandler implements IHandler {
  public static final String ID = SelectNoneHandler.class.getSimpleName();

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // The target comes from PartManager's active part rather than from the ExecutionEvent, so the
    // event's contents play no role.
    IWorkbenchPart part = PartManager.getInstance().getActivePart();
    if (part != null && part instanceof IExpeditRecordViewerSelectable< ? >) {
      IExpeditRecordViewerSelectable< ? > view = (IExpeditRecordViewerSelectable< ? >) part;
      view.deselectAll();
    }
    return null;
  }
}
