/*
 * Wraps the standard wizard dialog and passes the parent shell and wizard straight through.
 */
package rs.cynelin.expedit.common.gui.wizards.retoureRecipient;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Class RetoureRecipientWizardDialog.
 */
public class RetoureRecipientWizardDialog extends WizardDialog
{
	/**
	 * Constructor.
	 */
	public RetoureRecipientWizardDialog( Shell parentShell, IWizard newWizard )
	{
		super( parentShell, newWizard );
	}
}
