/*
 * Makes a drop-down ToolItem open a pop-up menu just below itself when it is selected. Subclasses
 * fill the menu through createMenuItem and can change the item's label and icon through
 * setToolItemProps.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public abstract class AbstractDropdownSelectionListener extends SelectionAdapter {

    private final ToolItem m_dropdown;
    private final Menu m_menu;

    public AbstractDropdownSelectionListener(ToolItem dropdownItem) {
        m_dropdown = dropdownItem;
        // The menu's parent is the tool bar's shell, so SWT disposes the menu together with that
        // shell.
        m_menu = new Menu(dropdownItem.getParent().getShell());
    }

    protected void setToolItemProps(String text, EExpeditImage image) {
        getDropdown().setText(text);
        getDropdown().setImage(ImagesProvider.getImage(image));
    }

    protected MenuItem createMenuItem(String text, EExpeditImage image){
        MenuItem menuItem = new MenuItem(getMenu(), SWT.NONE);
        menuItem.setText(text);
        menuItem.setImage(ImagesProvider.getImage(image));
        return menuItem;
    }

    private ToolItem getDropdown() {
        return m_dropdown;
    }

    private Menu getMenu() {
        return m_menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ToolItem item = (ToolItem) event.widget;
        Rectangle rect = item.getBounds();
        // Item bounds are relative to the tool bar, so the corner is converted to display
        // coordinates and the menu opens at the item's bottom-left edge.
        Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
        getMenu().setLocation(pt.x, pt.y + rect.height);
        getMenu().setVisible(true);
    }
}
