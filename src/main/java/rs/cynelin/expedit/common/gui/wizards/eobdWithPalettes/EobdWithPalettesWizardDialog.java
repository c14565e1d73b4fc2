/*
 * A plain wizard dialog, only here to open the given wizard in the given parent shell.
 */
package rs.cynelin.expedit.common.gui.wizards.eobdWithPalettes;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class EobdWithPalettesWizardDialog extends WizardDialog {

	public EobdWithPalettesWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
