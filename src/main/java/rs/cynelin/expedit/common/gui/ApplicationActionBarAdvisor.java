package rs.cynelin.expedit.common.gui;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor
{	
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer)
	{
		super(configurer);
	}

	/**
	 * Actions passed to register are disposed together with this advisor. None of them is placed
	 * in a menu.
	 */
	protected void makeActions(final IWorkbenchWindow window)
	{
		// create the actions
		final ActionFactory.IWorkbenchAction resetView = ActionFactory.RESET_PERSPECTIVE.create(window);
		register(resetView);
		register(ActionFactory.HELP_CONTENTS.create(window));
	}
	
	/**
	 * The menu bar is left empty on purpose.
	 */
	protected void fillMenuBar(final IMenuManager menuBar)
	{
		
	}
}
