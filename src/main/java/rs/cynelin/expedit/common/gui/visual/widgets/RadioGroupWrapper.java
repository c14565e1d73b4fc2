/*
 * Radio-button flavour of AbstractButtonGroupWrapper. It wraps a single default or chosen label
 * into the one-element arrays the base expects and reads back the first selected label.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.datamodel.types.EEnumLabel;

public class RadioGroupWrapper extends AbstractButtonGroupWrapper {

	public RadioGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels,
			EEnumLabel defaultSelection) {
		// A null default becomes a null array rather than an array holding null.
		super(parent, selectionListeners, labels, defaultSelection == null ? null : new EEnumLabel[] { defaultSelection });
	}

	public RadioGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels,
			EEnumLabel defaultSelection, int numColumns) {
		super(parent, selectionListeners, labels, defaultSelection == null ? null : new EEnumLabel[] { defaultSelection },
				numColumns);
	}

	public EEnumLabel getSelectionField() {
		// Takes element 0 of the base selection, so it relies on that array being non-empty.
		return super.getSelectionFields()[0];
	}

	public void setSelectionField(EEnumLabel field) {
		super.setSelectionFields(new EEnumLabel[] { field });
	}

	@Override
	protected int getButtonStyle() {
		// Read by the base class when it creates the group's buttons.
		return SWT.RADIO;
	}
}
