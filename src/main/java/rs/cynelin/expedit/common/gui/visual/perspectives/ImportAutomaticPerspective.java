/*
 * Builds a fixed page that holds only the untitled automatic-import shipment editor, placed right
 * of the hidden editor area and locked so it can't be moved or closed.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;

public class ImportAutomaticPerspective implements IPerspectiveFactory{

  public static final String ID = ImportAutomaticPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);

    layout.addStandaloneView(ShipmentEditorView_AutoImport.ID, false, IPageLayout.RIGHT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout viewLayout = layout.getViewLayout(ShipmentEditorView_AutoImport.ID);
    viewLayout.setMoveable(false);
    viewLayout.setCloseable(false);
  }
}
