/*
 * Callback that GlobalListenersManager runs when records in a registered category change.
 */
package rs.cynelin.expedit.common.gui;

public interface IExpeditRecordChangeListener
{
	public void onRecordChanged();
}
