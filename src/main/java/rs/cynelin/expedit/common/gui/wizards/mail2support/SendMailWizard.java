/*
 * Sends a message typed on its single page to support by mail, together with contact details from
 * the current user profile. performFinish builds the subject from the application title, the
 * chosen message type and the profile name. It then runs the sending inside the wizard container
 * as a forked, cancelable task. The body gets a separator and a block of client data appended, and
 * the mail settings come from the user's workspace configuration profile. The result of sending is
 * shown to the user asynchronously; finish returns false only when the runnable itself fails or is
 * interrupted.
 */
package rs.cynelin.expedit.common.gui.wizards.mail2support;

import e10.MailSettings;
import e10.UserProfile;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.exchange.mail.MailUtils;

public class SendMailWizard extends Wizard implements INewWizard
{
	private SendMailWizardPage m_wizardPage;
	
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		setWindowTitle(AppUtils.APPLICATION_TITLE);
		// Turns on the progress area that getContainer().run reports into while sending.
		setNeedsProgressMonitor(true);
	}


	@Override
	public boolean performFinish()
	{
		final UserProfile profile = DataProvider.getInstance().getUserProfile();
		// Example: title T, message type Bug and user Acme give "[T - Bug] Acme".
		final String mailSubject = String.format("[%s - %s] %s", AppUtils.APPLICATION_TITLE, m_wizardPage.getMailSubject(), profile.getName());
		// Both page values are read here on the UI thread, before the forked runnable starts,
		// because SWT widgets may only be accessed from the UI thread.
		final String mailBody = m_wizardPage.getMailBody();
		
		
		try
		{
			// The first argument forks the runnable onto a worker thread and the second makes it
			// cancelable; run returns once the runnable ends.
			getContainer().run(true, true, new IRunnableWithProgress()
			{
				@Override
				public void run(final IProgressMonitor monitor)
				{
					final StringBuffer sb = new StringBuffer();
					
					sb.append(mailBody);
					sb.append("\r\n\r\n----------------------------------------------------\r\n\r\n");
					sb.append("Poruka je poslata putem programa Expedit.\r\n\r\n");
					sb.append("Klijent: ").append(profile.getName());
					sb.append("\r\nID:      ").append(profile.getCargoNetID());
					sb.append("\r\nAdresa:  ").append(profile.getAddress());
					// The house number and second email are optional and appended only when
					// non-null; other fields are appended as they are, so a null value shows up as
					// the text "null".
					if (profile.getAddrHouseNr() != null)
						sb.append(" ").append(profile.getAddrHouseNr());
					sb.append("\r\nGrad:    ").append(profile.getPostalCode()).append(" ").append(profile.getCity());
					sb.append("\r\nTelefon: ").append(profile.getPhoneNr());
					sb.append("\r\nMob.:    ").append(profile.getGsmTel());
					sb.append("\r\nEmail:   ").append(profile.getEmail());
					if (profile.getEmail2() != null)
						sb.append("\r\nEmail2:  ").append(profile.getEmail2());
					
					// The total work is unknown, so the monitor shows indeterminate progress.
					monitor.beginTask(Messages._L_SENDING_MAIL, IProgressMonitor.UNKNOWN);
					final MailSettings mailingProfile = DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile().getMailSettings();
					final List<String> mails = new ArrayList<String>();
					mails.add("support1@support.example");
					mails.add("support2@support.example");
					// The recipient list is fixed and turned into the array form that
					// MailUtils.sendMail takes.
					final String[] mailRecipientsArray = mails.toArray(new String[mails.size()]);
					try
					{
						MailUtils.sendMail(mailingProfile, mailRecipientsArray, mailSubject, sb.toString());
						// Messages go through asyncDisplayMessage because this code runs off the
						// UI thread.
						GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, "Poruka je poslata.");
					}
					catch (MessagingException e)
					{
						// A send failure is shown and logged, but finish still returns true and
						// the wizard closes.
						GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
						AppUtils.getLogger().logException(e);
					}
					
					monitor.done();
				}
			});
		}
		catch (InvocationTargetException e)
		{
			// Reached only when the runnable throws or the run is interrupted; returning false
			// keeps the wizard open.
			AppUtils.getLogger().logException(e);
			return Boolean.FALSE;
		}
		catch (InterruptedException e)
		{
			AppUtils.getLogger().logException(e);
			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

	
	@Override
	public void addPages()
	{	
		m_wizardPage = new SendMailWizardPage();
		addPage(m_wizardPage);
	}
}
