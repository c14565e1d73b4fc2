/*
 * Shows only the untitled sender contacts list beside the hidden editor area and locks it so it
 * can't be closed or moved.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.options.SenderContactsListView;

public class SenderContactsPerspective implements IPerspectiveFactory {

  public static final String ID = SenderContactsPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);

    layout.addStandaloneView(SenderContactsListView.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout viewEditor = layout.getViewLayout(SenderContactsListView.ID);
    viewEditor.setCloseable(false);
    viewEditor.setMoveable(false);
  }
}
