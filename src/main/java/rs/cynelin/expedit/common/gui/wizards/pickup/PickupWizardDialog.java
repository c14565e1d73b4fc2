package rs.cynelin.expedit.common.gui.wizards.pickup;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class PickupWizardDialog extends WizardDialog {

	public PickupWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
