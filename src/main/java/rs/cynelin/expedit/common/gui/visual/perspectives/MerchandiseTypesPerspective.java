/*
 * Shows only the untitled merchandise types list, placed left of the hidden editor area at the
 * 0.95 ratio and locked so it can't be closed or moved.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.options.MerchandiseTypesListView;

public class MerchandiseTypesPerspective implements IPerspectiveFactory{

  public static final String ID = MerchandiseTypesPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);


    layout.addStandaloneView(MerchandiseTypesListView.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout viewEditor = layout.getViewLayout(MerchandiseTypesListView.ID);
    viewEditor.setCloseable(false);
    viewEditor.setMoveable(false);
  }
}
