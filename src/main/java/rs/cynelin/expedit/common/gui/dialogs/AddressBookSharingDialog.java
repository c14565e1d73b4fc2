/*
 * A dialog that switches the customer address book between single-user and shared mode. The
 * current mode is shown as shared only for a power user whose shared address book UID is non-zero.
 * On OK, choosing single-user splits the books in a progress operation. Choosing shared first asks
 * for potential duplicates. If any exist, it shows them in an error dialog that can save the full
 * list as CSV, and it closes without merging. Otherwise it merges. After a split or merge the
 * customer record viewers are refreshed.
 */
package rs.cynelin.expedit.common.gui.dialogs;

import e10.Customer;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer;

public class AddressBookSharingDialog extends Dialog {
	/**
	 * Index 0 is the single-user choice and index 1 the shared choice; okPressed reads only index
	 * 0.
	 */
	private Button[] m_buttons = new Button[2];
	
	public AddressBookSharingDialog() {
		super(Display.getDefault().getActiveShell());
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages._LBL_ADDRESS_BOOK_SHARING);
		newShell.setMinimumSize(400, 220);
		
		super.configureShell(newShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final UserProfile userProfile = DataProvider.getInstance().getUserProfile();
		final boolean addBookMerged = userProfile.getIsPoweruser() && userProfile.getAddressBookSharedUID() != 0;
		
		final FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
		
		final Composite holder = toolkit.createComposite(parent, 
				SWT.NONE, 1, 10, 10, 
				1, 7, true, true);
		toolkit.createLabel(holder, "Stav: " + (addBookMerged ? Messages._LBL_SHARED_ADDRESS_BOOK_MODE : Messages._LBL_SINGLE_USER_MODE));
		toolkit.createLabel(holder, "Zmenit na:");
		// The last arguments are addBookMerged and its negation, so exactly one of the two buttons
		// gets true.
		m_buttons[0] = toolkit.createRadioButton(holder, Messages._LBL_SINGLE_USER_MODE, true, addBookMerged);
		m_buttons[1] = toolkit.createRadioButton(holder, Messages._LBL_SHARED_ADDRESS_BOOK_MODE, true, !addBookMerged);
		
		return super.createDialogArea(parent);
	}
	
	@Override
	protected void okPressed() {
		final DBHandlerCustomer dbHandlerCustomer = DataProvider.getInstance().getDBHandlerCustomer();
		
		// Single-user was chosen, so the shared books are split.
		if (m_buttons[0].getSelection()) {
			final IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.ApplicationWorkbenchWindowAdvisor_8, IProgressMonitor.UNKNOWN);
					dbHandlerCustomer.splitAddressBooks();
					PartManager.getInstance().refreshRecordViewers(Customer.class);
					monitor.done();
					
					// Cancellation is checked only after the split and refresh have already run,
					// so an InterruptedException here does not undo them.
					if(monitor.isCanceled()) {
						throw new InterruptedException(Messages._OPERATION_CANCELLED);
					}
				}
			};
			
			GUIUtils.runOperation(runnable);
		} else {
			// A merge must not run while duplicates exist; this list decides whether it happens.
			final List<String> duplicities = dbHandlerCustomer.getPotentialAddressBooksDuplicities();
			
			if (duplicities.size() > 0) {
				final StringBuffer sb = new StringBuffer();
				sb.append(Messages._MSG_ADDRESS_BOOK_DUPLICITIES).append('\n').append('\n');
				sb.append(Messages._MSG_DUPLICATE_RECORDS_ARE).append('\n');
				
				// At most five entries are listed. With 7 duplicates, lines "1." to "5." are
				// shown, followed by "...".
				for (int i = 0; i < Math.min(duplicities.size(), 5); i++) {
					sb.append(String.format("%d. ", i + 1)).append(duplicities.get(i)).append('\n');
				}
				
				if (duplicities.size() > 5) {
					sb.append("...");
				}
				
				// While the workbench is closing no message is shown, but the merge is still
				// skipped.
				if (!PlatformUI.getWorkbench().isClosing()) {
					final Display display = Display.getDefault();
					// asyncExec queues the message for later, so this dialog closes through
					// super.okPressed before the message appears.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							final MessageDialog dialog = new MessageDialog(null,
									ELogEntryType.ERROR.getTypeLabel(), null,
									sb.toString(),
									MessageDialog.ERROR,
									new String [] {Messages._C_SAVE, "OK"}, 1) {
								@Override
								protected void buttonPressed(int buttonId) {
									// The return code is set by hand because the override does its
									// own work instead of calling super.buttonPressed.
									setReturnCode(buttonId);
									
									if (buttonId == 0) {
										final FileDialog filedialog = new FileDialog(display.getActiveShell(), SWT.SAVE);
										filedialog.setText(Messages.CommunicationUtils_5);
										filedialog.setFilterExtensions(new String[] { "*.csv" });
										
										final WorkspaceConfigurationProfile profile = DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile();
										final String sPath_report_txt_output_folder = profile.getFilesDefaultFolder();
										
										// The default folder and the file name
										// "Duplicate_<date>.csv" are preset only when a default
										// files folder is configured.
										if (sPath_report_txt_output_folder != null && sPath_report_txt_output_folder.length() > 0) {
											filedialog.setFilterPath(sPath_report_txt_output_folder);
											filedialog.setFileName(String.format("%s_%s.csv", "Duplicate", DateTimeUtils.DATE_FORMAT_INTERNAL.format(new Date())));
										}
										
										final String dialogSelection = filedialog.open();
										
										if (dialogSelection != null && dialogSelection.length() > 0) {
											try {
												// The full duplicate list is written as UTF-8 lines,
												// not just the five shown.
												FileUtils.writeLines(new File(dialogSelection), ECodePage.UTF8.getCharsetID(), duplicities);
											} catch (IOException e) {
												// A write failure is shown and logged, and the
												// message dialog still closes below.
												GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
												AppUtils.getLogger().logError(e.getMessage(), true);
											}
										}
									}
									
									close();
								}
							};
							dialog.open();
						}
					});
				}
				
				// Closes this dialog with OK without merging; the user must resolve the duplicates
				// first.
				super.okPressed();
				return;
			}
			
			final IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.ApplicationWorkbenchWindowAdvisor_8, IProgressMonitor.UNKNOWN);
					// This is reached only when no duplicates were found.
					dbHandlerCustomer.mergeAddressBooks();
					PartManager.getInstance().refreshRecordViewers(Customer.class);
					monitor.done();
					
					if(monitor.isCanceled()) {
						throw new InterruptedException(Messages._OPERATION_CANCELLED);
					}
				}
			};
			
			GUIUtils.runOperation(runnable);
		}
		
		// Runs after either operation has been started through GUIUtils.runOperation.
		super.okPressed();
	}
}
