/*
 * Deletes the record open in an editor once the editor allows it and the user confirms.
 * editorPreProcessAction gates the delete, executeCommand passes the record to the DB handler's
 * deleteRecord, and editorPostProcessAction calls createNewRecord(false) on the editor.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.UserProfile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressEditorView;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Delete current record
 * 
 */
public class DeleteRecordHandler extends AbstractEditorRecordHandler {

	/* constants */
	public static final String ID = DeleteRecordHandler.class.getSimpleName();

	//****************************************************************************************
	// CONSTRUCTORS
	//****************************************************************************************

	public DeleteRecordHandler() {
		super();
	}

	//****************************************************************************************
	// ABSTRACT METHODS
	//****************************************************************************************

	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, AbstractRecordType record) {
		return dbHandler.deleteRecord(record);
	}

	@Override
	protected boolean editorPreProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> editorView) {
		// A non-null message from the editor gives the reason deletion is not allowed. It is
		// shown, and the method returns false without asking the delete question.
		String msg = editorView.canDeleteRecord();
		if (msg != null) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, msg);
			return false;
		}
		boolean answer = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, editorView.getDeleteQuestionCustomText());
		if (answer) {
			// when deleting address from the address book ask for a password to approve it !!!
			if (AppUtils.isClient()) {
				UserProfile up = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
				if (!up.getCanEditAddressBook() && editorView instanceof AddressEditorView) {
					return GUIUtils.askForPassword(String.format("%s.", Messages.ChangesArePasswordProtected), up.getEditAddresspassword(), true);
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Calls createNewRecord(false) on the editor after the deletion.
	 */
	@Override
	protected void editorPostProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> editorView) {
		//call create new record
		editorView.createNewRecord(false);
	}

	@Override
	protected String getID() {
		return ID;
	}

}
