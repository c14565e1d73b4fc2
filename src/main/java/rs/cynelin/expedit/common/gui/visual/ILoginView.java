package rs.cynelin.expedit.common.gui.visual;

/**
 * Common interface for GUI login page.
 */
public interface ILoginView {

	/**
	 * Set the keyboard focus in the view.
	 */
	public void setFocus();

	/**
	 * Display the pending messages in the view.
	 * 
	 * @param showPending <code>true</code> when pending messages should be displayed.
	 */
	public void displayPendingMessages(boolean showPending);
	
	/**
	 * Reloads the table with profiles.
	 */
	public void reloadProfilesTable();
}
