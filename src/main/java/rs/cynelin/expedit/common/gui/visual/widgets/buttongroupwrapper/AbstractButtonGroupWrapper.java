/*
 * Lays out a group of SWT buttons, one per EEnumLabel, in an equal-width grid and keeps them in a
 * label-keyed map. Constructors only store their arguments; subclasses must call init once their
 * own fields are set, because init asks getButtonStyle for each button's style. After init, the
 * getters and setters read and change selection and enabled state through getButton, which matches
 * labels by equality or else by enum name.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;

public abstract class AbstractButtonGroupWrapper extends Composite {
	/**
	 * Buttons, keyed by their enum label
	 */
	private final Map<EEnumLabel, Button> m_buttons  = new HashMap<EEnumLabel, Button>();


	/**
	 * Labels of the buttons in the group
	 */
	final private EEnumLabel[] m_labels;

	/**
	 * Number of columns in layout
	 */
	private final int m_numColumns;

	/**
	 * Selection listener for all buttons
	 */
	final private SelectionListener[] m_selectionListeners;

	/**
	 * Fields selected by default
	 */
	final private EEnumLabel[] m_defaultSelectionFields;
	/**
	 * Labels whose buttons init disables; may be null.
	 */
	final private EEnumLabel[] m_disabledFields;

	public AbstractButtonGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels, EEnumLabel[] defaultSelectionFields) {
		this(parent, SWT.BORDER, selectionListeners, labels, defaultSelectionFields, null, 1);
	}

	public AbstractButtonGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels, EEnumLabel[] defaultSelectionFields, int numColumns) {
		this(parent, SWT.BORDER, selectionListeners, labels, defaultSelectionFields, null, numColumns);
	}

	public AbstractButtonGroupWrapper(Composite parent, int style, SelectionListener[] selectionListeners, EEnumLabel[] labels, EEnumLabel[] defaultSelectionFields, EEnumLabel[] disabledFields, int numColumns) {
		super(parent, SWT.NULL);
		m_selectionListeners = selectionListeners;
		m_labels = labels;
		m_defaultSelectionFields = defaultSelectionFields;
		m_disabledFields = disabledFields;
		// Clamp the column count to the label count, and raise zero to one so the row division in
		// init never divides by zero; e.g. 4 columns for 2 labels gives 2, and no labels gives 1.
		int _numColumns = numColumns>labels.length ? labels.length : numColumns;
		if (_numColumns==0) _numColumns = 1;
		m_numColumns = _numColumns;
	}

	protected void init() {

		// set layout for composite
		GridLayout layout = new GridLayout(m_numColumns, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 3;
		setLayout(layout);
		setBackground(getParent().getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				false));

		// create elements, filled column by column
		FormToolkitHelper toolkit = new FormToolkitHelper(getParent().getDisplay());
		int btnsLeft = m_labels.length;
		// Ceiling of labels over columns; e.g. 5 labels in 2 columns gives 2 + 1 = 3 rows.
		int numRows =  m_labels.length / m_numColumns + ((m_labels.length % m_numColumns==0) ? 0 : 1);
		for(int i=0; i<numRows; i++){
			for (int j = 0; j < m_numColumns; j++) {
				// GridLayout fills cells row by row, so this ordinal puts labels down each column;
				// with 3 rows and 2 columns, row 0 holds ordinals 0 and 3 and row 2 holds 2 and 5.
				int ord = i+(j*numRows);
				// Ordinals past the last label get an empty label to keep the grid aligned; in the
				// example, ordinal 5 becomes a filler cell.
				if(ord >= m_labels.length){
					toolkit.createLabel(this, "");
					continue;
				}
				EEnumLabel lbl = m_labels[ord];
				Button button = toolkit.createButton(this, lbl.getLabelText(), getButtonStyle(ord));
				btnsLeft--;
				button.setSelection(false);
				if (m_selectionListeners != null && m_selectionListeners.length > 0) {
					for (SelectionListener listener : m_selectionListeners) {
						button.addSelectionListener(listener);
					}
				}
				// add to list
				m_buttons.put(lbl, button);
			}
		}

		// set disabled fields
		if (m_disabledFields != null) {
			for (EEnumLabel lbl : m_disabledFields) {
				Button button = getButton(lbl);
				if (button != null) {
					button.setEnabled(false);
				}
			}
		}

		// set default selection
		if (m_defaultSelectionFields != null) {
			for (EEnumLabel lbl : m_defaultSelectionFields) {
				Button button = getButton(lbl);
				if (button != null && button.getEnabled()) {
					button.setSelection(true);
				}
			}
		}
		layout();
	}

	/**
	 * Returns the SWT style (e.g. SWT.CHECK or SWT.RADIO) of the button at the given ordinal
	 */
	protected abstract int getButtonStyle(int buttonOrdinal);

	/**
	 * Indexes by position in the label array, returning null outside the range of mapped buttons.
	 */
	public Button getButton(int index) {
		if (index < 0 || index >= m_buttons.size()) return null;
		return m_buttons.get(m_labels[index]);
	}

	public Button getButton(EEnumLabel enumLabel){
		if(enumLabel == null){
			return null;
		}

		Button button = m_buttons.get(enumLabel);
		// A label that is not equal to a key but shares its enum name still finds the button; no
		// name match leaves null.
		if(button == null){
			// fall back to matching by enum name
			for(EEnumLabel lbl: m_buttons.keySet()){
				if(lbl.getEnumName().equals(enumLabel.getEnumName())){
					button = m_buttons.get(lbl);
					break;
				}
			}
		}
		return button;
	}

	public int getButtonCount() {
		return m_buttons.size();
	}


	/**
	 * Collects selected labels in label-array order; the result is empty when nothing is selected.
	 */
	protected EEnumLabel[] getSelectionFields() {
		List<EEnumLabel> list = new ArrayList<EEnumLabel>();
		for (EEnumLabel lbl : m_labels) {
			if (getButton(lbl).getSelection()) {
				list.add(lbl);
			}
		}
		return list.toArray(new EEnumLabel[list.size()]);
	}

	/**
	 * Clears every button first, so a null or empty array leaves nothing selected; labels with no
	 * button are skipped.
	 */
	protected void setSelectionFields(EEnumLabel[] fields) {
		for (EEnumLabel lbl : m_labels) {
			getButton(lbl).setSelection(false);
		}
		if (fields == null || fields.length == 0) return;

		for (EEnumLabel lbl : fields) {
			Button button = getButton(lbl);
			if (button != null) {
				button.setSelection(true);
			}
		}
	}


	/**
	 * Re-enables every button before disabling the given ones, so each call replaces the previous
	 * disabled set.
	 */
	public void setDisabledFields(EEnumLabel[] fields) {
		for (EEnumLabel lbl : m_labels) {
			getButton(lbl).setEnabled(true);
		}
		if (fields == null || fields.length == 0) return;

		for (EEnumLabel lbl : fields) {
			getButton(lbl).setEnabled(false);
		}
	}

	@Override
    public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (EEnumLabel lbl : m_buttons.keySet()) {
			Button btn = getButton(lbl);
			btn.setEnabled(enabled);
		}
    }

}
