/*
 * Base SWT composite for import views that lays out its children in one column, fills its parent's
 * grid cell and hands all table work to the viewer that subclasses return from getViewer.
 * autoFixValues commits any open cell edit, runs the viewer's error check with fixing enabled and
 * then refreshes; checkForErrors only refreshes the viewer.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;

public abstract class AbstractImportComposite extends Composite implements IImportDataComposite {

	public AbstractImportComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		setLayoutData(toolkit.createGridData(1, 1, true, true));
	}

	@Override
	public abstract AbstractImportTableViewer getViewer();

	@Override
	public void autoFixValues() {
		getViewer().applyEditorValue();
		getViewer().checkForErrors(true);
		getViewer().refresh();
	}

	@Override
	public void checkForErrors() {
		getViewer().refresh();
	}

	/**
	 * Counts a row as selected only when its checkbox is checked, not when it is highlighted.
	 */
	protected boolean anyTableItemsSelected() {
		TableItem[] items = getViewer().getTable().getItems();
		for (int i=0; i<items.length; i++) {
			if (items[i].getChecked()) return true;
		}
		return false;
	}

	/**
	 * Null or empty input gives false; trimmed lower-case text is true for "1", the localized yes,
	 * "true", "yes" or any positive integer, so " 42 " gives true while "-3" or "abc" gives false,
	 * because parse failures are swallowed.
	 */
	public static boolean getBooleanValue(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		String value = s.trim().toLowerCase();
		if ("1".equals(value))   return true;
		if (Messages._YES.toLowerCase().equals(value)) return true;
		if ("true".equals(value))   return true;
		if ("yes".equals(value))   return true;
		try {
			int intVal = Integer.parseInt(value);
			if(intVal > 0) return true;
		} catch (Exception ex) {}
		return false;
	}
}
