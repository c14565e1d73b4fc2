/*
 * Command handler that opens the import data editor for editing, but only after checking the
 * current user's address book rights. A user without edit rights must pass a password prompt
 * checked against the profile's stored edit password. On success, or for a user who has the
 * rights, the editor view is fetched from the part manager and its data editor view is loaded.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.UserProfile;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportDataEditorView;

public class ImportDataEditHandler extends AbstractHandler implements IHandler
{
	/**Command ID*/
	public static final String ID = ImportDataEditHandler.class.getSimpleName();

	
	/**
	 * The constructor.
	 */
	public ImportDataEditHandler() {}

	/**
	 * Loads the import data editor view, asking for the password if the
	 * user is not allowed to edit the address book.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{	
		// Starts as false, so a refused or cancelled password prompt leaves editing blocked.
		boolean importAllowed = false;
		UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		if(!userProfile.getCanEditAddressBook())
			importAllowed = GUIUtils.askForPassword(Messages.ChangesArePasswordProtected +".", userProfile.getEditAddresspassword(), true);
		else 
			importAllowed = true;

		// When the password is rejected nothing further is done here, and the handler still
		// returns null.
		if(importAllowed) {
			ImportDataEditorView editorPart = (ImportDataEditorView)PartManager.getInstance().getWorkbenchPart(ImportDataEditorView.ID);
			editorPart.loadDataEditorView();
		}
		
		return null;
	}
}
