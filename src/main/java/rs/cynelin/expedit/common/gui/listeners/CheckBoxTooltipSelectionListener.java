/*
 * Shows a balloon tooltip beside a check box when it becomes checked, beeps, and hides it when
 * unchecked. A static reference keeps at most one such balloon visible across all instances.
 */
package rs.cynelin.expedit.common.gui.listeners;

import java.awt.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Widget;

	public class CheckBoxTooltipSelectionListener implements SelectionListener, IExpeditInteractiveSelectionListener {

		/**
		 * Parented to the shell that is active at construction; SWT rejects a null parent, so a
		 * shell must be active then.
		 */
		private final ToolTip m_toolTip = new ToolTip(Display.getDefault().getActiveShell(), SWT.BALLOON | SWT.ICON_INFORMATION);
		/**
		 * Shared by every instance, so each selection first hides the previously shown balloon.
		 */
		private static ToolTip ACTIVE_TOOLTIP = null;
		
		public CheckBoxTooltipSelectionListener(final String title, final String message) {
			getToolTip().setText(title);
			getToolTip().setMessage(message);
		}
		
		public void widgetDefaultSelected(SelectionEvent event) {
		}

		public void widgetSelected(SelectionEvent event) {

			final Widget widget = event.widget;		
			
			if (widget instanceof Button) {
				
				//
				// hide active tooltip before showing new one
				//
				if (ACTIVE_TOOLTIP != null) {
					
					ACTIVE_TOOLTIP.setVisible(false);
					ACTIVE_TOOLTIP = null;
				}
				
				final Button btn = (Button)widget;
			
				if (btn.getSelection()) {
				
					// The button size, read as a point, is its bottom-right corner in its own
					// coordinates; toDisplay turns it into screen coordinates for the balloon.
					final Point pt = btn.getSize();
					
					getToolTip().setLocation(btn.toDisplay(pt));
					getToolTip().setVisible(true);
					
					ACTIVE_TOOLTIP = getToolTip();
					
					Toolkit.getDefaultToolkit().beep();
				
				} else {
					
					// Hides only this listener's balloon; ACTIVE_TOOLTIP is already null at this
					// point.
					getToolTip().setVisible(false);
				}
			}
		}

		private ToolTip getToolTip() {
			return m_toolTip;
		}
	}
