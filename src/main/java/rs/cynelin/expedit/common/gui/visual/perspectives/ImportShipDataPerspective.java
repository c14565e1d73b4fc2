/*
 * Builds a fixed page with only the untitled ship-data import view, placed left of the hidden
 * editor area and made neither closeable nor movable.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.importShip.ImportShipDataView;

public class ImportShipDataPerspective implements IPerspectiveFactory {

  public static final String ID = ImportShipDataPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);

    layout.addStandaloneView(ImportShipDataView.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout viewLayout = layout.getViewLayout(ImportShipDataView.ID);
    viewLayout.setCloseable(false);
    viewLayout.setMoveable(false);
  }
}
