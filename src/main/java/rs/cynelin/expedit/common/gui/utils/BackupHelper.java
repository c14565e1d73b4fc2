/*
 * Backs up a user's address book and recent printed shipments to files when their workspace
 * profile enables it and the schedule matches. performBackup checks the profile flags and the
 * schedule, then runs the export in a ProgressMonitorDialog. Inside, it resolves or derives the
 * backup folder and keeps one previous file for each kind. The export itself goes through
 * DataExportHelper in EIB format. A derived folder path is saved back into the user profile.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.Customer;
import e10.Shipment;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EBackupDataTime;

public class BackupHelper 
{
	private final UserProfile m_userProfile;
	
	/**
	 * The four base names come from the Messages resources; run appends the EIB extension to each.
	 */
	private final String _BACKUP_FILENAME_ADDRESS_CURRENT= Messages.BackupHelper_0;
	private final String _BACKUP_FILENAME_ADDRESS_PREVIOUS= Messages.BackupHelper_1;
	private final String _BACKUP_FILENAME_SHIPMENTS_CURRENT= Messages.BackupHelper_2;
	private final String _BACKUP_FILENAME_SHIPMENTS_PREVIOUS= Messages.BackupHelper_3;

	public BackupHelper(UserProfile userProfile)
	{
		m_userProfile= userProfile;
	}
	
	public UserProfile getUserProfile()
	{
		return m_userProfile;
	}

	
	/**
	 * Returns early unless at least one backup kind is enabled and the schedule matches, so most
	 * logouts with backup off do no file or database work.
	 */
	public void performBackup()
	{
		final WorkspaceConfigurationProfile configurationProfile = getUserProfile().getWorkspaceConfigurationProfile();
		if(!configurationProfile.getBackupAddresses() && !configurationProfile.getBackupShipments())
		{
			return;
		}
		
		boolean performBackup= false;
		// Daily backups always run; weekly ones run only when DateTimeUtils.isToday(6) is true.
		// Any other or null backup time leaves performBackup false.
		if(EBackupDataTime.DAILY_ON_LOGOUT.name().equals(configurationProfile.getBackupTime()))
		{
			performBackup= true;
		}
		else if(EBackupDataTime.WEEKLY_ON_LOGOUT.name().equals(configurationProfile.getBackupTime()) && DateTimeUtils.isToday(6))
		{
			performBackup= true;
		}
		
		if(!performBackup)
		{
			return;
		}
		// Every Exception is caught and logged inside run, so export failures do not reach the
		// dialog's catch blocks below.
		final IRunnableWithProgress runnable = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				try
				{
					String fileNameAdrCurrent= String.format("%s.%s", _BACKUP_FILENAME_ADDRESS_CURRENT, EExternalDataFormat.EIB.getExtension());
					String fileNameShpCurrent= String.format("%s.%s", _BACKUP_FILENAME_SHIPMENTS_CURRENT, EExternalDataFormat.EIB.getExtension());
					String fileNameAdrOld= String.format("%s.%s", _BACKUP_FILENAME_ADDRESS_PREVIOUS, EExternalDataFormat.EIB.getExtension());
					String fileNameShpOld= String.format("%s.%s", _BACKUP_FILENAME_SHIPMENTS_PREVIOUS, EExternalDataFormat.EIB.getExtension());
					
					String backupFolder= configurationProfile.getBackupDefaultFolder();
					// A blank backup folder falls back to the files folder plus a "backup"
					// subfolder; with no files folder either, backupFolder stays null and the else
					// branch below warns instead.
					if(backupFolder == null || backupFolder.trim().length() == 0)
					{
						final String dataFolder = configurationProfile.getFilesDefaultFolder();
						if(dataFolder != null && dataFolder.length() > 0)
						{
							backupFolder= new StringBuilder(configurationProfile.getFilesDefaultFolder()).append(File.separator).append("backup").toString();
							configurationProfile.setBackupDefaultFolder(backupFolder);
							// The derived path is saved to the user profile so later backups use
							// it directly.
							SessionDataProvider.getInstance().getDataProvider().getDBHandlerUserProfile().saveRecord(getUserProfile());
						}
						else
						{
							backupFolder= null; 
						}
					}

					if(backupFolder != null)
					{
						final File folder= new File(backupFolder);
						// Creates any missing folders on the path; an existing folder is left
						// unchanged.
						folder.mkdirs();
						final File fileAdr= new File(folder, fileNameAdrCurrent);
						final File fileAdrPrev= new File(folder, fileNameAdrOld);
						final File fileShp= new File(folder, fileNameShpCurrent);
						final File fileShpPrev= new File(folder, fileNameShpOld);
						final DataExportHelper exportHelper= new DataExportHelper();
						
						monitor.beginTask(Messages.BackupHelper_8, IProgressMonitor.UNKNOWN);
					
						if(configurationProfile.getBackupAddresses())
						{
							// Rotation keeps one older copy: after three runs, the previous file
							// holds the second run's data and the current file the third's.
							if(fileAdr.exists())
							{
								if(fileAdrPrev.exists())
								{
									fileAdrPrev.delete();
								}
								fileAdr.renameTo(fileAdrPrev);
							}

							final Customer[] customers = DataProvider.getInstance().getCustomers().toArray(new Customer[0]);
							exportHelper.exportAddressBook(customers, fileAdr, EExternalDataFormat.EIB, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
						}
						
						if(configurationProfile.getBackupShipments())
						{
							// Selects this user's shipments that are not invalidated, not active
							// and printed, created within the configured number of days, newest
							// first and capped at 5000 rows.
							final String sql= String.format("SELECT * FROM Shipment WHERE invalidated = false AND active = false AND printed = true AND userProfile_UID = %d AND createTimestamp > {fn TIMESTAMPADD( SQL_TSI_DAY, -%d, CURRENT_TIMESTAMP)} ORDER BY createTimestamp DESC FETCH FIRST 5000 ROWS ONLY", getUserProfile().getUID(), configurationProfile.getBackupShipmentsMaxDays());
							final Shipment[] shipments = DataProvider.getInstance().getDBHandlerShipment().getShipmentsForQuery(sql).toArray(new Shipment[0]);
							
							// Rotation happens after the query, so if the query throws, the
							// existing shipment files are left untouched.
							if(fileShp.exists())
							{
								if(fileShpPrev.exists())
								{
									fileShpPrev.delete();
								}
								fileShp.renameTo(fileShpPrev);
							}

							// The two nulls and true are passed as
							// DataExportHelper.exportShipments expects for a backup; their meaning
							// is defined by that method.
							exportHelper.exportShipments(shipments, null, null, fileShp, EExternalDataFormat.EIB, true, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
						}
					}
					else
					{
						// This runnable is forked off the UI thread, so the user is warned through
						// an async display call rather than a direct dialog.
						AppUtils.getLogger().logError(String.format("%s %s.", Messages.BackupHelper_9, getUserProfile().getName()));
						GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.BackupHelper_5);
					}
				}
				catch(Exception e)
				{
					AppUtils.getLogger().logException(e);
				}
			}
		};
		
		final Shell shell= Display.getDefault().getActiveShell(); 
		try
		{
			// The first argument forks the runnable into a separate thread and the second makes it
			// non-cancelable, so the monitor's cancel state is never set by the user.
			new ProgressMonitorDialog(shell).run(true, false, runnable);
		}
		catch(InvocationTargetException e)
		{
			// These handlers cover exceptions thrown by the dialog itself, such as an Error from
			// the runnable wrapped in InvocationTargetException.
			MessageDialog.openError(shell, Messages.Error_GeneralErrorTitle, e.getMessage());
		}
		catch(InterruptedException e)
		{
			MessageDialog.openInformation(shell, Messages._OPERATION_CANCELLED, e.getMessage());
		}
	}
}
