/*
 * Shows only the untitled password editor, split left of the hidden editor area, and locks it so
 * it can't be closed or moved.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.options.PasswordEditorView;

public class PasswordPerspective implements IPerspectiveFactory{

  public static final String ID = PasswordPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);

    layout.addStandaloneView(PasswordEditorView.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout viewEditor = layout.getViewLayout(PasswordEditorView.ID);
    viewEditor.setCloseable(false);
    viewEditor.setMoveable(false);
  }
}
