/*
 * Emails the shipments of an end-of-day report as an XLS attachment to the user's address, only
 * under the EXPRESS_ONE_BOSNIA workspace configuration. The constructor captures the report and
 * user profile and binds the job to the session scheduling rule. run then builds the title, the
 * body and a temporary XLS file, and hands them to MailUtils together with the profile's mail
 * settings. Failures are shown to the user and logged, and run still returns OK.
 */
package rs.cynelin.expedit.common.gui.jobs;

import e10.EndOfTheDayReport;
import e10.MailSettings;
import e10.Shipment;
import e10.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;
import rs.cynelin.expedit.common.gui.utils.DataExportHelper;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.mail.MailUtils;

/**
 * Sends the end of the business day (EOBD) confirmation email
 * with the shipments contained in the EOBD attached as an XLS file.
 *
 */
public class SendEOBDmailConfirmationJob extends Job {
	
	private final EndOfTheDayReport m_dayReport;
	private final UserProfile m_userProfile;
	
	public SendEOBDmailConfirmationJob(final EndOfTheDayReport dayReport, final UserProfile userProfile) {
		super("Slanje maila");
		
		m_dayReport = dayReport;
		m_userProfile = userProfile;
		setUser(false);
		setSystem(false);
		// Jobs holding the same scheduling rule do not run at the same time, so this job waits for
		// other jobs using the session rule.
		setRule(SessionDataProvider.getInstance().getSchedulingRule());
		// LONG priority lets shorter jobs run ahead of it.
		setPriority(Job.LONG);
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
	    
	    // Skipped for every other workspace configuration; debug mode and disabled email sending
	    // also return OK without sending.
	    if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
	        return Status.OK_STATUS;
	    }

		//
		// !!! ignore sending email if app runs in debug mode
		//
		if (AppConfiguration.getInstance().isDebugMode()) {
			return Status.OK_STATUS;
		}
		
		if (!getUserProfile().getEmailSendEnabled()) {
			return Status.OK_STATUS;
		}
		
		String email2 = getUserProfile().getEmail2();
		// Falls back to the primary email when email2 is null or only whitespace, e.g. email2 "  "
		// trims to length 0; whitespace around a non-blank email2 is kept as is.
		final String recipientAddr = (email2 != null
				&& email2.trim().length() != 0)
				? email2
				: getUserProfile().getEmail();
		
		final Date date = new Date();

		// time stamp for email title and body
		final String dateStr = String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM", date);
		
		// email title
        final String emailTitle = String.format("Expedit kraj dana od %s", dateStr);

		//
		// !!! mail has attachments !!!
		//        
		// email body message
		final String emailMessage = String.format(
				Messages._LBL_MAIL_BODY_EOBD_CONFIRMATION_WITH_ATTACHMENT,
				getUserProfile().getName(),
                dateStr, 
				getDayReport().getShipmentArray().length);
		
		final MailSettings mailingProfile = getUserProfile()
				.getWorkspaceConfigurationProfile().getMailSettings();
		
		final List<String> mails = new ArrayList<String>();
		
		mails.add(recipientAddr);
		
        final String[] mailRecipientsArray = mails.toArray(new String[mails.size()]);
        
        try {
        	
            final Shipment[] shipments = getDayReport().getShipmentArray();
            // The temp file gets a generated name; the mail shows it under the map key instead,
            // and deleteOnExit removes it only when the JVM exits.
            final File file = File.createTempFile("exp", ".xls");
            
            file.deleteOnExit();
        	
            final Map<String, File> map = new HashMap<String, File>();
        	
            // The attachment name holds year, month, day, then hour and minute, with no separators
            // inside each group.
            map.put(String.format("Posiljke_%1$tY%1$tm%1$td_%1$tH%1$tM.xls", date), file);
        	
            // put shipment data into XLS file
            new DataExportHelper().exportShipments(
            		shipments,
                    null, 
                    null, 
                    file, 
                    EExternalDataFormat.XLS,
                    true,
                    new NullProgressMonitor()
            );
            
            MailUtils.sendMailWithFileAttachments(
            		mailingProfile, 
            		mailRecipientsArray, 
            		emailTitle, 
            		emailMessage, 
            		map
            );
                
        } catch (final Exception e) {
            
        	// Any failure, including temp file creation or the export, is shown to the user
        	// asynchronously and logged, while the job status stays OK.
        	GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
            AppUtils.getLogger().logException(e);
        }
		
		return Status.OK_STATUS;
	}

	public EndOfTheDayReport getDayReport() {
		return m_dayReport;
	}
	
	public UserProfile getUserProfile() {
		return m_userProfile;
	}
}
