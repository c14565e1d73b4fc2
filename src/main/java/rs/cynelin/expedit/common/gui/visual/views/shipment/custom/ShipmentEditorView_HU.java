/*
 * Shipment editor view variant that keeps all base behaviour and only disables tab folder
 * traversal when constructed.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;

public class ShipmentEditorView_HU extends AbstractShipmentEditorView {

	public ShipmentEditorView_HU() {
		super();
		
		setTabFolderTraversalEnabled(false);
	}

}
