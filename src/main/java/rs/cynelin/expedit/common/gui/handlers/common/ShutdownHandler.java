/*
 * Handles an application shutdown request by first saving whether the active workbench window is
 * maximised. If a user is logged in, it runs the logout command with a shutdown parameter. A
 * logout response of FALSE cancels the shutdown and is returned to the caller. Otherwise,
 * including when logout throws, it stops background services, resets the perspective, marks
 * shutdown as in progress and returns TRUE.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.routing.web.routes.RoutingTableWebRoutes;

/**
 * <i>ShutdownHandler</i> is shortcut handler called on application shutdown request. 
 * Executing this handler initializes logout procedure (and performs it if 
 * the user is already logged into the system), after which the application is shut down.
 */
public class ShutdownHandler extends AbstractHandler implements IHandler {

	/**
	 * Evaluates to "ShutdownHandler", the simple class name, so it always matches the class.
	 */
	public static final String ID = ShutdownHandler.class.getSimpleName();
	
	@SuppressWarnings("boxing")
	public Object execute(ExecutionEvent event) throws ExecutionException {	

		// Remember last window state 
		boolean isWindowMaximised = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMaximized();
		// Saved before the login check, so the window state is stored on every path, even when
		// logout later cancels the shutdown.
		DBHandlerSysVars.saveVar(SYSVARS.WINDOW_STATE_MAXIMIZED, Boolean.toString(isWindowMaximised));
		
		if(SessionDataProvider.getInstance().isUserLoggedIn()) {
			
			// Log out only if a user session exists
			Map<String, String> parameters = new HashMap<String, String>();
			// Tells the logout command that it is running as part of shutdown; the value is the
			// string "true", not a boolean.
			parameters.put("shutdownCall", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			
			ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class); 
			IHandlerService hdlService = PlatformUI.getWorkbench().getService(IHandlerService.class);
			 
			Command cmd = cmdService.getCommand(LogoutHandler.ID);
			ParameterizedCommand pCmd = ParameterizedCommand.generateCommand(cmd, parameters);
			
			try{
				Object response = null;
				// If the command cannot be built with the parameter, the logout command is run by
				// its ID without parameters instead.
				if(pCmd != null) response = hdlService.executeCommand(pCmd, null);
				else response = hdlService.executeCommand(LogoutHandler.ID, null);
				// Only an explicit Boolean FALSE stops the shutdown; null or any other result lets
				// it continue.
				if(Boolean.FALSE.equals(response)) {
					return Boolean.FALSE;
				}
				initShutdown();
			}catch(Exception ex){
				AppUtils.getLogger().logException(ex);
				final String msg = String.format(Messages.Error_InternalErrorRuntimeMessage, LogoutHandler.ID, ex.getMessage());
				// syncExec runs the modal error dialog on the UI thread and waits for it, so
				// shutdown starts only after the user closes it.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, 
								String.format(Messages.Error_InternalErrorMessageWithExceptionMessage, msg));
					}
				});
				// A failed logout still leads to shutdown.
				initShutdown();
			}
		} else {
			initShutdown();
		}
		return Boolean.TRUE;
	}
	
	/**
	 * Stops the peer discovery and web route services, then switches to the initial perspective,
	 * then sets the shutdown flag.
	 */
	private void initShutdown() {
		// Stop peer discovery service
		SessionDataProvider.getInstance().stopPeerDiscoveryService();

		// Stop web routes service.
		RoutingTableWebRoutes.getInstance().disableService();

		// Set default perspective before shutting down perspectives...
		try {
			WorkbenchUtils.showPerspective(GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID);
		} catch (WorkbenchException e) {
			// A failed perspective switch is only logged, so the shutdown flag below is still set.
			AppUtils.getLogger().logException(e);
		}
		SessionDataProvider.setShutdownInProgress();		
	}
	
}
