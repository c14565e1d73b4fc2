/*
 * Check-box flavour of AbstractButtonGroupWrapper. It passes its labels, listeners, default
 * selections and optional column count straight to the base class and differs only in using
 * SWT.CHECK buttons. The selection getter and setter simply delegate to the base, so any number of
 * labels may be selected.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.datamodel.types.EEnumLabel;

public class CheckboxGroupWrapper extends AbstractButtonGroupWrapper {

	public CheckboxGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels,
			EEnumLabel[] defaultSelectionFields) {
		super(parent, selectionListeners, labels, defaultSelectionFields);
	}

	public CheckboxGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels,
			EEnumLabel[] defaultSelectionFields, int numColumns) {
		super(parent, selectionListeners, labels, defaultSelectionFields, numColumns);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see rs.cynelin.expedit.common.gui.visual.widgets.AbstractButtonGroupWrapper#getSelectionFields()
	 */
	@Override
	public EEnumLabel[] getSelectionFields() {
		return super.getSelectionFields();
	}

	@Override
	public void setSelectionFields(EEnumLabel[] fields) {
		super.setSelectionFields(fields);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see rs.cynelin.expedit.common.gui.visual.widgets.AbstractButtonGroupWrapper#getButtonStyle()
	 */
	@Override
	protected int getButtonStyle() {
		// Read by the base class when it creates the group's buttons.
		return SWT.CHECK;
	}
}
