/*
 * Lets the user set up a return shipment on a single page and records the choices in a
 * RetoureDescriptor. The caller reads that descriptor after the dialog closes. Finish is always
 * enabled. performFinish either fills the descriptor from the page or resets it to defaults.
 */
package rs.cynelin.expedit.common.gui.wizards.retoureRecipient;

import e10.RetoureRecipient;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.types.RetoureDescriptor;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;

/**
 * Class RetoureRecipientWizard.
 */
public class RetoureRecipientWizard extends Wizard implements INewWizard
{
	private RetoureRecipientWizardPage m_wizardPage;
	/**
	 * Never null, because the constructor substitutes a fresh descriptor. Callers can read it
	 * without a null check.
	 */
	private final RetoureDescriptor m_retoureDescriptor;
	
	/**
	 * Constructor.
	 */
	public RetoureRecipientWizard( RetoureDescriptor retoureDescriptor )
	{
		if ( retoureDescriptor != null )
		{
			m_retoureDescriptor = retoureDescriptor;
		}
		else
		{
			m_retoureDescriptor = new RetoureDescriptor();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init( IWorkbench workbench, IStructuredSelection selection )
	{
		setWindowTitle( AppUtils.APPLICATION_TITLE );
		setNeedsProgressMonitor( false );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages()
	{
		// Create , configure and add the single wizard page.
		setWizardPage( new RetoureRecipientWizardPage( getRetoureDescriptor() ) );
		addPage( getWizardPage() );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
	public boolean canFinish()
	{	
		// Always true, so Finish is enabled at once, whatever the page state.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		// If no return shipment is selected, the descriptor is reset so earlier choices do not
		// persist.
		if ( getWizardPage().isRetoureShipmentSelected() )
		{
			getRetoureDescriptor().setRetoureDefined( true );
			// A defined return is always recorded as exactly one parcel.
			getRetoureDescriptor().setNumberOfRetoureParcels( 1 );

			ERetoureRecipientMode retoureRecipientMode = getWizardPage().getRetoureRecipientMode();
			getRetoureDescriptor().setRetoureRecipientMode( retoureRecipientMode );
			// A recipient object is kept only for SELECTED_RETOURE_RECIPIENT. Every other mode
			// clears it.
			if ( retoureRecipientMode == ERetoureRecipientMode.ORIGINAL_SHIPPER )
			{
				getRetoureDescriptor().setRetoureRecipient( null );
			}
			else if ( retoureRecipientMode == ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT )
			{
				RetoureRecipient retoureRecipient = getWizardPage().getSelectedRetoureRecipient(); 
				getRetoureDescriptor().setRetoureRecipient( retoureRecipient );
			}
			else
			{
				// Vrv nema potrebe za ovim...
				getRetoureDescriptor().setRetoureRecipient( null );
			}
			
			ERetourePaymentMode retourePaymentMode = getWizardPage().getRetourePaymentMode();
			getRetoureDescriptor().setRetourePaymentMode( retourePaymentMode );
		}
		else
		{
			getRetoureDescriptor().resetToDefault();
		}
		
		return true;
	}

	private void setWizardPage( RetoureRecipientWizardPage wizardPage )
	{
		m_wizardPage = wizardPage;
	}

	private RetoureRecipientWizardPage getWizardPage()
	{
		return m_wizardPage;
	}

	public RetoureDescriptor getRetoureDescriptor()
	{
		return m_retoureDescriptor;
	}

	public boolean anyInteraction()
	{
		// Delegates to the page, so it needs addPages to have run first.
		return getWizardPage().isAnyInteraction();
	}
}
