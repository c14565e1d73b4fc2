/*
 * Callback that reports a billing option together with whether it is now selected.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import rs.cynelin.expedit.datamodel.types.EBillingOption;

public interface IBillBaseSelectionChangeListener
{
	public void onBillBaseSelectionChange(EBillingOption billingOption, boolean isSelected);
}
