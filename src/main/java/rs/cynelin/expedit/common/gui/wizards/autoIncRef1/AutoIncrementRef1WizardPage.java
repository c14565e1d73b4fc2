/*
 * A JFace wizard page that takes its name from the constructor; its createControl adds nothing to
 * the parent composite.
 */
package rs.cynelin.expedit.common.gui.wizards.autoIncRef1;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class AutoIncrementRef1WizardPage extends WizardPage
{

	protected AutoIncrementRef1WizardPage(String pageName)
	{
		super(pageName);
	}

	public void createControl(Composite parent)
	{
	}
	
}
