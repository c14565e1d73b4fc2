/*
 * Saves a new sender contact built from the text typed into the sender contacts list view, through
 * the session's sender contact database handler. It runs only while that view is the active part.
 * A successful save notifies the listeners for SenderContact and refreshes the view; a failed save
 * shows the database response instead.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.SenderContact;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.options.SenderContactsListView;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

/**
 * Rukovalac koja omogucava da se u bazi oformi nova vrsta posiljaoca.
 */
public class AddSenderContactHandler extends AbstractHandler implements IHandler {

	/**
	 * Handler ID, taken from the simple class name.
	 */
	public static final String ID=AddSenderContactHandler.class.getSimpleName();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart=PartManager.getInstance().getActivePart();
		// If the active part is not the sender contacts view, the command returns FALSE and does
		// nothing.
		if (activePart==null || !(activePart instanceof SenderContactsListView)){
			return Boolean.FALSE;
		}
		SenderContactsListView view=(SenderContactsListView)activePart;
		String content=view.getAddTextFieldContent();
		
		
		// With no text entered, the user gets an information message and nothing is saved.
		if (content==null || content.length()==0){
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					AppUtils.APPLICATION_TITLE, Messages.AddSenderContactHandler_0);
			return Boolean.FALSE;
		}

		// The contact is created with ID 0 and false for its remaining field.
		SenderContact senderType=DataTypesFactory.createSenderContact(0,content,false);
		
		DBResponse dbResponse =SessionDataProvider.getInstance().getDataProvider().getDBHandlerSenderContact().saveRecord(senderType);
		
		if (dbResponse.isOK()){
			// Listeners for SenderContact are informed first, and then the view reloads.
			GlobalListenersManager.getInstance().informListeners(SenderContact.class);
			view.refresh();
			return Boolean.TRUE;
		}
		else{
			WorkbenchUtils.showDBResponse(dbResponse);
		}
		
		return Boolean.FALSE;
	}

}
