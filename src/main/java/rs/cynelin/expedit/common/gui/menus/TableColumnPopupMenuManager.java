/*
 * Opens the table's context menu only over a column, and only if a subclass agrees. The
 * menu-detect listener finds the clicked column from the cell bounds of the first row and stores
 * it for getIndex. It then lets adaptMenu decide whether the menu opens.
 */
package rs.cynelin.expedit.common.gui.menus;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableColumnPopupMenuManager extends MenuManager {

	private final TableViewer m_tableViewer;
	private final Table m_table;
	private final Menu m_menu;
	private int m_index = -1;
	
	public TableColumnPopupMenuManager(TableViewer tableViewer) {
		m_tableViewer = tableViewer;
		m_table = getTableViewer().getTable();
		m_menu = createContextMenu(getTable());
		getTable().addMenuDetectListener(m_menuDetectListener);
		getTable().setMenu(getPopupMenu());
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private MenuDetectListener m_menuDetectListener = new MenuDetectListener() {
		public void menuDetected(MenuDetectEvent e) {
			if (getPopupMenu().getVisible()) {
				e.doit = false;
				return;
			}
			// Determine column from mouse position
			Point point = getTable().toDisplay(0, 0);
			// e.x is a display coordinate; subtracting the table's origin in display coordinates
			// makes it relative to the table.
			setColumnIndex(e.x - point.x);
			if (getIndex() < 0) {
				e.doit = false;
				return;
			}
			e.doit = adaptMenu();
		}
	};
	
	/**
	 * Returns false here, so the menu stays closed unless a subclass overrides this.
	 */
	public boolean adaptMenu() {
		return false;
	}
	
	public TableViewer getTableViewer() {
		return m_tableViewer;
	}
	
	protected Table getTable() {
		return m_table;
	}
	
	protected Menu getPopupMenu() {
		return m_menu;
	}
	
	public int getIndex() {
		return m_index;
	}
	
	private void setIndex(int index) {
		this.m_index = index;
	}

	private void setColumnIndex(int x) {
		// Without rows there is nothing to measure, so no column is chosen and the menu is
		// suppressed.
		if (getTable().getItemCount() == 0) {
			setIndex(-1);
			return;
		}
		TableItem item = getTable().getItem(0);
		for (int i = 0; i < getTable().getColumnCount(); i++) {
			Rectangle r = item.getBounds(i);
			// Edges are inclusive and the first match wins: with column 0 spanning 0–100, x=100
			// picks column 0.
			if (x >= r.x && x <= r.x + r.width) {
				setIndex(i);
				return;
			}
		}
		setIndex(-1);
	}
}
