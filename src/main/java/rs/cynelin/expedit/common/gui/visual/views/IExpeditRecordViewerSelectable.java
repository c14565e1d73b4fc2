package rs.cynelin.expedit.common.gui.visual.views;

import e10.AbstractRecordType;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.ToolItem;

import rs.cynelin.expedit.common.gui.types.ActionPermit;

/**
 * Base interface for all generic views that can contain selected records.
 *
 * @param <T> type of the viewer (record)
 */
public interface IExpeditRecordViewerSelectable<T extends AbstractRecordType> {
	void setFocus();
	
	void selectAll();
	
	void deselectAll();
    
	/**
	 * Method to get list of selected records
	 * @return a list of selected records
	 */
	List<T> getSelection();
	
    /**
     * Method to set the update&delete permission flags
     *
     * @param entityType - the entity type
     * @param collection  - the selected items
     * @return the permits structure of what is allowed to do with this type
     */
    ActionPermit setActionPermitParams(ActionPermit.TYPE entityType, final List<? extends AbstractRecordType> collection);
    
    /**
     * The runtime class of T, needed because the generic type is erased at runtime.
     */
    Class<T> getRecordType();
    
	/**
	 * Holds the commands this view offers. The items map holds only the SWT items actually
	 * created, so a key here may have no entry there.
	 */
	Map<EToolBar, CommandToolbarItem> getToolbarEnabledItemsMap();

	Map<EToolBar, ToolItem> getToolbarItemsMap();
}
