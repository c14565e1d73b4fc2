package rs.cynelin.expedit.common.gui.visual.views;

import e10.AbstractRecordType;

/**
 * Listener for record load events
 * 
 * @param <T> type of the record which is being edited 
 */
public interface IExpeditRecordLoadListener<T extends AbstractRecordType> {
	/**
	 * The parameter is the base record type, so implementations must cast to T themselves.
	 */
	void loadRecord(AbstractRecordType record);
	
	/**
	 * Handles a user login event
	 */
	void handleUserLoginEvent();
}
