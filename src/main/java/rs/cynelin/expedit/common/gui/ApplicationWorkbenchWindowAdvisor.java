/*
 * Sets up the main workbench window and what happens when it closes. preWindowOpen sizes and
 * titles the window from the configured GUI format. postWindowOpen adds the language status item
 * and, for the server GUI application, a system tray item. That tray item, kept in m_trayItem,
 * turns on hide-on-minimize and restore from the tray, and dispose releases it. Closing the window
 * runs the shutdown command through the active part's handler service, then logs the session out
 * and switches to the initial system perspective.
 */
package rs.cynelin.expedit.common.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.common.ShutdownHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.LanguageSelectionStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.types.EGUIFormat;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Configures the main workbench window, its shutdown handling and,
 * for the server GUI application, the system tray item.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{
	/**
	 * Stays null unless postWindowOpen ran in the server GUI application, so every use checks it
	 * or runs only after that check.
	 */
	private TrayItem m_trayItem = null;
	
	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		super(configurer);
	}
	
	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
	{
		return new ApplicationActionBarAdvisor(configurer);
	}
	
	@Override
	public void preWindowOpen()
	{
		final EGUIFormat guiFormat = AppConfiguration.getInstance().getGuiFormat();
		
		final IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// The window's first size comes from the configured GUI format's default width and height.
		configurer.setInitialSize(new Point(guiFormat.getDefaultWidth(),guiFormat.getDefaultHeight()));
		configurer.setTitle(AppUtils.APPLICATION_TITLE);
		configurer.setShowProgressIndicator(true);
		configurer.setShowStatusLine(true);
	}
	
	@Override
	public void postWindowOpen() 
	{
		// Hide unneeded system toolbar elements
		WorkbenchUtils.hideSystemToolbarContributions();
		
		// Session data provider instantiation
		SessionDataProvider.getInstance(); 
		
		final IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		final IWorkbenchWindow window = configurer.getWindow();
		
		// language choice in the status line; it shows itself for the customer of the licence only
		final LanguageSelectionStatusLineContributionItem language = new LanguageSelectionStatusLineContributionItem("status.language"); //$NON-NLS-1$
		language.update();
		configurer.getActionBarConfigurer().getStatusLineManager().add(language);
		// update(true) forces the status line to refresh so the newly added language item is laid
		// out.
		configurer.getActionBarConfigurer().getStatusLineManager().update(true);
		
		if(AppUtils.isServerGUIApllication())
		{
			m_trayItem = initTaskItem(window);	
		}
		
		// Non-null only after the server GUI branch above, so the tray listeners are attached only
		// in that application.
		if(m_trayItem != null)
		{
			minimizeBehavior();
			hookPopupMenu();
		}
	}
	
	@Override
	public boolean preWindowShellClose()
	{
		return handleWindowShellClose();
	}
	
	/**
	 * Public and static so the same close sequence can run from outside this advisor; the window
	 * is allowed to close unless the shutdown command answers false.
	 */
	public static final boolean handleWindowShellClose()
	{
		try
		{
			final IWorkbenchPartSite site = PartManager.getInstance().getActivePart().getSite();
			final IHandlerService handlerService = site.getService(IHandlerService.class);
			
			// Check user response from shutdown dialog
			final Object response = handlerService.executeCommand(ShutdownHandler.ID, null);
			// A result that is not a Boolean, including null, falls through and the close goes
			// ahead.
			if(response instanceof Boolean)
			{
				final boolean responseOK = (Boolean)response;
				if(!responseOK)
				{
					return false; 
				}
			}
			
		}
		catch(Exception ex)
		{
			AppUtils.getLogger().logException(ex);
			// On any failure to reach the handler service or run the command, the error is logged
			// and reported with code AWW01, and true is returned, so the window closes without the
			// logout and perspective switch below.
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error_InternalErrorTitle, String.format(Messages.Error_InternalErrorMessage, "AWW01"));
			
			return true;
		}
		
		try
		{
			// Nested so that a failed logout is only logged and the perspective switch still runs.
			try
			{
				SessionDataProvider.getInstance().logOut();
				if(AppUtils.isClient())
				{
					AppUtils.getLogger().logInfo(String.format(Messages.ApplicationWorkbenchWindowAdvisor_3, AppUtils.APPLICATION_TITLE));
				}
			}
			catch(Exception ex)
			{
				AppUtils.getLogger().logException(ex);
			}
			
			WorkbenchUtils.showPerspective(GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID);
		}
		catch(WorkbenchException e)
		{
			AppUtils.getLogger().logException(e);
		}
		// Every path past the shutdown check reports that the window may close.
		return true;
	}
	
	/**
	 * Adds an item to the display's system tray, showing the 16-pixel application logo with the
	 * application title as its tooltip.
	 */
	private TrayItem initTaskItem(IWorkbenchWindow window)
	{
		final Tray tray = window.getShell().getDisplay().getSystemTray();
		final TrayItem item = new TrayItem(tray, SWT.NONE);
		item.setImage(ImagesProvider.getImage(EExpeditImage.ICON_APPLOGO_16));
		item.setToolTipText(AppUtils.APPLICATION_TITLE);
		return item;
	}

	private void minimizeBehavior()
	{
		final IWorkbenchWindow window = getWindowConfigurer().getWindow();
		// Minimizing hides the shell instead of leaving it iconified, so the tray item becomes the
		// way back to the window.
		window.getShell().addShellListener(new ShellAdapter()
		{
			public void shellIconified(ShellEvent e)
			{
				window.getShell().setVisible(false);
			}
		});
		// Default selection on the tray item restores the window only while it is hidden.
		m_trayItem.addListener(SWT.DefaultSelection, new Listener()
		{
			public void handleEvent(Event event)
			{
				Shell shell = window.getShell();
				if(!shell.isVisible())
				{
					// Clears the minimized state before showing the shell, so it comes back at its
					// normal size.
					shell.setMinimized(false);
					shell.setVisible(true);
				}
			}
		});
	}

	private void hookPopupMenu()
	{		
		m_trayItem.addListener(SWT.MenuDetect, new Listener()
		{
			public void handleEvent(Event event)
			{
				
			}
		});		
	}
	
	@Override
	public void dispose()
	{
		// The tray item exists only in the server GUI application, so there is nothing to release
		// otherwise.
		if(m_trayItem != null)
			m_trayItem.dispose();
	}
	
}
