/*
 * Collects a support call request from the single wizard page and sends it to the server behind a
 * blocking progress dialog. addPages creates the page that performFinish later reads.
 * performFinish builds a ServerMessage in a fixed order: joined problem codes, description, phone,
 * profile count, then one server UID per profile. The server answer decides whether an info or a
 * warning message is shown, and any exception is logged, reported and keeps the wizard open.
 */
package rs.cynelin.expedit.common.gui.wizards.requestCallFromSupport;

import e10.AbstractRecordType;
import e10.ServerMessage;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class RequestCallFromSupportWizard extends Wizard implements INewWizard
{
	/**
	 * Created in addPages and read by performFinish, so it is null until addPages has run.
	 */
	private RequestCallFromSupportWizardPage m_wizardPage;
	
	@Override
	public void init( IWorkbench workbench, IStructuredSelection selection )
	{
		setWindowTitle( AppUtils.APPLICATION_TITLE );
		setNeedsProgressMonitor( true );
	}

	/**
	* This method is called when 'Finish' button is pressed in the wizard. Sends the support call request to the server.
	*/
	@Override
	public boolean performFinish()
	{
		// During shutdown nothing is sent, and returning false keeps the wizard from finishing.
		if ( SessionDataProvider.isShutdownInProgress() )
		{
			return Boolean.FALSE;
		}
		
		// The phone number is the only required field; a value of only spaces counts as empty and
		// falls through to the warning below.
		if ( m_wizardPage.getContactPhone().trim().length() > 0 )
		{
			ServerMessage message = DataTypesFactory.createServerMessage( ECommunicationActionCode.SUPPORT_CALL_REQUEST );

			String problemDescription = m_wizardPage.getProblemDescription();
			String contactPhone = m_wizardPage.getContactPhone();
			
			EEnumLabel[] problemsList = m_wizardPage.getProblemsList();
			List<String> problemCodes = new ArrayList<String>();
			for ( EEnumLabel enm : problemsList )
			{
				problemCodes.add( enm.getEnumName() );
			}
			// Codes are joined with ";", so two selected labels named A and B become the single
			// entry "A;B".
			message.addMessage( StringUtils.join( problemCodes, ";", true, false ) );
			message.addMessage( problemDescription );
			message.addMessage( contactPhone );
			
			List<UserProfile> records = new ArrayList<UserProfile>();
			boolean isLoggedIn = SessionDataProvider.getInstance().isUserLoggedIn();
			if ( isLoggedIn )
			{
				// Ukljuci samo logovanog korisnika.
				UserProfile profile = DataProvider.getInstance().getUserProfile();
				records.add( profile );
			}
			else
			{
				// Ukljuci profile svih korisnika.
				records.addAll( DataProvider.getInstance().getUserProfiles() );
			}
			
			// The count comes before the UIDs so the receiver knows how many entries follow; two
			// profiles add "2" and then both UIDs.
			message.addMessage( Integer.toString( records.size() ) );
			for ( UserProfile profile : records )
			{
				message.addMessage( profile.getUniqueServerUID() );
			}
			
			String urlData = CommunicationDataManager.prepareRequest( ECommunicationActionCode.SUPPORT_CALL_REQUEST, message );
			
			ProgressMonitorDialog dialog = null;
			try
			{
				dialog = new ProgressMonitorDialog( Display.getDefault().getActiveShell() );
				dialog.setCancelable( false );
				dialog.open();
				IProgressMonitor monitor = dialog.getProgressMonitor();
				monitor.beginTask( Messages.ProfilesView_44, IProgressMonitor.UNKNOWN );
				// Processes one pending UI event so the opened dialog can show before the request
				// blocks this thread.
				Display.getDefault().readAndDispatch();
				
				AbstractRecordType response = CommunicationUtils.manageRequest( urlData, null, monitor );
				
				monitor.done();
				// The dialog is closed before any result message is queued.
				dialog.close();
				
				if ( response != null )
				{
					if ( CommunicationUtils.isResponseOK( response ) )
					{
						GUIUtils.asyncDisplayMessage( ELogEntryType.INFO, Messages._INFORMATION, Messages.PickupOrderWizard_1 );
					}
					else if ( ( response instanceof ServerMessage ) && ECommunicationActionCode.ERROR.name().equals( ( (ServerMessage)response ).getCode() ) )
					{
						// An ERROR reply carries its text lines in the message array; they are
						// joined with newlines and the final newline is dropped, so ["A","B"]
						// becomes "A\nB".
						ServerMessage messageResponse = (ServerMessage)response;
						StringBuffer buffer = new StringBuffer();
				
						for ( String msg : messageResponse.getMessageArray() )
						{
							buffer.append( msg ).append( '\n' );
						}
				
						if ( buffer.length() > 0 )
						{
							buffer.setLength( buffer.length() - 1 );
						}
				
						// The warning is shown even when the text is empty, but it is logged only
						// when the text is not empty.
						GUIUtils.asyncDisplayMessage( ELogEntryType.WARNING, Messages._WARNING, buffer.toString() );

						if ( buffer.length() > 0 )
						{
							AppUtils.getLogger().logWarning( RequestCallFromSupportWizard.class.getSimpleName() + ": " + buffer.toString() );
						}
					}
				}
			}
			catch ( Exception e )
			{
				// The dialog is null if its constructor threw, so it is closed only when it
				// exists; returning false leaves the wizard open for another try.
				if ( dialog != null )
				{
					dialog.close();
				}
				AppUtils.getLogger().logException( e );
				GUIUtils.asyncDisplayMessage( ELogEntryType.ERROR, String.format( Messages.Error_InternalErrorMessageWithExceptionMessage, e.getMessage() ) );
				return Boolean.FALSE;
			}
			
			// Reached whenever no exception occurred, so the wizard closes whether the response
			// was OK, an error or null.
			return Boolean.TRUE;
		}
		else
		{
			// Nothing is sent, and the false below keeps the page open for input.
			GUIUtils.asyncDisplayMessage( ELogEntryType.WARNING, "Molim unesite broj telefona za kontakt." );
		}
		
		return Boolean.FALSE;
	}

	@Override
	public void addPages()
	{
		// First and the only page.
		m_wizardPage = new RequestCallFromSupportWizardPage();
		// Registered with the wizard here so it exists before Finish can call performFinish.
		addPage( m_wizardPage );
	}
}
