/*
 * Builds the fixed shipment search page. A history list fills the right side, with the search form
 * to its left, and a track-and-trace status fast view is added. Which history list appears depends
 * on the customer configuration, and the search form is always placed relative to whichever list
 * was chosen.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.search.SearchFormView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ParcelHistoryListViewStandalone;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentsHistoryListViewStandalone;
import rs.cynelin.expedit.common.gui.visual.views.ttFast.TTStatusFastView;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ShipmentsSearchPerspective implements IPerspectiveFactory {

  public static final String ID = ShipmentsSearchPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);

    // Workspaces set up for ECustomer.SPS_SLOVAKIA get a parcel history list; all others get a
    // shipments history list.
    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
      layout.addStandaloneView(ParcelHistoryListViewStandalone.ID, false, IPageLayout.RIGHT, 0.95f, IPageLayout.ID_EDITOR_AREA);
      // The form takes the left 37.5% of the list's space, so the list has to be added first.
      layout.addView(SearchFormView.ID, IPageLayout.LEFT, 0.375f, ParcelHistoryListViewStandalone.ID);
    } else {
      layout.addStandaloneView(ShipmentsHistoryListViewStandalone.ID, false, IPageLayout.RIGHT, 0.95f, IPageLayout.ID_EDITOR_AREA);
      layout.addView(SearchFormView.ID, IPageLayout.LEFT, 0.375f, ShipmentsHistoryListViewStandalone.ID);
    }
    // As a fast view, the status view isn't docked and opens on demand, set to cover half of the
    // page.
    layout.addFastView(TTStatusFastView.ID, 0.5f);

    IViewLayout listViewLayout = layout.getViewLayout(SearchFormView.ID);
    // Only the search form is marked as not closeable.
    listViewLayout.setCloseable(false);
  }
}
