/*
 * A wizard dialog with no behaviour of its own; it simply opens the given wizard.
 */
package rs.cynelin.expedit.common.gui.wizards.mail2support;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class SendMailWizardDialog extends WizardDialog {

	public SendMailWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
