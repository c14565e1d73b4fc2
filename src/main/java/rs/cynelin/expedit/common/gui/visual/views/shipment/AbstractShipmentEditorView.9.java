package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Shipment;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;

public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment>
		implements IExpeditRecordChangeListener, IBillBaseSelectionChangeListener {
	/** Person roles that can be focused in the shipment editor. */
	private enum FOCUSED_PERSON {
		RECEIVER, SENDER, RETOURE_RECEIVER, NOT_APPLICABLE
	}
}
