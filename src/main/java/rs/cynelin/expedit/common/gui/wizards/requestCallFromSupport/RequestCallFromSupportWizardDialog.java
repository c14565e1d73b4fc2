/*
 * A wizard dialog with no behaviour of its own; it only opens the given wizard in its parent
 * shell.
 */
package rs.cynelin.expedit.common.gui.wizards.requestCallFromSupport;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class RequestCallFromSupportWizardDialog extends WizardDialog {

	public RequestCallFromSupportWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
