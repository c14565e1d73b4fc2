/*
 * Lays out one button per EEnumLabel in a grid on its own composite, with subclasses choosing the
 * button style through getButtonStyle. Buttons are kept in a map keyed by label. They are looked
 * up either by label, falling back to a match on enum name, or by position in the label array
 * given at construction. Selection and enablement are read and written through those lookups, and
 * setEnabled on the group is passed on to each button.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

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
	 * Holds one entry per distinct label given to the constructor.
	 */
	private final Map<EEnumLabel, Button> m_buttons;
	private final EEnumLabel[] m_labels;

	public AbstractButtonGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels, EEnumLabel[] defaultSelectionFields) {
		this(parent, SWT.BORDER, selectionListeners, labels, defaultSelectionFields, 1);
	}
	
	public AbstractButtonGroupWrapper(Composite parent, SelectionListener[] selectionListeners, EEnumLabel[] labels, EEnumLabel[] defaultSelectionFields, int numColumns) {
		this(parent, SWT.BORDER, selectionListeners, labels, defaultSelectionFields, numColumns);
	}
		
	private AbstractButtonGroupWrapper(Composite parent, int style, SelectionListener[] selectionListeners, EEnumLabel[] labels, EEnumLabel[] defaultSelectionFields, int numColumns) {
		super(parent, SWT.NONE);
		// Columns are capped at the label count, and zero labels still give one column; 5 labels
		// with 4 columns keep 4 columns, while 2 labels with 4 columns give 2.
		int _numColumns = numColumns > labels.length ? labels.length : numColumns;
		if(_numColumns == 0) {
			_numColumns = 1;
		}
		
		m_buttons = new HashMap<EEnumLabel, Button>();
		m_labels = labels;
		
		GridLayout layout = new GridLayout(_numColumns, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 3;

		setLayout(layout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
		int btnsLeft = labels.length;
				
		// Ceiling of labels over columns: 5 labels in 2 columns need 3 rows.
		int numRows = labels.length / _numColumns + (labels.length % _numColumns == 0 ? 0 : 1);
		Button button;
		EEnumLabel lbl;
		// buttons are ordered column by column; unused grid cells get empty labels
		for(int i=0; i<numRows; i++) {
			for(int j=0; j<_numColumns; j++) {
				// Index for column-major order: with 3 rows and 5 labels, the first row holds
				// labels 0 and 3, the second 1 and 4, and the third 2 and an empty filler.
				int ord = i+j*numRows;
				if(ord >= labels.length) {
					toolkit.createLabel(this, "");
				} else {
					lbl = labels[ord];
					button = toolkit.createButton(this, lbl.getLabelText(), getButtonStyle());
					btnsLeft--;
					button.setSelection(false);

					// Every button gets the same listeners, so a listener must tell buttons apart
					// by the event widget.
					if(selectionListeners != null && selectionListeners.length > 0) {
						for(SelectionListener listener : selectionListeners) {
							button.addSelectionListener(listener);
						}
					}

					m_buttons.put(lbl, button);					
				}				
			}
		}
		
		// Defaults go through getButton, so they also match by enum name, and labels with no
		// button are skipped.
		if(defaultSelectionFields != null) {
			for (EEnumLabel field : defaultSelectionFields) {
				button = getButton(field);
				if(button != null) {
					button.setSelection(true);
				}
			}		
		}
		
		layout();				
	}

	protected abstract int getButtonStyle();
	
	public Button getButton(int index) {
		// Bounds are checked against the map size, while the lookup itself uses m_labels order.
		if(index >= 0 && index < m_buttons.size()) {
			return getButton(m_labels[index]);
		} else {
			return null;
		}
	}

	public Button getButton(EEnumLabel enumLabel) {
		if(enumLabel == null) {
			return null;
		}
		
		Button button = m_buttons.get(enumLabel);
		
		// fall back to matching by enum name
		if(button == null) {
			// Lets a label from another instance or enum type find the button with the same enum
			// name; if several share a name, the first one found in HashMap iteration order wins.
			for(EEnumLabel lbl : m_buttons.keySet()) {
				if(lbl.getEnumName().equals(enumLabel.getEnumName())) {
					return m_buttons.get(lbl);
				}
			}
		}
		
		return button;
	}
	
	public int getButtonCount() {
		return m_buttons.size();
	}
	
	protected EEnumLabel[] getSelectionFields() {
		List<EEnumLabel> list = new ArrayList<EEnumLabel>();
		// The result follows the construction order of the labels, not the order in which buttons
		// were selected.
		for(EEnumLabel lbl : m_labels) {
			if(getButton(lbl).getSelection()) {
				list.add(lbl);
			}
		}
		return list.toArray(new EEnumLabel[list.size()]);
	}
	
	protected void setSelectionFields(EEnumLabel[] fields) {
		for(EEnumLabel lbl : m_labels) {
			// All buttons are cleared first, so afterwards exactly the given fields are selected;
			// null or empty leaves none selected.
			getButton(lbl).setSelection(false);
		}
			
		if(fields == null || fields.length == 0) {
			return;
		}
	
		for(EEnumLabel lbl : fields) {
			getButton(lbl).setSelection(true);
		}		
	}
	
	public void setDisabledFields(EEnumLabel[] fields) {
		for(EEnumLabel lbl : m_labels) {
			// All buttons are enabled first, so only the given fields end up disabled; null or
			// empty enables every button.
			getButton(lbl).setEnabled(true);
		}
			
		if(fields == null || fields.length == 0) {
			return;
		}
	
		for(EEnumLabel lbl : fields) {
			getButton(lbl).setEnabled(false);
		}		
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Applies to every button, so enabling the group also re-enables buttons turned off by
		// setDisabledFields.
		for(EEnumLabel lbl : m_buttons.keySet()) {
			getButton(lbl).setEnabled(enabled);
		}		
	}

}
