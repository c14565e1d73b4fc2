/*
 * Reacts to print job events for a PrintJobManager by showing user messages and flagging errors.
 * Each callback posts its work to the SWT UI thread with asyncExec. Cancellation and failure set
 * the manager's error flag. Completion messages appear only once no more shipments remain to
 * stream, and repeated completion or failure messages are throttled through showPrintJobMessages.
 */
package rs.cynelin.expedit.common.gui.print;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;

public class PrintMessagesHandler extends PrintJobAdapter {
	
	private final PrintJobManager m_printJobManager;
	private final boolean m_showPrintJobMessages;	
	/**
	 * Shared by every handler instance and keyed by message text; it records when each message was
	 * last requested. Here it is accessed only from UI-thread runnables.
	 */
	private static final Map<String, Date> MESSAGES_MAP = new HashMap<String, Date>();
	
	public PrintMessagesHandler(final PrintJobManager printJobManager, final boolean displayMessages) {
		super();
		this.m_printJobManager = printJobManager;
		this.m_showPrintJobMessages = displayMessages;
	}
	
	public PrintJobManager getPrintJobManager() {
		return m_printJobManager;
	}

	/**
	 * Returns true on the first request for a key, or when more than 10 s have passed since the
	 * previous request. The timestamp is refreshed even when a message is suppressed, so requests
	 * at 0 s, 8 s and 16 s give true, false, false. A handler with display turned off returns
	 * false without recording anything.
	 */
	public boolean showPrintJobMessages(String key) {
		if (m_showPrintJobMessages) {
			Date lastTime = MESSAGES_MAP.get(key);
			Date now = new Date();
			MESSAGES_MAP.put(key, now);
			 if (lastTime == null) {
				 return true;
			 }
			 long diff = Math.abs(lastTime.getTime() - now.getTime());
			 if (diff > 10000L) {
				 return true;
			 }
		} else {
			return m_showPrintJobMessages;
		}
		return false;
	}

	@Override
	public void printJobRequiresAttention(final PrintJobEvent pje) {
		// Shown on every such event, without throttling.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
						Messages.PrintJobManager_12);
			}
		});
	}
	
	@Override
	public void printJobCanceled(PrintJobEvent pje) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				getPrintJobManager().setPrintErrorOccured(true);
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, 
					Messages.PrintJobManager_13);
			}
		});
	}
	
	/**
	 * Shares its key with printJobNoMoreEvents, so when both fire within 10 s only the first shows
	 * a message.
	 */
	@Override
	public void printJobCompleted(PrintJobEvent pje) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				String message = Messages.PrintJobManager_14;
				if (showPrintJobMessages(message)) {
					if (!getPrintJobManager().getFOTemplateProvider().isMoreShipmentsToStream()) {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, message);
					}
		        }
		    }
		});
	}
	
	@Override
	public void printJobFailed(PrintJobEvent pje) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				getPrintJobManager().setPrintErrorOccured(true);
				AppUtils.getLogger().logError(pje.toString());
				String message = Messages.PrintJobManager_15;
				if (showPrintJobMessages(message)) {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, message);
				}
			}
		});
	}	

	@Override
	public void printJobNoMoreEvents(PrintJobEvent pje) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				String message = Messages.PrintJobManager_14;
		        if (showPrintJobMessages(message)) {
					if (!getPrintJobManager().getFOTemplateProvider().isMoreShipmentsToStream()) {
			        	GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, message); 
					}
				}
			}
		});
	}
}
