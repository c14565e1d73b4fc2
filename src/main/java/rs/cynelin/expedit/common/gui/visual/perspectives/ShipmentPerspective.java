/*
 * Builds the fixed shipment page. A customer-specific shipment editor sits on the right, the
 * address list at top left, and a bottom-left folder holds the shipments list and a slot for the
 * parcel shop map. The address list and the shipments list are locked, while the map stays free to
 * move and close.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressListView;
import rs.cynelin.expedit.common.gui.visual.views.map.ExpeditParcelShopMapView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentsListView;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ShipmentPerspective implements IPerspectiveFactory{

    public static final String ID = ShipmentPerspective.class.getSimpleName();

    public void createInitialLayout(IPageLayout layout) {
    // Builds the editor's view ID from the customer short code; for example a code of "abc" gives
    // "ShipmentEditorView_ABC", so a view must be registered under that ID.
    String editorID = String.format("ShipmentEditorView_%s", WorkspaceUtils.getCustomerShortCode(true).toUpperCase());

    layout.setEditorAreaVisible(false);
    layout.setFixed(true);

    // The editor area keeps the left 27.5% of this split, and the address list and folder are
    // later carved from it.
    layout.addStandaloneView(editorID, false, IPageLayout.RIGHT, 0.275f, IPageLayout.ID_EDITOR_AREA);
    layout.addView(AddressListView.ID, IPageLayout.TOP, 0.5f, IPageLayout.ID_EDITOR_AREA);

    // The folder takes the bottom half of the address list's space, so AddressListView must be
    // added before it.
    IFolderLayout bottomLeft = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.5f, AddressListView.ID );
    bottomLeft.addView(ShipmentsListView.ID);
    // The map is only a placeholder: it isn't open at first, and when opened it appears in this
    // folder.
    bottomLeft.addPlaceholder(ExpeditParcelShopMapView.ID);

    IViewLayout viewAddressBook = layout.getViewLayout(AddressListView.ID);
    IViewLayout shipmentsList = layout.getViewLayout(ShipmentsListView.ID);
    IViewLayout mapLayout = layout.getViewLayout(ExpeditParcelShopMapView.ID);

    viewAddressBook.setMoveable(false);
    viewAddressBook.setCloseable(false);

    shipmentsList.setMoveable(false);
    shipmentsList.setCloseable(false);

    // These settings let the map be moved and closed even though the page as a whole is fixed.
    mapLayout.setMoveable(true);
    mapLayout.setCloseable(true);
  }

}
