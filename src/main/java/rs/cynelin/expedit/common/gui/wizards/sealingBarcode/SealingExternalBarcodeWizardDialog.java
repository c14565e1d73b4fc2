/*
 * Wizard dialog that adds nothing of its own; it only hands the parent shell and the wizard to
 * WizardDialog.
 */
package rs.cynelin.expedit.common.gui.wizards.sealingBarcode;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class SealingExternalBarcodeWizardDialog extends WizardDialog {

	public SealingExternalBarcodeWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
