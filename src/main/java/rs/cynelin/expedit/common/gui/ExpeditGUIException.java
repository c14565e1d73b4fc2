/*
 * Checked exception that carries only a message, with no cause.
 */
package rs.cynelin.expedit.common.gui;

public class ExpeditGUIException extends Exception
{
	private static final long serialVersionUID = 793021101771284859L;

	public ExpeditGUIException(String message)
	{
		super(message);
	}
}
