package rs.cynelin.expedit.common.gui.product;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.gui.ApplicationWorkbenchAdvisor;

/**
 * The Expedit application: runs the workbench. A workbench restart (language switch, update) ends the
 * application with {@link IApplication#EXIT_RESTART}, so the launcher starts it again.
 */
public class Application implements IApplication
{
	@Override
	public Object start(final IApplicationContext context)
	{
		final Display display = PlatformUI.createDisplay();
		try
		{
			final int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// RETURN_RESTART becomes EXIT_RESTART; every other code ends the application normally.
			return (returnCode == PlatformUI.RETURN_RESTART) ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		}
		finally
		{
			// The display is disposed even when the workbench throws.
			display.dispose();
		}
	}

	@Override
	public void stop()
	{
		if (!PlatformUI.isWorkbenchRunning())
		{
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// workbench.close must run on the UI thread. syncExec waits for it, and the display may
		// already be disposed by the time the runnable runs.
		display.syncExec(() -> {
			if (!display.isDisposed())
			{
				workbench.close();
			}
		});
	}
}
