/*
 * Handler for a selection of report records that reprints each selected end-of-day report from its
 * stored copy. After confirmation, a cancelable progress dialog runs a loop over the records. For
 * each record it loads the stored copy by UID, fills in a missing user profile, and builds a CSV
 * CIF from the current licence, profile and configuration. It then encrypts that CIF into the
 * session and prints the report followed by its delivery list. Any skipped or failed record sets
 * one shared problem flag, which is reported once by a warning at the end.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.UserLicence;
import e10.UserProfile;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.gui.visual.views.reports.ReportsListViewStandalone;
import rs.cynelin.expedit.common.utils.CifUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.cif.CIFManagerDescriptor;

public class PrintSelectedDayReportHandler extends AbstractSelectionListRecordsHandler
{
	/**Command ID*/
	public static final String ID = PrintSelectedDayReportHandler.class.getSimpleName();

	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> records)
	{
		boolean confirmed = true;
		
		// Declining is not treated as an error: DBResponse.OK() is returned and nothing prints.
		confirmed = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.PrintSelectedDayReportHandler_0);
		if(!confirmed)
			return DBResponse.OK();
		
		
		
		boolean anyProblems = false;
		// create and show 'waiting' dialog
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		
		IProgressMonitor monitor = dialog.getProgressMonitor();
		try {
			dialog.setCancelable(true);
			dialog.open();
			
			// The total work is the number of selected records, one unit per record.
			monitor.beginTask(Messages.EOBDHandler_0, records.size());
			for(AbstractRecordType t : records)
			{
				// A record of any other type counts as a problem and is skipped without stopping
				// the loop.
				if(!(t instanceof EndOfTheDayReport)) {
					anyProblems = true;
					continue;
				}
				
				// Reports are reprinted from the stored copy, looked up by the selected record's
				// UID; a missing copy marks a problem.
				EndOfTheDayReport eobd = DBHandlerEOBD.getStoredCopyReport(t.getUID());
				if(eobd != null)
				{
					// if the details are missing, add them
					if(eobd.getUserProfile() == null)
						eobd.setUserProfile(DataProvider.getInstance().getUserProfile());
					
					// generate CIF for printing
					SessionDataProvider.getInstance().unsetCIF();
					// The session CIF was cleared just before this, so if encryption fails, this
					// record's print does not reuse the CIF of an earlier record.
					UserLicence userLicence = DataProvider.getInstance().getUserLicence();
					UserProfile userProfile = DataProvider.getInstance().getUserProfile();
					
					// Demo mode is true only when the licence type string equals the DEMO enum
					// name exactly.
					boolean demoVersion = EUserLicenceType.DEMO.name().equals(userLicence.getLicenceType());
					CIFManagerDescriptor cifManagerDescriptor = new CIFManagerDescriptor();
					
					cifManagerDescriptor.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode());
					cifManagerDescriptor.setCustomer(AppConfiguration.getInstance().getCustomer());
					cifManagerDescriptor.setServiceCenter(userProfile.getServiceCenter());
					cifManagerDescriptor.setBillingCenter(userProfile.getBillingCenter());
					// Deleted parcels are stored in the CIF exactly when the configuration does
					// not exclude invalidated shipments.
					cifManagerDescriptor.setStoreDeletedParcels(!AppConfiguration.getInstance().isSetCIFExcludeInvalidatedShipments());
					cifManagerDescriptor.setDemoVersion(demoVersion);
					// getInstance can return null for this report and descriptor; in that case an
					// empty CIF is stored in the session.
					AbstractCIFManager cifManager = AbstractCIFManager.getInstance(eobd, cifManagerDescriptor);
					
					if(cifManager != null) {
						String fileContent = cifManager.getCIF(ECIFFormat.CSV, false);
						String fileName = AbstractCIFManager.createFileName(eobd, ECIFFormat.CSV);
						
						// The file name and CSV content are packed together before encryption, so
						// the session holds one encrypted string carrying both.
						String toEncrypt = CifUtils.packNamedCIF(fileName, fileContent);
						try {
							String encryptedString = CipherUtils.encrypt(toEncrypt);
							SessionDataProvider.getInstance().setCIF(encryptedString);
						}
						catch(ExpeditException e) {
							AppUtils.getLogger().logException(e);
						}
					}
					else SessionDataProvider.getInstance().setCIF("");
					
					// The delivery list prints only if the main report printed. The |= keeps the
					// flag set once any record has failed, so a later success cannot clear it.
					boolean printMainReport = PrintUtils.printReportCopy(eobd, monitor);
					// if the EOBD report is printed correctly, print the delivery list
					if(printMainReport) 
						anyProblems |= !PrintUtils.printDeliveryListReportCopy(eobd, monitor);
					else anyProblems = true;
				}
				else anyProblems = true;
			}
		}
		finally {
			// Runs even if printing throws, so the waiting dialog is not left open.
			monitor.done();
			dialog.close();
		}
		
		if(anyProblems) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.PrintSelectedDayReportHandler_3);
		}
		
		return DBResponse.OK();
	}

	/**
	 * Always returns true, placing no check on the view or the selection.
	 */
	@Override
	protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> selectedRecords)
	{
		return true;
	}

	@Override
	protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view)
	{
		// Focus goes back to the standalone reports list after the action; other view types are
		// left as they are.
		if(view instanceof ReportsListViewStandalone)
			((ReportsListViewStandalone)view).setFocus();
	}

	/**
	 * Returns this handler's command ID.
	 */
	@Override
	protected String getID()
	{
		return ID;
	}
}
