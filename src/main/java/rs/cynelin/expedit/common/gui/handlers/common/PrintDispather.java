/*
 * Registers the three print toolbar items with the binding dispatcher base class so that they are
 * watched.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import rs.cynelin.expedit.common.gui.visual.views.EToolBar;

public class PrintDispather extends AbstractBindingDispatcher {
	public static final String ID = PrintDispather.class.getSimpleName();

	public PrintDispather() {
		super();
		
		// Watched items: plain print, print of the selected records, and print of browser content.
		watchToolbarItem(EToolBar.PRINT);
		watchToolbarItem(EToolBar.PRINT_SELECTED);
		watchToolbarItem(EToolBar.PRINT_BROWSER_CONTENT);
	}
}
