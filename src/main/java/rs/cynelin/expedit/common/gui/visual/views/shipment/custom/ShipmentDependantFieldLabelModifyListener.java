/*
 * Button selection listener that swaps the text of the label for one shipment field in the editor
 * view. The label shows one text while the button is selected and another while it is not. The
 * label is looked up from the view's page label map on every event, so a field with no label there
 * is simply ignored.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;

public class ShipmentDependantFieldLabelModifyListener extends SelectionAdapter implements SelectionListener {
	private final EEditorFieldsShipment m_field;
	private final AbstractShipmentEditorView m_editorView;
	private final String m_labelOnActive;
	private final String m_labelOnInactive;
	
	public ShipmentDependantFieldLabelModifyListener(AbstractShipmentEditorView editorView, EEditorFieldsShipment field, String labelOnActive, String labelOnInactive) {
		super();
		
		this.m_field = field;
		this.m_editorView = editorView;
		// Null texts are stored as empty strings, so setText never receives null.
		this.m_labelOnActive = labelOnActive == null ? "" : labelOnActive;
		this.m_labelOnInactive = labelOnInactive == null ? "" : labelOnInactive;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		Label label = this.getLabel();
		if (label != null) {
			super.widgetSelected(e);

			// The event source must be a Button; any other widget here would throw
			// ClassCastException.
			Button btn = (Button) e.widget;
			label.setText(btn.getSelection() ? this.m_labelOnActive : this.m_labelOnInactive);
			// Repacking resizes the label to fit the new text, which may be longer or shorter than
			// the old one.
			label.pack();
		}
	}
	
	private EEditorFieldsShipment getField() {
		return this.m_field;
	}

	private AbstractShipmentEditorView getEditorView() {
		return this.m_editorView;
	}

	private Label getLabel() {
		return getEditorView().getPageLabels().get(getField());
	}
}
