/*
 * Shows only the untitled scan-and-print shipments list, split left of the hidden editor area at
 * the 0.95 ratio, with no further locking.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentsListViewScanAndPrint;

public class ShipmentsScanAndPrintPerspective implements IPerspectiveFactory {

  public static final String ID = ShipmentsScanAndPrintPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);

    layout.addStandaloneView(ShipmentsListViewScanAndPrint.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
  }
}
