/*
 * Moves the selected user profiles out of the database into encrypted files. After confirmation,
 * it asks for a target folder and clones every selected profile. For each clone, it encrypts the
 * XML text with CipherUtils and writes it to a numbered ".exp" file named after the profile, then
 * deletes the profile record. m_dataModified records whether any delete was attempted, and
 * isDataModified reports it alongside the CONFIG_CHANGED_USER_PROFILES nature.
 */
package rs.cynelin.expedit.common.gui.handlers.server;

import e10.AbstractRecordType;
import e10.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

@SuppressWarnings("rawtypes")
public class ExportSelectedUserProfilesHandler extends AbstractSelectionListRecordsHandler {

	@Override
	protected boolean viewerPreProcessAction(final IExpeditRecordViewerSelectable<? extends AbstractRecordType> view,
			final List<? extends AbstractRecordType> selection) {
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
				Messages.ExportSelectedUserProfilesHandler_0);
	}
	
	@Override
	protected DBResponse executeCommand(
			final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler,
			final List<? extends AbstractRecordType> selection) {
		final DirectoryDialog directoryDialog = new DirectoryDialog(Display.getDefault().getActiveShell());
		directoryDialog.setText(Messages.CommunicationUtils_6);
		directoryDialog.setMessage(Messages.CommunicationUtils_7);
		// DirectoryDialog.open returns null on cancel. A cancel or a blank path returns OK with
		// nothing written or deleted.
		final String selectedFolder = directoryDialog.open();		
		if (selectedFolder == null || selectedFolder.trim().length() == 0) {
			return DBResponse.OK();
		}
		// The field persists on the handler instance between runs, so it is reset before any work
		// starts.
		m_dataModified = false;
		final List<UserProfile> userProfiles = new ArrayList<UserProfile>();
		try {
			// All profiles are cloned before the first delete. If a clone throws XmlException,
			// that profile is logged and left out, so it is neither exported nor deleted. Any
			// other exception ends the command with OK, and nothing has been deleted at that
			// point.
			for (final Object object : selection.toArray(new Object[0])) {
				final UserProfile userProfile = (UserProfile) object;
				try {
					final UserProfile cloneUserProfile = (UserProfile) dbHandler.cloneRecord(userProfile, false);
					userProfiles.add(cloneUserProfile);
				}
				catch (XmlException e) {
					AppUtils.getLogger().logException(e);
				}
			}
		}
		catch (final Exception e) {
			AppUtils.getLogger().logException(e);
			return DBResponse.OK();
		}
		// each exported profile is written encrypted to its own file and then removed
		for (final UserProfile userProfile : userProfiles) {
			final String xml = userProfile.xmlText();
			final File exportFile = FileUtils.createNumFileName(selectedFolder,
					userProfile.getName(), "exp", true); //$NON-NLS-1$
			// A null file stops the export with OK. Profiles already exported in this run stay
			// deleted, and the remaining ones are untouched.
			if (exportFile == null) {
				return DBResponse.OK();
			}
			try {
				final String encrypted = CipherUtils.encrypt(xml);
				// The encrypted text is written in the CP1252 charset.
				org.apache.commons.io.FileUtils.writeStringToFile(exportFile, encrypted, ECodePage.CP1252.getCharset());
			}
			catch (final Exception e) {
				AppUtils.getLogger().logException(e);
				try {
					// If encryption or writing fails, the file is removed and an ERROR response
					// with the exception's message is returned. The profile being processed is not
					// deleted.
					exportFile.delete();
				}
				catch (final Exception deleteException) {
					AppUtils.getLogger().logException(deleteException);
				}
				return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage());
			}
			// A record is deleted only after its file has been written. m_dataModified is set
			// before the delete result is checked, so a failed delete still counts as a
			// modification.
			final DBResponse deleteProfileResponse = dbHandler.deleteRecord(userProfile);
			m_dataModified = true;
			if (!deleteProfileResponse.isOK()) {
				return deleteProfileResponse;
			}
		}
		return DBResponse.OK();
	}
	
	@Override
	protected boolean isDataModified() {
		// This returns true once at least one delete has been attempted in the latest run.
		return m_dataModified;
	}

	@Override
	protected ECommunicationActionCode getModificationNature() {
		return ECommunicationActionCode.CONFIG_CHANGED_USER_PROFILES;
	}
	
	@Override
	protected String getID() {
		return ID;
	}
	
	public static final String ID = ExportSelectedUserProfilesHandler.class.getSimpleName();
	
	private boolean m_dataModified = false;
	
}
