/*
 * Supplies the cell editor for one import-table column and moves values between that editor and an
 * ImportAddressEntry. The constructor builds the editor once from the column's field: a
 * postal-code combo for the combined postal code and city column, a checkbox for COD_ONLY, and a
 * text editor for every other field. getValue turns the entry's formatted field into the form that
 * editor expects. setValue writes the edited value back and refreshes the viewer.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Control;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo.CComboListenerString;
import rs.cynelin.expedit.datamodel.types.PostalCode;

/**
 * Table editing support
 */
public class ImportAddressListEditingSupport extends EditingSupport {

	private final EImportAddressConnectingField m_field;

	/**
	 * Created once in the constructor and returned for every row, so all cells of this column
	 * share one editor instance.
	 */
	private CellEditor m_cellEditor;

	/**
	 * Default constructor
	 * 
	 * @param viewer
	 *            the viewer
	 * @param field
	 *            the field
	 */
	public ImportAddressListEditingSupport(final TableViewer viewer,
			final EImportAddressConnectingField field) {
		super(viewer);
		this.m_field = field;
		switch (m_field) {
		case POSTAL_CODE_AND_CITY:
			// The combo items are the formatted "postal code and city" strings in the order
			// PostalCode.getPostalCodes returns them; getComboIndex depends on this order to map
			// an entry back to an item index.
			final List<String> list = new ArrayList<String>();
			for (final PostalCode pc : PostalCode.getPostalCodes()) {
				list.add(PostalCode.getPostalCodeCityFormatted(pc
						.getPostalCode(), pc.getCity()));
			}
			final String[] plzCodes = list.toArray(new String[list.size()]);
			m_cellEditor = new ComboBoxCellEditor(viewer.getTable(), plzCodes,
					SWT.NONE);

			final Control control = m_cellEditor.getControl();
			// The listener gets the same list as the combo items, so it works on exactly the
			// strings the combo shows.
			final CComboListenerString keyMouseListener = new CComboListenerString(
					(CCombo) control, list, Messages.CComboPLZKeyListener_0);
			control.addMouseListener(keyMouseListener);
			control.addKeyListener(keyMouseListener);
			break;
		case COD_ONLY:
			m_cellEditor = new CheckboxCellEditor(viewer.getTable(), 40);
			break;
		default:
			m_cellEditor = new TextCellEditor(viewer.getTable());
			break;
		}
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		return m_cellEditor;
	}

	@Override
	protected boolean canEdit(final Object element) {
		return m_field.isEditable();
	}

	@Override
	protected Object getValue(final Object element) {
		final ImportAddressEntry entry = (ImportAddressEntry) element;
		switch (m_field) {
		case POSTAL_CODE_AND_CITY:
			// ComboBoxCellEditor works with an item index, not text, so the formatted value is
			// converted to its position in the list.
			return getComboIndex(entry);
		case COD_ONLY:
			final String field = entry.getFormattedField(m_field);
			// Only the exact string "0" counts as unchecked; any other value, including null,
			// shows as checked.
			if ("0".equals(field)) {
				return false;
			}
			return true;
		default:
			return entry.getFormattedField(m_field);
		}
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		// A null value is ignored, so the entry and the viewer stay unchanged.
		if (value == null) {
			return;
		}
		final ImportAddressEntry entry = (ImportAddressEntry) element;
		switch (m_field) {
		case POSTAL_CODE_AND_CITY:
			// Reads the text shown in the combo rather than the index passed as value, then
			// resolves it to a PostalCode; if the text matches no code, the entry is left
			// unchanged.
			final String text = ((CCombo) m_cellEditor.getControl()).getText();
			final PostalCode code = PostalCode.getPostalCode(text);
			if (code != null) {
				entry.setFieldValue(EImportAddressConnectingField.POSTAL_CODE,
						code.getPostalCode());
				entry.setFieldValue(EImportAddressConnectingField.CITY, code
						.getCity());
				// The combined field is marked error-free only after both postal code and city
				// were taken from a resolved code.
				entry.setFieldState(m_field, EDataErrorState.NO_ERROR, false);
			}
			break;
		case COD_ONLY:
			// Stored as "1" or "0", which getValue reads back through its check for "0".
			entry.setFieldValue(m_field, ((Boolean) value) ? "1" : "0");
			break;
		default:
			entry.setFieldValue(m_field, (String) value);
			break;
		}

		// The selection is captured before the refresh and set again afterwards, so the selected
		// rows stay selected.
		final ISelection selection = getViewer().getSelection();
		getViewer().refresh();
		getViewer().setSelection(selection);
	}

	/**
	 * Linear search over the combo items for the entry's formatted value; returns -1 when no item
	 * matches, for example a postal code and city pair that is not in the list.
	 */
	private int getComboIndex(final ImportAddressEntry element) {
		final String value = element
				.getFormattedField(EImportAddressConnectingField.POSTAL_CODE_AND_CITY);
		final String[] entries = ((ComboBoxCellEditor) m_cellEditor).getItems();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
