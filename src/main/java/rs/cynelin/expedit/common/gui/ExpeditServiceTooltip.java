/*
 * Shows an information balloon tooltip for a control. The tooltip is created on the active shell
 * of the control's display and gets a title and a message. The listener attached to the control
 * shows it on mouse hover and hides it when the pointer leaves the control.
 */
package rs.cynelin.expedit.common.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;

public class ExpeditServiceTooltip
{
	private final ToolTip m_toolTip;
	
	public ExpeditServiceTooltip(final Control control, final String title, final String message)
	{
		m_toolTip = new ToolTip(control.getDisplay().getActiveShell(), SWT.BALLOON | SWT.ICON_INFORMATION);
		getToolTip().setText(title);
		getToolTip().setMessage(message);
		
		control.addMouseTrackListener(getListener());
	}
	
	private MouseTrackListener getListener()
	{
		return m_listener;
	}
	
	public ToolTip getToolTip()
	{
		return m_toolTip;
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it.
	 */
	private final MouseTrackListener m_listener = new MouseTrackAdapter()
	{
		public void mouseHover(final MouseEvent e)
		{
			// The visibility check keeps repeated hover events from showing the tooltip again
			// while it is already visible.
			if(!getToolTip().getVisible())
			{
				getToolTip().setVisible(true);
			}
		}
		
		public void mouseExit(final MouseEvent e)
		{
			getToolTip().setVisible(false);
		}
	};
	
}
