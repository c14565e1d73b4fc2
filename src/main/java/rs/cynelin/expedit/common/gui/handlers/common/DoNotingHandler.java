package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

/**
 * Does nothing
 * 
 */
public class DoNotingHandler extends AbstractHandler implements IHandler {

	/* constants */
	public static final String ID = DoNotingHandler.class.getSimpleName();

	//****************************************************************************************
	// OVERRIDDEN METHODS
	//****************************************************************************************

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// do nothing
		return null;
	}

}
