/*
 * Runs an Eclipse workbench command by its ID, with optional string parameters, through the
 * workbench's command and handler services. A failure is logged, optionally shown to the user, and
 * then rethrown as an unchecked exception, so a caller gets either true or an exception.
 */
package rs.cynelin.expedit.common.gui.handlers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;

/**
 * Pomocna klasa za rukovaoce.
 */
public class HandlerUtils {


	/**
	 * Izvrsiti komandu sa parametrima
	 * 
	 * @param commandID
	 *            - identifikator komande
	 * @param commandParams
	 *            - parametri komande (moze biti <code>null</code>)
	 * @param displayError
	 *            - <code>true</code> znaci da ce korisnik dobiti poruku o
	 *            greski
	 * @return <code>true</code> ako je komanda izvrsena
	 */
	public boolean callParameterizedCommand(String commandID,Map<String, String> commandParams,boolean displayError) {

		// Both services are looked up from the running workbench on every call.
		ICommandService commandService = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		IHandlerService handlerService = PlatformUI
				.getWorkbench().getService(IHandlerService.class);

		Command command = commandService.getCommand(commandID);

		@SuppressWarnings("rawtypes")
		Map<String, String> params = new HashMap();
		// A null parameter map leaves the map empty; otherwise each entry is copied into the new
		// map.
		if (commandParams != null) {
			for (String key : commandParams.keySet()) {
				params.put(key, commandParams.get(key));
			}
		}
		ParameterizedCommand parameterizedCommand = ParameterizedCommand
				.generateCommand(command, params);

		// If no parameterized command was generated, the command is run by its ID with no
		// parameters.
		try {
			if (parameterizedCommand != null) {
				handlerService.executeCommand(parameterizedCommand, null);
			} else
				handlerService.executeCommand(commandID, null);
		} catch (Exception ex) {
			AppUtils.getLogger().logException(ex);
			// The internal message holds the command ID and the exception text. With displayError
			// set, it is wrapped in the user-facing text and shown asynchronously.
			String intMsg=String.format(Messages.Error_InternalErrorRuntimeMessage, commandID,ex.getMessage());
			if (displayError){
				String msg=String.format(Messages.Error_InternalErrorMessageWithExceptionMessage, intMsg);
				GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, msg);
			}
			// This is thrown whether or not the error was shown, so the return of true is reached
			// only after the command runs without an exception.
			throw new RuntimeException(intMsg);
		}
		return true;
	}
	
}
