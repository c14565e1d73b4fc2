/*
 * Exports the record open in an editor to a user-chosen .exp file as encrypted XML text.
 * editorPreProcessAction lets the editor offer to save, clears m_exportedRecord and may require
 * the address password. executeCommand clones the record into m_exportedRecord, asks for a target
 * path and schedules a UI job that encrypts the clone's XML and writes it. The job reads
 * m_exportedRecord only when it runs, so that field is state shared between the command and the
 * job.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.xmlbeans.XmlException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressEditorView;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse.EDBResponseType;

/**
 * Export current record to file
 * 
 */
public class ExportRecordHandler extends AbstractEditorRecordHandler {

	/* constants */
	public static final String ID = ExportRecordHandler.class.getSimpleName();

	/* members */
	private AbstractRecordType m_exportedRecord = null;

	//****************************************************************************************
	// CONSTRUCTORS
	//****************************************************************************************

	public ExportRecordHandler() {
		super();
	}

	//****************************************************************************************
	// ABSTRACT METHODS
	//****************************************************************************************

	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, AbstractRecordType record) {

		try {
			// The clone returned here, rather than the editor's record, is what the job later
			// serializes.
			m_exportedRecord = dbHandler.cloneRecord(record, true);
		} catch (XmlException e) {
			// An XML error raised during cloning returns an ERROR response with the record's UID
			// before any dialog opens.
			return new DBResponse(EDBResponseType.ERROR, String.format(Messages.Error_InternalErrorMessageWithExceptionMessage, e.getMessage()), record.getUID());
		}
		
		// get target file name
		Shell shell = Display.getDefault().getActiveShell();
		// Without an active shell, a new Shell on the default display parents the dialog, and its
		// display also runs the write job.
		if (shell == null) {
			shell = new Shell(Display.getDefault());
		}
		FileDialog dlg = new FileDialog(shell, SWT.SAVE);
		dlg.setText(Messages.CommunicationUtils_5);
		dlg.setFilterExtensions(new String[] { "*.exp" });

		// set path 
		WorkspaceConfigurationProfile wcp = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile();
		// The user's configured default folder becomes the dialog's starting location when it is
		// non-empty.
		final String defaultFolder = wcp.getFilesDefaultFolder();
		if (defaultFolder != null && defaultFolder.length() > 0) {
			dlg.setFilterPath(defaultFolder);
		}
		// get selected path
		final String path = dlg.open();
		// A canceled dialog (null) or an empty path returns OK without writing anything.
		if (path == null || path.length() == 0) {
			return DBResponse.OK();
		}
		// write the encrypted record to the file
		Job job = new UIJob(shell.getDisplay(), Messages._LBL_TABLE) {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				monitor.beginTask(Messages._LBL_PROCESSING_PLEASE_WAIT, IProgressMonitor.UNKNOWN);
				try {
					File f = new File(path);
					String xml = CipherUtils.encrypt(m_exportedRecord.xmlText());
					// The encrypted XML text is written with the CP1252 charset, replacing any
					// existing file at the path.
					FileUtils.writeStringToFile(f, xml, ECodePage.CP1252.getCharset());
				} catch (Exception e) {
					// Any failure is shown to the user asynchronously and logged, and the job
					// still reports OK_STATUS.
					GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
					AppUtils.getLogger().logError(e.getMessage(), true);
				}
				monitor.done();
				return Status.OK_STATUS;
			}

		};
		job.setUser(true);
		job.schedule();
		// set done
		return DBResponse.OK();
	}

	@Override
	protected boolean editorPreProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> editorView) {
		// Lets the editor handle pending changes before the record is cloned for export.
		editorView.askForSave();
		// Clears the record left over from an earlier export before this one starts.
		m_exportedRecord = null;
		UserProfile up = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		// Unlike deletion, this check applies in every mode: exporting from the address editor
		// without address-book edit rights requires the address password.
		if (!up.getCanEditAddressBook() && editorView instanceof AddressEditorView) {
			return GUIUtils.askForPassword(String.format("%s.", Messages.ChangesArePasswordProtected), up.getEditAddresspassword(), true);
		} else {
			return true;
		}
	}

	/**
	 * No follow-up step; the editor keeps its current record.
	 */
	@Override
	protected void editorPostProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> editorView) {
	}

	@Override
	protected String getID() {
		return ID;
	}

}
