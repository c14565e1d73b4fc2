/*
 * Prints the sticker for the shipment open in an editor. editorPreProcessAction decides whether
 * printing may go ahead. It refuses expedited shipments and records that are not shipments. A
 * shipment with unsaved changes is not printed here; it is saved through the save command while
 * the profile's save-prints-sticker flag is switched on for that call. executeCommand wraps the
 * shipment in a one-element list for PrintUtils.wrapPrintJob unless a pickup-order service blocks
 * it, and editorPostProcessAction refreshes the editor.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;
import e10.Shipment;
import e10.WorkspaceConfigurationProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractEditorRecordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SaveRecordHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EOBDHandlerDescriptor;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class PrintShipmentHandler 
	extends AbstractEditorRecordHandler 
	implements IHandler {
	
	public final static String ID = PrintShipmentHandler.class.getSimpleName();
	
	/**
	 * In a workspace configured for B2C_PARTNER_SERBIA the pickup-order check is skipped and the
	 * shipment is always printed. Elsewhere, a shipment with the PICKUP_ORDER service yields a
	 * warning response instead of a print job. The record must be a Shipment, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, AbstractRecordType record) {
		Shipment shipment = (Shipment)record;
		if(WorkspaceUtils.isConfiguredFor(null,ECustomer.B2C_PARTNER_SERBIA)) {
			List<Shipment> shipmentsToPrint = new ArrayList<Shipment>();
			shipmentsToPrint.add(shipment);
			return PrintUtils.wrapPrintJob(shipmentsToPrint, new EOBDHandlerDescriptor(false));
        }
		if(ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
			return new DBResponse(DBResponse.EDBResponseType.WARNING, Messages.PrintShipmentHandler_1);
        } else {
			List<Shipment> shipmentsToPrint = new ArrayList<Shipment>();
			shipmentsToPrint.add(shipment);
			return PrintUtils.wrapPrintJob(shipmentsToPrint, new EOBDHandlerDescriptor(false));
        }
	}

	@Override
	protected boolean editorPreProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> p) {
		AbstractRecordType record = p.getRecord();
		if(record instanceof Shipment) {
			Shipment s = (Shipment)record;
			// Expedited shipments are refused with a warning before any save or print is
			// attempted.
			if(s.getExpedited()) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.PrintShipmentHandler_2);
				return Boolean.FALSE;
			}
			if(p.isDirty()) {
				// if there is a request to print a shipment which was modified meanwhile then save it first 
				// (handler does not use interactive setting - it is done through profile)
	            IHandlerService handlerService = p.getSite().getService( IHandlerService.class);
	            try {   
	            	WorkspaceConfigurationProfile wspp = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile();
	            	boolean outputOnPrintingSettings = wspp.getEditorShipmentSavePrintsSticker();
	            	// The finally block restores the user's stored value even when the save
	            	// command throws, so the temporary override never stays in the profile.
	            	wspp.setEditorShipmentSavePrintsSticker(true);
	            	try {
	            		handlerService.executeCommand(SaveRecordHandler.ID, null);
	            	} finally {
	            		wspp.setEditorShipmentSavePrintsSticker(outputOnPrintingSettings);
	            	}
                } catch (Exception ex) {
                	// A failure of the save command is logged and reported with the PSH01 code,
                	// and the method still returns false.
                	AppUtils.getLogger().logException(ex);
                	MessageDialog.openError(null, Messages.Error_GeneralErrorTitle, String.format(Messages.Error_InternalErrorMessage, "PSH01")); //$NON-NLS-1$
                }
				// A dirty editor always yields false here, whether or not the save succeeded.
				return Boolean.FALSE;
            } else 
				return Boolean.TRUE;
        } else
			return Boolean.FALSE;
	}
	
	@Override
	protected void editorPostProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> view) {
		// Asks the editor to update its interface state after the print action.
		AbstractRecordEditorView<? extends AbstractRecordType> editor = view;
		editor.updateInterfaceState();
	}
	
	@Override
	protected String getID() { return ID; }
}
