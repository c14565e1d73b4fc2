/*
 * Clones the record in the active editor, saves the copy and loads it into the editor. The base
 * class calls the three hooks in order, and m_cloneRecord carries the copy between them.
 * editorPreProcessAction clears it and asks for confirmation, executeCommand fills it, and
 * editorPostProcessAction loads it.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.UserProfile;

import org.apache.xmlbeans.XmlException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressEditorView;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public class CloneRecordHandler extends AbstractEditorRecordHandler {
	
	public static final String ID = CloneRecordHandler.class.getSimpleName();
	
	/**
	 * Holds the copy between executeCommand and editorPostProcessAction. A null value means
	 * nothing is loaded.
	 */
	private AbstractRecordType m_cloneRecord = null;
	
	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, AbstractRecordType record) {
		try {
			// we save clone record and sync it to get proper UID and load proper copy into editor
			//
			m_cloneRecord = dbHandler.cloneRecord(record, true);
		}
		catch (XmlException ex) { // XmlException is thrown if there is an error parsing the source xml
			// A parse failure becomes an ERROR response carrying the source record's UID, so the
			// base class shows it instead of an exception propagating.
			return new DBResponse(DBResponse.EDBResponseType.ERROR,
				String.format(Messages.Error_InternalErrorMessageWithExceptionMessage, ex.getMessage()), record.getUID());
		}
		DBResponse response = dbHandler.saveRecord(m_cloneRecord);
		Integer uid = response.getRecordUID();
		// After an OK save with a positive UID, the matching record from the handler's list
		// replaces the clone; if none matches, the copy from cloneRecord stays. A failed save, or
		// an OK save with a null or zero UID, clears it, so nothing is loaded.
		if (response.isOK() && uid != null && uid > 0) {
			for (AbstractRecordType r : dbHandler.getRecords()) {
				if (uid == r.getUID()) {
					m_cloneRecord = r;
					break;
				}
			}
		}
		else {
			m_cloneRecord = null;
		}
		return response;
	}

	@Override
	protected boolean editorPreProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> editor) {
		// Cleared first so that a copy left over from an earlier run is never loaded if this run
		// stops early.
		m_cloneRecord = null;
		
		String text = editor.getCloneQuestionCustomText();
		boolean answer = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.Question, text);
		if (answer) {
			UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
			// Cloning in the address book editor by a user without the edit right requires the
			// edit password. The result of the password dialog becomes the veto.
			if(!userProfile.getCanEditAddressBook() && editor instanceof AddressEditorView) {
				String message = Messages.ChangesArePasswordProtected + ".";
				return GUIUtils.askForPassword(message, userProfile.getEditAddresspassword(), true);
			}
			return true;
		}
		return false;
	}
	
	//  Loads the saved clone into the editor
	//
	@Override
	protected void editorPostProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> editor) {
		if(m_cloneRecord != null) {
			editor.loadRecord(m_cloneRecord, false);
		}
	}
	
	@Override
	protected String getID() {
		return ID;
	}
}
