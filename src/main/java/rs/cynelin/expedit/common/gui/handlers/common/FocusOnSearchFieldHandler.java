package rs.cynelin.expedit.common.gui.handlers.common;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;

/**
 * Class sets focus on active search field.
 */
public class FocusOnSearchFieldHandler extends AbstractHandler implements IHandler {

  // --- public section ---
  // constants
  public static final String ID = FocusOnSearchFieldHandler.class.getSimpleName();

  // methods

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Only the first list view with a search function, in the order findListViews returns them,
    // gets focus. With no such view, nothing happens.
    List<? extends AbstractRecordListView<?>> findListViews = WorkbenchUtils.findListViews();
    for (AbstractRecordListView<?> view : findListViews) {
      // focus the first list view that has a search field
      if (view.hasSearchFunction()) {
        view.focusOnSearchField(true);
        break;
      }
    }

    // Always reports the command as handled.
    return Boolean.TRUE;
  } // execute()

} // class FocusOnSearchFieldHandler
