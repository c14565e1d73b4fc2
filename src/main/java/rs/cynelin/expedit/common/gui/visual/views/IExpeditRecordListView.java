package rs.cynelin.expedit.common.gui.visual.views;

import e10.AbstractRecordType;

/**
 * Contract for views that have list of records
 * 
 * @param <T> - type of expedit record
 */
public interface IExpeditRecordListView<T extends AbstractRecordType> {
	/**
	 * Get ID
	 * @return ID String
	 */
	String getID();
	
    /**
     * Returns true if object is acceptable type
     *
     * @param object
     * @return true if object is acceptable type
     */
    boolean isApplicableType(final Object object);
    
    /**
     * Assigns the current data as viewer input
     */
    void setInputSource();
    
    /**
     * Refresh view.
     */
    void refresh();
    
	/**
	 * Registers a listener for records loaded from this view. Removal passes the same listener
	 * instance.
	 */
	void addCustomSelectionListener(IExpeditRecordLoadListener<T> listener);
	
	void removeCustomSelectionListener(IExpeditRecordLoadListener<T> listener);
}
