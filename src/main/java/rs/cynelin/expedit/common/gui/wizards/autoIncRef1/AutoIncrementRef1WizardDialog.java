/*
 * Subclasses the JFace WizardDialog and passes the parent shell and wizard straight through,
 * adding no behaviour of its own.
 */
package rs.cynelin.expedit.common.gui.wizards.autoIncRef1;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class AutoIncrementRef1WizardDialog extends WizardDialog
{

	public AutoIncrementRef1WizardDialog(Shell parentShell, IWizard newWizard)
	{
		super(parentShell, newWizard);
	}
	
}
