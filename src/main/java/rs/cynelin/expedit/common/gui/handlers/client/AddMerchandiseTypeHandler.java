/*
 * Saves a new merchandise type built from the text typed into the merchandise types list view,
 * through the session's merchandise type database handler. It does anything only when that view is
 * the active part. On a successful save it notifies the global listeners for MerchandiseType and
 * refreshes the view; otherwise it shows the database response.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.MerchandiseType;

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
import rs.cynelin.expedit.common.gui.visual.views.options.MerchandiseTypesListView;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

/**
 * Rukovalac koji omogucava da se u bazi oformi nova vrsta robe.
 */
public class AddMerchandiseTypeHandler extends AbstractHandler implements IHandler {

	/**
	 * The simple class name serves as the handler's ID.
	 */
	public static final String ID=AddMerchandiseTypeHandler.class.getSimpleName();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart=PartManager.getInstance().getActivePart();
		// Any other active part, or none, ends the command with FALSE and nothing saved.
		if (activePart==null || !(activePart instanceof MerchandiseTypesListView)){
			return Boolean.FALSE;
		}
		MerchandiseTypesListView view=(MerchandiseTypesListView)activePart;
		String content=view.getAddTextFieldContent();
		// A null or empty field shows an information message and stops before anything is saved.
		if (content==null || content.length()==0){
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					AppUtils.APPLICATION_TITLE, Messages.AddMerchandiseTypeHandler_0);
			return Boolean.FALSE;
		}

		// The new record gets ID 0, together with false and an empty string for the other fields.
		MerchandiseType merchandiseType=DataTypesFactory.createMerchandiseType(0,content,false,"");
		
		DBResponse dbResponse =SessionDataProvider.getInstance().getDataProvider().getDBHandlerMerchandiseType().saveRecord(merchandiseType);
		
		if (dbResponse.isOK()){
			// Listeners registered for MerchandiseType are notified before this view refreshes its
			// own list.
			GlobalListenersManager.getInstance().informListeners(MerchandiseType.class);
			view.refresh();
			return Boolean.TRUE;
		}
		else{
			WorkbenchUtils.showDBResponse(dbResponse);
		}
		
		// This is reached only after a failed save, once the response has been shown.
		return Boolean.FALSE;
	}


}
