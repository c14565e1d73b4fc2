/*
 * Turns a tool item into a dropdown. The constructor creates a popup menu on the shell of the
 * item's tool bar, add appends entries to it, and each selection of the tool item places that menu
 * just below the item and shows it. Choosing an entry copies its text onto the tool item, and its
 * image too when one was given.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

public class DropdownSelectionListener extends SelectionAdapter {
	
	//
	// Local fields
	//
	
	private final ToolItem m_dropdown;
	private final Menu m_menu;
	
	
	//
	// Methods
	//
	
	public DropdownSelectionListener(ToolItem dropdown) {
		m_dropdown = dropdown;
		m_menu = new Menu(dropdown.getParent().getShell());
	}
	
	
	//
	// Getters, setters
	//
	
	protected ToolItem getDropdown() {
		return m_dropdown;
	}
	
	protected Menu getMenu() {
		return m_menu;
	}
	
	
	//
	// Form methods
	//
	
	public void add(final String item, final Image image) {
		MenuItem menuItem = new MenuItem(getMenu(), SWT.NONE);
		menuItem.setText(item);
		if (image != null) {
			menuItem.setImage(image);
		}
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				MenuItem selected = (MenuItem) event.widget;
				getDropdown().setText(selected.getText());
				// An entry added with a null image changes only the text, so the tool item keeps
				// the image it showed before.
				if (image != null) {
					getDropdown().setImage(image);
				}
			}
		});
	}
	
	
	//
	// Overridden methods
	//
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		ToolItem item = (ToolItem) event.widget;
		Rectangle rect = item.getBounds();
		// Item bounds are relative to the tool bar, so the top-left corner is converted to screen
		// coordinates first; adding the item's height then opens the menu right under it, e.g. a
		// corner mapped to y 300 with height 24 opens at y 324.
		Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
		getMenu().setLocation(pt.x, pt.y + rect.height);
		getMenu().setVisible(true);
	}
}
