/*
 * Builds a button group where every button is a radio button, with a single default selection and
 * single-value accessors wrapped around the base array methods.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.datamodel.types.EEnumLabel;

public class RadioGroupWrapper extends AbstractButtonGroupWrapper {

	public RadioGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels, EEnumLabel defaultSelection) {
		// A null default becomes a null array, so init selects nothing.
		super(parent, selectionListeners, labels, defaultSelection==null ? null : new EEnumLabel[] { defaultSelection });
		init();
	}

	public RadioGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels, EEnumLabel defaultSelection, int numColumns) {
		super(parent, selectionListeners, labels, defaultSelection==null ? null : new EEnumLabel[] { defaultSelection }, numColumns);
		init();
	}

	public RadioGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels, EEnumLabel defaultSelection, EEnumLabel[] excludeSelections, int numColumns) {
		// Excluded labels are passed as the disabled fields, so they start disabled and cannot
		// take the default selection.
		super(parent, SWT.BORDER, selectionListeners, labels, defaultSelection==null ? null : new EEnumLabel[] { defaultSelection }, excludeSelections, numColumns);
		init();
	}

	/**
	 * Returns the first selected label in label order, or null when none is selected.
	 */
	public EEnumLabel getSelectionField() {
		EEnumLabel[] fields = super.getSelectionFields();
		return fields!=null && fields.length>0 ? fields[0] : null;
	}

	public void setSelectionField(EEnumLabel field) {
		// A null field matches no button, so this clears the whole group.
		super.setSelectionFields(new EEnumLabel[] { field });
	}

	@Override
	protected int getButtonStyle(int ord) {
		return SWT.RADIO;
	}
}
