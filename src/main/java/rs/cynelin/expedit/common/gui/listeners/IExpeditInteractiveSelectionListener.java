/*
 * Marks a selection listener type without adding methods to SelectionListener.
 */
package rs.cynelin.expedit.common.gui.listeners;

import org.eclipse.swt.events.SelectionListener;

public interface IExpeditInteractiveSelectionListener extends SelectionListener {
	
}
