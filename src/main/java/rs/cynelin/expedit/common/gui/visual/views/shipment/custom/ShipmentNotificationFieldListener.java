/*
 * Adds a shipment editor field to, or removes it from, the editor view's list of custom required
 * fields when its check button changes, and keeps the field's label bold while it is required.
 * Checking adds the field once and bolds the label. Unchecking removes it and returns the label to
 * normal unless the field is required on its own.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;

public class ShipmentNotificationFieldListener extends SelectionAdapter implements SelectionListener {

	private final EEditorFieldsShipment m_field;
	private final AbstractShipmentEditorView m_editorView;

	public ShipmentNotificationFieldListener(AbstractShipmentEditorView editorView, EEditorFieldsShipment field) {
		this.m_field = field;
		this.m_editorView = editorView;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		// This listener must be registered only on Button widgets, or this cast fails.
		Button btn = (Button) e.widget;
		if (btn.getSelection()) {
			if (!getCustomRequiredFieldsList().contains(getField())) {
				getCustomRequiredFieldsList().add(getField());
				GUIUtils.setFontBold(getLabel());
			}
		} else {
			getCustomRequiredFieldsList().remove(getField());
			// Fields that are required on their own keep their bold label even when unchecked.
			if (!getField().isRequired()) {
				GUIUtils.setFontNormal(getLabel());
			}
		}
	}

	private EEditorFieldsShipment getField() {
		return m_field;
	}

	private AbstractShipmentEditorView getEditorView() {
		return m_editorView;
	}
	
	private Label getLabel() {
		return getEditorView().getPageLabels().get(getField());
	}
	
	private List<EEditorFieldsShipment> getCustomRequiredFieldsList() {
		return getEditorView().getCustomRequiredFieldsList();
	}

}
