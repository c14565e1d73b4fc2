/*
 * Contract for composites that run a search from a branch UID, a branch and a cost location.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

public interface INearestDeliveryLocationComposite
{
	public void doSearchBy(String branchUid, String branch, String costLocation);
}
