package rs.cynelin.expedit.common.gui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.DBOptimizer;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;

/**
 * Opens the main window on the login perspective; then optimizes a standalone database.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor
{
	@Override
	public void initialize(final IWorkbenchConfigurer configurer)
	{
		super.initialize(configurer);
		// layouts depend on the licence's customer: never bring back those of an earlier run
		configurer.setSaveAndRestore(false);
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(final IWorkbenchWindowConfigurer configurer)
	{
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId()
	{
		return GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID;
	}

	@Override
	public void postStartup()
	{
		// The log records the full version, including qualifier and title.
		AppUtils.getLogger().logInfo(String.format(Messages.ApplicationWorkbenchAdvisor_0, AppUtils.getVersionAsString(true, true)));
		// a database of this workstation alone is cleaned of old records and compressed; a shared one is left alone
		try
		{
			// fork=true runs DBOptimizer off the UI thread with no cancel button. The dialog stays
			// until it finishes.
			new ProgressMonitorDialog(null).run(true, false, new DBOptimizer());
		}
		catch (final InvocationTargetException | InterruptedException e)
		{
			// A failed optimization is only logged; startup carries on.
			AppUtils.getLogger().logException(e);
		}
	}
}
