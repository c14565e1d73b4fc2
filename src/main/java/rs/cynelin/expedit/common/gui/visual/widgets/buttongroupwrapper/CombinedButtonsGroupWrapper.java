/*
 * Builds a button group whose style is chosen per button from an array indexed by label ordinal,
 * so check boxes and radio buttons can be mixed in one grid.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.datamodel.types.EEnumLabel;

public class CombinedButtonsGroupWrapper extends AbstractButtonGroupWrapper {
	/**
	 * Must hold at least one entry per label, since getButtonStyle reads it at each label ordinal.
	 */
	private final int[] m_buttonStyles;

	public CombinedButtonsGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels, int[] buttonStyles, EEnumLabel[] defaultSelectionFields) {
		super(parent, selectionListeners, labels, defaultSelectionFields);
		// Assigned before init, because init calls getButtonStyle, which reads this array.
		m_buttonStyles = buttonStyles;
		init();
	}
	public CombinedButtonsGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels, int[] buttonStyles, EEnumLabel[] defaultSelectionFields, int numColumns) {
		super(parent, selectionListeners, labels, defaultSelectionFields, numColumns);
		m_buttonStyles = buttonStyles;
		init();
	}

	@Override
	public EEnumLabel[] getSelectionFields() {
		return super.getSelectionFields();
	}

	@Override
	public void setSelectionFields(EEnumLabel[] fields) {
		super.setSelectionFields(fields);
	}

	@Override
	protected int getButtonStyle(int ord) {
		return m_buttonStyles[ord];
	}
}
