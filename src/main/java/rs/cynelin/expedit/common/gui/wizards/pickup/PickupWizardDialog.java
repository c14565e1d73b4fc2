/*
 * A wizard dialog that gives the Finish button its own label and makes sure the window is never
 * smaller than its content's preferred size.
 */
package rs.cynelin.expedit.common.gui.wizards.pickup;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import rs.cynelin.expedit.common.gui.i18n.Messages;

public class PickupWizardDialog extends WizardDialog {

	public PickupWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs after super, because the Finish button exists only once the superclass has created
		// the buttons.
		getButton(IDialogConstants.FINISH_ID).setText(Messages.PickupWizardDialog_0);
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// the page gives the window a size of its own; where its content needs more, the window grows
		final Point needed = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		final Point size = getShell().getSize();
		// Each dimension only grows: size 500x400 with needed 620x380 becomes 620x400.
		getShell().setSize(Math.max(size.x, needed.x), Math.max(size.y, needed.y));
	}
}
