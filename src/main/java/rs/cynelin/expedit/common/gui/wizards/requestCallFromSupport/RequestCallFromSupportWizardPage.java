/*
 * Builds the single support call page: a bordered one-column form with a labelled checkbox group
 * of six problem kinds, a multi-line description and a contact phone field. The wizard reads the
 * user's input through the three getters. Those read the live widgets, so they only work after
 * createControl has run and before the controls are disposed.
 */
package rs.cynelin.expedit.common.gui.wizards.requestCallFromSupport;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.CheckboxGroupWrapper;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.types.ESupportCallProblemBA;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class RequestCallFromSupportWizardPage extends WizardPage
{
	private Text m_problemDescription;
	private Text m_contactPhone;
	private CheckboxGroupWrapper m_problemsGroup;
	
	protected RequestCallFromSupportWizardPage()
	{
		// The empty name passed to super is the page name, not the title shown to the user.
		super( "" );
		setTitle( Messages.RequestCallFromSupport_FORM_TITLE );
		setDescription( Messages.RequestCallFromSupport_FORM_DESCRIPTION );
		setImageDescriptor( ImagesProvider.getImageDescriptor( EExpeditImage.ICON_SUPPORT_CALL_WIZARD_HEADER ) );
	}
	
	@Override
	public void createControl( Composite parent )
	{
		GridLayout layout = new GridLayout();
		parent.setLayout( layout );
		
		FormToolkitHelper toolkit = new FormToolkitHelper( parent.getDisplay() );
		
		Composite holder = toolkit.createComposite( parent, SWT.BORDER, 1, 10, 10, 10, 10, true, true );
		
		toolkit.createLabel( holder, "Vrsta problema:", true, SWT.FILL | SWT.BEGINNING );
		// The offered problem kinds are fixed here, and their enum names are what the wizard
		// sends.
		m_problemsGroup = new CheckboxGroupWrapper( holder, null, new EEnumLabel[]{ ESupportCallProblemBA.PRINTING, ESupportCallProblemBA.APPLICATION, ESupportCallProblemBA.LOGIN, ESupportCallProblemBA.CONNECTIVITY, ESupportCallProblemBA.GENERAL_HELP, ESupportCallProblemBA.OTHER }, null, 2 );
		
		toolkit.createLabel( holder, "Opis problema:", true, SWT.FILL | SWT.BEGINNING );
		m_problemDescription = toolkit.createTextArea( holder, true, 50, 5000, false );
	
		toolkit.createLabel( holder, "Telefon za kontakt:", true, SWT.FILL | SWT.BEGINNING );
		m_contactPhone = toolkit.createText( holder, 2 );
		
		// Registers the description text as the page control instead of the holder composite.
		setControl( m_problemDescription );
	}

	public EEnumLabel[] getProblemsList()
	{
		// Returns the checked kinds; the wizard maps each to its enum name.
		return m_problemsGroup.getSelectionFields();
	}
	
	public String getProblemDescription()
	{
		return m_problemDescription.getText();
	}
	
	public String getContactPhone()
	{
		return m_contactPhone.getText();
	}
}
